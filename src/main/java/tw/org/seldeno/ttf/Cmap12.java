/*
 * Format 12 subtable that maps ranges of 32-bit character codes to consecutive glyph IDs. The
 * constructor reads a header (format, an unused word, a 32-bit length that is skipped, the
 * language and the group count), then three 32-bit values for each group. getData writes the same
 * layout and back-fills the length. getGlyphId walks the groups in stored order, so lookups depend
 * on the groups being kept in ascending order of character code.
 */
package tw.org.seldeno.ttf;

import java.util.Vector;

import tw.org.seldeno.util.DataManipulator;

/**
 * Segmented coverage
 */
public class Cmap12 extends Cmap {
	
	/**
	 * One range: the codes from startCharCode to endCharCode, both inclusive, map to
	 * startGlyphCode and onward, one glyph per code.
	 */
	public static class Group {
		
		private long startCharCode;
		private long endCharCode;
		private long startGlyphCode;
		
		public Group(long startCharCode, long endCharCode, long startGlyphCode) {
			setStartCharCode(startCharCode);
			setEndCharCode(endCharCode);
			setStartGlyphCode(startGlyphCode);
		}
		
		public void setStartCharCode(long startCharCode) {
			this.startCharCode = startCharCode;
		}
		
		public long getStartCharCode() {
			return startCharCode;
		}
		
		public void setEndCharCode(long endCharCode) {
			this.endCharCode = endCharCode;
		}
		
		public long getEndCharCode() {
			return endCharCode;
		}
		
		public void setStartGlyphCode(long startGlyphCode) {
			this.startGlyphCode = startGlyphCode;
		}
		
		public long getStartGlyphCode() {
			return startGlyphCode;
		}

	}

	private int format;
	private long language;
	
	/* ----------------------------------------
	 * long nGroups;
	 * long startCharCode;
	 * long endCharCode;
	 * long startGlyphCode;
	 * ----------------------------------------
	 */
	private Vector groups = new Vector();

	/**
	 * Parse binary data to Cmap12.
	 * @param platformId
	 * @param platformSpecificId
	 * @param data
	 */
	public Cmap12(int platformId, int platformSpecificId, byte[] data) {
		setPlatformId(platformId);
		setPlatformSpecificId(platformSpecificId);
		DataManipulator dmIn = new DataManipulator(data);
		setFormat(dmIn.readUnsignedShort());
		dmIn.readUnsignedShort(); // not used
		dmIn.readUnsignedLong(); // length --- placeholder #1
		setLanguage(dmIn.readUnsignedLong());
		// The unsigned 32-bit count is held in a long and compared with the int index, so it sets
		// how many 12-byte group records are read.
		long nGroups = dmIn.readUnsignedLong();
		for (int i=0; i < nGroups; i++) {
			long startCharCode = dmIn.readUnsignedLong();
			long endCharCode = dmIn.readUnsignedLong();
			long startGlyphCode = dmIn.readUnsignedLong();
			addGroup(new Group(startCharCode, endCharCode, startGlyphCode));
		}
	}

	public byte[] getData() {
		DataManipulator dmOut = new DataManipulator();
		dmOut.writeUnsignedShort(getFormat());
		dmOut.writeUnsignedShort(0); // not used
		dmOut.writeUnsignedLong(0L); // placeholder #1
		dmOut.writeUnsignedLong(getLanguage());
		dmOut.writeUnsignedLong(getGroupCount());
		for (int i=0; i<getGroupCount(); i++) {
			Group group = getGroup(i);
			dmOut.writeUnsignedLong(group.getStartCharCode());
			dmOut.writeUnsignedLong(group.getEndCharCode());
			dmOut.writeUnsignedLong(group.getStartGlyphCode());
		}
		// Pointer 4 skips the 16-bit format and unused words to reach the 32-bit length; with one
		// group the written length is 2+2+4+4+4+12 = 28.
		dmOut.setPointer(4);
		dmOut.writeUnsignedLong(dmOut.getLength()); // placeholder #1 updated
		return dmOut.getData();
	}
	
	/**
	 * Set subtable format
	 * @param format
	 */
	public void setFormat(int format) {
		this.format = format;
	}
	
	/**
	 * Retrieve subtable format
	 * @return
	 */
	public int getFormat() {
		return this.format;
	}
	
	/** 
	 * Set language code
	 * @param language
	 */
	public void setLanguage(long language) {
		this.language = language;
	}
	
	/**
	 * Retrieve language code
	 * @return
	 */
	public long getLanguage() {
		return this.language;
	}
	
	/**
	 * Insertion position matters, because getGlyphId stops at the first group lying above the
	 * code, so the groups should stay in ascending order.
	 */
	public void addGroup(int index, Group group) {
		synchronized (groups) {
			groups.add(index, group);
		}
	}

	public boolean addGroup(Group group) {
		synchronized (groups) {
			return groups.add(group);
		}
	}

	public Group setGroup(int index, Group group) {
		synchronized (groups) {
			return (Group) groups.set(index, group);
		}
	}

	public boolean removeGroup(Group group) {
		synchronized (groups) {
			return groups.remove(group);
		}
	}

	public Group removeGroup(int index) {
		synchronized (groups) {
			return (Group) groups.remove(index);
		}
	}

	public void clearGroup() {
		synchronized (groups) {
			groups.clear();
		}
	}

	public int getGroupCount() {
		synchronized (groups) {
			return groups.size();
		}
	}

	public Group getGroup(int index) {
		synchronized (groups) {
			return (Group) groups.get(index);
		}
	}
	
	/**
	 * A linear scan returns startGlyphCode plus the code's offset into its range; e.g. a group
	 * 0x41..0x5A starting at glyph 10 maps 0x43 to 12.
	 */
	public int getGlyphId(int code) {
		for (int i=0; i<getGroupCount(); i++) {
			Group group = getGroup(i);
			// A code below both ends of a group ends the search, since later groups in ascending
			// order can only start higher.
			if (code >= group.getStartCharCode() && code <= group.getEndCharCode())
				return (int) (group.getStartGlyphCode() + (code - group.getStartCharCode()));
			else if (code < group.getStartCharCode() && code < group.getEndCharCode())
				break;
		}
		// Codes that no group covers map to glyph 0.
		return 0;
	}
	
}
