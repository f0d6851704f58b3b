/*
 * Loads the settings and CNS mapping tables that a code conversion needs. A constructor calls
 * init. That reads a properties file from the classpath or an external folder, copies the bundled
 * cns_*.txt tables into the external folder if needed, and indexes each table's header by id.
 * buildSrcMappingTable fills natMap (native hex code to CNS code) and buildDestMappingTable fills
 * cnsMap (CNS code to native hex). Both follow each table's "base" header to load the tables it
 * extends. The two builds share the src_/dest_ header fields, the min/max byte lengths and the
 * srcTable/destTable streams, which the next build consumes and closes. Tag patterns format CNS
 * codes that have no mapping, and getDestFailedBIN chooses between that tag text and the
 * configured failed bytes.
 */
package tw.gov.draradex.transfer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Instances hold state: each build call replaces its map and overwrites the header fields of its
 * side, so one instance serves one source/destination pair at a time.
 */
public class CodeTable
{
	/** 來源 欄位底行屬性值 */
	public static final int IS_SRC  = 1;
	/** 目的 欄位底行屬性值 */
	public static final int IS_DEST = 2;
	
	/** config & mappingTable path initial */
	private String propFilename =  "cconv.properties";
	/** config & mappingTable path initial  */
	private boolean isMappingTableOuter = false;
	/** 相對路徑 **/
	private Boolean isRelativePath;
	/** 組態檔 路徑 */
	private String proFilePath;
	/** 對照表 路徑 */
	private String mappingTablePath;
	/** 暫存路徑 */
	private String tmpFilePath;
	/** 暫存檔存放時間 (日) */
	private Integer delTmpFileDayBefore = 7;
	

	/** cns表 inputfile */
	private InputStream srcTable;
	/** 目的表 input file */
	private InputStream destTable;
	/**
	 * Helper used for logging, hex/byte conversion, directory listing, copying and moving files.
	 */
	private Utility util = new Utility();
	/** 來源碼 最短字元 */
	public int srcMinByte = 100;
	/** 來源碼 最長字元 */
	public int srcMaxByte = 0;
	/** 目的碼最短字元 */
	public int destMinByte = 100;
	/** 目的碼 最長字元 */
	public int destMaxByte = 0;
	/** CNS 對照表 */
	public Map cnsMap;
	/** 自然碼 對照表 */
	public Map natMap;
	/** 來源名稱 */
	public String src_name = "";
	/** 來源 id */
	public String src_id = "";
	/** 目的名稱 */
	public String dest_name = "";
	/** 目的 id */
	public String dest_id = "";
	/** 來源 型態 */
	public String src_type = "";
	/** 目的 型態 */
	public String dest_type = "";
	/** 來源的 pattern 			*/
	public String src_pattern = "";
	/** 目的的 pattern 			*/
	public String dest_pattern = "";
	/** 來源的底行屬性 */
	public String src_base   = "";
	/** 目的的底行屬性 */
	public String dest_base  = "";
	/** 來源 failed code */
	public String src_failed = "";
	/** 目的 failed code */
	public String dest_failed = "";
	/** CNSA字碼 */
	public static int CNSA = 0;
	/** CNSD字碼 */
	public static int CNSD = 1;
	
    /** 編碼種類 */
	private int CNS_TAG = 1;
	/** CNS碼表字碼規格 */
	private String[] cnsPageCodeTags = new String[] {"<page>%1s</page><code>%2s</code>"};
	/** CNS異常字碼規格~ */
	private String[] cnsErrorPageCodeTags = new String[] {"<source>%1s</source><code>%2s</code>"};
	
	/**
	 * Byte sequences from the comma-separated hex list in the cnsCtrl property; stays null when
	 * the property is absent.
	 */
	private byte[][] cnsCtrl;
	private byte[][] cnsEsc;
	
	/**
	 * Default CNS code for unmapped characters, replaced by the first part of a destination
	 * table's failed_code header.
	 */
	private String destFailedCNS = "00-0000";
	/**
	 * Bytes from the second part of failed_code; buildMap resets it to null every time it loads a
	 * table.
	 */
	private byte[] destFailedBIN;
	
	/**CNS內碼最低編碼**/
	private int cnsMin = 0x010000;
	
	
	/**CNS內碼最高編碼**/
	private int cnsMax = 0x0fffff;
	
	/** 來源名稱 **/
	private Map srcName;
	/** 目的名稱 **/
	private Map destName;
	/** 對照表 清單 **/
	private Map mappingTableList;
	/**
	 * Text after '@' in the last source format parsed by getFmtFamily; buildMap uses it as the
	 * table name when no base is given.
	 */
	private String srcMappingTable = "";
	private String destMappingTable = "";
	/**cns_*.txt 檔案**/
	private String mappingTableFilename;
	/**server 對應網址 **/
	private String serverUrl;
	/**是否需要 failed code**/
	private boolean outputFailedCode;
	
	/**
	 * 用途:碼表
	 */
    public CodeTable() throws Exception 
    {
    	// Reads the default settings from the properties file next to the class, because
    	// isMappingTableOuter is still false.
    	init();
    }
    
    /**
     * @param  isMappingTableOuter 	true -使用外部檔和及資料夾
     *            		false -只是用內部映射檔案
     */
    public CodeTable(boolean isMappingTableOuter) throws Exception 
    {
    	// Must be set before init, because init decides between the classpath and the external
    	// folders by this flag.
    	this.isMappingTableOuter = isMappingTableOuter;
    	init();
    }
    
    /**
     * 可以指定各路徑
     * @param isRelativePath 是否為設定為相對路徑
     * @param proFilePath properties file path
     * @param mappingTablePath mappingTable path
     * @param tmpFilePath 暫存檔案路徑
     */
    public CodeTable(boolean isRelativePath,String proFilePath,String mappingTablePath,String tmpFilePath)throws Exception 
    {
    	this.isMappingTableOuter = true;
    	// Set before the getAbsolutePath calls below, since they read isRelativePath to decide
    	// whether to prefix the class path.
    	this.isRelativePath = isRelativePath;
    	this.proFilePath = getAbsolutePath(proFilePath);
    	this.mappingTablePath = getAbsolutePath(mappingTablePath);
    	this.tmpFilePath = getAbsolutePath(tmpFilePath);
    	init();
    }
    
   
    
