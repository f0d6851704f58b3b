/*
 * Abstract base for one character-to-glyph mapping subtable. It holds the platform and
 * platform-specific IDs, both zero by default, and leaves the byte encoding to subclasses through
 * getData.
 */
package tw.org.seldeno.ttf;

public abstract class Cmap {

	private int platformId = 0;
	private int platformSpecificId = 0;
	
	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}
	
	public int getPlatformId() {
		return platformId;
	}
	
	public void setPlatformSpecificId(int platformSpecificId) {
		this.platformSpecificId = platformSpecificId;
	}
	
	public int getPlatformSpecificId() {
		return platformSpecificId;
	}
	
	public abstract byte[] getData();
	
}
