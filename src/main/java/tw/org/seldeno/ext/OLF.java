/*
 * Holds one glyph of a single character together with a format version triple and its metrics, and
 * moves it to and from a byte layout through DataManipulator. load reads every byte of a stream,
 * fills the header fields in order and parses whatever remains as a simple or composite glyph.
 * save writes the same fields in the same order, so the two must stay in step. The unitsPerEm,
 * advanceHeight and topSideBearing fields are stored only when the version triple equals the
 * current format constants. reBuild sets those constants, regenerates the outline through Eps and
 * derives metrics from the glyph bounds, while resizeGlyph scales a simple glyph in place and
 * getImage renders it.
 */
package tw.org.seldeno.ext;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;

import tw.org.seldeno.ttf.Glyph;
import tw.org.seldeno.ttf.GlyphComposite;
import tw.org.seldeno.ttf.GlyphSimple;
import tw.org.seldeno.util.DataManipulator;

/**
 * OLF (OpenType Link Font Format) 字型格式, 
 * 儲存單一字元的版本資訊, 度量資料與字形內容.
 *
 */
public class OLF implements Serializable {   
	
	/**	The serial version UID */
	private static final long serialVersionUID = 2272419640122423353L;
	
	/**	格式的版本編號 */
	private int version;
	
	/** 格式的主要版本編號 */
	private byte majorVersion;
	
	/** 格式的次要版本編號 */
	private byte minorVersion;	
	
	/** 字元的單位尺標 */
	private int unitsPerEm;	
	
	/** 字元的寬度 */
	private int advanceWidth;
	
	/** 字元的左側補白寬度 */
	private short leftSideBearing;
	
	/** 字元的高度 */
	private int advanceHeight;
	
	/** 字元的上側補白寬度 */
	private short topSideBearing;
	
	/** 字元的內容 */
	private Glyph glyph;
	
	/**
	 * 建構子, 以指定的各項數值建構OLF資料.
	 * @param version 版本編號, 目前的OLF版本編號是0x00004152
	 * @param majorVersion 主要版本編號, 目前的OLF主要版本編號是0x10
	 * @param minorVersion 次要版本編號, 目前的OLF次要版本編號是0x00
	 * @param unitsPerEm 字元的單位尺標
	 * @param advanceWidth 字元的寬度
	 * @param leftSideBearing 字元的左側補白寬度
	 * @param advanceHeight 字元的高度
	 * @param topSideBearing 字元的上側補白寬度
	 * @param glyph 字元內容
	 */
	public OLF(int version, byte majorVersion, byte minorVersion, int unitsPerEm, 
			   int advanceWidth, short leftSideBearing, int advanceHeight, short topSideBearing,
			   Glyph glyph) {
		this.version = version;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.unitsPerEm = unitsPerEm;
		this.advanceWidth = advanceWidth;
		this.leftSideBearing = leftSideBearing;
		this.advanceHeight = advanceHeight;
		this.topSideBearing = topSideBearing;
		this.glyph = glyph;
	}
	
	/**
	 * OLF的預設構建方法, 通常會將OLF設成預設值, 讓外部可以設定OLF 中的內容 
	 */
	public OLF() {
		// Starts from the current format version triple, so a later save writes the full header
		// including unitsPerEm, advanceHeight and topSideBearing; metrics stay zero and there is
		// no glyph until callers fill them in.
		this(0x00004152, (byte) 0x10, (byte) 0x00, 0, 0, (short) 0, 0, (short) 0, null);
	}
	
	/**
	 * 從輸入串流讀取OLF
	 * @param in 輸入串流
	 * @throws IOException
	 */
	public OLF(InputStream in) throws IOException {
		// Fields start at Java defaults, so a stream holding only a header leaves glyph null.
		load(in);
	}
	
	/**
	 * 從一個OLF檔來建立OLF物件
	 * @param file OLF檔案
	 * @throws IOException
	 */
	public OLF(File file) throws IOException {
		load(file);
	}
	
	/**
	 * 設定OLF的版本編號
	 * @param version
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * 取得OLF的版本編號
	 * @return OLF版本編號
	 */
	public int getVersion() {
		return version;
	}
	
