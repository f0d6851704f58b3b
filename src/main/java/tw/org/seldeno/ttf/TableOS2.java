/*
 * Holds the OS/2 metrics table of a TrueType font as typed fields. The constructor parses them
 * from raw table bytes, and getData serialises them back, both through a DataManipulator. Both
 * directions walk the fields in the same fixed order, so any field that is added or moved must be
 * changed in both places. The version field decides the optional tail: the code page ranges come
 * from version 1 on, and the x-height, cap height, default char, break char and max context fields
 * from version 2 on. The accessors in between only store and return values, with no range checks.
 */
package tw.org.seldeno.ttf;

import java.io.UnsupportedEncodingException;

import tw.org.seldeno.util.DataManipulator;

/**
 * getTag and getData override members of Table, so a TableOS2 can be handled wherever a generic
 * Table is expected.
 */
public class TableOS2 extends Table {

	/**
	 * These constants are compared against the parsed version field. Only VERSION_0 and VERSION_2
	 * act as thresholds in this class: above 0 adds the code pages, and at or above 2 adds the
	 * last five fields.
	 */
	public static final int VERSION_0 = 0;
	public static final int VERSION_1 = 1;
	public static final int VERSION_2 = 2;
	public static final int VERSION_3 = 3;
	public static final int VERSION_4 = 4;

	
	/*
	USHORT	version	(Versions 0, 1, 2, 3 or 4)
	SHORT	xAvgCharWidth
	USHORT	usWeightClass
	USHORT	usWidthClass
	SHORT	fsType
	SHORT	ySubscriptXSize
	SHORT	ySubscriptYSize
	SHORT	ySubscriptXOffset
	SHORT	ySubscriptYOffset
	SHORT	ySuperscriptXSize
	SHORT	ySuperscriptYSize
	SHORT	ySuperscriptXOffset
	SHORT	ySuperscriptYOffset
	SHORT	yStrikeoutSize
	SHORT	yStrikeoutPosition
	SHORT	sFamilyClass
	BYTE	panose[10]
		BYTE	bFamilyType
		BYTE	bSerifStyle
		BYTE	bWeight
		BYTE	bProportion
		BYTE	bContrast
		BYTE	bStrokeVariation
		BYTE	bArmStyle
		BYTE	bLetterform
		BYTE	bMidline
		BYTE	bXHeight
	ULONG	ulUnicodeRange1  bit 0-31
	ULONG	ulUnicodeRange2  bit 32-63
	ULONG	ulUnicodeRange3  bit 64-95
	ULONG	ulUnicodeRange4  bit 96-127
	CHAR	achVendID[4]
	USHORT	fsSelection
	USHORT	usFirstCharIndex
	USHORT	usLastCharIndex
	SHORT	sTypoAscender
	SHORT	sTypoDescender
	SHORT	sTypoLineGap
	USHORT	usWinAscent
	USHORT	usWinDescent
	*/

	/*
	# read when version > 0
	ULONG	ulCodePageRange1		(4 bytes)
	ULONG	ulCodePageRange2
	*/

	/*
	# read when version > 2
	SHORT	sxHeight
	SHORT	sCapHeight
	USHORT	usDefaultChar
	USHORT	usBreakChar
	USHORT	usMaxContext
	*/

