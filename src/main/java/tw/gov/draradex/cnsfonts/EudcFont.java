/*
 * Installs one end-user-defined character from a .cnspkg package into local Windows font and
 * input-method files, and runs the external programs around that install. setupCnspkg drives the
 * path: the shared CnspkgHandler loads the package, each sung or kai outline becomes an OLF glyph
 * written into the matching TrueType file, the phonetic and changjei keys go into the IME tables,
 * and a row is added to the EUDC log. updateEudcLog reads page and code back from that handler, so
 * it relies on loadCnspkg having run first in the same call. The static helpers start a process,
 * wait for it and return its exit code.
 */
package tw.gov.draradex.cnsfonts;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.seldeno.TBL_API2.IMEUtil.FileUtil;
import org.seldeno.TBL_API2.ImeTBLs;

import tw.org.seldeno.ext.OLF;
import tw.org.seldeno.ttf.Cmap;
import tw.org.seldeno.ttf.Cmap4;
import tw.org.seldeno.ttf.Glyph;
import tw.org.seldeno.ttf.TTF;
import tw.org.seldeno.ttf.TableCmap;
import tw.org.seldeno.ttf.TableGlyf;
import tw.org.seldeno.ttf.TableHmtx;
import tw.org.seldeno.ttf.TableLoca;
import tw.org.seldeno.ttf.TableVmtx;

public class EudcFont {

	/**
	 * 新增EUDC字型檔 (Program Files (x86))
	 */
	public static final String W7_EXE_CNSPKGUI = 	"C:/Program Files (x86)/CNSFontTools/ManageTools/cnspkgui.exe";

	/**
	 * 新增EUDC字型檔 (Program Files)
	 */
	public static final String XP_EXE_CNSPKGUI = 	"C:/Program Files/CNSFontTools/ManageTools/cnspkgui.exe";

	/**
	 * EUDC字型檔是否啟用
	 */
	public static final String EXE_EUDC_ENABLE= "../bin/refresh_eudc.exe";

	/**
	 * 自定字安裝檔
	 */
	public static final String REG_SETUP= "C:/CNSFonts/setup.reg";

	/**
	 * 自定字移除檔
	 */
	public static final String REG_UNSETUP= "C:/CNSFonts/unsetup.reg";

	/**
	 * 自定義字型(明體).ttf
	 */
	public static final String TTF_SUNG= "C:/CNSFonts/EudcMing.TTF";

	/**
	 * 自定義字型(楷體).ttf
	 */
	public static final String TTF_KAI= "C:/CNSFonts/EudcKai.TTF";

	/**
	 * 注音輸入法表
	 */
	public static final String TBL_PHONETIC= "C:/CNSFonts/PHON.TBL";

	/**
	 * 倉頡輸入法表
	 */
	public static final String TBL_CHANGJEI= "C:/CNSFonts/CHAJEI.TBL";

	/**
	 * Strings passed as the single argument to the EUDC refresh program through executeEudcEnable;
	 * importTTF passes Eudc_Disable.
	 */
	public static final String Eudc_Disable = "0";

	public static final String Eudc_Enable = "1";

	public static final String Eudc_ReEnable = "2";

	/**
	 * 無效字碼
	 */
	private HashMap<String, String> FailedCodeMap = new HashMap<String, String>();

	private CnspkgHandler cnspkgHandler = null;

	/**
	 * Created on the first getInstance call; the private constructor means every caller shares one
	 * instance and its one CnspkgHandler.
	 */
	private static EudcFont _instance = null;

	private EudcFont() {
		cnspkgHandler = new CnspkgHandler();
	}

	public static EudcFont getInstance() {
		if( _instance == null ){
			_instance = new EudcFont();
		}
		return _instance;
	}

	public HashMap<String, String> getFailedCodeMap() {
		return FailedCodeMap;
	}

