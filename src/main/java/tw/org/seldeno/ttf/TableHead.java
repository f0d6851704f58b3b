/*
 * Parses the 54-byte head table into one field per entry, reading them in their fixed on-disk
 * order. getData writes them back in that same order, and the setters let callers change values
 * between the two steps. equals compares the serialized bytes but leaves the created and modified
 * timestamps out of the comparison.
 */
package tw.org.seldeno.ttf;

import tw.org.seldeno.util.DataManipulator;

/**
 * This class represents a <code>head</code> table object of TrueType 
 * or OpenType file.
 * 
 */
public class TableHead extends Table {

    // version
    private int version;

    // fontRevision
    private int fontRevision;

    // checkSumAdjustment
    private long checkSumAdjustment;

    // magicNumber
    private long magicNumber;

    // flags
    private int flags;

    // unitsPerEm
    private int unitsPerEm;

    // created
    private long created;

    // modified
    private long modified;

    // xMin
    private short xMin;

    // yMin
    private short yMin;

    // xMax
    private short xMax;

    // yMax
    private short yMax;

    // macStyle
    private int macStyle;

    // lowestRecPpem
    private int lowestRecPpem;

    // fontDirectionHint
    private short fontDirectionHint;

    // indexToLocFormat
    private short indexToLocFormat;

    // glyphDataFormat
    private short glyphDataFormat;

    /**
     * Constructs <code>TableHead</code> by parsing raw data.
     *
     * @param data byte array of this table object.
     */
    public TableHead(byte[] data) {

        // let ``data`` to be a data manipulator
        DataManipulator dmIn = new DataManipulator(data);

        // version
        setVersion(dmIn.readFixed());

        // fontRevision
        setFontRevision(dmIn.readFixed());
    
        // checkSumAdjustment
        setCheckSumAdjustment(dmIn.readUnsignedLong());
    
        // magicNumber
        setMagicNumber(dmIn.readUnsignedLong());
    
        // flags
        setFlags(dmIn.readUnsignedShort());
    
        // unitsPerEm
        setUnitsPerEm(dmIn.readUnsignedShort());
    
        // created
        setCreated(DataManipulator.value(dmIn.read(8), 0, 8));

        // modified
        setModified(DataManipulator.value(dmIn.read(8), 0, 8));
    
        // xMin
        setXMin(dmIn.readShort());

        // yMin
        setYMin(dmIn.readShort());

        // xMax
        setXMax(dmIn.readShort());

        // yMax
        setYMax(dmIn.readShort());

        // macStyle
        setMacStyle(dmIn.readUnsignedShort());

        // lowestRecPpem
        setLowestRecPpem(dmIn.readUnsignedShort());

        // fontDirectionHint
        setFontDirectionHint(dmIn.readShort());

        // indexToLocFormat
        setIndexToLocFormat(dmIn.readShort());

        // glyphDataFormat
        setGlyphDataFormat(dmIn.readShort());
    }

    //
    // Table
    //

    /** 
     * Returns a 4 char string ``head``.
     *
     * @see Table#getTag()
     */
    public String getTag() {
        return "head";
    }

    /**
     * Retrieves data of this object.
     *
     * @see Table#getData()
     */
    public byte[] getData() {
        // Writes the fields in exactly the order the constructor reads them, 54 bytes in all;
        // moving any line shifts every later field.
        DataManipulator dmOut = new DataManipulator();
	
	    dmOut.writeFixed(getVersion());
	    dmOut.writeFixed(getFontRevision());
	    // checkSumAdjustment is written back as held, without being recomputed from the data.
	    dmOut.writeUnsignedLong(getCheckSumAdjustment());
	    dmOut.writeUnsignedLong(getMagicNumber());
	    // Flags and unitsPerEm are unsigned 16-bit values held in ints, written with
	    // writeUnsignedShort.
	    dmOut.writeUnsignedShort(getFlags());
	    dmOut.writeUnsignedShort(getUnitsPerEm());
	    
	    // Each timestamp is written as 8 bytes, mirroring the 8-byte read through
	    // DataManipulator.value in the constructor.
	    dmOut.write(DataManipulator.bytes(getCreated(), 8));
	    dmOut.write(DataManipulator.bytes(getModified(), 8));

	    // The bounding box values are signed 16-bit and go out with writeShort, unlike macStyle
	    // and lowestRecPpem just after them.
	    dmOut.writeShort(getXMin());
	    dmOut.writeShort(getYMin());
	    dmOut.writeShort(getXMax());
	    dmOut.writeShort(getYMax());
	    dmOut.writeUnsignedShort(getMacStyle());
	    dmOut.writeUnsignedShort(getLowestRecPpem());
	    dmOut.writeShort(getFontDirectionHint());
	    dmOut.writeShort(getIndexToLocFormat());
	    dmOut.writeShort(getGlyphDataFormat());

	    return dmOut.getData();
    }

