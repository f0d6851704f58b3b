package tw.org.seldeno.ttf;

import tw.org.seldeno.util.DataManipulator;

/*
 # ANSI C structure
 vhea		Vertical Header Table
  Fixed   TableVersionNumber           # 0x00010000 for version 1.0. 0x00011000 version 1.1.
  FWord   vertTypoAscender             # The vertical typographic ascender for this font.
  FWord   vertTypoDescender            # The vertical typographic descender for this font.
  FWord   vertTypoLineGap              # The vertical typographic line gap for this font.
  UFWord  advanceHeightMax             # The maximum advance height measurement in em font units for this font.
  FWord   minTopSideBearing            # The minimum top sidebearing measurement in em font units for this font. 
  FWord   minBottomSideBearing         # The minimum bottom sidebearing measurement in em font units for this font.
  FWord   yMaxExtent                   # The maximum extent such that (minTop + yMaxExtent - minBottom) is as large as possible.
  FWord   caretSlopeRise               # Used to calculate slope of cursor (rise/run); 1 for vertical.
  FWord   caretSlopeRun                # 0 for vertical.
  FWord   caretOffset                  # The amount by which a slanted highlight on a glyph needs to be shifted to produce the best appearance. 0 for non-slanted fonts
  FWord   (reserved)                   # set to 0
  FWord   (reserved)                   # set to 0
  FWord   (reserved)                   # set to 0
  FWord   (reserved)                   # set to 0
  FWord   metricDataFormat             # set to 0
  uint16  numOfLongVerMetrics          # Number of advance heights in vmtx table.
*/
public class TableVhea extends Table {

	private int version;
	private short ascent;
	private short descent;
	private short lineGap;
	private short advanceHeightMax;
	private short minTopSideBearing;
	private short minBottomSideBearing;
	private short yMaxExtent;
	private short caretSlopeRise;
	private short caretSlopeRun;
	private short caretOffset;
	// the four reserved shorts are not stored
	private short metricDataFormat;
	private int numOfLongVerMetrics;

	public TableVhea(byte[] data) {
		super();
		DataManipulator dmIn = new DataManipulator(data);
		this.setVersion(dmIn.readFixed());
		this.setAscent(dmIn.readShort());
		this.setDescent(dmIn.readShort());
		this.setLineGap(dmIn.readShort());
		this.setAdvanceHeightMax(dmIn.readShort());
		this.setMinTopSideBearing(dmIn.readShort());
		this.setMinBottomSideBearing(dmIn.readShort());
		this.setYMaxExtent(dmIn.readShort());
		this.setCaretSlopeRise(dmIn.readShort());
		this.setCaretSlopeRun(dmIn.readShort());
		this.setCaretOffset(dmIn.readShort());
		// reserved...
		dmIn.readShort();
		dmIn.readShort();
		dmIn.readShort();
		dmIn.readShort();
		this.setMetricDataFormat(dmIn.readShort());
		this.setNumOfLongVerMetrics(dmIn.readUnsignedShort());
	}

	@Override
	public String getTag() {
		return "vhea";
	}

	@Override
	public byte[] getData() {
		DataManipulator dmOut = new DataManipulator();
		dmOut.writeFixed(this.getVersion());
		dmOut.writeShort(this.getAscent());
		dmOut.writeShort(this.getDescent());
		dmOut.writeShort(this.getLineGap());
		dmOut.writeShort(this.getAdvanceHeightMax());
		dmOut.writeShort(this.getMinTopSideBearing());
		dmOut.writeShort(this.getMinBottomSideBearing());
		dmOut.writeShort(this.getYMaxExtent());
		dmOut.writeShort(this.getCaretSlopeRise());
		dmOut.writeShort(this.getCaretSlopeRun());
		dmOut.writeShort(this.getCaretOffset());
		// reserved
		dmOut.writeShort((short) 0);
		dmOut.writeShort((short) 0);
		dmOut.writeShort((short) 0);
		dmOut.writeShort((short) 0);
		dmOut.writeShort(this.getMetricDataFormat());
		dmOut.writeUnsignedShort(this.getNumOfLongVerMetrics());

		return dmOut.getData();
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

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

	public void setAdvanceHeightMax(short advanceHeightMax) {
		this.advanceHeightMax = advanceHeightMax;
	}

	public short getAdvanceHeightMax() {
		return advanceHeightMax;
	}

	public void setMinTopSideBearing(short minTopSideBearing) {
		this.minTopSideBearing = minTopSideBearing;
	}

	public short getMinTopSideBearing() {
		return minTopSideBearing;
	}

	public void setMinBottomSideBearing(short minBottomSideBearing) {
		this.minBottomSideBearing = minBottomSideBearing;
	}

	public short getMinBottomSideBearing() {
		return minBottomSideBearing;
	}

	public void setYMaxExtent(short yMaxExtent) {
		this.yMaxExtent = yMaxExtent;
	}

	public short getYMaxExtent() {
		return yMaxExtent;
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

	public void setCaretOffset(short caretOffset) {
		this.caretOffset = caretOffset;
	}

	public short getCaretOffset() {
		return caretOffset;
	}

	public void setMetricDataFormat(short metricDataFormat) {
		this.metricDataFormat = metricDataFormat;
	}

	public short getMetricDataFormat() {
		return metricDataFormat;
	}

	public void setNumOfLongVerMetrics(int numOfLongVerMetrics) {
		this.numOfLongVerMetrics = numOfLongVerMetrics;
	}

	public int getNumOfLongVerMetrics() {
		return numOfLongVerMetrics;
	}
}