	public static int executeCnsPkgui(String cnspkgFilePath){
		int retnVal = 0;

		String exeCnsPkg = null;
		// The Program Files (x86) path is checked first. If neither file exists nothing is started
		// and 0 is returned, so a result of 0 does not prove the tool ran; IOException or an
		// interrupt gives -1.
		if((new File(W7_EXE_CNSPKGUI)).exists()){
			exeCnsPkg = W7_EXE_CNSPKGUI;
		}
		else if((new File(XP_EXE_CNSPKGUI)).exists()){
			exeCnsPkg = XP_EXE_CNSPKGUI;
		}

		if (exeCnsPkg!=null) {
			try {
				ProcessBuilder pb = new ProcessBuilder(exeCnsPkg, cnspkgFilePath);
				Process p = pb.start();
				retnVal = p.waitFor();
			} catch (IOException e) {
				retnVal=-1;
			} catch (InterruptedException e) {
				retnVal=-1;
			}
		}

		return retnVal;
	}
	public static int executeReg(String regFilePath){
		int retnVal = 0;

		if (regFilePath!= null) {
			try {
				// The /s switch makes regedit import the .reg file without a confirmation dialog;
				// a null path returns 0 without running anything.
				ProcessBuilder pb = new ProcessBuilder("regedit.exe","/s",regFilePath);
				Process p = pb.start();
				retnVal = p.waitFor();
			} catch (IOException e) {
				retnVal=-1;
			} catch (InterruptedException e) {
				retnVal=-1;
			}
		}

		return retnVal;
	}

	public static int executeEudcEnable(String arg){
		int retnVal = 0;

		if (arg!= null) {
			String exeEudcEnable = null;
			// The relative path resolves against the process working directory; a missing program
			// gives -1, unlike the 0 of executeCnsPkgui.
			if((new File(EXE_EUDC_ENABLE)).exists()){
				exeEudcEnable = EXE_EUDC_ENABLE;
			}

			if (exeEudcEnable!=null) {
				try {
					ProcessBuilder pb = new ProcessBuilder(exeEudcEnable,arg);
					Process p = pb.start();
					p.getOutputStream();
					retnVal = p.waitFor();
				} catch (IOException e) {
					retnVal=-1;
				} catch (InterruptedException e) {
					retnVal=-1;
				}
			}
			else{
				retnVal=-1;
			}
		}

		return retnVal;
	}

	/**
	 * 匯入字根
	 * @param tblPath
	 * @param imeTypeID
	 * @param code
	 * @param strokes
	 */
	private void importTBL(String tblPath, int imeTypeID, int code, String[] strokes){
		ImeTBLs imeTbl = new ImeTBLs();

		imeTbl.OpenTableFile(tblPath, imeTypeID);	//開啟字根表
		// The code is passed as lowercase hex without prefix, e.g. 0xE000 becomes "e000"; the
		// table is opened and closed within this one call.
		imeTbl.AddStrokes(Integer.toHexString(code), strokes);
		imeTbl.CloseTBLFile(tblPath);	//關閉字根表
	}

	/**
	 *
	 * @param code
	 * @param ime
	 * @param line
	 */
	private void insertTBL(int code, String ime, String line) {
		String path = null;
		int imeTypeID = 0;

		// Keys are separated by single spaces; an empty line yields one empty string, which is
		// still passed on as a stroke.
		String[] strokes = line.split(" ");

		// 辨識變數隸屬類別
		if (ime.equals("changjei")) {
			// Any ime other than "changjei" falls through to the phonetic table.
			path = TBL_CHANGJEI;
			imeTypeID = FileUtil.UNICODE_ID_CMEXCHAJEI;
		} else {
			path = TBL_PHONETIC;
			imeTypeID = FileUtil.UNICODE_ID_PHONETIC;
		}

		importTBL(path, imeTypeID, code, strokes);
	}

	/**
	 * 匯入OLF
	 *
	 * @param ttfPath
	 * @param code
	 * @param olf
	 * @throws IOException
	 */
	private void importTTF(String ttfPath, int code, OLF olf)
			throws IOException {
		File file = new File(ttfPath);
		TTF ttf = new TTF(file);

		// 不存在則新增
		if (ttf.getGlyph4((char) code) == null) {
			// A code with no glyph yet first gets a new slot mapped to it, so setGlyph4 below has
			// a glyph to replace.
			addGlyph(ttf, code);
		}

		// 設定字型檔中的字型
		ttf.setGlyph4((char) code, olf);

		// Runs after the glyph is set and before the file is overwritten; the exit code is not
		// checked.
		executeEudcEnable(Eudc_Disable);

		// 存檔至ttf檔，供新增字型使用
		ttf.save(file);
	}

