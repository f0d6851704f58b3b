/*
 * Holds the glyph location table as a list of byte offsets, one per glyph plus a final end offset.
 * The constructor decodes the offsets from raw bytes using the head table's index format and
 * checks their count against the glyph count from the maxp table. getData encodes the list using
 * whatever format the head table holds at call time. The add, set, remove and clear methods edit
 * the list directly, each under a lock on the list.
 */
package tw.org.seldeno.ttf;

import java.util.Vector;

import tw.org.seldeno.util.DataManipulator;

public class TableLoca extends Table {

    private TableHead tableHead;
    private TableMaxp tableMaxp;
    /**
     * Boxed Long byte offsets. Entry i is where glyph i starts and entry i + 1 is where it ends.
     */
    private Vector offsets;

    public TableLoca(TableHead tableHead, TableMaxp tableMaxp, byte [] data) {
        offsets = new Vector();

        setTableHead(tableHead);
        setTableMaxp(tableMaxp);

        int numGlyphs = this.tableMaxp.getNumGlyphs();
        DataManipulator dmIn = new DataManipulator(data);

        // Format 0 entries are two-byte halved offsets and format 1 entries are four-byte offsets;
        // any other format value is rejected.
        if (this.tableHead.getIndexToLocFormat() == 0) {
            // short format stores offset / 2
            while (dmIn.getPointer() + 1 < dmIn.getLength())
                addOffset(new Long(dmIn.readUnsignedShort() * 2));
        } else if (this.tableHead.getIndexToLocFormat() == 1) {
            // Loops while at least four bytes remain, so trailing bytes too short for an entry are
            // ignored.
            while (dmIn.getPointer() + 3 < dmIn.getLength())
                addOffset(new Long(dmIn.readUnsignedLong()));
        } else {
            throw new IllegalArgumentException("Unknown location format! indexToLocFormat = " + this.tableHead.getIndexToLocFormat());
        }
        // A table for N glyphs needs N + 1 offsets; for example, 100 glyphs need 101 entries,
        // which is 202 bytes in format 0.
        if (numGlyphs != getOffsetCount() - 1)
            throw new IllegalArgumentException("The value of numGlyphs in \'head\' table is mismatched with \'loca\' table's data!");
    }

    public String getTag() {
        return "loca";
    }

    public byte [] getData() {
        DataManipulator dmOut = new DataManipulator();
        // Format 0 halves each offset, so offset 1024 is stored as 512 and an odd offset loses its
        // low bit.
        if (tableHead.getIndexToLocFormat() == 0) {
            for (int i = 0; i < getOffsetCount(); i++)
                dmOut.writeUnsignedShort((int) (getOffset(i).longValue() / 2));
        } else if (tableHead.getIndexToLocFormat() == 1) {
            for (int i = 0; i < getOffsetCount(); i++)
                dmOut.writeUnsignedLong(getOffset(i).longValue());
        } else {
            throw new IllegalArgumentException("Unknown location format! indexToLocFormat = " + tableHead.getIndexToLocFormat());
        }
        return dmOut.getData();
    }

    public void setTableHead(TableHead tableHead) {
        this.tableHead = tableHead;
    }

    public TableHead getTableHead() {
        return tableHead;
    }

    public void setTableMaxp(TableMaxp tableMaxp) {
        this.tableMaxp = tableMaxp;
    }

    public TableMaxp getTableMaxp() {
        return tableMaxp;
    }

    public boolean addOffset(Long offset) {
        synchronized (offsets) {
            return offsets.add(offset);
        }
    }

    public Long setOffset(int index, Long offset) {
        synchronized (offsets) {
            return (Long) offsets.set(index, offset);
        }
    }

    public boolean removeOffset(Long offset) {
        synchronized (offsets) {
            return offsets.remove(offset);
        }
    }

    public Long removeOffset(int index) {
        synchronized (offsets) {
            return (Long) offsets.remove(index);
        }
    }

    public void clearOffset() {
        synchronized (offsets) {
            offsets.clear();
        }
    }

    public int getOffsetCount() {
        synchronized (offsets) {
            return offsets.size();
        }
    }

    public Long getOffset(int index) {
        synchronized (offsets) {
            return (Long) offsets.get(index);
        }
    }
}
