/*
 * Converts text files between native encodings (Big5, Unicode variants, user-defined tables) and
 * CNS tag text. It then fetches and installs CNS package files for codes that could not be
 * converted. The constructor builds a CnsConvertor and CodeTable and loads the mapping-table list
 * into the vectors and maps that the getters expose. doConvert reads the TransferCase settings,
 * sets up the convertor and tables for each source file, and writes each output and its log into
 * the destination directory. It collects failed codes into the EudcFont's shared failed-code map,
 * which downloadDestFailedCode, setupCnspkg and the count methods read afterwards. All progress
 * messages go to the shared StringBuffer that getLogger returns.
 */
package tw.gov.draradex.manager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import tw.gov.draradex.cnsfonts.EudcFont;
import tw.gov.draradex.cnsfonts.EudcLogHandler;
import tw.gov.draradex.cnsfonts.FileUtl;
import tw.gov.draradex.transfer.CnsConvertor;
import tw.gov.draradex.transfer.CodeTable;

public class ServiceManager {

	/**
	 * Format string with two %s slots, filled with the page and the code in lowercase hex;
	 * downloadDestFailedCode uses the system property "cnspkgUrl" instead when it is set.
	 */
	private static final String cnspkgUrl = "https://www.draradex.gov.tw/AIDB/cnspkg.do?page=%s&code=%s";
	
	/**
	 * 換行字串
	 */
	public static final String NEW_LINE = "\n";
	
	/**
	 * CNS Tag 預設值
	 */
	public static String DEFAULT_CNS_TAG = null;
	
	/**
	 * 輔助轉換檔
	 */
	public static final String CNS_TAG_FILE_NAME = "temp_cnstag.txt";
	
	/**
	 * Log 檔名格式
	 */
	public static final String LOG_FILE_NAME = "log_at_%s.log";
	
	/**
	 * CNS Tag
	 */
	public static final String CNS_TAG = "cns@cnsa";
	
	/**
	 * 自訂字碼
	 */
	public static final String CUSTOM  = "udf@udf" ;
	
	/**
	 * Unicode列表
	 */
	public static final String[] UNICODE   = {"utf" , "Unicode"};
	
	/**
	 * Big5列表
	 */
	public static final String[] BIG5  = {"big5" , "ANSI(Big5)"};
	
	/**
	 * CNS Tag格式列表
	 */
	public static final String[] CNS_TAG_FORMS = new String[]{"CNS Tag", "CNSD"};
	
	/**
	 * CNS Tag描述列表
	 */
	public static final String[] CNS_TAG_MESSAGE = new String[]{"CNS表示格式", 
		"<html>"
		+ "<b>CNS表示格式主要用以定義轉碼輸出的CNS交換碼之格式，其適用狀況如下列所示：</b><br/><br/>"
		+ "<p>1.　轉碼過程所產生的中繼檔裡，其CNS交換碼之格式。</p><br/>"
		+ "<p>2.　若轉碼的目的編碼格式選擇「CNS國家標準交換碼」時，<br/>　　其轉碼的結果文件中之CNS交換碼格式。</p><br/>"
		+ "<p>3.　在轉碼所產生的結果文件中，用以呈現那些無法轉碼的字碼資料。<br>"
		+ "<br>　如「堃」字為CNS第3字面的3476，其CNS Tag及CNSD如下所示："
		+ "<br>　CNS Tag：&lt;page&gt;3&lt;/page&gt;&lt;code&gt;3476&lt;/code&gt;"
		+ "<br>　CNSD：&lt;cnsd:code enc=\"HEX8\" isXML=\"false\" isBase64=\"false\"&gt;00033476&lt;/cnsd:code&gt;</p>"
		+ "</html>"
		};
	
	/**
	 *	空值
	 */
	public static final String NO_VALUE  = "" ;
	
	/**
	 *	字碼 id值不存在的 Code ID
	 */
	public static final String CODE_ID_NOT_FOUND = "0x00" ;
	
