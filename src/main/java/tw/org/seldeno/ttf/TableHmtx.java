/*
 * Parses the hmtx table into a list of width and bearing pairs followed by a list of bare left
 * side bearings, then writes both lists back. The number of pairs comes from a TableHhea and the
 * total glyph count from a TableMaxp. Both referenced tables are consulted again each time getData
 * runs, so changing their counts after parsing changes the output length. Each list accessor locks
 * only its own vector.
 */
package tw.org.seldeno.ttf;

import java.util.Vector;

import tw.org.seldeno.util.DataManipulator;

/**
 * This class represents a <code>hmtx</code> table object of TrueType 
 * or OpenType file.
 * 
 */
public class TableHmtx extends Table {

    // Reference to table Maxp
    private TableMaxp tableMaxp;

    // Reference to table Hhea
    private TableHhea tableHhea;

    /**
     * Inner-class reprsents a long horizontal metric.
     *
     */
    public static class LongHorMetric {

        /**
         * Unsigned 16-bit advance width, held in an int as readUnsignedShort returns it.
         */
        private int advanceWidth;

        /**
         * Signed 16-bit left side bearing.
         */
        private short leftSideBearing;

        public LongHorMetric(int advanceWidth, short leftSideBearing) {
            this.advanceWidth = advanceWidth;
            this.leftSideBearing = leftSideBearing;
        }

        public void setAdvanceWidth(int advanceWidth) {
            this.advanceWidth = advanceWidth;
        }

        public int getAdvanceWidth() {
            return advanceWidth;
        }

        public void setLeftSideBearing(short leftSideBearing) {
            this.leftSideBearing = leftSideBearing;
        }

        public short getLeftSideBearing() {
            return leftSideBearing;
        }
    }

    // The LongHorMetric records contain the horizontal metrics for the 
    // first numOfLongHorMetrics glyphs in the font.
    private Vector longHorMetrics = new Vector();

    // the left side bearing array
    private Vector leftSideBearings = new Vector();

    /**
     * Constructs <code>TableHmtx</code> by parsing raw data.
     *
     * @param tableMaxp reference to table Maxp
     * @param tableHhea reference to table Hhea
     * @param data byte array of this table object.
     */
    public TableHmtx(TableMaxp tableMaxp, TableHhea tableHhea, byte[] data) {

        // Both references must be set before parsing, because the loops below take their counts
        // from them.
        setTableMaxp(tableMaxp);
        setTableHhea(tableHhea);

        // let ``data`` to be a data manipulator
        DataManipulator dmIn = new DataManipulator(data);

        // Reads numOfLongHorMetrics pairs of 4 bytes each; Java evaluates the arguments left to
        // right, so the width is read before the bearing as the layout requires.
        for (int i = 0; i < this.tableHhea.getNumOfLongHorMetrics(); i++) {
            addLongHorMetric(new LongHorMetric(
                        dmIn.readUnsignedShort(),  // advanceWidth
                        dmIn.readShort()));        // leftSideBearing
        }

        // The remaining glyphs carry only a 2-byte bearing. Example: 10 glyphs with 3 pairs read 3
        // * 4 + 7 * 2 = 26 bytes; if the pair count exceeds the glyph count this loop runs zero
        // times.
        for (int i = 0; i < this.tableMaxp.getNumGlyphs() - this.tableHhea.getNumOfLongHorMetrics(); i++) {
            addLeftSideBearing(new Short(dmIn.readShort()));
        }
    }

    //
    // Table
    //

    /** 
     * Returns a 4 char string ``hmtx``.
     *
     * @see Table#getTag()
     */
    public String getTag() {
        return "hmtx";
    }