	/**
	 * 設定OLF的主要版本編號
	 * @param majorVersion
	 */
	public void setMajorVersion(byte majorVersion) {
		this.majorVersion = majorVersion;
	}
	
	/**
	 * 取得OLF的主要版本編號
	 * @return OLF 的主要版本編號
	 */
	public byte getMajorVersion() {
		return majorVersion;
	}
	
	/**
	 * 設定OLF的次要版本編號
	 * @param minorVersion
	 */
	public void setMinorVersion(byte minorVersion) {
		this.minorVersion = minorVersion;
	}
	
	/**
	 * 取得OLF的次要版本編號
	 * @return OLF的次要版本編號
	 */
	public byte getMinorVersion() {
		return minorVersion;
	}
	
	/**
	 * 設定字元的單位尺標
	 * @param unitsPerEm
	 */
	public void setUnitsPerEm(int unitsPerEm) {
		this.unitsPerEm = unitsPerEm;
	}
	
	/**
	 * 取得字元的單位尺標
	 * @return unitsPerEm
	 */
	public int getUnitsPerEm() {
		return unitsPerEm;
	}
	
	/**
	 * 設定字元的寬度 
	 * @param advanceWidth
	 */
	public void setAdvanceWidth(int advanceWidth) {
		this.advanceWidth = advanceWidth;
	}
	
	/**
	 * 取得字元的寬度
	 * @return advanceWidth
	 */
	public int getAdvanceWidth() {
		return advanceWidth;
	}
	
	/**
	 * 設定字元的左側補白寬度
	 * @param leftSideBearing
	 */
	public void setLeftSideBearing(short leftSideBearing) {
		this.leftSideBearing = leftSideBearing;
	}
	
	/**
	 * 取得字元的左側補白寬度
	 * @return leftSideBearing
	 */
	public short getLeftSideBearing() {
		return leftSideBearing;
	}
	
	/**
	 * 設定字元的高度 
	 * @param advanceHeight
	 */
	public void setAdvanceHeight(int advanceHeight) {
		this.advanceHeight = advanceHeight;
	}
	
	/**
	 * 取得字元的高度
	 * @return advanceHeight
	 */
	public int getAdvanceHeight() {
		return advanceHeight;
	}
	
	/**
	 * 設定字元的上側補白寬度
	 * @param topSideBearing
	 */
	public void setTopSideBearing(short topSideBearing) {
		this.topSideBearing = topSideBearing;
	}
	
	/**
	 * 取得字元的上側補白寬度
	 * @return topSideBearing
	 */
	public short getTopSideBearing() {
		return topSideBearing;
	}
	
	/**
	 * 設定字元的內容
	 * @param glyph
	 */
	public void setGlyph(Glyph glyph) {
		this.glyph = glyph;
	}
	
	/**
	 * 取得字元的內容
	 * @return glyph
	 */
	public Glyph getGlyph() {
		return glyph;
	}
	
	/**
	 * 載入OLF從輸入串流中
	 * @param in 輸入串流
	 * @throws IOException
	 */
	public void load(InputStream in) throws IOException {
		// Buffers the whole stream first, reading 1024-byte chunks until read reports no more
		// data, so the parser works on one byte array; the stream itself is not closed here and
		// stays the caller's to close.
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		try {
			int count;
			byte data[] = new byte[1024];
			while ((count = in.read(data)) > 0)
				baosOut.write(data, 0, count);
			baosOut.flush();
		} finally {
			baosOut.close();
		}
		// Field order here must match save: version, major, minor, then unitsPerEm only for the
		// current format, advanceWidth, leftSideBearing, then advanceHeight and topSideBearing
		// only for the current format.
		DataManipulator dmIn = new DataManipulator(baosOut.toByteArray());
		setVersion(dmIn.readUnsignedShort());
		setMajorVersion(dmIn.readChar());
		setMinorVersion(dmIn.readChar());		
		// For any other version triple the optional fields are absent from the data, so they are
		// set to zero rather than read; a caller that renders such a record must set unitsPerEm
		// itself, as Examples does.
		if ((version == 0x00004152) && (majorVersion == 0x10) && (minorVersion == 0x00))
			setUnitsPerEm(dmIn.readUnsignedShort());
		else
			setUnitsPerEm(0);
		setAdvanceWidth(dmIn.readUnsignedShort());
		setLeftSideBearing(dmIn.readShort());		
		if ((version == 0x00004152) && (majorVersion == 0x10) && (minorVersion == 0x00))
			setAdvanceHeight(dmIn.readUnsignedShort());
		else
			setAdvanceHeight(0);
		if ((version == 0x00004152) && (majorVersion == 0x10) && (minorVersion == 0x00))
			setTopSideBearing(dmIn.readShort());
		else
			setTopSideBearing((short) 0);
		// A header with no trailing bytes leaves glyph unchanged, which is null for a freshly
		// constructed object.
		if (dmIn.getPointer() < dmIn.getLength()) {
			// Peeks without advancing so the glyph constructor can read numberOfContours itself;
			// zero or more contours means a simple glyph, -1 a composite one, and any other
			// negative count is rejected with IllegalArgumentException.
			short numberOfContours = dmIn.peekShort();
			if (numberOfContours >= 0)
				glyph = new GlyphSimple(dmIn);
			else if (numberOfContours == -1)
				glyph = new GlyphComposite(dmIn);
			else
				throw new IllegalArgumentException("Unknown glyph type! numberOfContours = " + numberOfContours);
		}
	}
	