    /**
     * Order matters: loadSysProperties sets mappingTablePath, tmpFilePath and
     * mappingTableFilename, which initFolders and buildMappingTableList then read.
     */
    private void init() throws Exception
    {
    	
    	loadSysProperties();
    	initFolders();
    	buildMappingTableList();
    }
    
    
    /**
     * 取得 classpath 
     * @return
     */
    public static String classPath()
    {
    	// getResource("/") can return null, for example when the classes are loaded from a JAR;
    	// calling getPath on it then throws a NullPointerException, which getClassPath catches.
    	return CodeTable.class.getResource("/").getPath();
    }
    
    
    /**
     * @return
     */
    public String getClassPath()
    {
    	String classPath = null;
    	try {
    		classPath = classPath();
		} catch (Exception e) {
			// Falls back to the code source location and keeps the text from after the first '/'
			// to the last '/' inclusive, e.g. "/C:/app/lib/x.jar" gives "C:/app/lib/".
			classPath = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
			classPath = classPath.substring(classPath.indexOf("/")+1, classPath.lastIndexOf("/") + 1);
		}
    	return classPath;
    }
    /**
     * 路徑產生
     * @param path 輸入路徑
     * @return 
     */
    private String getAbsolutePath(String path)
    {
    	// A null isRelativePath counts as absolute, so the path is returned unchanged.
    	boolean relativePath = isRelativePath != null && isRelativePath.booleanValue();
    	if (relativePath ){
    		// Drops a drive prefix before the class path is prepended, e.g. "D:/tables" becomes
    		// "tables" and the result is classPath + "tables".
    		path = path.replaceAll("^.:/", "");
    	}
    	return (relativePath?getClassPath() : "") + path;
    }
    
    
    
    
    /**
     * 拆出格式名稱, 並記錄 @ 之後指定的 mappingTable
     * @param fmt 格式
     * @param convertType 來源或目的 (1,2)
     * @param logOut logOutputStream
     * @return 格式名稱
     */
    private String getFmtFamily(String fmt,int convertType,OutputStream logOut)
    {
    
    	// A null or empty format gives an empty family and records an empty table name.
    	if(fmt == null || fmt.length() == 0){
            fmt = "";
       	 }
        

    	// Splits on '@': "Big5@udf" gives family "big5" and table name "udf". Only the family is
    	// lower-cased; the table name keeps its case.
    	String [] fmtArr = fmt.split("@");
    	          
        String _fmt = fmtArr.length>0 ? fmtArr[0].trim().toLowerCase(): "";
        String base = fmtArr.length>1 ? fmtArr[1].trim():"";
        
        // "utf8" is normalized to "utf-8" so it matches table ids and charset names.
        if(_fmt.matches("(utf8)")){
         	_fmt = "utf-8";
        }
        
         
         // Any convertType other than IS_SRC is treated as the destination.
         if(convertType == IS_SRC){
         	this.srcMappingTable = base;
         }else{
         	this.destMappingTable = base;
         }
                   
    	return _fmt;    	
    }
    
    /**
     * 建立來源的碼表
     * @param srcFmt 原始編碼
     * @return 格式
     * @throws Exception
     */
    public String buildSrcMappingTable(String srcFmt,OutputStream logOut) throws Exception
    {
      	
       String fmt = getFmtFamily(srcFmt,IS_SRC,logOut);
       // TreeMap keyed by the native hex code, so lookups go by exact string.
       natMap = null;
       natMap = new TreeMap();
      
       // Records the table ids already loaded; the loop stops when a base chain comes back to a
       // visited id, so cyclic bases cannot loop forever.
       srcName = new HashMap();
       boolean isFirst = true;
       String src_idKey = "";
       // The first pass stores "" against the current src_id. Each buildMap clears src_base and
       // sets it again only if the loaded table has a base header, so the loop walks base to base
       // until a table has none or repeats.
       do{      		
       		srcName.put(src_idKey,src_id);
       		buildMap(fmt,IS_SRC,srcTable,src_base,isFirst,logOut);   
       			
       		// A caller-supplied table gets a "srcTable_" prefix so its id cannot clash with a
       		// library table that has the same id.
       		src_idKey = (srcTable!=null?("srcTable_"+src_id):src_id); 
       		if(srcTable != null)
       		{
       			// For "big5@udf" or "udf@udf" the next format is the custom table's id. Otherwise
       			// it is family + "@" + base, e.g. "big5" and base "ext" give "big5@ext", which
       			// getFmtFamily parses so srcMappingTable becomes "ext".
       			fmt = (srcFmt).matches("(big5@udf|udf@udf)")?src_id :fmt + "@" + src_base;
       			fmt = getFmtFamily(fmt,IS_SRC,logOut);
       			
       			srcTable.close();
       			// Nulled so that later passes find their tables by name through getResourceFile
       			// instead of reusing this stream.
       			srcTable = null;
       			
       		}
       		// Later tables in the chain may not override the type header of the first table.
       		isFirst = false;
       }while(src_base.length() > 0 && !srcName.containsKey(src_idKey));         
    
    	// Returns the family of the last format parsed, which is the original family unless a
    	// custom stream was used.
    	return fmt;
    }
    
    /**
     * 建立目標 mapping table
     * @param destFmt 目標格式
     * @return 格式
     * @throws Exception
     */
    public String buildDestMappingTable(String destFmt,OutputStream logOut) throws Exception
    {
    
        
    	String fmt = getFmtFamily(destFmt,IS_DEST,logOut);
    	// Keyed by CNS code; the value is the native hex code.
    	cnsMap = null;
    	cnsMap = new TreeMap();
    	
    	destName = new HashMap();
    	boolean isFirst = true;
        String dest_idKey = "";
    	 
    	// Same base-chain walk as the source side, using destName, dest_base and the "destTable_"
    	// prefix.
    	do{      		
       		destName.put(dest_idKey,dest_id);
       		buildMap(fmt,IS_DEST,destTable,dest_base,isFirst,logOut);   
       		
       		dest_idKey = (destTable!=null?("destTable_"+dest_id):dest_id);
       		if(destTable != null)
       		{
       			// Same next-format rule as the source side; the custom-table check uses destFmt as
       			// given, before it is lower-cased.
       			fmt = destFmt.matches("(big5@udf|udf@udf)")?dest_id :fmt + "@" + dest_base;
       			fmt = getFmtFamily(fmt,IS_DEST,logOut);
       			// The stream is used only for the first table; later passes resolve tables by
       			// name.
       			destTable.close();
       			destTable = null;
       			
       		}
       		isFirst = false;
       }while(dest_base.length() > 0 && !destName.containsKey(dest_idKey));
    
    	return fmt;
    }
    
