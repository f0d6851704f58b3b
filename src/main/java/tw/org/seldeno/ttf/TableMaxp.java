/*
 * Parses and rebuilds the maximum-profile table. The constructor reads a version and then fourteen
 * unsigned 16-bit counts in a fixed order. getData writes the same fields back in the same order,
 * so a parsed table keeps its layout. Each field is a plain int with a setter and a getter, and
 * none of them is validated. TableLoca reads numGlyphs from this table to check how many location
 * entries it expects.
 */
package tw.org.seldeno.ttf;

import tw.org.seldeno.util.DataManipulator;

public class TableMaxp extends Table {

    /**
     * Read by readFixed and written back unchanged by writeFixed. In the TrueType standard this is
     * a 16.16 fixed number, and version 1.0 carries all the fields read here.
     */
    private int version;
    /**
     * The loca table must hold exactly one more offset than this count.
     */
    private int numGlyphs;
    private int maxPoints;
    private int maxContours;
    private int maxCompositePoints;
    private int maxCompositeContours;
    /**
     * In TrueType this is 1 when instructions do not use the twilight zone and 2 when they do.
     */
    private int maxZones;
    private int maxTwilightPoints;
    private int maxStorage;
    private int maxFunctionDefs;
    private int maxInstructionDefs;
    private int maxStackElements;
    private int maxSizeOfInstructions;
    private int maxComponentElements;
    /**
     * In TrueType this is the maximum nesting of composite glyphs, where 1 means composites are
     * built only from simple glyphs.
     */
    private int maxComponentDepth;

    /**
     * Reads strictly in file order, so inserting or reordering one read shifts every later field.
     * The input should start at the table's first byte and hold 32 bytes: 4 for the version and 2
     * for each of the fourteen counts.
     */
    public TableMaxp(byte [] data) {
        DataManipulator dmIn = new DataManipulator(data);

        setVersion(dmIn.readFixed());
        setNumGlyphs(dmIn.readUnsignedShort());
        setMaxPoints(dmIn.readUnsignedShort());
        setMaxContours(dmIn.readUnsignedShort());
        setMaxCompositePoints(dmIn.readUnsignedShort());
        setMaxCompositeContours(dmIn.readUnsignedShort());
        setMaxZones(dmIn.readUnsignedShort());
        setMaxTwilightPoints(dmIn.readUnsignedShort());
        setMaxStorage(dmIn.readUnsignedShort());
        setMaxFunctionDefs(dmIn.readUnsignedShort());
        setMaxInstructionDefs(dmIn.readUnsignedShort());
        setMaxStackElements(dmIn.readUnsignedShort());
        setMaxSizeOfInstructions(dmIn.readUnsignedShort());
        setMaxComponentElements(dmIn.readUnsignedShort());
        setMaxComponentDepth(dmIn.readUnsignedShort());
    }

    public String getTag() {
        return "maxp";
    }

    /**
     * Writes in the same order as the constructor reads, so changing only one of the two sequences
     * breaks the round trip.
     */
    public byte [] getData() {
        DataManipulator dmOut = new DataManipulator();
        dmOut.writeFixed(getVersion());
        dmOut.writeUnsignedShort(getNumGlyphs());
        dmOut.writeUnsignedShort(getMaxPoints());
        dmOut.writeUnsignedShort(getMaxContours());
        dmOut.writeUnsignedShort(getMaxCompositePoints());
        dmOut.writeUnsignedShort(getMaxCompositeContours());
        dmOut.writeUnsignedShort(getMaxZones());
        dmOut.writeUnsignedShort(getMaxTwilightPoints());
        dmOut.writeUnsignedShort(getMaxStorage());
        dmOut.writeUnsignedShort(getMaxFunctionDefs());
        dmOut.writeUnsignedShort(getMaxInstructionDefs());
        dmOut.writeUnsignedShort(getMaxStackElements());
        dmOut.writeUnsignedShort(getMaxSizeOfInstructions());
        dmOut.writeUnsignedShort(getMaxComponentElements());
        dmOut.writeUnsignedShort(getMaxComponentDepth());
        return dmOut.getData();
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Changing the count here does not update an existing TableLoca, whose offsets were checked
     * only when it was constructed.
     */
    public void setNumGlyphs(int numGlyphs) {
        this.numGlyphs = numGlyphs;
    }

    public int getNumGlyphs() {
        return numGlyphs;
    }

    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public void setMaxContours(int maxContours) {
        this.maxContours = maxContours;
    }

    public int getMaxContours() {
        return maxContours;
    }

    public void setMaxCompositePoints(int maxCompositePoints) {
        this.maxCompositePoints = maxCompositePoints;
    }

    public int getMaxCompositePoints() {
        return maxCompositePoints;
    }

    public void setMaxCompositeContours(int maxCompositeContours) {
        this.maxCompositeContours = maxCompositeContours;
    }

    public int getMaxCompositeContours() {
        return maxCompositeContours;
    }

    public void setMaxZones(int maxZones) {
        this.maxZones = maxZones;
    }

    public int getMaxZones() {
        return maxZones;
    }

    public void setMaxTwilightPoints(int maxTwilightPoints) {
        this.maxTwilightPoints = maxTwilightPoints;
    }

    public int getMaxTwilightPoints() {
        return maxTwilightPoints;
    }

    public void setMaxStorage(int maxStorage) {
        this.maxStorage = maxStorage;
    }

    public int getMaxStorage() {
        return maxStorage;
    }

    public void setMaxFunctionDefs(int maxFunctionDefs) {
        this.maxFunctionDefs = maxFunctionDefs;
    }

    public int getMaxFunctionDefs() {
        return maxFunctionDefs;
    }

    public void setMaxInstructionDefs(int maxInstructionDefs) {
        this.maxInstructionDefs = maxInstructionDefs;
    }

    public int getMaxInstructionDefs() {
        return maxInstructionDefs;
    }

    public void setMaxStackElements(int maxStackElements) {
        this.maxStackElements = maxStackElements;
    }

    public int getMaxStackElements() {
        return maxStackElements;
    }

    public void setMaxSizeOfInstructions(int maxSizeOfInstructions) {
        this.maxSizeOfInstructions = maxSizeOfInstructions;
    }

    public int getMaxSizeOfInstructions() {
        return maxSizeOfInstructions;
    }

    public void setMaxComponentElements(int maxComponentElements) {
        this.maxComponentElements = maxComponentElements;
    }

    public int getMaxComponentElements() {
        return maxComponentElements;
    }

    /**
     * Like every setter here, stores the value without a range check, and getData later passes it
     * to writeUnsignedShort.
     */
    public void setMaxComponentDepth(int maxComponentDepth) {
        this.maxComponentDepth = maxComponentDepth;
    }

    public int getMaxComponentDepth() {
        return maxComponentDepth;
    }
}