	/**
	 * 從檔案中讀取OLF
	 * @param file
	 * @throws IOException
	 */
	public void load(File file) throws IOException {
		// Closes the file stream in finally even when parsing throws.
		FileInputStream fisIn = new FileInputStream(file);
		try {
			load(fisIn);
		} finally {
			fisIn.close();
		}
	}
	
	/**
	 * 儲存OLF到輸出串流中
	 * @param out
	 * @throws IOException
	 */
	public void save(OutputStream out) throws IOException {
		// Builds the whole record in memory and writes it with one call; the conditional fields
		// use the same version test as load, so a saved file reads back to the same values.
		DataManipulator dmOut = new DataManipulator();
		dmOut.writeUnsignedShort(getVersion());
		dmOut.writeChar(getMajorVersion());
		dmOut.writeChar(getMinorVersion());
		if ((version == 0x00004152) && (majorVersion == 0x10) && (minorVersion == 0x00))
			dmOut.writeUnsignedShort(getUnitsPerEm());
		dmOut.writeUnsignedShort(getAdvanceWidth());
		dmOut.writeShort(getLeftSideBearing());		
		if ((version == 0x00004152) && (majorVersion == 0x10) && (minorVersion == 0x00))
			dmOut.writeUnsignedShort(getAdvanceHeight());
		if ((version == 0x00004152) && (majorVersion == 0x10) && (minorVersion == 0x00))
			dmOut.writeShort(getTopSideBearing());
		// With no glyph only the header is written, which load accepts because it parses a glyph
		// only when bytes remain.
		if (glyph != null)
			dmOut.write(glyph.getData());
		out.write(dmOut.getData());
	}
	
	/**
	 * 將目前的字元內容重新計算, 並將版本設為目前的OLF版本, 重設字元的度量資料
	 */
	public void reBuild() {		
		// Without a glyph nothing changes, not even the version fields.
		if (glyph == null)
			return;
		version = 0x00004152;
		majorVersion = 0x10;
		minorVersion = 0x00;
		// Converting the glyph to PostScript and back regenerates its outline; the bounds are then
		// copied from Eps onto the new glyph because setMetrics reads them.
		Eps eps = new Eps();
		eps.setGlyph(glyph);
		eps.glyph2postScript();
		eps.postScript2glyph();
		glyph = eps.getGlyph();
		glyph.setXMax(eps.getxMax());
		glyph.setXMin(eps.getxMin());
		glyph.setYMax(eps.getyMax());
		glyph.setYMin(eps.getyMin());
		setMetrics();
	}
	