	private int version; // 0
	private short xAvgCharWidth; // 1
	/**
	 * USHORT values are kept in an int, so the full range 0..65535 stays non-negative. The same
	 * holds for every other int field filled by readUnsignedShort.
	 */
	private int usWeightClass; // 2
	private int usWidthClass; // 3
	private short fsType; // 4
	private short ySubscriptXSize; // 5
	private short ySubscriptYSize; // 6
	private short ySubscriptXOffset; // 7
	private short ySubscriptYOffset; // 8
	private short ySuperscriptXSize; // 9
	private short ySuperscriptYSize; // 10
	private short ySuperscriptXOffset; // 11
	private short ySuperscriptYOffset; // 12
	private short yStrikeoutSize; // 13
	private short yStrikeoutPosition; // 14
	private short sFamilyClass; // 15
	private byte panose_bFamilyType; // 16
	private byte panose_bSerifStyle; // 17
	private byte panose_bWeight; // 18
	private byte panose_bProportion; // 19
	private byte panose_bContrast; // 20
	private byte panose_bStrokeVariation; // 21
	private byte panose_bArmStyle; // 22
	private byte panose_bLetterform; // 23
	private byte panose_bMidline; // 24
	private byte panose_bXHeight; // 25
	/**
	 * ULONG bit masks are held in a long, so values up to 2^32-1 keep their top bit without
	 * turning negative.
	 */
	private long ulUnicodeRange1; // 26
	private long ulUnicodeRange2; // 27
	private long ulUnicodeRange3; // 28
	private long ulUnicodeRange4; // 29
	/**
	 * This is the four-character vendor tag as a String. getData writes it back with
	 * String.getBytes, which uses the platform default charset. It must therefore encode to
	 * exactly four bytes, or every later field shifts in the output.
	 */
	private String ashVendID; // 30
	private int fsSelection; // 31
	private int usFirstCharIndex; // 32
	private int usLastCharIndex; // 33
	private short sTypoAscender; // 34
	private short sTypoDescender; // 35
	private short sTypoLineGap; // 36
	private int usWinAscent; // 37
	private int usWinDescent; // 38
	/**
	 * The two code page ranges stay at Java's default 0 unless the constructor saw a version above
	 * 0 and at least 8 bytes left after usWinDescent.
	 */
	private long ulCodePageRange1; // 39
	private long ulCodePageRange2; // 40
	/**
	 * These five fields carry no field index like the ones above. They stay 0 unless the version
	 * is at least 2 and 10 more bytes remained after the code pages.
	 */
	private short sxHeight;
	private short sCapHeight;
	private int usDefaultChar;
	private int usBreakChar;
	private int usMaxContext;

	/**
	 * Reads each field strictly in table order from the start of data. The base block up to
	 * usWinDescent takes 78 bytes: 2 per SHORT or USHORT, 1 per panose byte, 4 per ULONG and 4 for
	 * the vendor ID. So data must hold at least those 78 bytes before any optional part is
	 * considered.
	 */
	public TableOS2(byte[] data) {
		super();
		DataManipulator dmIn = new DataManipulator(data);
		// The version is read first because both optional blocks below depend on it.
		this.setVersion(dmIn.readUnsignedShort());
		this.setxAvgCharWidth(dmIn.readShort());
		this.setUsWeightClass(dmIn.readUnsignedShort());
		this.setUsWidthClass(dmIn.readUnsignedShort());
		this.setFsType(dmIn.readShort());
		this.setySubscriptXSize(dmIn.readShort());
		this.setySubscriptYSize(dmIn.readShort());
		this.setySubscriptXOffset(dmIn.readShort());
		this.setySubscriptYOffset(dmIn.readShort());
		this.setySuperscriptXSize(dmIn.readShort());
		this.setySuperscriptYSize(dmIn.readShort());
		this.setySuperscriptXOffset(dmIn.readShort());
		this.setySuperscriptYOffset(dmIn.readShort());
		this.setyStrikeoutSize(dmIn.readShort());
		this.setyStrikeoutPosition(dmIn.readShort());
		this.setsFamilyClass(dmIn.readShort());
		// panose 10 bytes...
		this.setPanose_bFamilyType(dmIn.readChar());
		// readChar's result goes straight into these byte setters. The panose block is therefore
		// ten single values, stored in their on-disk order from family type to x-height.
		this.setPanose_bSerifStyle(dmIn.readChar());
		this.setPanose_bWeight(dmIn.readChar());
		this.setPanose_bProportion(dmIn.readChar());
		this.setPanose_bContrast(dmIn.readChar());
		this.setPanose_bStrokeVariation(dmIn.readChar());
		this.setPanose_bArmStyle(dmIn.readChar());
		this.setPanose_bLetterform(dmIn.readChar());
		this.setPanose_bMidline(dmIn.readChar());
		this.setPanose_bXHeight(dmIn.readChar());
		this.setUlUnicodeRange1(dmIn.readUnsignedLong() & ~0L);
		this.setUlUnicodeRange2(dmIn.readUnsignedLong());
		this.setUlUnicodeRange3(dmIn.readUnsignedLong());
		this.setUlUnicodeRange4(dmIn.readUnsignedLong());

		try {
			// The vendor ID is taken as the next four raw bytes, decoded as ASCII.
			this.setAshVendID(new String(dmIn.read(4), "ASCII"));
		} catch (UnsupportedEncodingException e) {
			this.setAshVendID(new String(dmIn.read(4)));
		}

		// From here on, the base block ends with five USHORT and three SHORT fields. That brings
		// the read pointer to offset 78 for well-formed input.
		this.setFsSelection(dmIn.readUnsignedShort());
		this.setUsFirstCharIndex(dmIn.readUnsignedShort());
		this.setUsLastCharIndex(dmIn.readUnsignedShort());
		this.setsTypoAscender(dmIn.readShort());
		this.setsTypoDescender(dmIn.readShort());
		this.setsTypoLineGap(dmIn.readShort());
		this.setUsWinAscent(dmIn.readUnsignedShort());
		this.setUsWinDescent(dmIn.readUnsignedShort());

		// Backward compatible check
		// if the length is less than 8, not support Windows code page
		if ((dmIn.getLength() - dmIn.getPointer()) >= 8
				&& this.getVersion() > VERSION_0) {

			// This block is reached only when the version is 1 or more and at least 8 bytes
			// remain. For example, an 86-byte version 1 table has exactly 8 left at offset 78, so
			// both ranges are read. A version 0 table skips them even if extra bytes follow.
			this.setUlCodePageRange1(dmIn.readUnsignedLong());
			this.setUlCodePageRange2(dmIn.readUnsignedLong());

			// Backward compatible check
			// if the length is less than 10, the x-height, cap height and
			// default/break char fields (from version 2 on) are not read
			if ((dmIn.getLength() - dmIn.getPointer()) >= 10
					&& this.getVersion() >= VERSION_2) {
				// The five 2-byte fields need the 10 bytes checked just above. A 96-byte version 2
				// table has 10 left at offset 86 and reads them all. A version 1 table never gets
				// here, whatever its length. Fields not read keep the value 0.
				this.setSxHeight(dmIn.readShort());
				this.setsCapHeight(dmIn.readShort());
				this.setUsDefaultChar(dmIn.readUnsignedShort());
				this.setUsBreakChar(dmIn.readUnsignedShort());
				this.setUsMaxContext(dmIn.readUnsignedShort());
			}
		}

	}