	/**
	 * 在字型檔尾端新增一個字形並建立字碼對應
	 * @param ttf
	 * @param code
	 */
	private void addGlyph(TTF ttf, int code) {
		// 取最後一個字型
		TableGlyf tGlyf = ((TableGlyf) ttf.getTable("glyf"));
		// The last glyph is copied as a placeholder whose outline importTTF replaces afterwards.
		// With 100 glyphs, index 99 is copied and gid becomes 100.
		Glyph glyph = tGlyf.getGlyph(tGlyf.getGlyphCount() - 1);

		// 將最後一個字型複製至最後一個字型後
		tGlyf.addGlyph(glyph);
		int gid = tGlyf.getGlyphCount() - 1;


		// 更新字型偏移表
		TableLoca tLoca = ((TableLoca) ttf.getTable("loca"));
		Long offset = tLoca.getOffset(tLoca.getOffsetCount() - 1);
		// The new end offset is the previous last offset plus the copied glyph's byte length.
		tLoca.addOffset(offset + glyph.getData().length);


		// 更新橫向字型度量表
		TableHmtx tHmtx = ((TableHmtx) ttf.getTable("hmtx"));
		// The last horizontal and vertical metric entries are copied so the new gid has metrics;
		// each copy is skipped when its array is empty.
		if (tHmtx.getLongHorMetricCount() > 0) {
			TableHmtx.LongHorMetric lhmtx = tHmtx
					.getLongHorMetric(tHmtx.getLongHorMetricCount() - 1);
			tHmtx.addLongHorMetric(lhmtx);
		}

		if (tHmtx.getLeftSideBearingCount() > 0) {
			Short lsb = tHmtx
					.getLeftSideBearing(tHmtx.getLeftSideBearingCount() - 1);
			tHmtx.addLeftSideBearing(lsb);
		}


		// 更新直向字型度量表
		TableVmtx tVmtx = ((TableVmtx) ttf.getTable("vmtx"));
		if (tVmtx.getLongVerMetricCount() > 0) {
			TableVmtx.LongVerMetric lvmtx = tVmtx
					.getLongVerMetric(tVmtx.getLongVerMetricCount() - 1);
			tVmtx.addLongVerMetric(lvmtx);
		}
		if (tVmtx.getTopSideBearingCount() > 0) {
			Short tsb = tVmtx
					.getTopSideBearing(tVmtx.getTopSideBearingCount() - 1);
			tVmtx.addTopSideBearing(tsb);
		}


		// 更新 unicode與GID 對應表
		TableCmap tCmap = (TableCmap) ttf.getTable("cmap");
		for (int i = 0; i < tCmap.getCmapCount(); i++) {
			Cmap cmap = tCmap.getCmap(i);

			if (cmap instanceof Cmap4) {
				// Format 4 maps a code to (code + idDelta) mod 65536, so the delta is folded into
				// the signed 16-bit range. Example: gid 100, code 0xE000 (57344) gives -57244,
				// plus 0x10000 is 8292, and 57344 + 8292 = 65636 wraps to 100.
				int idDelta = gid - code;
				if (idDelta > 32767) {
					idDelta = idDelta - 0x10000;
				} else if (idDelta < -32768) {
					idDelta = idDelta + 0x10000;
				}

				int index = 0;
				int boundStart = 0x0000DFFF; // 57343
				int boundEnd = 0x0000E000; // 57344

				Cmap4 cmap4 = (Cmap4) cmap;
				// Finds the first gap holding code: before segment 0 it lies above 0xDFFF, later
				// gaps lie between the end of segment j-1 and the start of segment j, both bounds
				// exclusive. If no gap matches, index stays 0.
				for (int j = 0; j < cmap4.getSegmentCount(); j++) {
					if (j == 0) {
						boundStart = 0x0000DFFF;
					} // 57343
					else {
						boundStart = (cmap4.getSegment(j - 1)).getEnd();
					}

					boundEnd = (cmap4.getSegment(j)).getStart();

					if ((code > boundStart) && (code < boundEnd)) {
						index = j;
						break;
					}
				}

				// Inserted into every format-4 subtable with both start and end set to code; other
				// cmap formats are left unchanged.
				Cmap4.Segment segment = new Cmap4.Segment(code, code, 0, idDelta);
				cmap4.addSegment(index, segment);
			}
		}

	}