	/**
	 * 根據glyph的基本數據, 設定這個glyph的 Metrics.
	 *
	 */
	private void setMetrics() {
		// Chooses advanceWidth as the first candidate not below xMax and advanceHeight likewise
		// from yMax, then unitsPerEm as the larger of the two. Example: xMax 700 and yMax 300 give
		// width 1024, height 512 and unitsPerEm 1024. A bound above 2048 leaves that metric at 0.
		int iTest[] = {0, 256, 512, 1024, 2048};
		int iMax;
		if (glyph != null) {
			setAdvanceHeight(0);
			setAdvanceWidth(0);
			for (int iTemp : iTest) {
				// The "<= 0" test keeps the first match, but a match on the 0 candidate still
				// counts as unset, so a bound of 0 or below ends at 256.
				if (glyph.getXMax() <= iTemp && getAdvanceWidth() <= 0)
					setAdvanceWidth(iTemp);
				if (glyph.getYMax() <= iTemp && getAdvanceHeight() <= 0)
					setAdvanceHeight(iTemp);
			}
			iMax = Math.max(getAdvanceHeight(), getAdvanceWidth());
			setUnitsPerEm(iMax);
			// Only leftSideBearing is taken from the glyph; topSideBearing keeps its earlier
			// value.
			setLeftSideBearing(glyph.getXMin());
		}
	}
	
	/**
	 * 儲存OLF到檔案中
	 * @param file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void save(File file) throws FileNotFoundException, IOException {
		FileOutputStream fosOut = new FileOutputStream(file);
		try {
			save(fosOut);
		} finally {
			fosOut.close();
		}
	}
	
	/**
	 * 根據字元的單位尺標, 輸出的影像大小寬度, 輸出的影像大小高度, 背景顏色, 
	 * 前景顏色, 是否為透明背景, 是否需要填滿, 是否需要抗鋸齒, 來輸出影像.
	 * @param width 影像的寬度
	 * @param height 影像的高度
	 * @param background 背景顏色
	 * @param foreground 前景顏色
	 * @param transparent 是否透明背景
	 * @param fill 是否填滿
	 * @param antialiasing 是否抗鋸齒
	 * @return 回傳為輸出後的影像, 若字元不是Simple Glyph則回傳null
	 */
	public BufferedImage getImage(int width, int height, Color background,
			Color foreground, boolean transparent, boolean fill, boolean antialiasing) {
		// Renders with this record's unitsPerEm rather than a font-wide value; a composite glyph
		// or a null glyph yields null.
		if (glyph instanceof GlyphSimple)
			return ((GlyphSimple) glyph).getImage(unitsPerEm, width, height, background, foreground, transparent, fill, antialiasing);
		else
			return null;
	}
	
