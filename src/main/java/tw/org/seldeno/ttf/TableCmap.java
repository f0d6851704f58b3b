/*
 * Parses a cmap table into a version number and an ordered list of subtable objects, one per
 * encoding record, and serializes that list back into a table. The constructor reads each 8-byte
 * record in sequence. It then uses the record's offset to slice the subtable's bytes out of the
 * whole table, choosing Cmap0, Cmap4, Cmap12 or CmapImpl by the format value stored at that
 * offset. getData writes the header and records with zero offsets first, then appends each
 * subtable and fills its offset in. Every list accessor locks the cmaps vector.
 */
package tw.org.seldeno.ttf;

import java.util.Vector;

import tw.org.seldeno.util.DataManipulator;

/**
 * This class represents a <code>cmap</code> table object of TrueType 
 * or OpenType file.
 * 
 */
public class TableCmap extends Table {

    // version
    private int version;

    // array of cmap objects
    private Vector cmaps = new Vector();

    /**
     * Constructs <code>TableCmap</code> object by parsing raw data.
     *
     * @param data byte array of this table object.
     */
    public TableCmap(byte[] data) {

        // let ``data`` to be a data manipulator
        DataManipulator dmIn = new DataManipulator(data);

        // version
        setVersion(dmIn.readUnsignedShort());

        // numTables: number of subtables
        int numTables = dmIn.readUnsignedShort();
        // Each pass consumes one 8-byte encoding record, and the record order sets the list order.
        // Two records pointing at the same offset yield two separate subtable objects.
        for (int i = 0; i < numTables; i++) {

            // platformId
            int platformId = dmIn.readUnsignedShort();

            // platformSpecificId
            int platformSpecificId = dmIn.readUnsignedShort();

            // offset
            long offset = dmIn.readUnsignedLong();
            // Ensures the 16-bit format and the 16-bit value after it lie inside the table; the
            // format 0 and default cases read that value at offset + 2, and after this check the
            // cast of offset to int cannot lose bits.
            checkRange(data, offset, 4);
            switch (dmIn.peekUnsignedShort((int) offset)) {

            case 0: // format 0
                addCmap(new Cmap0(
                        platformId, 
                        platformSpecificId, 
                        peekRange(dmIn, data, 
                            offset, 
                            dmIn.peekUnsignedShort((int) (offset + 2)))));
                break;

            case 4: // format 4
                // The segment count sits at offset + 6, so eight bytes must be present before it
                // is read.
                checkRange(data, offset, 8);
                int length = dmIn.peekUnsignedShort((int) (offset + 2));
                int segCount = dmIn.peekUnsignedShort((int) (offset + 6)) / 2;
                // Adds whole multiples of 65536 when the 16-bit length plus 16 plus 4 per segment
                // reaches 65536, so the slice can extend past 65535 bytes. Example: length 100
                // with segCount 20000 gives (100 + 16 + 80000) / 65536 = 1, so 65636 bytes are
                // sliced; length 1000 with segCount 100 gives 0 and stays 1000.
                length += (length + 16 + segCount * 4) / 65536 * 65536;
                addCmap(new Cmap4(
                        platformId, 
                        platformSpecificId, 
                        peekRange(dmIn, data, offset, length)));
                break;

            case 12: // format 12 
                // Format 12 keeps a 32-bit length at offset + 4, so bytes up to offset + 8 are
                // checked before that length is read.
                checkRange(data, offset, 8);
                addCmap(new Cmap12(
                        platformId,
                        platformSpecificId,
                        peekRange(dmIn, data, offset, 
                            dmIn.peekUnsignedLong((int) (offset + 4)))));
                break;

            // Any other format is kept as raw bytes in CmapImpl, sliced using the 16-bit value at
            // offset + 2 as its length.
            default:
                addCmap(new CmapImpl(
                        platformId, 
                        platformSpecificId, 
                        peekRange(dmIn, data, 
                            offset, 
                            dmIn.peekUnsignedShort((int) (offset + 2)))));
                break;
            }
        }
    }

    /**
     * Throws unless the range from offset to offset + length lies inside data; comparing length
     * with data.length - offset avoids overflowing the sum. Example: in a 100-byte table, offset
     * 96 with length 4 passes, offset 98 with length 4 fails, and offset 100 with length 0 passes.
     */
    private static void checkRange(byte[] data, long offset, long length) {
        if (offset < 0 || length < 0 || offset > data.length
                || length > data.length - offset) {
            throw new IllegalArgumentException(
                    "Subtable out of range! offset = " + offset + ", length = " + length);
        }
    }

    /**
     * The range is checked first, so both casts to int are exact and peek is never asked for bytes
     * beyond the end of data.
     */
    private static byte[] peekRange(DataManipulator dm, byte[] data, long offset, long length) {
        checkRange(data, offset, length);
        return dm.peek((int) offset, (int) length);
    }

    //
    // Table
    //

    /** 
     * Returns a 4 char string ``cmap``.
     *
     * @see Table#getTag()
     */
    public String getTag() {
        return "cmap";
    }

    /**
     * Retrieves data of this object.
     *
     * @see Table#getData()
     */
    public byte[] getData() {
        // The lock is held for the whole write so the header count, the records and the appended
        // subtables all come from the same list; the nested accessor calls take the same lock
        // again.
        synchronized (cmaps) {
            DataManipulator dmOut = new DataManipulator();

            // version
            dmOut.writeUnsignedShort(version);

            // number of tables
            dmOut.writeUnsignedShort(getCmapCount());

            // Writes one 8-byte record per subtable with a zero placeholder offset, so subtable
            // data begins right after 4 + 8 * count bytes.
            for (int i = 0; i < getCmapCount(); i++) {
                Cmap cmap = getCmap(i);

                // platformId
                dmOut.writeUnsignedShort(cmap.getPlatformId());

                // platformSpecificId
                dmOut.writeUnsignedShort(cmap.getPlatformSpecificId());

                dmOut.writeUnsignedLong(0L);
            }

            // For subtable i, saves the current end, jumps to the offset field of record i at 4 +
            // 8i + 4, writes that end there, then returns to append the subtable bytes. Example:
            // two subtables of 262 and 40 bytes start at 20 and 282.
            for (int i = 0; i < getCmapCount(); i++) {
                int anchor = dmOut.getPointer();
                dmOut.setPointer(4 + i * 8 + 4);
                dmOut.writeUnsignedLong(anchor);
                dmOut.setPointer(anchor);
                dmOut.write(getCmap(i).getData());
            }

            return dmOut.getData();
        }
    }

    //
    // TableCmap
    //
    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public boolean addCmap(Cmap cmap) {
        synchronized (cmaps) {
            return cmaps.add(cmap);
        }
    }

    public Cmap setCmap(int index, Cmap cmap) {
        synchronized (cmaps) {
            return (Cmap) cmaps.set(index, cmap);
        }
    }

    public boolean removeCmap(Cmap cmap) {
        synchronized (cmaps) {
            return cmaps.remove(cmap);
        }
    }

    public Cmap removeCmap(int index) {
        synchronized (cmaps) {
            return (Cmap) cmaps.remove(index);
        }
    }

    public void clearCmap() {
        synchronized (cmaps) {
            cmaps.clear();
        }
    }

    public int getCmapCount() {
        synchronized (cmaps) {
            return cmaps.size();
        }
    }

    public Cmap getCmap(int index) {
        synchronized (cmaps) {
            return (Cmap) cmaps.get(index);
        }
    }
}