	/**
	 *	字碼描述值不存在的 Code ID
	 */
	public static final String DESCRIPTION_NOT_FOUND = "0x01" ;
	
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
	private CnsConvertor convertor = null;
	private CodeTable codeTable = null;
	private EudcLogHandler eudcLogHandler = null;
	private EudcFont eudcFont = null;
	/**
	 * Code ID to table entry; each entry is read for its "name" and "description" keys.
	 * reloadTableList resets it to an empty map before asking the CodeTable again, so a failed
	 * load leaves it empty rather than stale.
	 */
	private Map<String , Map<String, String>> codeMap = null;
	/**
	 * Code ID to {id, name, description}; index 1 (name) and index 2 (description) are what
	 * getDescription, findCodeID and doConvert read.
	 */
	private Map<String , String[]> codeCells = new HashMap<String , String[]>();
	/**
	 * Maps each CNS_TAG_FORMS label to the pattern at the same position in the CodeTable's
	 * comma-separated pattern string.
	 */
	private Map<String , String > cnsTagMap = new HashMap<String , String >();
	/**
	 * Holds the Code IDs in codeMap's key order, so findCodeID always scans in the same order as
	 * the lists were built.
	 */
	private Vector<String> codeIDs = new Vector<String> ();
	private Vector<String> codeNames = new Vector<String> ();
	private Vector<String> unicodeVer = new Vector<String> ();
	private Vector<String> utfType = new Vector<String> ();
	private Vector<String> udfType = new Vector<String> ();
	/**
	 * Absolute paths of every destination and log file written by the last doConvert;
	 * downloadDestFailedCode deletes all of them and clears the list.
	 */
	private Vector<String> fileNameList = new Vector<String>();
	/**
	 * Filled by the caller before doConvert with formats, table paths, source files, destination
	 * directory and flags; reloadTableList clears it.
	 */
	private TransferCase tCase = new TransferCase();
	/**
	 * Shared message buffer: doConvert and doSyncCodeTable append to it, and
	 * downloadDestFailedCode replaces its contents.
	 */
	private StringBuffer logger = new StringBuffer();

    public ServiceManager() throws Exception{
    	
    	// The ASCII and BOM options set here are only initial values; doConvert sets them again
    	// from the TransferCase before each file. The table lists must be loaded (doSyncCodeTable)
    	// before the getters are used.
    	this.convertor = new CnsConvertor();
    	this.convertor.allowAscii(true);
        this.convertor.enabledUnicodeBom(true);
        this.convertor.enabledCNSBom(true);
		this.codeTable = new CodeTable();
		this.doSyncCodeTable();
        this.eudcLogHandler = EudcLogHandler.getInstance();
		this.eudcFont = EudcFont.getInstance();
    }