	/**
	 * 將目前的字元內容調整大小, 並儲存回原有的glyph中
	 * @param ratio 縮放比例
	 */
	public void resizeGlyph(double ratio) {
		GlyphSimple gTemp;
		GlyphSimple.Contour cTemp;
		GlyphSimple.Point pTemp, pLast;
		// Only simple glyphs are scaled; for other glyph types the call does nothing. Bounds and
		// coordinates are truncated to short after multiplying, so a ratio of 0.5 turns an xMax of
		// 301 into 150.
		if (glyph instanceof GlyphSimple) {
			gTemp = (GlyphSimple) glyph;
			gTemp.setXMin((short) (gTemp.getXMin() * ratio));
			gTemp.setXMax((short) (gTemp.getXMax() * ratio));
			gTemp.setYMin((short) (gTemp.getYMin() * ratio));
			gTemp.setYMax((short) (gTemp.getYMax() * ratio));
			// pLast is not reset between contours, because each point's flags describe its delta
			// from the previous point of the whole glyph, with the first point measured from 0.
			pLast = null;
			for (int i = 0; i < gTemp.getContourCount(); i++) {
				cTemp = gTemp.getContour(i);
				for (int j = 0; j < cTemp.getPointCount(); j++) {
					pTemp = cTemp.getPoint(j);
					// After scaling x, the flags are redone from the delta to the previous x: 0 to
					// 255 sets both short-vector bits, -255 to -1 sets the short bit and clears
					// the positive bit, and any other delta that fits in 16 bits clears both,
					// which in the TrueType flag encoding marks a two-byte delta. Example:
					// previous x 100 and new x 40 give delta -60, a one-byte negative step. A
					// larger delta throws IllegalArgumentException.
					pTemp.setX((short) (pTemp.getX() * ratio));					
					if (pTemp.getX() >= (pLast != null ? pLast.getX() : 0) && pTemp.getX() - (pLast != null ? pLast.getX() : 0) <= 255)
						pTemp.setFlags((short) (pTemp.getFlags() | GlyphSimple.Point.FLAG_X_SHORT_VECTOR | GlyphSimple.Point.FLAG_POSITIVE_X_SHORT_VECTOR));
					else if ((pLast != null ? pLast.getX() : 0) >= pTemp.getX() && (pLast != null ? pLast.getX() : 0) - pTemp.getX() <= 255)
						pTemp.setFlags((short) ((pTemp.getFlags() | GlyphSimple.Point.FLAG_X_SHORT_VECTOR) & ~GlyphSimple.Point.FLAG_POSITIVE_X_SHORT_VECTOR));
					else if (pTemp.getX() - (pLast != null ? pLast.getX() : 0) >= -32768 && pTemp.getX() - (pLast != null ? pLast.getX() : 0) <= 32767)
						pTemp.setFlags((short) (pTemp.getFlags() & ~GlyphSimple.Point.FLAG_X_SHORT_VECTOR & ~GlyphSimple.Point.FLAG_POSITIVE_X_SHORT_VECTOR));
					else
						throw new IllegalArgumentException("The contour point is out of range! (x:" + pTemp.getX() + ", y:" + pTemp.getY() + ", lastX:" + (pLast != null ? pLast.getX() : 0) + ", lastY:" + (pLast != null ? pLast.getY() : 0) + ")");
					// The same delta rules apply to y, using the y flag bits.
					pTemp.setY((short) (pTemp.getY() * ratio));					
					if (pTemp.getY() >= (pLast != null ? pLast.getY() : 0) && pTemp.getY() - (pLast != null ? pLast.getY() : 0) <= 255)
						pTemp.setFlags((short) (pTemp.getFlags() | GlyphSimple.Point.FLAG_Y_SHORT_VECTOR | GlyphSimple.Point.FLAG_POSITIVE_Y_SHORT_VECTOR));
					else if ((pLast != null ? pLast.getY() : 0) >= pTemp.getY() && (pLast != null ? pLast.getY() : 0) - pTemp.getY() <= 255)
						pTemp.setFlags((short) ((pTemp.getFlags() | GlyphSimple.Point.FLAG_Y_SHORT_VECTOR) & ~GlyphSimple.Point.FLAG_POSITIVE_Y_SHORT_VECTOR));
					else if (pTemp.getY() - (pLast != null ? pLast.getY() : 0) >= -32768 && pTemp.getY() - (pLast != null ? pLast.getY() : 0) <= 32767)
						pTemp.setFlags((short) (pTemp.getFlags() & ~GlyphSimple.Point.FLAG_Y_SHORT_VECTOR & ~GlyphSimple.Point.FLAG_POSITIVE_Y_SHORT_VECTOR));
					else
						throw new IllegalArgumentException("The contour point is out of range! (x:" + pTemp.getX() + ", y:" + pTemp.getY() + ", lastX:" + (pLast != null ? pLast.getX() : 0) + ", lastY:" + (pLast != null ? pLast.getY() : 0) + ")");
					pLast = pTemp;
				}
			}
			glyph = gTemp;
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		OLF other;
		ByteArrayOutputStream thisBout, otherBout;
		ObjectOutputStream thisOout, otherOout;
		byte thisData[], otherData[];
		if (obj instanceof OLF) {
			other = (OLF) obj;
			// Equality compares the Java serialization bytes of both objects, so every field,
			// including the whole glyph, takes part in the comparison.
			thisBout = new ByteArrayOutputStream();
			otherBout = new ByteArrayOutputStream();
			try {
				thisOout = new ObjectOutputStream(thisBout);
				otherOout = new ObjectOutputStream(otherBout);
				thisOout.writeObject(this);
				otherOout.writeObject(other);
				thisData = thisBout.toByteArray();
				otherData = otherBout.toByteArray();
				return Arrays.equals(thisData, otherData);
			} catch (IOException e) {
				// Any serialization failure, such as a glyph part that is not Serializable, counts
				// as unequal rather than propagating.
				return false;
			}
		} else
			return false;
	}
}
