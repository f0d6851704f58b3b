/*
 * Format 0 subtable: a fixed 256-entry byte table giving the glyph ID for each single-byte
 * character code. The constructor reads the format, a length word it discards, the version and
 * then 256 glyph bytes. getData writes the same layout and back-fills the length.
 */
package tw.org.seldeno.ttf;

import tw.org.seldeno.util.DataManipulator;

public class Cmap0 extends Cmap {

	private int format;
	private int version;
	
	private byte[] glyphIdArray;
	
	public Cmap0(int platformId, int platformSpecificId, byte[] data) {
		setPlatformId(platformId);
		setPlatformSpecificId(platformSpecificId);
		DataManipulator dmIn = new DataManipulator(data);
		setFormat(dmIn.readUnsignedShort());
		dmIn.readUnsignedShort();
		setVersion(dmIn.readUnsignedShort());
		this.glyphIdArray = dmIn.read(256);
	}

	public byte[] getData() {
		DataManipulator dmOut = new DataManipulator();
		dmOut.writeUnsignedShort(getFormat());
		dmOut.writeUnsignedShort(0); // placeholder #1
		dmOut.writeUnsignedShort(getVersion());
		dmOut.write(glyphIdArray);
		// Offset 2 is the length word after format, so the zero placeholder is replaced by the
		// total byte count; a full table gives 2+2+2+256 = 262.
		dmOut.setPointer(2);
		dmOut.writeUnsignedShort(dmOut.getLength()); // placeholder #1 updated
		return dmOut.getData();
	}
	
	public void setFormat(int format) {
		this.format = format;
	}
	
	public int getFormat() {
		return this.format;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public int getVersion() {
		return this.version;
	}

	/**
	 * Codes above 255 are ignored, and ids keep only their low 8 bits.
	 */
	public void setGlyphId(char code, int id) {
		if (code >= 0 && code <= 255)
			glyphIdArray[(int) code] = (byte) id;
	}
	
	/**
	 * The mask returns the stored byte as 0..255; codes above 255 give glyph 0.
	 */
	public int getGlyphId(char code) {
		if (code >= 0 && code <= 255)
			return glyphIdArray[(int) code] & 0xff;
		return 0;
	}
	
}