    /**
     * Retrieves data of this object.
     *
     * @see Table#getData()
     */
    public byte[] getData() {
        DataManipulator dmOut = new DataManipulator();

	    // Every stored pair is written, whatever pair count hhea currently holds.
	    for (int i = 0; i < getLongHorMetricCount(); i++) {
	        LongHorMetric longHorMetric = getLongHorMetric(i);
	        dmOut.writeUnsignedShort(longHorMetric.getAdvanceWidth());
	        dmOut.writeShort(longHorMetric.getLeftSideBearing());
	    }

	    // Writes exactly numGlyphs minus numOfLongHorMetrics bearings, taking stored values first
	    // and zeros for any shortfall; stored values past that count are dropped. Example: with 7
	    // slots and 5 stored bearings, the last two written are 0.
	    for (int i = 0; i < tableMaxp.getNumGlyphs() - tableHhea.getNumOfLongHorMetrics(); i++) {
	        if (i < getLeftSideBearingCount()) {
	            dmOut.writeShort(getLeftSideBearing(i).shortValue());
	        } else {
	            dmOut.writeShort((short) 0);
	        }
	    }

        return dmOut.getData();
    }

    //
    // TableHmtx
    //
    public void setTableMaxp(TableMaxp tableMaxp) {
        // Only the reference is kept, so later changes to the maxp glyph count affect what getData
        // writes.
        this.tableMaxp = tableMaxp;
    }

    public TableMaxp getTableMaxp() {
        return tableMaxp;
    }

    public void setTableHhea(TableHhea tableHhea) {
        // Only the reference is kept, so later changes to the hhea pair count affect what getData
        // writes.
        this.tableHhea = tableHhea;
    }

    public TableHhea getTableHhea() {
        return tableHhea;
    }

    public boolean addLongHorMetric(LongHorMetric longHorMetric) {
        synchronized (longHorMetrics) {
            return longHorMetrics.add(longHorMetric);
        }
    }

    public LongHorMetric setLongHorMetric(int index, LongHorMetric longHorMetric) {
        synchronized (longHorMetrics) {
            return (LongHorMetric) longHorMetrics.set(index, longHorMetric);
        }
    }

    public boolean removeLongHorMetric(LongHorMetric longHorMetric) {
        synchronized (longHorMetrics) {
            return longHorMetrics.remove(longHorMetric);
        }
    }

    public LongHorMetric removeLongHorMetric(int index) {
        synchronized (longHorMetrics) {
            return (LongHorMetric) longHorMetrics.remove(index);
        }
    }

    public void clearLongHorMetric() {
        synchronized (longHorMetrics) {
            longHorMetrics.clear();
        }
    }

    public int getLongHorMetricCount() {
        synchronized (longHorMetrics) {
            return longHorMetrics.size();
        }
    }

    public LongHorMetric getLongHorMetric(int index) {
        synchronized (longHorMetrics) {
            return (LongHorMetric) longHorMetrics.get(index);
        }
    }

    /**
     * Bearings are held as Short objects; getData unboxes each one with shortValue.
     */
    public boolean addLeftSideBearing(Short leftSideBearing) {
        synchronized (leftSideBearings) {
            return leftSideBearings.add(leftSideBearing);
        }
    }

    public Short setLeftSideBearing(int index, Short leftSideBearing) {
        synchronized (leftSideBearings) {
            return (Short) leftSideBearings.set(index, leftSideBearing);
        }
    }

    public boolean removeLeftSideBearing(Short leftSideBearing) {
        synchronized (leftSideBearings) {
            return leftSideBearings.remove(leftSideBearing);
        }
    }

    public Short removeLeftSideBearing(int index) {
        synchronized (leftSideBearings) {
            return (Short) leftSideBearings.remove(index);
        }
    }

    public void clearLeftSideBearing() {
        synchronized (leftSideBearings) {
            leftSideBearings.clear();
        }
    }

    public int getLeftSideBearingCount() {
        synchronized (leftSideBearings) {
            return leftSideBearings.size();
        }
    }

    public Short getLeftSideBearing(int index) {
        synchronized (leftSideBearings) {
            return (Short) leftSideBearings.get(index);
        }
    }
}
