/*
 * Parses the 36-byte hhea table into fields in on-disk order and writes them back in the same
 * order from getData. The four reserved 16-bit words are skipped when reading and written as
 * zeros, so a nonzero reserved value is not kept. TableHmtx reads numOfLongHorMetrics both when
 * parsing and when serializing to split its entries into metric pairs and bare left side bearings.
 */
package tw.org.seldeno.ttf;

import tw.org.seldeno.util.DataManipulator;

/**
 * This class represents a <code>hhea</code> table object of TrueType 
 * or OpenType file.
 * 
 */
public class TableHhea extends Table {

    // version
    private int version;

    // ascent
    private short ascent;

    // descent
    private short descent;

    // lineGap
    private short lineGap;

    // advanceWidthMax
    private int advanceWidthMax;

    // minLeftSideBearing
    private short minLeftSideBearing;

    // minRightSideBearing
    private short minRightSideBearing;

    // xMaxExtent
    private short xMaxExtent;

    // caretSlopeRise
    private short caretSlopeRise;

    // caretSlopeRun
    private short caretSlopeRun;

    // caretOffset
    private short caretOffset;
    
    // metricDataFormat
    private short metricDataFormat;

    // numOfLongHorMetrics
    private int numOfLongHorMetrics;

    /**
     * Constructs <code>TableHhea</code> by parsing raw data.
     *
     * @param data byte array of this table object.
     */
    public TableHhea(byte[] data) {

        // let ``data`` to be a data manipulator
        DataManipulator dmIn = new DataManipulator(data);

        // version
        setVersion(dmIn.readFixed());

        // ascent
        setAscent(dmIn.readShort());
    
        // descent
        setDescent(dmIn.readShort());
    
        // lineGap
        setLineGap(dmIn.readShort());
    
        // advanceWidthMax
        setAdvanceWidthMax(dmIn.readUnsignedShort());
    
        // minLeftSideBearing
        setMinLeftSideBearing(dmIn.readShort());
    
        // minRightSideBearing
        setMinRightSideBearing(dmIn.readShort());
    
        // xMaxExtent
        setXMaxExtent(dmIn.readShort());
    
        // caretSlopeRise
        setCaretSlopeRise(dmIn.readShort());
    
        // caretSlopeRun
        setCaretSlopeRun(dmIn.readShort());
    
        // caretOffset, then ignore reserved1 reserved2 reserved3 reserved4
        caretOffset = dmIn.readShort();
        // The four reserved words are read and discarded only to move the pointer eight bytes, so
        // metricDataFormat and numOfLongHorMetrics are read from their proper positions.
        dmIn.readShort();
        dmIn.readShort();
        dmIn.readShort();
        dmIn.readShort();

        // metricDataFormat
        setMetricDataFormat(dmIn.readShort());
    
        // numOfLongHorMetrics
        setNumOfLongHorMetrics(dmIn.readUnsignedShort());
    }

    //
    // Table
    //

    /** 
     * Returns a 4 char string ``hhea``.
     *
     * @see Table#getTag()
     */
    public String getTag() {
        return "hhea";
    }

    /**
     * Retrieves data of this object.
     *
     * @see Table#getData()
     */
    public byte[] getData() {
        // Writes the same 36-byte layout in the order the constructor reads it.
        DataManipulator dmOut = new DataManipulator();
	
	    dmOut.writeFixed(getVersion());
	    dmOut.writeShort(getAscent());
	    dmOut.writeShort(getDescent());
	    dmOut.writeShort(getLineGap());
	    // advanceWidthMax is unsigned 16-bit and held in an int; the neighbouring metrics are
	    // signed shorts.
	    dmOut.writeUnsignedShort(getAdvanceWidthMax());

	    dmOut.writeShort(getMinLeftSideBearing());
	    dmOut.writeShort(getMinRightSideBearing());
	    dmOut.writeShort(getXMaxExtent());
	    dmOut.writeShort(getCaretSlopeRise());
	    dmOut.writeShort(getCaretSlopeRun());

	    // caretOffset has no accessor, so the field is written directly and only the constructor
	    // ever sets it.
	    dmOut.writeShort(caretOffset);
	    // Four zero words fill the reserved slots regardless of what was read.
	    dmOut.writeShort((short) 0);
	    dmOut.writeShort((short) 0);
	    dmOut.writeShort((short) 0);
	    dmOut.writeShort((short) 0);
	    dmOut.writeShort(getMetricDataFormat());
	    // Written unsigned to match the readUnsignedShort in the constructor.
	    dmOut.writeUnsignedShort(getNumOfLongHorMetrics());

	    return dmOut.getData();
    }

    //
    // TableHhea
    //
    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Signed 16-bit value, written back with writeShort.
     */
    public void setAscent(short ascent) {
        this.ascent = ascent;
    }

    public short getAscent() {
        return ascent;
    }

    public void setDescent(short descent) {
        this.descent = descent;
    }

    public short getDescent() {
        return descent;
    }

    public void setLineGap(short lineGap) {
        this.lineGap = lineGap;
    }

    public short getLineGap() {
        return lineGap;
    }

    public void setAdvanceWidthMax(int advanceWidthMax) {
        this.advanceWidthMax = advanceWidthMax;
    }
 
    public int getAdvanceWidthMax() {
        return advanceWidthMax;
    }

    public void setMinLeftSideBearing(short minLeftSideBearing) {
        this.minLeftSideBearing = minLeftSideBearing;
    }

    public short getMinLeftSideBearing() {
        return minLeftSideBearing;
    }

    public void setMinRightSideBearing(short minRightSideBearing) {
        this.minRightSideBearing = minRightSideBearing;
    }

    public short getMinRightSideBearing() {
        return minRightSideBearing;
    }

    public void setXMaxExtent(short xMaxExtent) {
        this.xMaxExtent = xMaxExtent;
    }

    public short getXMaxExtent() {
        return xMaxExtent;
    }

    public void setCaretSlopeRise(short caretSlopeRise) {
        this.caretSlopeRise = caretSlopeRise;
    }

    public short getCaretSlopeRise() {
        return caretSlopeRise;
    }

    public void setCaretSlopeRun(short caretSlopeRun) {
        this.caretSlopeRun = caretSlopeRun;
    }

    public short getCaretSlopeRun() {
        return caretSlopeRun;
    }

    public void setMetricDataFormat(short metricDataFormat) {
        this.metricDataFormat = metricDataFormat;
    }

    public short getMetricDataFormat() {
        return metricDataFormat;
    }

    /**
     * TableHmtx writes as many metric pairs as it holds but sizes its run of bare bearings from
     * this value and the maxp glyph count, so the output length stays consistent only while this
     * matches that pair count.
     */
    public void setNumOfLongHorMetrics(int numOfLongHorMetrics) {
        this.numOfLongHorMetrics = numOfLongHorMetrics;
    }

    public int getNumOfLongHorMetrics() {
        return numOfLongHorMetrics;
    }
}