    /**
     * CNS對照表 建立 mapping table
     * @param fmt 格式名稱
     * @param convertType 來源或目標 (1,2)
     * @param tableStream 指定的對照表, 為 null 時依格式取得
     * @param base 底行資訊
     * @param isFirst 是否為第一個傳入
     * @param logOut logOutputStream
     * @throws Exception
     */
    private void buildMap(String fmt,int convertType,InputStream tableStream,String base,boolean isFirst,OutputStream logOut) throws Exception
    {
    	// Picks the table name in this order: the base argument (the part after '@' if it has
    	// one), then the table name recorded by getFmtFamily for this side.
    	String mappingTable = "";
    	if( base != null && base.length() > 0){
    		if(base.indexOf("@") >= 0){
    			base = base.substring(base.indexOf("@")+1);
    		}  
    		
    		mappingTable = base;
    	}else if(convertType == IS_SRC && srcMappingTable.length() > 0){
    		mappingTable = srcMappingTable;
    	}else if(convertType == IS_DEST && destMappingTable.length() > 0){
    		mappingTable = destMappingTable;
    	}
    	
    	// A caller-supplied stream wins. Otherwise the key "fmt@table" is resolved; with no table
    	// name the key ends in '@', e.g. "big5@".
    	InputStream in = tableStream !=null?tableStream : getResourceFile(fmt + "@" + mappingTable);
    	
    	// A missing table leaves the maps and the base/failed fields untouched.
    	if(in == null){    	
        	util.log("對照表不存在!!\n", logOut);
        	return;       		
    	}
    	
    	// Clears failed code and base before parsing, so values from the previous table in a chain
    	// do not carry over and the chain ends unless this table names a base.
    	if(convertType == IS_SRC){
    		src_failed ="";
			src_base = "";
		}else{
			dest_failed = "";
			dest_base = "";
		}
	    	
    	BufferedReader reader = null;
    	try{
    		
        	
        	// Data lines are decoded as UTF-8; a leading BOM is stripped below.
        	reader = new BufferedReader(new InputStreamReader(in,"utf-8"));
        	Map headerMap = new HashMap();
        	
        	// Consumes the '#key:value' lines and returns the first line after them, which the
        	// do-while below processes before reading further lines.
        	String line = getMappingTableHeader(reader,headerMap); 
        	
        	if(headerMap.containsKey("name")){
        		if(convertType == IS_SRC){
					src_name = (String)headerMap.get("name");							
				}else{
					dest_name = (String)headerMap.get("name");
				}
        	}  
        	
        	if(headerMap.containsKey("id")){
        		if(convertType == IS_SRC){
					src_id = (String)headerMap.get("id");							
				}else{
					dest_id = (String)headerMap.get("id");
				}
        	}
        	
        	// type is taken only from the first table of a chain.
        	if(headerMap.containsKey("type") && isFirst)
        	{
        		if(convertType == IS_SRC){
					src_type = (String)headerMap.get("type");							
				}else{
					dest_type = (String)headerMap.get("type");
				}
        	}
        	
        	
        	 // The pattern header is applied only to caller-supplied tables, never to tables found
        	 // by name.
        	 if(tableStream != null)
        	 {
        		 if(headerMap.containsKey("pattern")){
             		if(convertType == IS_SRC){
    					src_pattern = (String)headerMap.get("pattern");							
    				}else{
    					dest_pattern = (String)headerMap.get("pattern");
    				}
            	}  
        	 }
        	
        	
        
        	if(headerMap.containsKey("base")){
        		// The base is lower-cased before it drives the next pass.
        		String _base = ((String)headerMap.get("base")).toLowerCase();
        		if(convertType == IS_SRC){
					src_base = _base;
				}else{
					dest_base = _base;
				}
        	}
        	
        	//交換碼
        	destFailedBIN = null;
        	
        	if(headerMap.containsKey("failed_code")){
        		String _failed_code = util.upperString((String)headerMap.get("failed_code"));
        		if(convertType == IS_SRC){
					src_failed = _failed_code;							
				}else{
					dest_failed = _failed_code;
					// Accepts values like "01-2345 ABCD": two digits, '-', four hex digits,
					// optional spaces, 4 to 6 hex digits. split(" ") gives exactly two parts only
					// with a single space, so zero or several spaces reach the error branch.
					if(dest_failed.length()>0 && dest_failed.matches("[0-9]{2}-[0-9a-fA-F]{4} *[0-9a-fA-F]{4,6}")){
						String[] arr = dest_failed.split(" ");
						
						if(arr.length != 2 ){
							util.log("交換碼pattern格式錯誤", logOut);
						}else{
							destFailedCNS = arr[0];
							// For UTF families the hex part goes through util.unicode2code for
							// this format before being turned into bytes.
							if(fmt.matches("(utf8|utf-8|utf-16le|utf-16be)")){     
								destFailedBIN = util.hex2byte(util.unicode2code(fmt,arr[1]));
							}else if(fmt.matches("cns")){
								try{
								destFailedBIN = util.hex2byte(arr[1].split("-")[1]);
								}catch(Exception ex){
									util.log("failed code 格式錯誤", logOut);
								}
							}else{
								// For other formats the hex part is taken directly as the failed
								// bytes.
								destFailedBIN = util.hex2byte(arr[1]);
							}
							
						}
					}  
        			
				}
        	} 
        	
        	
        	int _count = 0;
    		do{    			        		
        		// continue in a do-while jumps to the loop condition, so the next line is still
        		// read.
        		if (line == null || line.length() == 0) continue;
        		// Strips a BOM left on the first data line, e.g. when the table has no header.
        		if (line.charAt( 0 ) == '\uFEFF') { 
        			line = line.substring(1);
        		}
        		// Blank lines and lines starting with '#' or "//" are skipped.
        		if (line.length() > 0 && line.charAt(0) != '#' && !line.startsWith("//")) {
        			// Each data line is "CNS native" split on single whitespace characters: arr[0]
        			// is the CNS code and arr[1] the native hex.
        			String [] arr = line.trim().split("\\s");	
	        		
	        		if(arr == null ||  arr.length != 2){
	        			util.log("對照表錯誤!!\n", logOut);
	        			continue;
	        		}
	        		// Odd-length hex is left-padded to whole bytes: "A40" becomes "0A40", giving
	        		// byteLen 2.
	        		if(arr[1].length() % 2 !=0){
	        			arr[1] = "0"+arr[1];
	        		}    
	        		
	        		// The running minimum and maximum byte lengths tell the converter how many
	        		// bytes a code may take; they persist across every table loaded.
	        		int byteLen = arr[1].length()/2;        		
	        		if(convertType == IS_SRC){        			     		
		        		if(byteLen < srcMinByte){
		        			srcMinByte = byteLen;
		        		}
		        		if(byteLen > srcMaxByte){
		        			srcMaxByte = byteLen;
		        		}
		        
		        		// 重複資料 保留先讀到的
		        		if(!natMap.containsKey(arr[1])){
		        			
		        			natMap.put(arr[1],arr[0]);
		        		}
	        		}else{
	        			//判斷並記錄最小最大長度
	        			if(byteLen < destMinByte){
		        			destMinByte = byteLen;
		        		}
		        		if(byteLen > destMaxByte){
		        			destMaxByte = byteLen;
		        		}
		        		
	        			// Duplicate CNS codes keep the first native code read.
	        			if(!cnsMap.containsKey(arr[0])){
	        				
		        			cnsMap.put(arr[0],arr[1]);
		        		}
	        			
	        		}
        		}
        			
        	}while((line = reader.readLine())!=null);
    		reader.close();
        	in.close();
        	// For euc and cns the widths are fixed: cns is 3 bytes and euc 4, whatever lengths the
        	// table had.
        	if(fmt.matches("(euc|cns)")){
        		if(convertType == IS_SRC){
        			srcMaxByte = srcMinByte = "cns".equals(fmt)? 3:4;
        		}else{
        			destMaxByte = destMinByte = "cns".equals(fmt)? 3:4;
        		}
        	}
        	
        } catch (Exception e) {
        	// Entries read before the failure stay in the map; the error is printed and logged,
        	// not rethrown.
        	if(reader!= null){
        		reader.close();
        	}
        	if(in!= null){
          		in.close();
          	}
        	e.printStackTrace();
        	util.log("讀取對照表:"+mappingTable+"時發生錯誤!!\n", logOut);   	
        	return;
        }
    
    }
    
