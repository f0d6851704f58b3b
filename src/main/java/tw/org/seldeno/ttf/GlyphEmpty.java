/*
 * Represents a glyph with no outline, reporting zero contours and empty data, shared through one
 * lazily created instance.
 */
package tw.org.seldeno.ttf;

/**
 * The empty glyph description
 * 
 */
public class GlyphEmpty extends Glyph {
	private static final long serialVersionUID = 1L;
	private static GlyphEmpty instance = null;
	
	private GlyphEmpty() {
		super();
	}
	
	public static GlyphEmpty getInstance() {
		if (instance==null) instance = new GlyphEmpty();
		return instance;
	}
	
	public short getContourCount() {
		return 0;
	}
	
	public byte[] getData() {
		return new byte[0];
	}
}
