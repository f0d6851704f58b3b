package tw.gov.draradex.cnsfonts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tw.org.seldeno.ext.Cnspkg;
import tw.org.seldeno.ext.Eps;
import tw.org.seldeno.ext.OLF;
import tw.org.seldeno.ttf.Glyph;

public class CnspkgHandler {

	/**
	 * 字型名稱
	 */
	public static final String font_name[] = { "sung", "kai" };

	/**
	 * 輸入法名稱
	 */
	public static final String ime_name[] = { "phonetic", "changjei" };

	/***************************
	 * Cnspkg object
	 **************************/
	private Cnspkg cnspkg = null;

	/**
	 * 讀取 UCS 或 BIG5 的 .cnspkg 資料。
	 * @param in
	 * @throws IOException
	 */
	public void loadCnspkg(InputStream in) throws IOException {
		cnspkg = null;
		cnspkg = new Cnspkg();
		cnspkg.load(in);
	}

	/**
	 * 讀取 UCS 或 BIG5 的 .cnspkg 檔。
	 * @param file
	 * @throws IOException
	 */
	public void loadCnspkg(File file) throws IOException {
		cnspkg = null;
		cnspkg = new Cnspkg();
		cnspkg.load(file);
	}

	/**
	 * 取得BIG5碼
	 * @return
	 */
	public String getBig5() {
		return (cnspkg.getBig5()>0)? Integer.toHexString(cnspkg.getBig5()).toUpperCase(): null;
	}

	/**
	 * 取得UCS碼
	 * @return
	 */
	public String getUcs() {
		return (cnspkg!=null && cnspkg.getUcs()>0)? Integer.toHexString(cnspkg.getUcs()).toUpperCase(): "";
	}

	/**
	 * 取得 CNS 分面
	 * @return
	 */
	public int getPage() {
		return cnspkg.getPage();
	}

	/**
	 * 取得 CNS 碼位
	 * @return
	 */
	public int getCode() {
		return cnspkg.getCode();
	}

	/**
	 * 取得字碼資料屬性
	 * @return
	 */
	public Map<String, String> getFontPropMap() {
		Map<String, String> fontPropMap = new LinkedHashMap<String, String>();

		fontPropMap.put("unicode", getUcs());
		fontPropMap.put("cns", (getPage() + "-" + Integer.toHexString(getCode())).toUpperCase());

		fontPropMap.put("big5", getBig5());
		fontPropMap.put("is_big5e", (cnspkg.isBig5E())? "Y": "N");

		// 注音碼
		String phStr = getListProp(cnspkg.getBopomofo());
		fontPropMap.put("phonetic", phStr);

		// 倉頡碼
		String chjStr = getListProp(cnspkg.getChanjey());
		fontPropMap.put("changjei", chjStr);

		return fontPropMap;
	}

	/**
	 * sung 或 kai 字型的 OLF 資料。
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public Map<String, byte[]> getFontOlfMap() throws FileNotFoundException, IOException {
		Map<String, byte[]> fontOlfMap = new LinkedHashMap<String, byte[]>();

		for (String font: font_name) {
			byte[] data = getOLFData(font);
			if (data!=null && data.length>0) {
				fontOlfMap.put(font, data);
			}
		}

		return fontOlfMap;
	}

	private String getListProp(List<String> list) {
		StringBuffer sb = new StringBuffer();

		for (String str: list) {
			sb.append( (sb.length()>0)? " ": "" ).append(str);
		}

		return sb.toString();
	}

	/**
	 * 將 sung 或 kai 字型的 eps 字型檔資料轉成 OLF 資料。
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private byte[] getOLFData(String fontName) throws FileNotFoundException, IOException {
		byte[] data = null;

		if (fontName.matches("sung")) {
			data = cnspkg.getEpsSung();	// # 明體
		} else if (fontName.matches("kai")) {
			data = cnspkg.getEpsKai();	// # 楷體
		}

		if (data!=null && data.length>0) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			saveOLF(data, bao);
			bao.flush();
			bao.close();
			return bao.toByteArray();
		} else {
			return null;
		}
	}

	/**
	 * EPS 字型檔資料存成 OLF 格式。
	 * @param epsData
	 * @param out
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void saveOLF(byte[] epsData, OutputStream out) throws FileNotFoundException, IOException {
		Eps eps = new Eps(epsData);
		Glyph glyph = eps.getGlyph();

		OLF olf = new OLF();
		olf.setGlyph(glyph);

		olf.setAdvanceHeight(1024);
		olf.setAdvanceWidth(1024);
		olf.setUnitsPerEm(1024);
		olf.setLeftSideBearing(glyph.getXMin());
		olf.setTopSideBearing((short)(820-glyph.getYMax()));

		olf.save(out);

	}

}