	@Override
	public byte[] getData() {
		// Builds a fresh buffer and writes the fields in the same order the constructor read them,
		// using the matching signed or unsigned writer for each one.
		DataManipulator dmOut = new DataManipulator();
		dmOut.writeUnsignedShort(this.getVersion());
		dmOut.writeShort(this.getxAvgCharWidth());
		dmOut.writeUnsignedShort(this.getUsWeightClass());
		dmOut.writeUnsignedShort(this.getUsWidthClass());
		dmOut.writeShort(this.getFsType());
		dmOut.writeShort(this.getySubscriptXSize());
		dmOut.writeShort(this.getySubscriptYSize());
		dmOut.writeShort(this.getySubscriptXOffset());
		dmOut.writeShort(this.getySubscriptYOffset());
		dmOut.writeShort(this.getySuperscriptXSize());
		dmOut.writeShort(this.getySuperscriptYSize());
		dmOut.writeShort(this.getySuperscriptXOffset());
		dmOut.writeShort(this.getySuperscriptYOffset());
		dmOut.writeShort(this.getyStrikeoutSize());
		dmOut.writeShort(this.getyStrikeoutPosition());
		dmOut.writeShort(this.getsFamilyClass());
		// panose 10bytes...
		dmOut.writeChar(this.getPanose_bFamilyType());
		dmOut.writeChar(this.getPanose_bSerifStyle());
		dmOut.writeChar(this.getPanose_bWeight());
		dmOut.writeChar(this.getPanose_bProportion());
		dmOut.writeChar(this.getPanose_bContrast());
		dmOut.writeChar(this.getPanose_bStrokeVariation());
		dmOut.writeChar(this.getPanose_bArmStyle());
		dmOut.writeChar(this.getPanose_bLetterform());
		dmOut.writeChar(this.getPanose_bMidline());
		dmOut.writeChar(this.getPanose_bXHeight());
		// Each ULONG goes out through writeUnsignedLong, the counterpart of the readUnsignedLong
		// used when parsing.
		dmOut.writeUnsignedLong(this.getUlUnicodeRange1());
		dmOut.writeUnsignedLong(this.getUlUnicodeRange2());
		dmOut.writeUnsignedLong(this.getUlUnicodeRange3());
		dmOut.writeUnsignedLong(this.getUlUnicodeRange4());
		// Precondition: the vendor string must encode to four bytes here. Otherwise fsSelection
		// and everything after it lands at the wrong offset.
		dmOut.write(this.getAshVendID().getBytes());
		dmOut.writeUnsignedShort(this.getFsSelection());
		dmOut.writeUnsignedShort(this.getUsFirstCharIndex());
		dmOut.writeUnsignedShort(this.getUsLastCharIndex());
		dmOut.writeShort(this.getsTypoAscender());
		dmOut.writeShort(this.getsTypoDescender());
		dmOut.writeShort(this.getsTypoLineGap());
		dmOut.writeUnsignedShort(this.getUsWinAscent());
		dmOut.writeUnsignedShort(this.getUsWinDescent());

		// Unlike the constructor, this check looks only at the version and not at how much was
		// originally parsed. A version 1 or later object whose source bytes stopped at 78 still
		// gets 8 bytes of code pages written, taken from the fields' default 0.
		if (this.getVersion() > VERSION_0) {

			dmOut.writeUnsignedLong(this.getUlCodePageRange1());
			dmOut.writeUnsignedLong(this.getUlCodePageRange2());

			// With version 2 or above, 10 more bytes follow, giving 96 bytes in total. Version 1
			// yields 86 bytes and version 0 yields 78.
			if (this.getVersion() >= VERSION_2) {
				dmOut.writeShort(this.getSxHeight());
				dmOut.writeShort(this.getsCapHeight());
				dmOut.writeUnsignedShort(this.getUsDefaultChar());
				dmOut.writeUnsignedShort(this.getUsBreakChar());
				dmOut.writeUnsignedShort(this.getUsMaxContext());
			}
		}

		// Whatever was written is returned as the table's bytes, with no padding added here.
		return dmOut.getData();
	}