	/**
	 *
	 * @param code
	 * @param font
	 * @param bs
	 * @throws IOException
	 */
	private void insertOLF(int code, String font, byte[] bs) throws IOException {
		String path = null;

		OLF olf = new OLF();
		olf.load(new ByteArrayInputStream(bs));

		// Any font name other than "kai" is written to the sung TrueType file.
		if(font.equals("kai")){
			path = TTF_KAI;
		}
		else{
			path = TTF_SUNG;
		}

		importTTF(path, code, olf);
	}

	/**
	 *
	 * @param code
	 * @param fontPropMap
	 */
	private void updateEudcLog(int code, Map<String, String> fontPropMap) {
		// 統一碼
		String unicode = Integer.toHexString(code).toUpperCase();

		// CNS
		String cns = (cnspkgHandler.getPage() + "-" + Integer.toHexString(cnspkgHandler.getCode())).toUpperCase();

		// EUC
		String euc = (Integer.toHexString(0x8EA0 + cnspkgHandler.getPage()) + Integer.toHexString(0x8080 + cnspkgHandler.getCode())).toUpperCase();

		// EUC above is 0x8EA0 plus the page, then 0x8080 plus the code: page 1, code 0x4421 gives
		// "8EA1C4A1".
		StringBuffer sb = new StringBuffer();

		// 倉頡碼
		String changjei = (fontPropMap.get("changjei")!=null)? fontPropMap.get("changjei").toUpperCase(): "";
		// Each converted key is followed by "/"; split yields at least one piece, so the setLength
		// below removes a trailing slash.
		for(String s: changjei.split(" ")){
			sb.append(ImeStrokeHandler.ascii2changjei(s) + "/");
		}
		sb.setLength(sb.length()-1);
		changjei = sb.toString();
		sb.setLength(0);

		// 注音碼
		String phonetic = (fontPropMap.get("phonetic")!=null)? fontPropMap.get("phonetic").toLowerCase(): "";
		for(String s: phonetic.split(" ")){
			sb.append(ImeStrokeHandler.ascii2bopo(s) + "/");
		}
		sb.setLength(sb.length()-1);
		phonetic = sb.toString();
		sb.setLength(0);

		// Row layout matches the header EudcLogHandler writes: Unicode, CNS, EUC, changjei,
		// phonetic.
		sb.append(unicode + "," + cns + "," + euc + "," + changjei + "," + phonetic);

		EudcLogHandler handler = EudcLogHandler.getInstance();
		// The row enters the log singleton's maps and then the whole log file is rewritten.
		handler.addEudcLog(sb.toString());
		handler.writeEUDC_LOG();
	}

	/**
	 *
	 * @param code
	 * @param cnspkgFile
	 * @throws IOException
	 */
	public void setupCnspkg(int code, File cnspkgFile) throws IOException {
		// Must come first: the font, IME and log steps all read data loaded here.
		cnspkgHandler.loadCnspkg(cnspkgFile);

		// 將 OLF 存入 ImportTTF
		Map<String, byte[]> fontOlfMap = cnspkgHandler.getFontOlfMap();
		for (String font : CnspkgHandler.font_name) {
			if (fontOlfMap.containsKey(font)) {
				insertOLF(code, font, fontOlfMap.get(font) );
			}
		}

		// 將輸入法存入 ImportTBL
		Map<String, String> fontPropMap = cnspkgHandler.getFontPropMap();
		// getFontPropMap always sets both ime keys, so each table receives a line, possibly empty.
		for(String ime: CnspkgHandler.ime_name){
			insertTBL(code, ime, fontPropMap.get(ime));
		}

		// 更新「EUDC_LOG」
		updateEudcLog(code, fontPropMap);
	}

}