    private void reloadTableList() {
		// Clearing everything first means a reload replaces the lists instead of adding to the
		// previous ones, and it also resets the TransferCase.
		this.codeMap = Collections.EMPTY_MAP;
		this.codeIDs.clear();
		this.codeCells.clear();
		this.utfType.clear();
		this.codeNames.clear();
		this.unicodeVer.clear();
		this.udfType.clear();
		this.cnsTagMap.clear();
		this.tCase.clear();
		// If loading throws, the message goes to logger and the loops below work only with the IDs
		// added before the failure.
		try {
			this.codeMap = codeTable.getMappingTableList();
			Object codeIDArry[] = this.codeMap.keySet().toArray();
			
			for(Object codeID : codeIDArry){
				this.codeIDs.add(codeID.toString());
				Map<String , String > tmp = this.codeMap.get(codeID);
				String[] tmpArray = new String[]{
						codeID.toString(),
						tmp.get("name"),
						tmp.get("description")
				};
				this.codeCells.put(codeID.toString(), tmpArray);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
	    	this.logger.append(e.getMessage() + NEW_LINE);
		}
		
		for(String codeID : this.codeIDs){
			String[] cell = this.codeCells.get(codeID);
			if(codeID.startsWith(UNICODE[0])){
				// A "utf" entry's name must have at least three space-separated words, because
				// indexes 1 and 2 are read directly. For example, "UTF-8 Unicode 13.0" adds
				// "UTF-8" to utfType, "Unicode" once to codeNames and "13.0" to unicodeVer.
				String[] ver = cell[1].split(" ");
				if(!utfType.contains(ver[0])){
					utfType.add(ver[0]);
				}
				
				if(ver[1].startsWith(UNICODE[1])){
					if(!this.codeNames.contains(UNICODE[1])){
						this.codeNames.add(UNICODE[1]);
					}
					if(!this.unicodeVer.contains(ver[2])){
						this.unicodeVer.add(ver[2]);
					}
				}
			}else{
				// Any non-utf ID that begins with "big5" adds "ANSI(Big5)" to udfType once. Names
				// of non-utf entries go to codeNames without a duplicate check.
				if (codeID.matches("big5.*?")) {
					if(!this.udfType.contains(BIG5[1])){
						this.udfType.add(BIG5[1]);
					}
				}
				this.codeNames.add(cell[1]);
			}
		}
		
		// UTF 子編碼清單反向排列後併入 UDF 子編碼清單
		Collections.reverse(this.utfType);
		// udfType ends up with "ANSI(Big5)" (when present) first, then the UTF subtypes from last
		// seen to first seen.
		this.udfType.addAll(this.utfType);
		

		
		// The pattern string needs at least as many comma-separated entries as CNS_TAG_FORMS. For
		// example, "A,B" maps "CNS Tag" to A and "CNSD" to B.
		String[] cnsTagTmpArray = this.codeTable.getCnsTagPattern().split(",");
		for(int i= 0 ; i < CNS_TAG_FORMS.length ; i++){
			this.cnsTagMap.put(CNS_TAG_FORMS[i], cnsTagTmpArray[i]);
		}
	}
    
    /**
     * 取得現時的編碼及轉換設定資料
     * @return 編碼及轉換設定資料
     */
    public TransferCase getTransferCase(){
    	// Returns the live instance, so callers set up a conversion by changing it before calling
    	// doConvert.
    	return this.tCase;
    }
    
    /**
     * 取得現時的執行Log訊息記錄
     * @return 執行Log訊息記錄
     */
    public StringBuffer getLogger(){
    	// The live buffer; downloadDestFailedCode later empties and refills it.
    	return this.logger;
    }
    
    /**
     * 提供編碼清單之名稱
     * @return 編碼清單之名稱
     */
    public Object[] getCodeNames(){
    	return this.codeNames.toArray();
    }
    
    /**
     * 提供UTF的子編碼清單
     * @return UTF的子編碼清單
     */
    public Object[] getUtfType(){
    	return this.utfType.toArray();
    }
    
    /**
     * 提供統一碼的子編碼版本清單
     * @return 統一碼的子編碼版本清單
     */
    public Object[] getUnicodeVer(){
    	return this.unicodeVer.toArray();
    }
    /**
     * 提供UDF的子編碼清單
     * @return UDF的子編碼清單
     */
    public Object[] getUdfType(){
    	return this.udfType.toArray();
    }
    
    /**
     * 根據指定的Code ID，提供其編碼說明，
     * 若此Code ID不存在，則提供錯誤說明
     * @param String codeID Code ID
     * @return 編碼清單列明的description值
     * @see CodeTable
     */
    public String getDescription(String codeID){
    	// Returns DESCRIPTION_NOT_FOUND ("0x01") for any ID that reloadTableList did not load,
    	// including null.
    	String[] cell = this.codeCells.get(codeID);
    	if(cell != null){
    		return cell[2];// Description
    	}
    	return DESCRIPTION_NOT_FOUND;
    }
    
    /**
     * 根據指定的編碼名稱，提供其Code ID，
     * 若此編碼名稱不存在，則提供錯誤說明
     * @param String codeName 編碼名稱
     * @return 編碼清單列明的Code ID
     * @see CodeTable
     */
    public String findCodeID(String codeName){
    	// Linear, case-insensitive match on the name; when several IDs share a name, the earliest
    	// in codeIDs order wins. No match returns "0x00".
    	for(String codeId : this.codeIDs){
    		String[] cell = this.codeCells.get(codeId);
    		if(cell[1].equalsIgnoreCase(codeName)){
    			return codeId;
    		}
    	}
    	
    	return CODE_ID_NOT_FOUND;
    }
    
    /**
     * 提供CNS Tag格式列表
     * @return CNS Tag格式列表
     */
    public Object[] getCNSTagNames(){
    	return CNS_TAG_FORMS;
    }
    
    /**
     * 根據指定的編碼名稱，提供轉換時所需之Code ID
     * @param String udfTypeName 編碼名稱
     * @return 編碼名稱對應之Code ID
     */
    public String getUdfCodeId(String udfTypeName){
    	String typeId = null;
    	// The suffix is the part of CUSTOM after "@", i.e. "udf". Examples: "ANSI(Big5)" gives
    	// "big5@udf", and "UTF-8" gives "utf-8@udf" after lowercasing.
    	if(udfTypeName.equalsIgnoreCase(BIG5[1])){
    		typeId = BIG5[0].concat("@").concat(CUSTOM.split("@")[1]);
    	}else{
    		typeId = udfTypeName.concat("@").concat(CUSTOM.split("@")[1]);
    	}
    	return typeId.toLowerCase();
    }

    private void doLog(File logFile , String message ){
    	
		// Write log file
    	try {
    		// Overwrites any existing file and writes the message as UTF-8; I/O errors are only
    		// printed.
    		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(logFile));
			bos.write(message.getBytes("utf-8"));
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    private File[] generateFiles(String name, String ext) {
    	// Index 0 is the converted file and index 1 is its log; both use the same counter suffix.
    	File newFile[] = new File[2];
    	
    	int counter = 0;

    	boolean isLoop = true;

    	while (isLoop) {
        	// Tries counters until neither name exists. For name "[big5_to_cns]_a" and ext ".txt",
        	// the first try is "[big5_to_cns]_a.txt" with "[big5_to_cns]_a_log.log". If either
        	// exists, the next try is "[big5_to_cns]_a_1.txt" with "[big5_to_cns]_a_log_1.log".
        	String ct = counter == 0 ? "" : "_" + counter;
        	String fileName = String.format("%s%s%s", name, ct, ext);
        	String logName = String.format("%s_log%s.log", name, ct);
        	File tmpFile = new File(this.tCase.getDestDir(), fileName);
    		File tmpLogFile = new File(this.tCase.getDestDir(), logName);
        	if (!tmpFile.exists() && !tmpLogFile.exists()) {
        		newFile[0] = tmpFile;
        		newFile[1] = tmpLogFile;
        		isLoop = false;
        	} else {
        		counter++;
        	}
    	}

		return newFile;
	
	}
    
    public String[] getOuterMappingTableID(String path){
		// Returns the text after the first line that starts with "#id:", split on commas:
		// "#id:a,b" gives {"a","b"}. It returns null when no such line exists or the file cannot
		// be read.
		String[] ids = null;
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			String line = null;
			while((line = br.readLine()) != null) {
				if(line.startsWith("#id:")){
					break;
				}
			}
			br.close();
			// line is non-null only when the loop stopped on a matching line.
			if(line != null){
				line = line.substring(4);
				ids = line.split(",");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ids;
    }
    
	/**
	 * 執行編碼轉換作業
	 */
	public void doConvert() {
		logger.append("========================================" + NEW_LINE);
		logger.append("轉碼開始 [" +  new Date() + "]" + NEW_LINE);
		
    	String[] srcCodeCell = null;
    	String[] desCodeCell = null;
    	String srcCodeName = null;
    	String desCodeName = null;
    	
		// Formats have the form "prefix@suffix". Every format whose suffix is "udf" shares the
		// codeCells entry stored under "udf@udf".
		if(this.tCase.getSrcFmt().split("@")[1].equalsIgnoreCase(CUSTOM.split("@")[1])){
			srcCodeCell = this.codeCells.get(CUSTOM);
		}else{
			srcCodeCell = this.codeCells.get(this.tCase.getSrcFmt());
		}
		
		if(this.tCase.getDestFmt().split("@")[1].equalsIgnoreCase(CUSTOM.split("@")[1])){
			desCodeCell = this.codeCells.get(CUSTOM);
		}else{
			desCodeCell = this.codeCells.get(this.tCase.getDestFmt());
		}
		
		// A format with no codeCells entry is reported as "Unicode" in this log line only; the
		// conversion itself uses the format strings.
		if(srcCodeCell == null){
			srcCodeName = "Unicode";
		}else{
			srcCodeName = srcCodeCell[1];
		}
		if(desCodeCell == null){
			desCodeName = "Unicode";
		}else{
			desCodeName = desCodeCell[1];
		}
		
    	logger.append("編碼格式從　" + srcCodeName + "　轉成　" + desCodeName);
		logger.append(NEW_LINE);
		if(!this.tCase.getSrcTablePath().equalsIgnoreCase("")){
			logger.append("外部來源對照表檔案：" + this.tCase.getSrcTablePath());
			logger.append(NEW_LINE);
		}
		if(!this.tCase.getDestTablePath().equalsIgnoreCase("")){
			logger.append("外部目的對照表檔案：" + this.tCase.getDestTablePath());
			logger.append(NEW_LINE);
		}
		
		InputStream is = null;
    	try {
    		
    		// Cleared once per run and filled from every file. hasDestFailCode, checkRemain,
    		// getCodePointMessage and downloadDestFailedCode read it later.
    		Map failCodeMap = this.eudcFont.getFailedCodeMap();
    		failCodeMap.clear();

    		
    		this.fileNameList.clear();
    		Vector<File> srcFiles = this.tCase.getSrcFiles();
    		for(File srcFile : srcFiles){

            	
            	// Settings and the EUDC log are applied again for every file, so each file uses
            	// the current TransferCase values and mapping streams.
            	this.convertor.allowAscii(this.tCase.isAllowAscii()) ; 
            	this.convertor.enabledUnicodeBom(this.tCase.isEnabledUnicodeBom());
            	this.convertor.enabledCNSBom(this.tCase.isEnabledCNSBom());
            	// The label chosen in the TransferCase selects the pattern; a label not in
            	// cnsTagMap passes null.
            	this.codeTable.setCnsTagPattern(this.cnsTagMap.get(this.tCase.getCnsTagPattern()));
            	this.eudcLogHandler.readEUDC_LOG();
            	
            	
        		// indexOf > 0 matches "udf" only after the first character. "big5@udf" loads the
        		// custom table from the path. "udf@udf" gives 0, skips all three branches and sets
        		// no source table.
        		if(this.tCase.getSrcFmt().indexOf(CUSTOM.split("@")[0])>0){
        			this.codeTable.setSrcTable(this.tCase.getSrcTablePath());
        		}else if(this.tCase.getSrcFmt().startsWith("big5")){
            		is = eudcLogHandler.getMappingTableStream("big5");
            		this.codeTable.setSrcTable(is);
            	}else if(this.tCase.getSrcFmt().startsWith("utf")){
               		is = eudcLogHandler.getMappingTableStream(this.tCase.getSrcFmt().split("@")[1]);
                	this.codeTable.setSrcTable(is);
            	}
            
            	if(this.tCase.getDestFmt().indexOf(CUSTOM.split("@")[0])>0){
            		this.codeTable.setDestTable(this.tCase.getDestTablePath());
            	}else if(this.tCase.getDestFmt().startsWith("big5")){
            		is = this.eudcLogHandler.getMappingTableStream("big5");
            		this.codeTable.setDestTable(is);
            	}else if(this.tCase.getDestFmt().startsWith("utf")){
            		is = this.eudcLogHandler.getMappingTableStream(this.tCase.getDestFmt().split("@")[1]);
            		this.codeTable.setDestTable(is);
            	}
        		
                String[] src_fmt = this.tCase.getSrcFmt().split("@");
                String[] dest_fmt = this.tCase.getDestFmt().split("@");
                // Example: source "big5@x", destination "cns@cnsa" and file "doc.txt" give fmt
                // "[big5_to_cns]", name "doc", ext ".txt" and base name "[big5_to_cns]_doc".
                String fmt = "[" + src_fmt[0] + "_to_" + dest_fmt[0] + "]";
                String tmpStr = srcFile.getName();
                int index = tmpStr.lastIndexOf(".");
                String name = (index != -1) ? tmpStr.substring(0, index) : tmpStr;
                String ext = (index != -1) ? tmpStr.substring(index) : "";
                File[] files = this.generateFiles(fmt + "_" + name, ext);
                File destFile = files[0];
                File logFile = files[1];
                // Recorded so downloadDestFailedCode can delete the outputs later; the contains
                // checks keep each path once.
                if (!this.fileNameList.contains(destFile.getAbsolutePath())) {
                    this.fileNameList.add(destFile.getAbsolutePath());
                }
                if (!this.fileNameList.contains(logFile.getAbsolutePath())) {
                    this.fileNameList.add(logFile.getAbsolutePath());
                }
            	logger.append("\n讀取來源檔案：" + srcFile.getPath() + NEW_LINE);

                
                InputStream srcFileIS = null;
                OutputStream cnsTagOS = null;
                InputStream cnsTagIS = null;
                OutputStream desFileOS = null;
                OutputStream logOS = null;
                try {
                    srcFileIS = new FileInputStream(srcFile);
                    desFileOS = new FileOutputStream(destFile);
                    logOS = new ByteArrayOutputStream();
                    // A CNS destination needs one pass to CNS, and a CNS source needs one pass
                    // from CNS. Any other pair goes through an in-memory CNS tag buffer in two
                    // passes, and both passes write to the same log stream.
                    if(this.tCase.getDestFmt().equalsIgnoreCase(CNS_TAG)){
                    	this.convertor.nativeToCNS(this.tCase.getSrcFmt(), this.codeTable, srcFileIS , desFileOS, logOS);
                    }else if(this.tCase.getSrcFmt().equalsIgnoreCase(CNS_TAG)){
                    	this.convertor.CNSToNative(this.tCase.getDestFmt(), this.codeTable, srcFileIS , desFileOS, logOS);
                    }else{
                    	cnsTagOS = new ByteArrayOutputStream();
                    	this.convertor.nativeToCNS(this.tCase.getSrcFmt(), this.codeTable, srcFileIS , cnsTagOS, logOS);
                        cnsTagIS = new ByteArrayInputStream(((ByteArrayOutputStream) cnsTagOS).toByteArray());
                    	this.convertor.CNSToNative(this.tCase.getDestFmt(), this.codeTable, cnsTagIS, desFileOS, logOS);
                    	cnsTagOS.close();
                  	    cnsTagIS.close();
                    }
                    srcFileIS.close();
                    desFileOS.close();
                    logOS.close();
                    
                    // The per-file log is decoded as UTF-8, written next to the output, and copied
                    // into logger only when non-empty.
                    String logStr = new String(((ByteArrayOutputStream)logOS).toByteArray(), "utf-8");
                    this.doLog(logFile, logStr);
                    logger.append((logStr.length() > 0) ? NEW_LINE + logStr + NEW_LINE : "");
                    // Failed codes are merged after each file; a key that repeats across files is
                    // stored once.
                    Map destFailCodes = this.convertor.getDestFailedCode();
                    if (!destFailCodes.isEmpty()) {
                        failCodeMap.putAll(destFailCodes);
                    }
                    logger.append("產生目的檔案：" + destFile.getPath() + NEW_LINE);
                    logger.append("產生log檔案：" + logFile.getPath() + NEW_LINE);
                } catch(Exception e) {
                    // On failure the streams are closed, the message is logged and the loop moves
                    // on to the next file. The already-created files stay in fileNameList.
                    if (srcFileIS != null) srcFileIS.close();
                    if (cnsTagOS != null) cnsTagOS.close();
                    if (cnsTagIS != null) cnsTagIS.close();
                    if (desFileOS != null) desFileOS.close();
                    if (logOS != null) logOS.close();
                    logger.append(e.getMessage() + NEW_LINE);
                    e.printStackTrace();
                }
    		
    		}
    		
    		logger.append("轉碼結束 [" +  new Date() + "]" + NEW_LINE);
    		logger.append("========================================" + NEW_LINE);
    		
		} catch (Exception e) {
			e.printStackTrace();
			logger.append(e.getMessage() + NEW_LINE);
		}
	}
	
	/**
	 * 重新載入CodeTable的編碼清單
	 */
    public void doSyncCodeTable(){

    	OutputStream logOut = null;
    	try {
    		logOut = new ByteArrayOutputStream();
    		String logMessage = new String(((ByteArrayOutputStream)logOut).toByteArray(), "utf-8");
        	logger.append((logMessage.length() > 0) ? logMessage + NEW_LINE : "" );
		} catch (Exception e) {
			e.printStackTrace();
			logger.append(e.getMessage() + NEW_LINE);
		}finally{
			if(logOut != null){
				try {
					logOut.close();
				} catch (Exception e) {
				}
			}
		}
		// Rebuilds every list from the CodeTable, so the getters show the reloaded table once this
		// returns.
		this.reloadTableList();
    }
    
    /**
     * 下載無法轉碼的字碼之CNS套件檔
     */
    public void downloadDestFailedCode() {
		// Download messages collect here; at the end they replace the whole contents of logger.
		StringBuffer log = new StringBuffer();
    	Map<?, ?> destFailCodes = eudcFont.getFailedCodeMap();
		if (!destFailCodes.isEmpty()) {
			// An existing cnspkg folder is emptied through FileUtl.deleteDirs before downloading;
			// a missing one is created.
			File cnspkgDir = new File(this.tCase.getDestDir(), "cnspkg");
			if (!cnspkgDir.exists()) {
				cnspkgDir.mkdirs();
			} else {
				FileUtl.deleteDirs(cnspkgDir);
			}

			log.append("下載 CNSPKG 檔案：\n");

			boolean isSuccess = false;
			for (Object key : destFailCodes.keySet().toArray()) {
				// Keys have the form "page-code". For "3-3476", the page has no hex letter, so it
				// is parsed in base 10 as 3, and the code is parsed in base 16 as 0x3476. A page
				// ending in a hex letter, such as "f", is parsed in base 16 as 15.
				String[] tokens = key.toString().split("-");
				int page_n = Integer.valueOf(tokens[0], (tokens[0].matches(".*?[a-fA-F]") ? 16: 10));
				int number = Integer.valueOf(tokens[1], 16);
				// Example: 0x8EA0+3 is 0x8EA3 and 0x8080+0x3476 is 0xB4F6, giving the file name
				// "8EA3B4F6.cnspkg".
				String euc = (Integer.toHexString(0x8EA0 + page_n) + Integer.toHexString(0x8080 + number)).toUpperCase();
				
				log.append(key + "：" + euc + ".cnspkg" + "\n");
				
				FileOutputStream fos = null;
				try {
					File file = new File(cnspkgDir, euc + ".cnspkg");
					// A package file that already exists is not downloaded again.
					if (!file.exists()) {
						String cnspkgUrlStr = String.format(System.getProperty("cnspkgUrl", cnspkgUrl), Integer.toHexString(page_n),
								Integer.toHexString(number));

						byte data[] = download(cnspkgUrlStr, log);
						// null means download already logged the reason; no file is written for
						// this code.
						if (data != null) {
							fos = new FileOutputStream(file);
			                byte b[] = new byte[1024];
			                int len = 0;
			                ByteArrayInputStream bais = new ByteArrayInputStream(data);
		                    while((len = bais.read(b)) != -1)
		                        fos.write(b, 0, len);
		                    fos.flush();
		                    fos.close();
		                    isSuccess = true;
						}
					}
                } catch(Exception e) {
                	// An exception for one code is logged, and the loop continues with the next
                	// key.
                	log.append("產生例外，請重新下載。\n");
                } finally {
                	if (fos != null)
						try {
							fos.close();
						} catch (IOException e) {
						}
                }
			}
		}
		
		// Deletes every output and log path from the last doConvert, whatever the download results
		// were.
		for (String path : fileNameList) {
			File f = new File(path);
			f.delete();
		}
		fileNameList.clear();

		logger.setLength(0);
		logger.append((log.length() > 0) ? NEW_LINE + log.toString() + NEW_LINE : "");
    }
    
    /**
     * 輔助下載檔案之方法
     * @param URLstr 下載網址
     * @param log 執行Log訊息記錄
     * @return 下載檔案內容
     */
    public static byte[] download(String URLstr, StringBuffer log) {
        URL url = null;
        Proxy proxy = Proxy.NO_PROXY;
        HttpURLConnection httpConn = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        byte data[] = null;
        try {
            // Sends a POST with no body, reads the whole response into memory and uses 5-second
            // connect and read timeouts.
            url = new URL(URLstr);
            httpConn = (HttpURLConnection) url.openConnection(proxy);

            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setAllowUserInteraction(true);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(5000);

            httpConn.connect();
            is = httpConn.getInputStream();
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[24*1024];
			int byteread = 0;
			while ((byteread = is.read(buffer)) != -1) {
				bos.write(buffer, 0, byteread);
				bos.flush();
			}
            data = bos.toByteArray();
			
        } catch(FileNotFoundException e) {
        	data = null;
        	log.append("下載檔案未完成。原因：伺服器端檔案不存在。\n");
        } catch(Exception e) {
        	data = null;
        	log.append("下載檔案未完成。原因：" + e.getMessage() + "\n");
        } finally {
        	if (httpConn != null) {
        		httpConn.disconnect();
        	}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			is = null;
			if(bos != null)
				try {
					bos.close();
				} catch (IOException e) {
				}
			bos = null;
			System.gc();
        }
        return data;
    }

    public boolean hasDestFailCode(){
        // True when the last doConvert recorded at least one failed code.
        if (this.eudcFont.getFailedCodeMap().size() > 0) {
            return true;
        }
    	return false;
    }
    
    public int checkRemain(){
    	// Remaining slots minus failed codes. For example, a limit of 100 with 30 used and 5
    	// failed gives 65. A negative result means too few free slots. Destination formats other
    	// than big5 or utf start from 0.
    	int remain = 0;
    	if(this.tCase.getDestFmt().startsWith("big5")){
        	remain = EudcLogHandler.MAX_EUDC_BIG5_CP - this.eudcLogHandler.big5Map.size();
    	}else if(this.tCase.getDestFmt().startsWith("utf")){
    		remain = EudcLogHandler.MAX_EUDC_UNIC_CP - this.eudcLogHandler.unicMap.size();
    	}
    	return remain - this.eudcFont.getFailedCodeMap().size();
    }

    /**
     * 取得本機缺少造字數量及剩餘造字空碼位之訊息
     * @return 缺少造字及剩餘空碼位訊息
     */
	public String getCodePointMessage() {
		StringBuffer sb = new StringBuffer();
		String fmt = "";
		int remain = 0;
		// Same slot count as checkRemain, but without subtracting the failed codes. fmt stays
		// empty for other destination formats.
		int dlCodeSize = this.eudcFont.getFailedCodeMap().size();
		
    	if (this.tCase.getDestFmt().startsWith("big5")) {
    		remain = EudcLogHandler.MAX_EUDC_BIG5_CP - this.eudcLogHandler.big5Map.size();
    		fmt = " Big5 ";
    	}else if(this.tCase.getDestFmt().startsWith("utf")){
    		remain = EudcLogHandler.MAX_EUDC_UNIC_CP - this.eudcLogHandler.unicMap.size();
    		fmt = " Unicode ";
		}
		sb.append("發現本機缺少造字，需要下載 " + dlCodeSize + " 個字。\n")
				.append("目前本機仍有 " + remain + " 個" + fmt + "造字空碼位。");

		return sb.toString();
	}

    /**
     * 檢查 EUDC Log 路徑是否存在
     * @return 路徑存在與否
     */
	public boolean hasCNSFont() {
		// Checks only that the EUDC log path exists.
		return new File(EudcLogHandler.EUDC_LOG_PATH).exists();
	}

    
    /**
     * 使用者方式的 Cns Font SetupCnspkg 執行, 逐一以 cnspkgui 安裝
     */
    public void userSetupCnspkg() {
		// The cnspkg folder must exist, because File.listFiles returns null for a missing
		// directory. downloadDestFailedCode creates it.
		File cnspkgDir = new File(this.tCase.getDestDir(), "cnspkg");
		File[] cnspkgs = cnspkgDir.listFiles();
		for (File cnspkgFile : cnspkgs) {
			EudcFont.executeCnsPkgui(cnspkgFile.getAbsolutePath());
		}
    }

    /**
     * 將下載的 Cns 套件檔逐一安裝至第一個剩餘造字碼位，再執行登錄檔
     */
    public void setupCnspkg() {
    	EudcLogHandler handler = EudcLogHandler.getInstance();
		File cnspkgDir = new File(this.tCase.getDestDir(), "cnspkg");
		File[] cnspkgs = cnspkgDir.listFiles();
		for (File cnspkgFile : cnspkgs) {
			try {
				// The first free code is fetched again for each package, and one failed install
				// does not stop the rest.
				int code = handler.getFirstRemainCode(this.tCase.getDestFmt());
			    this.eudcFont.setupCnspkg(code, cnspkgFile);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		// The registry step runs once, after all packages, even if some installs threw.
		EudcFont.executeReg(EudcFont.REG_SETUP);
    }

}
