/*
 * Keeps the table of installed end-user characters in memory and mirrors it to a CSV log encoded
 * in ms950. Each row is indexed three ways: by CNS code in eudcLogMap, by Unicode code point in
 * unicMap and, when the bundled Unicode-to-Big5 table has an entry, by Big5 code in big5Map. The
 * singleton constructor loads that Big5 table before reading the log, since addEudcLog needs it to
 * fill big5Map. Callers add rows with addEudcLog and then call writeEUDC_LOG, which rewrites the
 * whole file.
 */
package tw.gov.draradex.cnsfonts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.TreeMap;

public class EudcLogHandler {

	/**
	 * EUDC log file path
	 */
	public static String EUDC_LOG_PATH= "C:/CNSFonts/EUDC_LOG.CSV";

	/**
	 * Unicode與Big5對應表
	 */
	public static final String UNI_BIG5_PATH = "/tw/gov/draradex/resource/big5mucs.txt";

	/**
	 * Eudc Big5 code point count
	 */
	public static final int MAX_EUDC_BIG5_CP = 6217;

	/**
	 * Eudc Unicode code point count
	 */
	public static final int MAX_EUDC_UNIC_CP = 6400;

	/**
	 * EUDC Big5 Code(final)
	 */
	public static final int FINAL_EUDC_BIG5_CP= 0XF848;

	/**
	 * EUDC Unicode(final)
	 */
	public static final int FINAL_EUDC_UNIC_CP= 0XF8FF;

	private static EudcLogHandler _instance = null;

	/**
	 * EUDC log 表一列資訊
	 */
	public HashMap<String, String> eudcLogMap = new HashMap<String, String>();

	/**
	 * Sorted keys let writeEUDC_LOG emit rows in ascending Unicode order and getFirstRemainCode
	 * probe unicMap.
	 */
	public TreeMap<Integer, String> unicMap = new TreeMap<Integer, String>();
	public TreeMap<Integer, String> big5Map = new TreeMap<Integer, String>();

	/**
	 * Unicode與Big5對應表
	 */
	public HashMap<String, String> uniBig5Map = new HashMap<String, String>();

	private NumberFormat formatter = new DecimalFormat("00");

	private EudcLogHandler() {
		initMap();

		readEUDC_LOG();
	}

	public static EudcLogHandler getInstance(){
		if( _instance == null ){
			_instance = new EudcLogHandler();
		}
		return _instance;
	}

	/**
	 * 將一列內容加入表中
	 * @param line
	 */
	public void addEudcLog(String line){
		// tokens[0] must be hex Unicode and tokens[1] a page-hyphen-code CNS value, otherwise a
		// runtime exception is thrown. A later row with the same CNS replaces the earlier one in
		// eudcLogMap.
		String[] tokens = line.split(",");
		String cns = adjustCNS(tokens[1]); 	// e.g. "5-101A" -> "05-101A"

		unicMap.put(Integer.valueOf(tokens[0], 16), cns);
		if( uniBig5Map.get(tokens[0]) != null ){
			big5Map.put(Integer.valueOf(uniBig5Map.get(tokens[0]), 16), cns);
		}

		eudcLogMap.put(cns, line);
	}

