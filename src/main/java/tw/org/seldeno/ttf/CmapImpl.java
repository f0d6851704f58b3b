/*
 * Wraps a subtable kept as raw bytes, and getData returns the same array reference the constructor
 * was given.
 */
package tw.org.seldeno.ttf;

public class CmapImpl extends Cmap {
	
	private byte[] data;
	
	public CmapImpl(int platformId, int platformSpecificId, byte[] data) {
		setPlatformId(platformId);
		setPlatformSpecificId(platformSpecificId);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
	
}
