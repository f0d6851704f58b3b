/*
 * Format 4 subtable: segments of 16-bit character codes, each mapped either by adding a delta to
 * the code or through a shared list of glyph indices. The constructor reads the header and then
 * four per-segment arrays (end codes, start codes, deltas and range offsets), with a padding word
 * between the end and start arrays. It takes every 16-bit word that remains as a glyph index, then
 * checks the three search fields against values recomputed from the segment count. getData writes
 * the same layout, recomputing those fields and the length. getGlyphId relies on ascending
 * segments and on the glyph index list following the range-offset array.
 */
package tw.org.seldeno.ttf;

import java.util.Vector;

import tw.org.seldeno.util.DataManipulator;

/**
 * Segment mapping to delta values
 */
public class Cmap4 extends Cmap {
	
	/**
	 * One segment covers the codes from start to end, inclusive. idRangeOffset is a byte offset
	 * into the glyph index list, counted from this segment's own range-offset entry; zero means
	 * the delta is applied to the code directly.
	 */
	public static class Segment {
		
		private int start;
		private int end;
		private int idRangeOffset;
		private int idDelta;
		
		public Segment(int start, int end, int idRangeOffset, int idDelta) {
			setStart(start);
			setEnd(end);
			setIdRangeOffset(idRangeOffset);
			setIdDelta(idDelta);
		}
			
		public void setStart(int start) {
			this.start = start;
		}
		
		public int getStart() {
			return start;
		}

		public void setEnd(int end) {
			this.end = end;
		}
		
		public int getEnd() {
			return end;
		}
		
		public void setIdRangeOffset(int idRangeOffset) {
			this.idRangeOffset = idRangeOffset;
		}
		
		public int getIdRangeOffset() {
			return idRangeOffset;
		}
		
		public void setIdDelta(int idDelta) {
			this.idDelta = idDelta;
		}

		public int getIdDelta() {
			return idDelta;
		}
		
	}

	private int format;
	private int version;
	private Vector segments = new Vector();
	/**
	 * Holds the 16-bit words that follow the range-offset array; getGlyphId indexes into it by
	 * position.
	 */
	private Vector glyphIndices = new Vector();
	private int reservedPad;
	
	/**
	 * Parse binary data to Cmap4. 
	 * @param platformId
	 * @param platformSpecificId
	 * @param data
	 */
	public Cmap4(int platformId, int platformSpecificId, byte[] data) {
		setPlatformId(platformId);
		setPlatformSpecificId(platformSpecificId);
		DataManipulator dmIn = new DataManipulator(data);
		setFormat(dmIn.readUnsignedShort());
		dmIn.readUnsignedShort(); // length --- placeholder #1
		setVersion(dmIn.readUnsignedShort());
		// The stored field is twice the segment count, e.g. 10 for 5 segments.
		int segCount = dmIn.readUnsignedShort() / 2;
		int searchRange = dmIn.readUnsignedShort();
		int entrySelector = dmIn.readUnsignedShort();
		int rangeShift = dmIn.readUnsignedShort();
		int[] endCount = new int[segCount];
		for (int i=0; i<segCount; i++)
			endCount[i] = dmIn.readUnsignedShort();
		// The word between the end and start arrays is kept so that getData writes it back
		// unchanged.
		reservedPad = dmIn.readUnsignedShort();
		int[] startCount = new int[segCount];
		for (int i=0; i<segCount; i++)
			startCount[i] = dmIn.readUnsignedShort();
		int[] idDelta = new int[segCount];
		// Deltas are read unsigned, and lookups add them modulo 65536, so 65507 acts as -29: (65 +
		// 65507) % 65536 = 36.
		for (int i=0; i<segCount; i++)
			idDelta[i] = dmIn.readUnsignedShort();
		int[] idRangeOffset = new int[segCount];
		for (int i=0; i<segCount; i++)
			idRangeOffset[i] = dmIn.readUnsignedShort();
		for (int i=0; i<segCount; i++)
			addSegment(new Segment(startCount[i], endCount[i], idRangeOffset[i], idDelta[i]));
		// Words are read while at least two bytes remain, so a trailing odd byte is not read.
		while (dmIn.getPointer()+1 < dmIn.getLength())
			addGlyphIndex(new Integer(dmIn.readUnsignedShort()));
		// These checks come after the segments are added because the expected values are computed
		// from getSegmentCount; a mismatch throws IllegalArgumentException.
		if (searchRange != getSearchRange())
			throw new IllegalArgumentException("The value of searchRange is incorrect!");
		if (entrySelector != getEntrySelector())
			throw new IllegalArgumentException("The value of entrySelector is incorrect!");
		if (rangeShift != getRangeShift())
			throw new IllegalArgumentException("The value of rangeShift is incorrect!");
	}