	/**
	 * 讀入本地EUDC log檔中的定義
	 */
	public void readEUDC_LOG(){
		File csv = new File(EUDC_LOG_PATH);
		// A missing or unreadable log leaves the current maps as they are rather than clearing
		// them.
		if (!csv.exists() || !csv.canRead()){
			return;
		}

		eudcLogMap.clear();
		unicMap.clear();
		big5Map.clear();

		BufferedReader br = null;
		String line = null;

		try {
			br = new BufferedReader(
					new InputStreamReader(new FileInputStream(EUDC_LOG_PATH), "ms950"));
			while((line = br.readLine()) != null){
				// Skips the header row that writeEUDC_LOG writes first.
				if (line.startsWith("Unicode")){
					continue;
				}

				try {
					addEudcLog(line);
				} catch(RuntimeException e) {
					// a malformed line is skipped, the lines after it are still read
					e.printStackTrace();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (br!=null)
				try { br.close(); } catch (Exception e) { }
		}
	}

	/**
	 * Output the eudcLogMap (log table) to local EUDC log file.
	 */
	public void writeEUDC_LOG(){
		File csv = new File(EUDC_LOG_PATH);
		if (csv.exists() && !csv.canWrite()){
			return;
		}

		// An empty table writes nothing, so an existing file is not truncated to a header alone.
		if (eudcLogMap.size()<=0 || unicMap.size()<=0){
			return;
		}

		BufferedWriter bw = null;
		String line = null;

		try {
			bw = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(csv), "ms950"));

			bw.write("Unicode,CNS11643,EUC,倉頡碼,注音碼");
			bw.newLine();

			for(int unic : unicMap.keySet()){
				// Each Unicode key leads to its CNS, then to the row stored under that CNS.
				line = eudcLogMap.get(unicMap.get(unic));
				bw.write(line);
				bw.newLine();
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (bw!=null)
				try { bw.close(); } catch (Exception e) { }
		}
	}

	/**
	 * 產生字型對應表格式的內容，給安裝程式使用。
	 * @return
	 */
	public InputStream getMappingTableStream(String fmt) throws IOException{
		boolean isBig5 = fmt.equals("big5");

		String name = (isBig5)? "big5_cnsfont" : "utf-8_cnsfont,utf-16le_cnsfont,utf-16be_cnsfont";
		String id = (isBig5)? "big5@big5_cnsfont": "utf-8@unicode_cnsfont,utf-16le@unicode_cnsfont,utf-16be@unicode_cnsfont";
		String base = fmt;

		// Only the Big5 table names a failed code; the Unicode table leaves the field empty.
		String failed_code = (isBig5)? "01-217B A1BC": "";

		StringBuffer mappingTableString = new StringBuffer();
		mappingTableString.append("#online:true\n");
		mappingTableString.append("#name:" + name + "\n");
		mappingTableString.append("#id:" + id + "\n");
		mappingTableString.append("#type:bin\n");
		mappingTableString.append("#pattern:\n");
		mappingTableString.append("#base:" + base + "\n");
		mappingTableString.append("#failed_code:" + failed_code + "\n");
		mappingTableString.append("#description:\n");

		String[] tokens;
		// Rows follow eudcLogMap's hash order; in Big5 mode a row whose Unicode has no Big5 entry
		// is left out.
		if(isBig5){
			String big5;
			for(String cns: eudcLogMap.keySet()){
				tokens = eudcLogMap.get(cns).split(",");
				big5 = uniBig5Map.get(tokens[0]);
				if( big5 != null){
					mappingTableString.append(adjustCNS(tokens[1]) + "\t" + big5 + "\n");
				}
			}
		} else {
			for(String cns: eudcLogMap.keySet()){
				tokens = eudcLogMap.get(cns).split(",");
				mappingTableString.append(adjustCNS(tokens[1]) + "\t" + tokens[0] + "\n");
			}
		}

		byte[] mappingTableData = mappingTableString.toString().getBytes("utf-8");

		return new ByteArrayInputStream(mappingTableData);
	}

	/**
	 * 讀入 Unicode與Big5對應表
	 */
	private void initMap(){
		uniBig5Map.clear();

		BufferedReader br = null;
		try {
			br = new BufferedReader(
					new InputStreamReader(EudcLogHandler.class.getResourceAsStream(UNI_BIG5_PATH), "utf-8"));
			String line = null;
			String[] tokens;
			while ((line = br.readLine()) != null) {
				// Upper-casing lets keys match the upper-case hex rows carry; the second column
				// becomes the key and the first the value.
				tokens = line.toUpperCase().split("\t");

				if (tokens.length==2){
					uniBig5Map.put(tokens[1],  tokens[0]);
				} else {
					System.out.println(tokens[1] + ":" + tokens[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br!=null)
				try { br.close(); } catch (Exception e) { }
			br = null;
		}
	}

	/**
	 * 將 CNS 分面補足為兩位數
	 * @return
	 */
	private String adjustCNS(String cns){
		String[] toks = cns.split("-");
		// Only the page is padded to two digits; "12-2121" stays unchanged.
		return formatter.format(Integer.valueOf(toks[0], 10)) + "-" + toks[1];
	}

	/**
	 * 取得第一個尚未使用的自定字 Unicode 碼位，無則回傳 -1
	 * @return
	 */
	public int getFirstRemainCode(String fmt){
		boolean isBig5 = fmt.equals("big5");
		int finalCode = (isBig5)? FINAL_EUDC_BIG5_CP : FINAL_EUDC_UNIC_CP;
		int remainCode = -1;

		// Returns the lowest code from 0xE000 to the limit with no row in unicMap, or -1 if all
		// are taken; both limits are compared against unicMap keys.
		for(int u=0xE000; u<=finalCode; u++){
			if( !unicMap.containsKey(u)){
				remainCode = u;
				break;
			}
		}

		return remainCode;
	}

}