    public void setCns_tag(int cns_tag) {
		// Index into both cnsPageCodeTags and cnsErrorPageCodeTags.
		CNS_TAG = cns_tag;
	}
    /**
     * 補上 code tag
     * @param txt
     * @return
     */
    public String cnsTxt2Tag(String txt)
    {  
    	// util.isCns decides whether the page/code pattern or the error pattern is used.
    	if( txt == null ) return null;
    	boolean isCns = util.isCns(txt);
    	String tags  = isCns?cnsPageCodeTags [CNS_TAG]:cnsErrorPageCodeTags[CNS_TAG];
    	if( isCns && CNS_TAG == 1 ){
    		// For CNS text with tag 1, the util.neg separator is removed and "00" is prefixed, and
    		// that single string fills the pattern, e.g. page "1" and code "4421" give "0014421".
    		String cnsd = "00" + txt.replaceAll(util.neg, "");
    		return String.format(tags,cnsd);
        }else{
        	// Otherwise the text splits on util.neg into two values for %1s and %2s, e.g. "2" and
        	// "2144" in "<page>%1s</page><code>%2s</code>" give "<page>2</page><code>2144</code>".
        	String[] cnsArr = txt.split(util.neg);
        	return String.format(tags,cnsArr[0],cnsArr[1]);
        }             
    }