    //
    // TableHead
    //
    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setFontRevision(int fontRevision) {
        this.fontRevision = fontRevision;
    }

    public int getFontRevision() {
        return fontRevision;
    }

    /**
     * Stored as read; getData writes whatever value is held here.
     */
    public void setCheckSumAdjustment(long checkSumAdjustment) {
        this.checkSumAdjustment = checkSumAdjustment;
    }

    public long getCheckSumAdjustment() {
        return checkSumAdjustment;
    }

    public void setMagicNumber(long magicNumber) {
        this.magicNumber = magicNumber;
    }

    public long getMagicNumber() {
        return magicNumber;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public void setUnitsPerEm(int unitsPerEm) {
        this.unitsPerEm = unitsPerEm;
    }

    public int getUnitsPerEm() {
        return unitsPerEm;
    }

    /**
     * Raw 8-byte timestamp value; equals ignores it.
     */
    public void setCreated(long created) {
        this.created = created;
    }

    public long getCreated() {
        return created;
    }

    /**
     * Raw 8-byte timestamp value; equals ignores it as well.
     */
    public void setModified(long modified) {
        this.modified = modified;
    }

    public long getModified() {
        return modified;
    }

    public void setXMin(short xMin) {
        this.xMin = xMin;
    }

    public short getXMin() {
        return xMin;
    }

    public void setYMin(short yMin) {
        this.yMin = yMin;
    }

    public short getYMin() {
        return yMin;
    }

    public void setXMax(short xMax) {
        this.xMax = xMax;
    }

    public short getXMax() {
        return xMax;
    }

    public void setYMax(short yMax) {
        this.yMax = yMax;
    }

    public short getYMax() {
        return yMax;
    }

    public void setMacStyle(int macStyle) {
        this.macStyle = macStyle;
    }

    public int getMacStyle() {
        return macStyle;
    }

    public void setLowestRecPpem(int lowestRecPpem) {
        this.lowestRecPpem = lowestRecPpem;
    }

    public int getLowestRecPpem() {
        return lowestRecPpem;
    }

    public void setFontDirectionHint(short fontDirectionHint) {
        this.fontDirectionHint = fontDirectionHint;
    }

    public short getFontDirectionHint() {
        return fontDirectionHint;
    }

    public void setIndexToLocFormat(short indexToLocFormat) {
        this.indexToLocFormat = indexToLocFormat;
    }

    public short getIndexToLocFormat() {
        return indexToLocFormat;
    }

    public void setGlyphDataFormat(short glyphDataFormat) {
        this.glyphDataFormat = glyphDataFormat;
    }

    public short getGlyphDataFormat() {
        return glyphDataFormat;
    }

    //
    // Object 
    //
    public boolean equals(Object obj) {
        // Only another TableHead can be equal; a different Table subclass with identical bytes is
        // not.
        if (!(obj instanceof TableHead)) {
            return false;
        }
        TableHead cmp = (TableHead) obj;
        // Saves the other object's timestamps and copies this object's into it, so the byte
        // comparison in super.equals sees matching timestamp fields and in effect compares only
        // the other 38 bytes.
        long bakCreated = cmp.created;
        long bakModified = cmp.modified;
        cmp.created = this.created;
        cmp.modified = this.modified;
        boolean isEqual = super.equals(obj);
        // Restores the other object's timestamps before returning, so equals leaves both objects
        // as they were. Example: two heads that differ only in modified compare equal, and the
        // other head keeps its own modified value afterwards.
        cmp.created = bakCreated;
        cmp.modified = bakModified;
        if (!isEqual) {
            return false;
        }
        return true;
    }
}