	@Override
	public String getTag() {
		// This is the four-character tag for the table. The slash is one of its four characters.
		return "OS/2";
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Changing the version changes getData's output length to 78, 86 or 96 bytes, and it decides
	 * whether the code page and x-height fields are emitted at all.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	public short getxAvgCharWidth() {
		return xAvgCharWidth;
	}

	/**
	 * Stored as a signed SHORT, so negative averages survive a read and write unchanged.
	 */
	public void setxAvgCharWidth(short xAvgCharWidth) {
		this.xAvgCharWidth = xAvgCharWidth;
	}

	public int getUsWeightClass() {
		return usWeightClass;
	}

	public void setUsWeightClass(int usWeightClass) {
		this.usWeightClass = usWeightClass;
	}

	public int getUsWidthClass() {
		return usWidthClass;
	}

	public void setUsWidthClass(int usWidthClass) {
		this.usWidthClass = usWidthClass;
	}

	public short getFsType() {
		return fsType;
	}

	public void setFsType(short fsType) {
		this.fsType = fsType;
	}

	public short getySubscriptXSize() {
		return ySubscriptXSize;
	}

	public void setySubscriptXSize(short ySubscriptXSize) {
		this.ySubscriptXSize = ySubscriptXSize;
	}

	public short getySubscriptYSize() {
		return ySubscriptYSize;
	}

	public void setySubscriptYSize(short ySubscriptYSize) {
		this.ySubscriptYSize = ySubscriptYSize;
	}

	public short getySubscriptXOffset() {
		return ySubscriptXOffset;
	}

	public void setySubscriptXOffset(short ySubscriptXOffset) {
		this.ySubscriptXOffset = ySubscriptXOffset;
	}

	public short getySubscriptYOffset() {
		return ySubscriptYOffset;
	}

	public void setySubscriptYOffset(short ySubscriptYOffset) {
		this.ySubscriptYOffset = ySubscriptYOffset;
	}

	public short getySuperscriptXSize() {
		return ySuperscriptXSize;
	}

	public void setySuperscriptXSize(short ySuperscriptXSize) {
		this.ySuperscriptXSize = ySuperscriptXSize;
	}

	public short getySuperscriptYSize() {
		return ySuperscriptYSize;
	}

	public void setySuperscriptYSize(short ySuperscriptYSize) {
		this.ySuperscriptYSize = ySuperscriptYSize;
	}

	public short getySuperscriptXOffset() {
		return ySuperscriptXOffset;
	}

	public void setySuperscriptXOffset(short ySuperscriptXOffset) {
		this.ySuperscriptXOffset = ySuperscriptXOffset;
	}

	public short getySuperscriptYOffset() {
		return ySuperscriptYOffset;
	}

	public void setySuperscriptYOffset(short ySuperscriptYOffset) {
		this.ySuperscriptYOffset = ySuperscriptYOffset;
	}

	public short getyStrikeoutSize() {
		return yStrikeoutSize;
	}

	public void setyStrikeoutSize(short yStrikeoutSize) {
		this.yStrikeoutSize = yStrikeoutSize;
	}

	public short getyStrikeoutPosition() {
		return yStrikeoutPosition;
	}

	public void setyStrikeoutPosition(short yStrikeoutPosition) {
		this.yStrikeoutPosition = yStrikeoutPosition;
	}

	public short getsFamilyClass() {
		return sFamilyClass;
	}

	public void setsFamilyClass(short sFamilyClass) {
		this.sFamilyClass = sFamilyClass;
	}

	/**
	 * The panose getters return the raw signed byte, so values above 127 in the file appear
	 * negative here.
	 */
	public byte getPanose_bFamilyType() {
		return panose_bFamilyType;
	}

	public void setPanose_bFamilyType(byte panoseBFamilyType) {
		panose_bFamilyType = panoseBFamilyType;
	}

	public byte getPanose_bSerifStyle() {
		return panose_bSerifStyle;
	}

	public void setPanose_bSerifStyle(byte panoseBSerifStyle) {
		panose_bSerifStyle = panoseBSerifStyle;
	}

	public byte getPanose_bWeight() {
		return panose_bWeight;
	}

	public void setPanose_bWeight(byte panoseBWeight) {
		panose_bWeight = panoseBWeight;
	}

	public byte getPanose_bProportion() {
		return panose_bProportion;
	}

	public void setPanose_bProportion(byte panoseBProportion) {
		panose_bProportion = panoseBProportion;
	}

	public byte getPanose_bContrast() {
		return panose_bContrast;
	}

	public void setPanose_bContrast(byte panoseBContrast) {
		panose_bContrast = panoseBContrast;
	}

	public byte getPanose_bStrokeVariation() {
		return panose_bStrokeVariation;
	}

	public void setPanose_bStrokeVariation(byte panoseBStrokeVariation) {
		panose_bStrokeVariation = panoseBStrokeVariation;
	}

	public byte getPanose_bArmStyle() {
		return panose_bArmStyle;
	}

	public void setPanose_bArmStyle(byte panoseBArmStyle) {
		panose_bArmStyle = panoseBArmStyle;
	}

	public byte getPanose_bLetterform() {
		return panose_bLetterform;
	}

	public void setPanose_bLetterform(byte panoseBLetterform) {
		panose_bLetterform = panoseBLetterform;
	}

	public byte getPanose_bMidline() {
		return panose_bMidline;
	}

	public void setPanose_bMidline(byte panoseBMidline) {
		panose_bMidline = panoseBMidline;
	}

	public byte getPanose_bXHeight() {
		return panose_bXHeight;
	}

	public void setPanose_bXHeight(byte panoseBXHeight) {
		panose_bXHeight = panoseBXHeight;
	}

	/**
	 * The four Unicode range masks together form one 128-bit field. Range1 covers bits 0-31 and
	 * Range4 covers bits 96-127.
	 */
	public long getUlUnicodeRange1() {
		return ulUnicodeRange1;
	}

	public void setUlUnicodeRange1(long ulUnicodeRange1) {
		this.ulUnicodeRange1 = ulUnicodeRange1;
	}

	public long getUlUnicodeRange2() {
		return ulUnicodeRange2;
	}

	public void setUlUnicodeRange2(long ulUnicodeRange2) {
		this.ulUnicodeRange2 = ulUnicodeRange2;
	}

	public long getUlUnicodeRange3() {
		return ulUnicodeRange3;
	}

	public void setUlUnicodeRange3(long ulUnicodeRange3) {
		this.ulUnicodeRange3 = ulUnicodeRange3;
	}

	public long getUlUnicodeRange4() {
		return ulUnicodeRange4;
	}

	public void setUlUnicodeRange4(long ulUnicodeRange4) {
		this.ulUnicodeRange4 = ulUnicodeRange4;
	}

	public String getAshVendID() {
		return ashVendID;
	}

	/**
	 * No length or charset check is made here. The layout written by getData depends on the value
	 * encoding to four bytes.
	 */
	public void setAshVendID(String ashVendID) {
		this.ashVendID = ashVendID;
	}

	public int getFsSelection() {
		return fsSelection;
	}

	/**
	 * fsSelection is kept as a full USHORT bit set, and no individual bits are interpreted in this
	 * class.
	 */
	public void setFsSelection(int fsSelection) {
		this.fsSelection = fsSelection;
	}

	public int getUsFirstCharIndex() {
		return usFirstCharIndex;
	}

	public void setUsFirstCharIndex(int usFirstCharIndex) {
		this.usFirstCharIndex = usFirstCharIndex;
	}

	public int getUsLastCharIndex() {
		return usLastCharIndex;
	}

	public void setUsLastCharIndex(int usLastCharIndex) {
		this.usLastCharIndex = usLastCharIndex;
	}

	public short getsTypoAscender() {
		return sTypoAscender;
	}

	public void setsTypoAscender(short sTypoAscender) {
		this.sTypoAscender = sTypoAscender;
	}

	public short getsTypoDescender() {
		return sTypoDescender;
	}

	public void setsTypoDescender(short sTypoDescender) {
		this.sTypoDescender = sTypoDescender;
	}

	public short getsTypoLineGap() {
		return sTypoLineGap;
	}

	public void setsTypoLineGap(short sTypoLineGap) {
		this.sTypoLineGap = sTypoLineGap;
	}

	/**
	 * usWinAscent and usWinDescent are both unsigned, read with readUnsignedShort and written with
	 * writeUnsignedShort, unlike the signed typographic metrics just above.
	 */
	public int getUsWinAscent() {
		return usWinAscent;
	}

	public void setUsWinAscent(int usWinAscent) {
		this.usWinAscent = usWinAscent;
	}

	public int getUsWinDescent() {
		return usWinDescent;
	}

	public void setUsWinDescent(int usWinDescent) {
		this.usWinDescent = usWinDescent;
	}

	public long getUlCodePageRange1() {
		return ulCodePageRange1;
	}

	/**
	 * The code page ranges only reach the output when the version is above 0. Setting them on a
	 * version 0 object has no effect on getData.
	 */
	public void setUlCodePageRange1(long ulCodePageRange1) {
		this.ulCodePageRange1 = ulCodePageRange1;
	}

	public long getUlCodePageRange2() {
		return ulCodePageRange2;
	}

	public void setUlCodePageRange2(long ulCodePageRange2) {
		this.ulCodePageRange2 = ulCodePageRange2;
	}

	public short getSxHeight() {
		return sxHeight;
	}

	/**
	 * Like the next four setters, this one affects the output only when the version is 2 or
	 * higher.
	 */
	public void setSxHeight(short sxHeight) {
		this.sxHeight = sxHeight;
	}

	public short getsCapHeight() {
		return sCapHeight;
	}

	public void setsCapHeight(short sCapHeight) {
		this.sCapHeight = sCapHeight;
	}

	public int getUsDefaultChar() {
		return usDefaultChar;
	}

	public void setUsDefaultChar(int usDefaultChar) {
		this.usDefaultChar = usDefaultChar;
	}

	public int getUsBreakChar() {
		return usBreakChar;
	}

	public void setUsBreakChar(int usBreakChar) {
		this.usBreakChar = usBreakChar;
	}

	public int getUsMaxContext() {
		return usMaxContext;
	}

	/**
	 * usMaxContext is the last field written for version 2 and above. It ends the 96-byte layout.
	 */
	public void setUsMaxContext(int usMaxContext) {
		this.usMaxContext = usMaxContext;
	}

}