	public byte[] getData() {
		DataManipulator dmOut = new DataManipulator();
		dmOut.writeUnsignedShort(getFormat());
		dmOut.writeUnsignedShort(0); // placeholder #1
		dmOut.writeUnsignedShort(getVersion());
		dmOut.writeUnsignedShort(getSegmentCount() * 2);
		dmOut.writeUnsignedShort(getSearchRange());
		dmOut.writeUnsignedShort(getEntrySelector());
		dmOut.writeUnsignedShort(getRangeShift());
		// The segment fields go out as separate arrays in the same order the constructor reads
		// them.
		for (int i=0; i<getSegmentCount(); i++) {
			Segment segment = getSegment(i);
			dmOut.writeUnsignedShort(segment.getEnd());
		}
		dmOut.writeUnsignedShort(getReservedPad());
		for (int i=0; i<getSegmentCount(); i++) {
			Segment segment = getSegment(i);
			dmOut.writeUnsignedShort(segment.getStart());
		}
		for (int i=0; i<getSegmentCount(); i++) {
			Segment segment = getSegment(i);
			dmOut.writeUnsignedShort(segment.getIdDelta());
		}
		for (int i=0; i<getSegmentCount(); i++) {
			Segment segment = getSegment(i);
			dmOut.writeUnsignedShort(segment.getIdRangeOffset());
		}
		for (int i=0; i<getGlyphIndexCount(); i++)
			dmOut.writeUnsignedShort(getGlyphIndex(i).intValue());
		// Offset 2 follows the format word; the total byte count replaces the zero placeholder.
		dmOut.setPointer(2);
		dmOut.writeUnsignedShort(dmOut.getLength()); // placeholder #1 updated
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
	 * Set subtable version
	 * @param version
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * Retrieve subtable version
	 * @return
	 */
	public int getVersion() {
		return this.version;
	}
	
	public int getSearchRange() {
		synchronized (segments) {
			// The result is twice the largest power of two not above the segment count: 5 segments
			// give floor(log2 5) = 2, so 2^3 = 8. With no segments, log10(0) is negative infinity
			// and the result is 0.
			return (int) Math.pow(2, Math.floor(Math.log10(getSegmentCount()) / Math.log10(2)) + 1);
		}
	}

	public int getEntrySelector() {
		synchronized (segments) {
			// This is log base 2 of half the search range, e.g. 8 / 2 = 4 gives 2.
			return (int) (Math.log10(getSearchRange() / 2) / Math.log10(2));
		}
	}
	
	public int getRangeShift() {
		// E.g. 5 segments: 2*5 - 8 = 2.
		return 2 * getSegmentCount() - getSearchRange();
	}
	
	public void addSegment(int index, Segment segment) {
		synchronized (segments) {
			segments.add(index, segment);
		}
	}

	public boolean addSegment(Segment segment) {
		synchronized (segments) {
			return segments.add(segment);
		}
	}

	public Segment setSegment(int index, Segment segment) {
		synchronized (segments) {
			return (Segment) segments.set(index, segment);
		}
	}

	public boolean removeSegment(Segment segment) {
		synchronized (segments) {
			return segments.remove(segment);
		}
	}

	public Segment removeSegment(int index) {
		synchronized (segments) {
			return (Segment) segments.remove(index);
		}
	}

	public void clearSegment() {
		synchronized (segments) {
			segments.clear();
		}
	}

	public int getSegmentCount() {
		synchronized (segments) {
			return segments.size();
		}
	}

	public Segment getSegment(int index) {
		synchronized (segments) {
			return (Segment) segments.get(index);
		}
	}
	
	public void addGlyphIndex(int index, Integer glyphIndex) {
		synchronized (glyphIndices) {
			glyphIndices.add(index, glyphIndex);
		}
	}
	
	public boolean addGlyphIndex(Integer glyphIndex) {
		synchronized (glyphIndices) {
			return glyphIndices.add(glyphIndex);
		}
	}
	
	public Integer setGlyphIndex(int index, Integer glyphIndex) {
		synchronized (glyphIndices) {
			return (Integer) glyphIndices.set(index, glyphIndex);
		}
	}
	
	public boolean removeGlyphIndex(Integer glyphIndex) {
		synchronized (glyphIndices) {
			return glyphIndices.remove(glyphIndex);
		}
	}
	
	public Integer removeGlyphIndex(int index) {
		synchronized (glyphIndices) {
			return (Integer) glyphIndices.remove(index);
		}
	}
	
	public void clearGlyphIndex() {
		synchronized (glyphIndices) {
			glyphIndices.clear();
		}
	}
	
	public int getGlyphIndexCount() {
		synchronized (glyphIndices) {
			return glyphIndices.size();
		}
	}

	public Integer getGlyphIndex(int index) {
		synchronized (glyphIndices) {
			return (Integer) glyphIndices.get(index);
		}
	}
	
	public void setReservedPad(int reservedPad) {
		this.reservedPad = reservedPad;
	}
	
	public int getReservedPad() {
		return reservedPad;
	}
	
	/**
	 * Returns 0 for a code that no segment covers, or whose glyph index entry is 0.
	 */
	public int getGlyphId(char code) {
		for (int i=0; i<getSegmentCount(); i++) {
			Segment segment = getSegment(i);
			// A segment matches when start <= code <= end. The else branch stops at the first
			// segment that ends at or above the code without containing it, which relies on
			// ascending end codes.
			if (segment.getEnd() >= (int) code && segment.getStart() <= (int) code) {
				if (segment.getIdRangeOffset() > 0) {
					// Dividing idRangeOffset by 2 turns bytes into words, and subtracting segCount
					// - i moves the origin from this segment's range-offset entry to the start of
					// glyphIndices; e.g. 3 segments, i = 1, offset 6 and code = start + 1 give 3 +
					// 1 - 2 = 2.
					int glyphId = getGlyphIndex((segment.getIdRangeOffset() / 2) + ((int) code - segment.getStart()) - (getSegmentCount() - i)).intValue();
					// An entry of 0 stays 0; any other entry has the delta added modulo 65536.
					return (glyphId != 0) ? (glyphId + segment.getIdDelta()) % 65536 : 0;
				}
				else
					return ((int) code + segment.getIdDelta()) % 65536;
			}
			else if (segment.getEnd() >= (int) code)
				break;
		}
		return 0;
	}
	
}