    /**
     * 取得設定檔路徑
     * @return
     */
    private File getPropFile()
    {
    	 // In internal mode it returns the classpath file without loading it. Otherwise it loads
    	 // the default properties, places the external file in the configured folder (copying the
    	 // default there on first use) and returns it; it returns null after an IO error.
    	 Properties props = new Properties();
         try {
        	 
        	  File srcFile = new File(getClassPath() + propFilename);
        	  InputStream srcIn  = null;
        	  if(!isMappingTableOuter){
        		  return srcFile;
        	  }
        	  try{       		  
        		  try (InputStream propIn = new FileInputStream(srcFile)) { props.load(propIn); }
        	  }catch(Exception ex){   
        		  // If the classpath file cannot be read, the copy bundled next to the class is
        		  // used instead.
        		  srcIn  = CodeTable.class.getResourceAsStream(propFilename);
        		  props.load(srcIn);
        	  }
        	  // The isRelativePath property applies only when no constructor set it, and it must
        	  // be applied before getAbsolutePath runs on the next line.
        	  if(isRelativePath == null && props.getProperty("isRelativePath")!= null)
        	  {
        		  setRelativePath(Boolean.parseBoolean(props.getProperty("isRelativePath")));
        	  }
        	  // A folder given to the constructor wins over the propFilePath property.
        	  String propFilePathFile = proFilePath != null?proFilePath:getAbsolutePath(props.getProperty("propFilePath"));        	  
        	  File file = new File(propFilePathFile); 
              if (!file.exists()) {
            	  util.createDir(file);
              }
              file = new File(file,propFilename);
              if(!file.exists()){
            	  // The resource stream was consumed by load above, so it is reopened before being
            	  // copied.
            	  if(srcIn != null){
            		  srcIn.close();  
            		  srcIn = CodeTable.class.getResourceAsStream(propFilename); 
            		  util.copyFile(srcIn, file);            		  
            		  srcIn.close();
            		  srcIn = null;
            	  }else{
            		  util.copyFile(srcFile, file); 
            	  }
              }
              return file;
         } catch (FileNotFoundException e) {
 			e.printStackTrace();
 		}catch (IOException e) {
 			e.printStackTrace();
 		}
         return null;
    }
    
    
    /**
     * 用來設定config property 的 key 值
     * @param key 
     * @param value
     */
    private void setProperties(String key,String value)
    {
        // Reads the whole file, changes one key and writes every key back with a "set property
        // key" comment.
        Properties props = new Properties();
        try {
       	 	File file = getPropFile();      		
       	 	try (InputStream propIn = new FileInputStream(file)) { props.load(propIn); }
       	 	props.setProperty(key, value);
       	 	try (OutputStream propOut = new FileOutputStream(file)) { props.store(propOut, "set property "+key); }
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
        
    }
    
    public void loadSysProperties()
    {
    	
        Properties props = new Properties();
        

        try {
        	
       	 // External mode reads the properties file placed by getPropFile; a missing file leaves
       	 // every setting at its default.
       	 if(isMappingTableOuter)
       	 {
       		
       		 File file = getPropFile();
             if(file.exists()){             	
             	try (InputStream propIn = new FileInputStream(file)) { props.load(propIn); }
             }    	
             
             // mappingTablePath comes from the constructor argument (detected by proFilePath being
             // set), then the mappingTablePath property, then the directory of this class's
             // package.
             mappingTablePath = (proFilePath != null ? mappingTablePath: (props.getProperty("mappingTablePath")!= null?getAbsolutePath(props.getProperty("mappingTablePath").trim()):CodeTable.class.getResource( "" ).getFile()));       		         		
       	 }
       	 else{
       		// Internal mode has no folder and reads the properties bundled next to the class.
       		mappingTablePath = "";
       		props.load( CodeTable.class.getResourceAsStream( propFilename ) );
       	 }
       	// Comma-separated pattern lists; CNS_TAG selects the entry that is used.
       	if(props.getProperty("cnsPageCodeTag")!= null){
       		cnsPageCodeTags =  props.getProperty("cnsPageCodeTag").trim().split(",");       		 
       	}
       	if(props.getProperty("cnsErrorPageCodeTag")!= null){
       		cnsErrorPageCodeTags =  props.getProperty("cnsErrorPageCodeTag").trim().split(",");       		 
       	}
       	if(props.getProperty("mappingTableFilename")!= null){
       		mappingTableFilename =   props.getProperty("mappingTableFilename");     		 
       	}
       	
       	// A tmpFilePath given to the constructor wins over the property.
       	if(tmpFilePath == null && props.getProperty("tmpFilePath") != null ){
       		tmpFilePath = getAbsolutePath(props.getProperty("tmpFilePath"));
       	}
       	
       	// Only digit strings are accepted; anything else keeps the default of 7 days.
       	if(props.getProperty("delTmpFileDayBefore") != null && props.getProperty("delTmpFileDayBefore").matches("[0-9]+"))
       	{
       		delTmpFileDayBefore = Integer.parseInt(props.getProperty("delTmpFileDayBefore"));
       	}
       	
       	if(props.getProperty("outputFalidCode") != null && props.getProperty("outputFalidCode").matches("(true|false)"))
       	{
       		outputFailedCode = Boolean.parseBoolean(props.getProperty("outputFalidCode"));
       	}
       	
       	// Two hex bounds separated by one space, e.g. "10000 FFFFF" gives 65536 to 1048575; any
       	// other number of parts keeps the defaults.
       	String[] cnsRange = props.getProperty("cnsRange")!= null?props.getProperty("cnsRange").trim().split(" "):null;
       	if(cnsRange != null && cnsRange.length == 2 )       	{
       		cnsMin = Integer.parseInt(cnsRange[0], 16);
       		cnsMax = Integer.parseInt(cnsRange[1], 16);
       	} 
       	
       	if(props.getProperty("cnsCtrl")!=null){
       		String str = props.getProperty("cnsCtrl");
        	cnsCtrl = propsStr2bytearray(str);
       	}
       	if(props.getProperty("cnsEsc")!=null){
       		String str = props.getProperty("cnsEsc");
        	cnsEsc = propsStr2bytearray(str);
       	}
       	
        if(props.getProperty("serverUrl") != null)
       	{
       		setServerUrl(props.getProperty("serverUrl").trim());
       	}
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
    }
    /**
     * properties to byte[][]
     * @param str
     * @return
     */
    private byte[][] propsStr2bytearray(String str){
    	// Each comma-separated entry becomes its own byte array, e.g. "1B28,0E" gives two arrays.
    	String[] strArr = str.trim().split(",");    	
    	byte[][] b = new byte[strArr.length][];
    	for(int i=0;i<strArr.length;i++){
    		b[i] = util.hex2byte(strArr[i]);
    	}
    	return b;
    }
    public byte[][] getCnsCtrl(){
    	return cnsCtrl;
    }
    
    public byte[][] getCnsEsc(){
    	return cnsEsc;
    }
    
    /**
     * mapping and tmp folder path build
     */
    @SuppressWarnings("resource")
	private void initFolders()
    {
    	// Only external mode needs folders on disk.
    	if(!isMappingTableOuter){
    		return;
    	}
    	
       
    	File mappingTableFile = new File(mappingTablePath);
    	 
    	 InputStream in = null;
         // The mapping folder is filled only when it is missing, is not a directory or is empty,
         // so tables already there are never overwritten.
         if(!mappingTableFile.exists() || !mappingTableFile.isDirectory() || mappingTableFile.list().length == 0){
        	 util.createDir(mappingTableFile);
         	System.out.println("#建立完對照表路徑 :"+(mappingTableFile.exists()?"成功":"失敗"));
         	
	         String srcPath = null;
	         Vector vect = null;
	         try{
		         // Tries to list the classpath directory; when that gives nothing, as inside a
		         // JAR, the names in mappingTableFilename are used.
		         srcPath = classPath();
		         vect = util.getFileList(srcPath);
	         }catch(Exception ex){
	        	 
	         }
	         if(vect !=null && vect.size() > 0){
	        	 System.out.println("#取得內部對照表路徑:"+srcPath);
	        	
	         }else{
	        	 System.out.println("#取得JAR檔內部對照表");
	        	 vect = new Vector();
	        	 String [] arr = mappingTableFilename.split(",");
	        	 for(String s : arr){
	        		 vect.add(s);
	        	 }
	         }
	         
	        	for(Object obj : vect){
	        		String filename = (String)obj;  
	               // Only files named like cns_*.txt are copied.
	               if(!filename.matches(".*?cns_.*?\\.txt")){
	            	   continue;
	               }
		           File srcFile = new File(filename);
		           try{
		           
			           // A name that exists on disk is copied from disk; otherwise it is read as a
			           // resource next to this class, by bare file name.
			           if(srcFile.exists()){
			        	   in = new FileInputStream(srcFile);
			           }else{
			        	   in = CodeTable.class.getResourceAsStream(srcFile.getName());
			           }
			           
		               boolean iscopy = util.copyFile(in, new File(mappingTableFile,srcFile.getName()));
		               System.out.println("複製對照表[ " + srcFile.getName() + " ]到[ " + mappingTableFile + " ]" + (iscopy?"成功":"失敗"));
		           }catch(Exception ex){}finally{
		        	   if(in != null)
		        	   {
		        		   try{
		        			   in.close();
		        			   in = null;
		        		   }catch(IOException ex){}
		        	   }
		           }
	           }
         }
         // The temp folder is created when it is configured and missing.
         if(tmpFilePath != null && !new File(tmpFilePath).exists()){
        	 util.createDir(new File(tmpFilePath));
         }
        
       
    }
    
    /**
     * 取得 暫存檔案路徑
     * @return
     */
    public String getTmpFilePath(){
    	return tmpFilePath;
    }
    
  
    /**
     * Resolves a key to an id in mappingTableList, or returns "" when none matches.
     */
    private String getMappingTableListId(String key)
    {
    	if(key == null || key.length() == 0){
    		return "";
    	}
    	// Keys like "@unicode..." get "utf-8" in front, so they resolve like "utf-8@unicode...".
    	if(key.matches("@unicode.*?")){
    		key = "utf-8" + key;
    	}
    	String _key = "";
    	Object obj = mappingTableList.get(key);
        // Without an exact hit, the first id (in file order) that ends with the key is used, e.g.
        // "@udf" matches "big5@udf". The key is used inside a regex, so its special characters act
        // as regex syntax.
        if(obj == null && key != null && key.length() > 1){
        	       	
        	// 以結尾相符的 id 尋找對照表
        	for(Object o : mappingTableList.keySet()){
        		_key = (String)o;
        		if(_key !=null && _key.matches(".*?" + key))
        		{
        			obj= mappingTableList.get(o);
        			break;
        		}
        	}        	
        	if(obj == null){
        		_key = "";
        	}
        }else{
        	_key = key;
        }
        
        return _key;
    }
    
    /**
     * 
     * @param key
     * @return
     * @throws FileNotFoundException 
     */
    public InputStream getResourceFile( String key ) throws FileNotFoundException
    {
        // Returns null when no id matches; buildMap treats that as a missing table.
        String _key = getMappingTableListId(key);
    	
    	if(_key.length() == 0){
    		return null;
    	}
        Map obj = (Map)mappingTableList.get(_key);
        String filename = (String)obj.get("mappingTable");
        // External entries hold file paths from the folder listing; internal entries hold resource
        // names.
        return isMappingTableOuter? new FileInputStream(filename):CodeTable.class.getResourceAsStream( filename );
    }
    /**
     * setSrcTable 設定用來源表
     * @param srcTable
     * @throws Exception 
     */
    public void setSrcTable(InputStream srcTable) throws Exception
    {
    	// The stream is read by the next buildSrcMappingTable call, which closes it and clears
    	// this field.
    	if(srcTable == null ){
    		throw new FileNotFoundException("來源對照表不存在!!");
    	}
    	this.srcTable = srcTable;
    }
    
    /**
     * setSrcTable 設定用來源表
     * @param srcFile
     * @throws Exception 
     */
    public void setSrcTable(File srcFile) throws Exception
    {
    	try{
    		// Wraps a missing file in an exception with a fixed message; the path is not kept.
    		this.srcTable = new FileInputStream(srcFile);
    	}catch(FileNotFoundException ex){
    		throw new FileNotFoundException("來源對照表不存在!!");  
    	}
    }
    
    /**
     * setSrcTable 設定用來源表
     * @param srcFilename
     * @throws Exception 
     */
    public void setSrcTable(String srcFilename) throws Exception
    {
    	try{
    		this.srcTable = new FileInputStream(srcFilename);
    	}catch(FileNotFoundException ex){
    		throw new FileNotFoundException("來源對照表不存在!!");  
    	}
    }
    
/**
 * getSrcTable 取得來源inputstream
 * @return
 */
    public InputStream getSrcTable()
    {
    	return srcTable;
    }
    
    /**
     * getDestTable 取得目的表
     * @return
     */
    public InputStream getDestTable()
    {
    	return destTable;
    }
    
    
    /**
     * setDestTable 設定用目的表
     * @param destTable
     * @throws Exception 
     */
    public void setDestTable(InputStream destTable) throws Exception
    {
    	if(destTable == null ){
    		throw new FileNotFoundException("目的對照表不存在!!");
    	}
    	// Read and then closed by the next buildDestMappingTable call.
    	this.destTable = destTable;
    }
    
    /**
     * setDestTable 設定用目的表
     * @param destFile
     * @throws Exception 
     */
    public void setDestTable(File destFile) throws Exception
    {
    	try{
    		this.destTable = new FileInputStream(destFile);
    	}catch(FileNotFoundException ex){
    		throw new FileNotFoundException("目的對照表不存在!!");  
    	}
    }
    
    /**
     * setDestTable 設定用目的表
     * @param destFilename
     * @throws Exception 
     */
    public void setDestTable(String destFilename) throws Exception
    {
    	try{
    		this.destTable = new FileInputStream(destFilename);
    	}catch(FileNotFoundException ex){
    		throw new FileNotFoundException("目的對照表不存在!!");  
    	}
    }
   
    /**
     * setCnsTagPattern 設定cns tag
     * @param cnsTagPattern
     * @throws Exception
     */
    public void setCnsTagPattern(String cnsTagPattern) throws Exception
    {
    	// Position in cnsPageCodeTags of the pattern that matches.
    	int idx = 0;
    	
        if(cnsTagPattern == null || cnsTagPattern.length()== 0 ){
        	return;
        }
        
        // Undoes HTML escaping so patterns passed through markup still compare correctly.
        cnsTagPattern = cnsTagPattern.replaceAll( "&quot;","\"" ).
        					replaceAll( "&lt;","<" ).
        					replaceAll( "&gt;",">" );
        for(String tag : cnsPageCodeTags){
        	// Compares with the %Ns placeholders removed and case ignored; the last match wins,
        	// and no match leaves CNS_TAG unchanged.
        	if(tag.replaceAll("%[\\d]s", "").equalsIgnoreCase(cnsTagPattern))
        	{
        		CNS_TAG = idx;
        	}
        
        	idx++;
        } 
    }
    
    /**
     * 用來取得目前CNS的格式
     * @return CNS 格式
     */
    public String getCnsTagPattern()
    {
    	StringBuffer sb = new StringBuffer();
    	for(String tag : cnsPageCodeTags ){
    		// Lists every page/code pattern without placeholders, comma-joined, in the form
    		// setCnsTagPattern accepts.
    		sb.append(tag.replaceAll("%[\\d]s", "")).append(",");
    	}
    	return sb.substring(0, sb.length()-1);

    }
    /**
     * 取得 目前使用CNS CODE TAGS 
     * @param cns_num
     * @return
     */
    public String[] getCnsPageCodeTags(int cns_num)
    {
    	// Splitting on the placeholders gives the literal tag pieces, e.g. ["<page>",
    	// "</page><code>", "</code>"].
    	return cnsPageCodeTags[cns_num].split("%[\\d]s");
    }
    
    /**
     * 取得 目前使用CNS CODE TAGS 
     * @return
     */
    public String[] getCnsPageCodeTags()
    {
    	return cnsPageCodeTags[CNS_TAG].split("%[\\d]s");
    }
    
    /**
     * 設定CNS異常字碼的 tag pattern
     * @param cnsErrorTagPattern
     * @throws Exception
     */
    public void setCnsErrorTagPattern(String cnsErrorTagPattern) throws Exception 
    {
    	// Adds a space after each '>' and splits on spaces, so "<source></source><code></code>"
    	// gives four tags; any other count throws.
    	cnsErrorPageCodeTags = cnsErrorTagPattern!= null?cnsErrorTagPattern.replaceAll(">", "> ").trim().split(" "):null;
        if(cnsErrorTagPattern == null || cnsErrorPageCodeTags.length!=4){
        	throw new Exception("CNS標籤有誤!!");
        }
	}
    
	/**
	 * 用來取得目前CNS異常字碼的格式
	 * @return CNS 格式
	 */
    public String getCnsErrorTagPattern()
    {
    	StringBuffer sb = new StringBuffer();
    	for(String tag : cnsErrorPageCodeTags ){
    		// Joins the tags with no separator.
    		sb.append(tag);
    	}
    	return sb.toString();

    }
    /**
     * getCnsErrorPageCodeTags 取得cns position code tag 
     * @param cns_num
     */
    public String[] getCnsErrorPageCodeTags(int cns_num)
    {
    	return cnsErrorPageCodeTags[cns_num].split("%[\\d]s");
    }
    
    /**
     * getCnsErrorPageCodeTags 取得cns position code tag 
     */
    public String[] getCnsErrorPageCodeTags()
    {
    	return cnsErrorPageCodeTags[CNS_TAG].split("%[\\d]s");
    }
    
    /**
     * 取得CNS
     * @param code
     * @return
     */
    public String getCns(String code)
    {
    	// Looks up by native hex code; needs buildSrcMappingTable first.
    	return (String)natMap.get(code);
    }
    
    
    /**
     * 取得自然碼碼位
     * @param code
     * @return
     */
    public String getNative(String code)
    {
    	// Looks up by CNS code; needs buildDestMappingTable first.
    	return (String)cnsMap.get(code);
    }
    
    /**
     * getDestFailedCNS 取得目標 fail cns 編碼
     * @return
     */
    public String getDestFailedCNS()
    {
    	return destFailedCNS;
    }
    
    /**
     * 取得目標 failed code
     * @param destFmt 目標編碼
     * @param mid cns自然碼
     * @return 回傳byte[]
     * @throws UnsupportedEncodingException
     */
    public byte[] getDestFailedBIN (String destFmt,String mid) throws UnsupportedEncodingException{
    	if(!isOutputFailedCode())
    	{
    		// With failed codes turned off, the tagged text of mid is returned, encoded in destFmt
    		// for the listed charsets and in the platform default charset otherwise.
    		return destFmt.matches("(utf8|utf-8|utf-16le|utf-16be|big5)")?cnsTxt2Tag(mid).getBytes(destFmt):cnsTxt2Tag(mid).getBytes();
    	}
    	// With failed codes on, the configured bytes are returned, or zero bytes of the shortest
    	// destination length, e.g. {0, 0} when destMinByte is 2.
    	return destFailedBIN != null ?
    				destFailedBIN: new byte[destMinByte];
    }
    
    /**
     * 取得 mapping tables Path
     * @return String mappingPath
     */
    public String getMappingTablePath()
    {
    	return mappingTablePath;
    }
    
    /**
     * 取得設定暫存資料被在刪除時間日期為單位
     * @return 天數
     */
    public Integer getDelTmpFileDayBefore()
    {
    	return delTmpFileDayBefore;
    }
    
    /**
     * file path modify
     * @param path path file path name
     */
    public void setMappingTablePath(String path)
    {
    	
    	// The folder is moved first; the property and the field change only if the move succeeded.
    	boolean isOk = util.move(mappingTablePath, path);
    	if(!isOk){
    		return;
    	}
    	
    	setProperties("mappingTablePath",path);
    	mappingTablePath = path;
    }
	
    /**
	 * 將外字區轉換成CNS 內碼中 函字區
	 * @param value 外字常數
	 * @return 函字編碼
	 */
	public String bcns2acns(int value) 
	{
		// Inclusive range check; codes outside it return null.
		if (value >= cnsMin && value <= cnsMax ){
			return util.cnsInt2pageCode(value);
		}
		return null;
		
	}

	/**
	 * 取得 mapping table list
	 * @return
	 */
	public Vector getMappingTableFileList()
	{
		// Internal mode always returns an empty list.
		Vector vect = new Vector();
		if(isMappingTableOuter){
			 Vector _vect = util.getFileList(mappingTablePath);
	         
	         for(int i=0;i<_vect.size();i++){
	        	 String f = (String)_vect.get(i);
	        	 if(!f.matches(".*?cns_.*?\\.txt")){
	            	   continue;
	               }
	        	 File file = new File(f);
	        	 // Each entry is file name, last-modified time and size joined by util.neg.
	        	 vect.add(new StringBuffer(file.getName()).append(util.neg).append(file.lastModified()).append(util.neg).append(file.length()));
	         }
	         
	         
	         return vect;
		}else{
			return vect;
		}
	}
    
    /**
     * 建立mapping table
     */
    public void buildMappingTableList() throws Exception
    {
    	
    	// LinkedHashMap keeps file order, which decides which id wins the suffix match in
    	// getMappingTableListId.
    	Map map = new LinkedHashMap();
        Vector vect = new Vector();
        if(!isMappingTableOuter)
        {
        	String [] arr = mappingTableFilename.split(",");
        	for(String s : arr){
        		vect.add(s);
        	}
        }else{
	        vect = util.getFileList(mappingTablePath);
        }
        
        if(vect == null){
        	return;
        }
        
        for(Object obj : vect){
        	String f = (String)obj;
        	if(!f.matches(".*?cns_.*?\\.txt")){
        	   continue;
        	}
        	//read map table header
        	Map headerMap = new HashMap();
        	BufferedReader reader;
        	try{
        		// Only the header is read; data lines are parsed later by buildMap.
        		InputStream in = isMappingTableOuter?new FileInputStream(f):CodeTable.class.getResourceAsStream( f );
        		reader = new BufferedReader(new InputStreamReader(in,"utf-8"));
        		getMappingTableHeader(reader, headerMap);
        		reader.close();
        		in.close();
        	}catch(UnsupportedEncodingException e){
        		// Failures are rethrown with fixed messages, so one unreadable table stops the
        		// whole list from being built.
        		throw new UnsupportedEncodingException("對照表非編碼錯誤!!");
        	}catch(FileNotFoundException e){
        		throw new FileNotFoundException("對照表不存在!!");
        	}catch(IOException e){
        		throw new IOException("讀取對照表時發生錯誤!!");
        	}
        	
        	String online = (String)headerMap.get("online");
        	
        	// A table is online when its header has an online value other than "false"; with no
        	// online header it is offline.
        	boolean isOnline = online !=null && !online.equalsIgnoreCase("false");
        	
        	//build mapping table id and name 
        	String[] ids = ((String)headerMap.get("id")).split(",");
        	String[] names = ((String)headerMap.get("name")).split(",");
        	for(int i=0;i<ids.length && i<names.length;i++){
        		Map objMap = new HashMap();
        		objMap.put("online",isOnline);
        		objMap.put("mappingTable",f);
        		objMap.put("name",names[i]);
        		objMap.put("description",headerMap.get("description"));//描述
        		
        		map.put(ids[i].trim(), objMap);
        	}
        	
        }
        
        // Assigned only after every file has been read, so lookups never see a half-built list.
        mappingTableList = map;
        
    }
    
    /**
     * 取得 mapping table file list
     * @return Map
     * 		key:String(mappingtable id)
     * 		value:Map(mappingtable 資訊)
     * 
     */
    public Map getMappingTableList(){
    	Map map = new LinkedHashMap();
    	
    	
    	for(Object o:mappingTableList.keySet()){
    		Map objMap = (Map)mappingTableList.get(o);
    		//線上模式只show 有啟動的對照表
    		if( (Boolean)objMap.get("online")){
	    		map.put(o, objMap);
    		}
    	}
    	return map;
    }
    
    /**
     * 取得對照表表頭
     * @param reader
     * @param headerMap
     * @return 表頭之後的第一行
     * @throws Exception
     */
    private String getMappingTableHeader(BufferedReader reader,Map headerMap) throws Exception
    {
    	// Reads header lines until a line of two characters or fewer, or the first line not
    	// starting with '#' (after "//" lines are skipped), and returns that line so the caller
    	// can process it.
    	String line ="";
    	//read header info
    	String fmt = "big5";
    	while ( (line = reader.readLine()) != null &&
    			line.length()>2
    		  ) {
    		if (line.charAt( 0 ) == '\uFEFF') { 
    			// A BOM marks the table as UTF-8; without one each header line is treated as Big5.
    			fmt = "utf-8";
    			line = line.substring(1,line.length());
    		}
    		
    		
    		if(fmt.matches("big5")){
    			// Re-encodes the line as UTF-8 bytes and decodes those bytes as Big5.
    			line = new String(line.getBytes("utf-8"),"big5");
    		}
    		if(line.startsWith("//")){
    			continue;
    		}
    		if(line.charAt(0) != '#'){
    			break;
    		}
    		line = line.substring(1);
    		String[] header = line.split(":");
    		// Lines that do not split into exactly two parts on ':' are skipped, so values
    		// containing ':' are dropped.
    		if(header.length!=2){
    			continue;
    		}
    		headerMap.put(header[0].trim(), header[1].trim());
    	}
    	return line;
    }

    /**
     * 判斷是不是 交换码型态
     * @param type 类型字串
     * @return boolean
     */
	public boolean isExchange(String type) 
	{
		// Null-safe: a null type gives false.
		return "exchange".equalsIgnoreCase(type);
	}
	
	/**
	 * 判斷是不是二進位型態
	 * @param type 類形字串
	 * @return boolean
	 */
	public boolean isBin(String type) 
	{
		return "bin".equalsIgnoreCase(type);
	}

	/**
	 * getServerUrl 取得server對應url
	 * @return
	 */
	public String getServerUrl() {
		return serverUrl;
	}
	/**
	 * 設定server url
	 * @param serverUrl
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public boolean isMappingTableOuter() {
		return isMappingTableOuter;
	}

	public void setMappingTableOuter(boolean isMappingTableOuter) {
		this.isMappingTableOuter = isMappingTableOuter;
	}

	public Boolean isRelativePath() {
		return isRelativePath;
	}

	public void setRelativePath(Boolean isRelativePath) {
		this.isRelativePath = isRelativePath;
	}

	/**
	 * Reads the field set from the outputFalidCode property or from setOutputFailedCode.
	 */
	public boolean isOutputFailedCode() {
		return outputFailedCode;
	}

	public void setOutputFailedCode(boolean outputFailedCode) {
		this.outputFailedCode = outputFailedCode;
	}
    
}
