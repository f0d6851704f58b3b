/*
 * Converts input-method stroke codes between three forms for the Phonetic, Changjei/Quick, Dayi
 * and Array tables: radical characters, the keyboard keys that type them, and compact byte keys in
 * which each byte is an index into a pair of parallel lookup tables. A table type ID is first
 * reduced by getIME_Name to a family and by isNewStyleTable to a layout flag. getStrokeToKey then
 * sends the input to the phonetic or the generic encoders, and getIMEStrokes/getIMEEnStrokes
 * decode keys back. Key arrays, built strings and error text are kept in instance fields, so one
 * instance must not serve overlapping calls. Further helpers test and convert Big5 user-defined
 * codes and Unicode private-use codes through the ms950 charset, and validate CNS codes, leaving
 * failure text for GetErrMsg.
 */
package org.seldeno.TBL_API2.IMEUtil;

import java.nio.charset.Charset;
import java.util.Arrays;

public class TableUtil {
	
	//map 編碼 Code and Data Structure class 
    private String phStroke[]   = {"","ㄅ","ㄆ","ㄇ","ㄈ","ㄉ","ㄊ","ㄋ","ㄌ",                     
                                   "ㄍ","ㄎ","ㄏ","ㄐ","ㄑ","ㄒ","ㄓ","ㄔ",      
                                   "ㄕ","ㄖ","ㄗ","ㄘ","ㄙ","ㄧ","ㄨ","ㄩ",       
                                   "ㄚ","ㄛ","ㄜ","ㄝ","ㄞ","ㄟ","ㄠ","ㄡ",       
                                   "ㄢ","ㄣ","ㄤ","ㄥ","ㄦ"," ","ˊ","ˇ","ˋ","˙"};
                                   
	/**
	 * Index 0 of every radical table is an empty string, so a zero key byte decodes to nothing.
	 * Index n pairs with index n of the matching key table, so cjStroke[1] '日' is typed with
	 * cjEnStroke[1] 'a'.
	 */
	private String cjStroke[]   = {"",
                                   "日","月","金","木","水","火","土","竹",       
                                   "戈","十","大","中","一","弓","人","心",       
                                   "手","口","尸","廿","山","女","田","難",       
                                   "卜","重"};
	
	/**
	 * Forty radicals in the same order as the forty keys of dayiEnStroke, e.g. index 10 '金' pairs
	 * with '0' and index 11 '石' with 'q'.
	 */
	private String dayiStroke[] = {"",
        						   "言","牛","目","四","王","門","田","米",       
                                   "足","金","石","山","一","工","系","火",       
                                   "艸","戈","口","耳","人","革","日","土",       
                                   "手","鳥","月","立","女","虫","心","水",       
                                   "鹿","禾","馬","魚","雨","力","舟","竹"};
	
	/**
	 * Full-width forms, each paired by index with arrayEnStroke, e.g. index 5 'Ａ' with 'a'.
	 */
	private String arrayStroke[]= {"",
		   						   "，","．","／","；","Ａ","Ｂ","Ｃ","Ｄ",       
		                           "Ｅ","Ｆ","Ｇ","Ｈ","Ｉ","Ｊ","Ｋ","Ｌ",       
		                           "Ｍ","Ｎ","Ｏ","Ｐ","Ｑ","Ｒ","Ｓ","Ｔ",       
		                           "Ｕ","Ｖ","Ｗ","Ｘ","Ｙ","Ｚ"};
	
	//相對應伴同地圖使用 Link with maps
	private char	 cjEnStroke[] = {0,
			                         'a','b','c','d','e','f','g','h','i','j',
			                         'k','l','m','n','o','p','q','r','s','t',
			                         'u','v','w','x','y','z'};                           	
	                          
	/**
	 * Keys for phStroke, matched index by index. phStroke groups indices 1–21 as initials, 22–24
	 * as medials, 25–37 as finals and 38–42 as tones, with 38 being the space key. The PH_ methods
	 * depend on these exact ranges, so inserting an entry in either table shifts every group.
	 */
	private char     phEnStroke[] = {0,
				                     '1','q','a','z','2','w','s','x',
				                     'e','d','c','r','f','v','5','t',
				                     'g','b','y','h','n','u','j','m',
				                     '8','i','k',',','9','o','l','.',                       
				                     '0','p',';','/','-',' ','6','3',
				                     '4','7'};                        
				                    
	private char     dayiEnStroke[]={0,
			                         '1','2','3','4','5','6','7','8','9','0',       
			                         'q','w','e','r','t','y','u','i','o','p',       
			                         'a','s','d','f','g','h','j','k','l',';',       
			                         'z','x','c','v','b','n','m',',','.','/'};       
	
	private char	 arrayEnStroke[]={0,
		                              ',','.','/',';','a','b','c','d','e','f',       
		                              'g','h','i','j','k','l','m','n','o','p',
		                              'q','r','s','t','u','v','w','x','y','z'};    
	
	
	/**
	 * Used only as an upper bound when range-checking family numbers; the families are the IME_
	 * constants below, 0 to 4.
	 */
	public static final byte IME_Count   = 5;
	//注音: Phonemic Notation
	public static final int IME_PHONETIC = 0;
	//倉頡: Chang jei
	public static final int IME_CHANGJEI = 1;
	//快倉: Quick
	public static final int IME_QUICK    = 2;
	//大易: Dayi
	public static final int IME_DAYI     = 3;
	//行列: Array
	public static final int IME_ARRAY    = 4;	    
                               
	//Internal use data                               
	private byte Buffer[] = null;                                   
	/**
	 * Shared by every string-building method and cleared at the start of each; the returned String
	 * is a separate copy, but the buffer's contents change on the next call.
	 */
	private StringBuffer strBuf  = new StringBuffer();
	/**
	 * Holds the message from the most recent failed checkCNS; it is not cleared when a check
	 * succeeds.
	 */
	private StringBuffer ErrMsg  = new StringBuffer();
	private char         chrBuf;                                  
	                                
	//注音
	public byte[] PH_EnStrokeToKey(String phString, boolean NewStyle)
    {
        // Builds a phonetic key from keyboard keys. Each key's index in phEnStroke goes to the
        // slot for its group (initial, medial, final, tone), so the key comes out in group order
        // whatever order the keys were typed in. Old style uses bytes 0–3 of a 4-byte array; new
        // style uses bytes 0, 2, 4 and 6 of a 16-byte array. A later key of the same group
        // overwrites an earlier one, and a key not in the table is ignored.
        int i, j;
        
        if (phString==null || phString.equals("")) return null;
        if (NewStyle) Buffer = new byte[16];
        else          Buffer = new byte[ 4];
        Arrays.fill(Buffer, (byte)0);

        // At most four keys count, which is one per group.
        if (phString.length() > 4) phString = phString.substring(0, 4);
        
        for (i=0; i<phString.length(); i++)
        {
            for (j=0; j<phEnStroke.length; j++)               	
            	if (phEnStroke[j] == phString.charAt(i))
                {
            		if (NewStyle)
                    {
            			if  (j >= 01 & j <= 21) {Buffer[0] = (byte) j; break;}
                        if  (j >= 22 & j <= 24) {Buffer[2] = (byte) j; break;}
                        if  (j >= 25 & j <= 37) {Buffer[4] = (byte) j; break;}
                        if  (j >= 38 & j <= 42) {Buffer[6] = (byte) j; break;}
            		}
                    else
                    {
                        if  (j >= 01 & j <= 21) {Buffer[0] = (byte) j; break;}
                        if  (j >= 22 & j <= 24) {Buffer[1] = (byte) j; break;}
                        if  (j >= 25 & j <= 37) {Buffer[2] = (byte) j; break;}
                        if  (j >= 38 & j <= 42) {Buffer[3] = (byte) j; break;}
                    }//end if    
                }//end if
        }//end for
            
        // The tone slot holds either 0 or a value from 38 to 42, so a value below 26 means no tone
        // key was given, and the space tone 38 is filled in. Example: '1j3' gives 1 (ㄅ), 23 (ㄨ)
        // and tone 40, producing {1,23,0,40}; '1j' gives {1,23,0,38}.
        if (!NewStyle && Buffer[3] < 26) Buffer[3] = (byte) 38;
        if ( NewStyle && Buffer[6] < 26) Buffer[6] = (byte) 38;
        
        return Buffer;
                    	
    }//end method PH_EnStrokeToKey
	
	public byte[] PH_StrokeToKey(String phString, boolean NewStyle)
    {
        int i, j;
        
        if (phString==null || phString.equals("")) return null;
        if (NewStyle) Buffer = new byte[16];
        else          Buffer = new byte[ 4];
        Arrays.fill(Buffer, (byte)0);

        if (phString.length() > 4) phString = phString.substring(0, 4);
        
        for (i=0; i<phString.length(); i++)
        {
            // Same scheme as PH_EnStrokeToKey but matches bopomofo characters against phStroke.
            // The search starts at 1 because phStroke[0] is empty, and charAt(0) on it would
            // throw.
            for (j=1; j<phStroke.length; j++)               	
            	if (phStroke[j].charAt(0) == phString.charAt(i))
                {
            		if (NewStyle)
                    {
            			if  (j >= 01 & j <= 21) {Buffer[0] = (byte) j; break;}
                        if  (j >= 22 & j <= 24) {Buffer[2] = (byte) j; break;}
                        if  (j >= 25 & j <= 37) {Buffer[4] = (byte) j; break;}
                        if  (j >= 38 & j <= 42) {Buffer[6] = (byte) j; break;}
            		}
                    else
                    {
                        if  (j >= 01 & j <= 21) {Buffer[0] = (byte) j; break;}
                        if  (j >= 22 & j <= 24) {Buffer[1] = (byte) j; break;}
                        if  (j >= 25 & j <= 37) {Buffer[2] = (byte) j; break;}
                        if  (j >= 38 & j <= 42) {Buffer[3] = (byte) j; break;}
                    }//end if    
                }//end if
        }//end for
            
        if (!NewStyle && Buffer[3] < 26) Buffer[3] = (byte) 38;
        if ( NewStyle && Buffer[6] < 26) Buffer[6] = (byte) 38;
        
        return Buffer;
                    	
    }//end method PH_StrokeToKey
	
    /**
     * Puts a bopomofo string into group order by encoding and then decoding it. Null or empty
     * input yields an empty string, and zero slots decode to the empty phStroke[0].
     */
    public String PhSortChStroke(String phChString, boolean NewStyle) 
    {
    	byte Key[];
    	
    	strBuf.setLength(0);        
        Key = PH_StrokeToKey(phChString, NewStyle);
        
        for (int i=0; Key != null && i<Key.length; i++)
            strBuf.append(phStroke[Key[i]]);
        Key = null;
           
        return strBuf.toString().replaceAll("\0","");
        
    }//end method PhSortChStroke

    /**
     * Keyboard version of PhSortChStroke. The input is lower-cased before the empty check, so it
     * must not be null. Example: 'J1' becomes "j1", then the key {1,23,0,38}, then "1j " with the
     * space as the default tone.
     */
    public String PhSortEnStroke(String phString, boolean NewStyle)
    {
        byte Key[];
        
        strBuf.setLength(0);          
        Key = PH_EnStrokeToKey(phString.toLowerCase(), NewStyle);
               
        for (int i=0; Key != null && i<Key.length; i++)
            strBuf.append(phEnStroke[Key[i]]);
        Key = null;
       
        // Zero slots decoded to phEnStroke[0], the char 0, and are stripped here.
        return strBuf.toString().replaceAll("\0","");
        
    }//end method PhSortEnStroke

    /**
     * Translates one character in either direction for the table's family. A character from ','
     * through 'z' is treated as a key: it is lower-cased, looked up in the key table, and the
     * radical at the same index is returned. Any other character is looked up among the radicals,
     * and the matching key is returned. The result is '\0' for '\0' input or no match. Example for
     * a Changjei ID: 'A' becomes 'a', index 1, '日'; and '日' gives 'a'.
     */
    public char getIMEStroke(char IMEChar,int IME_TYPE_ID)
    {        
    	boolean getChinese;
        int i, IME_Name = getIME_Name(IME_TYPE_ID);
        
        if ( IME_Name < 0 || IME_Name > IME_Count) return '\0';
        if ( IMEChar == '\0') return '\0';
        
        char CharEnStrokes[] = null;
        String ChiStroke[]   = null;
        
        switch(IME_Name) {
        case IME_PHONETIC:
        	CharEnStrokes = phEnStroke;
        	ChiStroke     = phStroke;  
        	break;
        case IME_CHANGJEI:
        case IME_QUICK:
        	CharEnStrokes = cjEnStroke;
        	ChiStroke     = cjStroke;
        	break;
        case IME_DAYI:
        	CharEnStrokes = dayiEnStroke;
        	ChiStroke     = dayiStroke;  
        	break;
        case IME_ARRAY:
        	CharEnStrokes = arrayEnStroke;
        	ChiStroke     = arrayStroke;
        	break;
        default:
        	return '\0';
        }//end switch
                     
        chrBuf = '\0';
        
        // Full-width Array forms such as 'Ａ', and the phonetic space (below ','), fall outside
        // this range, so they take the radical-to-key path; space matches phStroke[38] and returns
        // ' '.
        if ( IMEChar >= ',' && IMEChar <= 'z')
           	 getChinese = true;
        else getChinese = false;
       	
      	if (getChinese)
     	{
     		for (i=1; i<CharEnStrokes.length; i++)
     			if (Character.toLowerCase(IMEChar)  == CharEnStrokes[i])
     			{
     				chrBuf = ChiStroke[i].charAt(0);
     				break;
     			}//end if
     	}
       	else
       	{
       		for(i=1; i<ChiStroke.length; i++)
       			if (IMEChar == ChiStroke[i].charAt(0))
     			{
       				chrBuf = CharEnStrokes[i];
       				break;       			                		
     			}//end if
       	}//end if
      	
      	CharEnStrokes = null;
      	ChiStroke     = null;
      	
  		return chrBuf;
        
    }//end getIMEStroke
    
    /**
     * Encodes radical characters into key bytes for Changjei/Quick, Dayi and Array; the phonetic
     * family (0) returns null here because the PH_ methods handle it. Input is cut to the table's
     * code length, which is 5, or 4 for Dayi and Big5 Array30. Each radical's table index is
     * written to the next slot. A character not in the table is skipped without leaving a gap, and
     * unused slots stay 0.
     */
    public byte[] getChIMEKey(String IMEChiStroke, int IME_TYPE_ID, boolean NewStyle)
    {        
    	int i, num, IME_Name = getIME_Name(IME_TYPE_ID), Steps = 0;
    	String Stroke[] = null;
              
    	if ( IME_Name <= 0 || IME_Name > IME_Count) return null;
    	if ( IMEChiStroke==null || IMEChiStroke.equals("")) return null;
    	switch( IME_Name) {
    	case IME_CHANGJEI:	    	
    	case IME_QUICK:
    		if (NewStyle) Buffer = new byte[16];
    		else          Buffer = new byte[ 5];    		
    		if (IMEChiStroke.length() > 5) IMEChiStroke = IMEChiStroke.substring(0, 5);
    		Stroke = cjStroke;
    		break;
    	case IME_DAYI:
    		Buffer = new byte[4];    		
    		Stroke = dayiStroke;    			    		
    		if (IMEChiStroke.length() > 4) IMEChiStroke = IMEChiStroke.substring(0, 4);	    			
    		break;	    	
    	case IME_ARRAY:
    		if (IME_TYPE_ID == FileUtil.BIG5_ID_ARRAY30)
	    	{
	    		Buffer = new byte[4];
	    		if (IMEChiStroke.length() > 4) IMEChiStroke = IMEChiStroke.substring(0, 4);	    			
	    	}
	    	else
	    	{
	    		Buffer = new byte[5];
	    		if (IMEChiStroke.length() > 5) IMEChiStroke = IMEChiStroke.substring(0, 5);		    			
	    	}//end if
	    	Stroke = arrayStroke;
	    	break;	   
	     default:
	    	return null;
    	}//end switch
     	           	    	
      	// Only Changjei/Quick keys have a new-style layout. Dayi and Array buffers are sized
      	// without it, so stepping by 2 there would run past a 4- or 5-byte array.
      	if ( IME_Name != IME_CHANGJEI && IME_Name != IME_QUICK) NewStyle = false;
        for(i=0; i<IMEChiStroke.length(); i++)              	  
        for(num=0; num<Stroke.length; num++)              	                		
      		if (Stroke[num].equals(IMEChiStroke.substring(i, i+1)))
      		{
       			// Example for Changjei '日月': old style gives {1,2,0,0,0}; new style gives
       			// {1,0,2,0,…} over 16 bytes. Stroke[0] is empty and never equals a one-character
       			// substring, so a real character never writes 0.
       			Buffer[Steps] = (byte) num;
	    		if (!NewStyle) Steps++;
	    		else           Steps+=2;
        		break;
    		}//end if
            
       	Stroke = null;
       	
        return Buffer;
        
    }//end getChIMEKey
    
    /**
     * Keyboard counterpart of getChIMEKey, with the same lengths and slot rules. Keys are matched
     * exactly, without lower-casing, so upper-case letters find no entry and are dropped. Example
     * for Dayi: '0q' gives {10,11,0,0}.
     */
    public byte[] getEnIMEKey(String IMEEnStroke,int IME_TYPE_ID,boolean NewStyle)
    {       
    	int i, num, IME_Name = getIME_Name(IME_TYPE_ID), Steps = 0;
    	char Stroke[] = null;
            
    	if ( IME_Name <= 0 || IME_Name > IME_Count) return null;
    	if ( IMEEnStroke==null || IMEEnStroke.equals("")) return null;
    	switch( IME_Name) {
    	case IME_CHANGJEI:	    	
    	case IME_QUICK:
    		if (NewStyle) Buffer = new byte[16];
    		else          Buffer = new byte[ 5];
    		Stroke = cjEnStroke;
    		if (IMEEnStroke.length() > 5) IMEEnStroke = IMEEnStroke.substring(0, 5);    			
    		break;
    	case IME_DAYI:
    		Buffer = new byte[4];
    		Stroke = dayiEnStroke;  
    		if (IMEEnStroke.length() > 4) IMEEnStroke = IMEEnStroke.substring(0, 4);	    			
    		break;	    	
    	case IME_ARRAY:
    		if (IME_TYPE_ID == FileUtil.BIG5_ID_ARRAY30)
	    	{
	    		Buffer = new byte[4];
	    		if (IMEEnStroke.length() > 4) IMEEnStroke = IMEEnStroke.substring(0, 4);	    			
	    	}
	    	else
	    	{
	    		Buffer = new byte[5];
	    		if (IMEEnStroke.length() > 5) IMEEnStroke = IMEEnStroke.substring(0, 5);		    			
	    	}//end if
	    	Stroke = arrayEnStroke;	    		
	    	break;	   
	     default:
	    	return null;
      	}//end switch
            	   
      	if ( IME_Name != IME_CHANGJEI && IME_Name != IME_QUICK) NewStyle = false;
        for(i=0; i<IMEEnStroke.length(); i++)              	                 
        for(num=0; num<Stroke.length; num++)              	                
      		if (Stroke[num] == IMEEnStroke.substring(i, i+1).charAt(0))
      		{
       			Buffer[Steps] = (byte) num;
	    		if (!NewStyle) Steps++;
	    		else           Steps+=2;
        		break;
    		}//end if
            
       	Stroke = null;
       	
        return Buffer;
    
    }//end getEnIMEKey
    
    /**
     * Decodes a key back to radicals by indexing the family's radical table with each byte,
     * phonetic included. Every byte must lie between 0 and the table's last index, or the lookup
     * throws. Zero bytes add the empty index-0 string, so padding vanishes; Changjei {1,2,0,0,0}
     * gives '日月'.
     */
    public String getIMEStrokes(byte[] IMEKey, int IME_TYPE_ID)
    {
    	int i, IME_Name = 0;
    	String Stroke[] = null;
    	
        if (IMEKey==null) return null;
        
        IME_Name = getIME_Name(IME_TYPE_ID);        
        if ( IME_Name < 0 || IME_Name > IME_Count) return null;
        switch( IME_Name) {
        case IME_PHONETIC:
        	Stroke = phStroke; 
        	break;
        case IME_CHANGJEI:
        case IME_QUICK:
        	Stroke = cjStroke; 
        	break;
        case IME_DAYI:
        	Stroke = dayiStroke; 
        	break;
        case IME_ARRAY:
        	Stroke = arrayStroke; 
        	break;
        default:
        	return null;
        }//end switch
    	
        strBuf.setLength(0);
                
        for (i=0; i<IMEKey.length; i++)
           strBuf.append(Stroke[IMEKey[i]]);
    	
    	Stroke = null;
    	
        return strBuf.toString().replaceAll("\0","");
    
    }//end getIMEStrokes
    
    /**
     * Same decoding against the key tables. Padding bytes add char 0, which the final replaceAll
     * removes, so new-style Changjei {1,0,2,0,…} gives "ab".
     */
    public String getIMEEnStrokes(byte[] IMEKey, int IME_TYPE_ID)
    {
    	int i, IME_Name = 0;
    	char Stroke[] = null;
    	
    	if (IMEKey==null) return null;
        
        IME_Name = getIME_Name(IME_TYPE_ID);        
        if ( IME_Name < 0 || IME_Name > IME_Count) return null;
        switch( IME_Name) {
        case IME_PHONETIC:
        	Stroke = phEnStroke; 
        	break;
        case IME_CHANGJEI:
        case IME_QUICK:
        	Stroke = cjEnStroke; 
        	break;
        case IME_DAYI:
        	Stroke = dayiEnStroke; 
        	break;
        case IME_ARRAY:
        	Stroke = arrayEnStroke; 
        	break;
        default:
        	return null;
        }//end switch
    	
        strBuf.setLength(0);
                
        for (i=0; i<IMEKey.length; i++)
           strBuf.append(Stroke[IMEKey[i]]);
    	
    	Stroke = null;
    	
        return strBuf.toString().replaceAll("\0","");
    
    }//end getIMEEnStrokes
    
    /**
     * Reduces a table ID to a family number. All Changjei and Quick IDs give IME_CHANGJEI, so
     * IME_QUICK is never returned. Array30 IDs give IME_ARRAY and Dayi IDs give IME_DAYI. Phonetic
     * IDs, the CNS user table and any unlisted ID all give IME_PHONETIC.
     */
    public int getIME_Name(int IME_TYPE_ID)
    {
    	int IME_Name = 0;
    	
    	switch(IME_TYPE_ID){
	    case FileUtil.BIG5_ID_CHANGJEI:
	    case FileUtil.BIG5_ID_QUICK:
	    case FileUtil.BIG5_ID_NEWCHAJEI98A:
	    case FileUtil.UNICODE_ID_NEWCHAJEI:
	    case FileUtil.UNICODE_ID_NEWCHAJEI98A:
	    case FileUtil.UNICODE_ID_CHANGJEI:
	    case FileUtil.UNICODE_ID_QUICK:
	    case FileUtil.UNICODE_ID_NEWCHAJEIXP:
	    case FileUtil.UNICODE_ID_NEWCHAJEI2003:
	    case FileUtil.UNICODE_ID_NEWCHAJEI2007:
	    case FileUtil.UNICODE_ID_NEWQUICK2007:
    		IME_Name = IME_CHANGJEI;
	    	break;	   
	    case FileUtil.BIG5_ID_ARRAY30:
	    case FileUtil.UNICODE_ID_ARRAY30:
	    	IME_Name = IME_ARRAY;
	    	break;	    	
	    case FileUtil.BIG5_ID_DAYI:
	    case FileUtil.UNICODE_ID_DAYI:
	    	IME_Name = IME_DAYI;
	    	break;	    	
	    case FileUtil.CNS_BIG5_USER_TABLE:
	    case FileUtil.BIG5_ID_PHONETIC:
	    case FileUtil.BIG5_ID_NEWPHONE98A:
	    case FileUtil.UNICODE_ID_NEWPHONE:
	    case FileUtil.UNICODE_ID_NEWPHONE98A:
	    case FileUtil.UNICODE_ID_PHONETIC:
	    case FileUtil.UNICODE_ID_NEWPHONEXP:
	    case FileUtil.UNICODE_ID_NEWPHONE2002:
	    case FileUtil.UNICODE_ID_NEWPHONE2002A:
	    case FileUtil.UNICODE_ID_NEWPHONE2003:
	    case FileUtil.UNICODE_ID_NEWPHONE2007:
	    default:
	    	IME_Name = IME_PHONETIC;
	    	break;
	    }//end switch
    	
    	return IME_Name;
    
    }//end getIME_Name
    
    /**
     * True only for the listed Unicode new-generation IDs; the 98A variants, the Big5 IDs and any
     * unlisted ID count as old style. The flag selects 16-byte keys with even slots instead of the
     * compact layout.
     */
    public boolean isNewStyleTable(int IME_TYPE_ID)
    {
    	boolean isNewStyle = false;
    	
    	switch(IME_TYPE_ID) {
	    case FileUtil.UNICODE_ID_NEWPHONE:
	    case FileUtil.UNICODE_ID_NEWCHAJEI:
	    case FileUtil.UNICODE_ID_NEWPHONEXP:
	    case FileUtil.UNICODE_ID_NEWCHAJEIXP:
	    case FileUtil.UNICODE_ID_NEWPHONE2002:
	    case FileUtil.UNICODE_ID_NEWPHONE2002A:
	    case FileUtil.UNICODE_ID_NEWPHONE2003:
	    case FileUtil.UNICODE_ID_NEWCHAJEI2003:
	    case FileUtil.UNICODE_ID_NEWPHONE2007:
	    case FileUtil.UNICODE_ID_NEWCHAJEI2007:
	    case FileUtil.UNICODE_ID_NEWQUICK2007:
	    	isNewStyle = true;
	    	break;   
	    case FileUtil.CNS_BIG5_USER_TABLE:
	    case FileUtil.BIG5_ID_CHANGJEI:
	    case FileUtil.BIG5_ID_PHONETIC:
	    case FileUtil.BIG5_ID_ARRAY30:
	    case FileUtil.BIG5_ID_DAYI:
	    case FileUtil.BIG5_ID_QUICK:
	    case FileUtil.BIG5_ID_NEWPHONE98A:
	    case FileUtil.BIG5_ID_NEWCHAJEI98A:
	    case FileUtil.UNICODE_ID_NEWPHONE98A:
	    case FileUtil.UNICODE_ID_NEWCHAJEI98A:
	    case FileUtil.UNICODE_ID_CHANGJEI:
	    case FileUtil.UNICODE_ID_PHONETIC:
	    case FileUtil.UNICODE_ID_ARRAY30:
	    case FileUtil.UNICODE_ID_DAYI:
	    case FileUtil.UNICODE_ID_QUICK:
	    default:
	    	isNewStyle = false;
	    	break;
    	}//end switch
     	
    	return isNewStyle;
    
    }//end isNewStyleTable

    /**
     * Single entry point for encoding. The ID decides both family and layout; phonetic then goes
     * to the PH_ methods, and every other family goes to getEnIMEKey or getChIMEKey. Those methods
     * also take the raw ID so they can tell Big5 Array30 apart. isEnStroke selects keyboard input
     * over radical input.
     */
    public byte[] getStrokeToKey(String Stroke, boolean isEnStroke, int IME_TYPE_ID)
    {       
    	boolean isNewStyle = isNewStyleTable(IME_TYPE_ID);
    	int IME_Name = getIME_Name(IME_TYPE_ID);   
        byte[] BinKeys;
             
        if (IME_Name < 0 || IME_Name > IME_Count) return null;
        switch(IME_Name) {
        case IME_PHONETIC:
        	if (isEnStroke)
        		BinKeys = PH_EnStrokeToKey(Stroke, isNewStyle);
        	else
        		BinKeys = PH_StrokeToKey(Stroke, isNewStyle);
        	break;
        default:
        	if (isEnStroke)
        		BinKeys = getEnIMEKey(Stroke, IME_TYPE_ID, isNewStyle);
        	else
        		BinKeys = getChIMEKey(Stroke, IME_TYPE_ID, isNewStyle);
        }
    	
        return BinKeys;
    
    }//end getStrokeToKey
    
    /**
     * Compares two stroke strings on their first code-length characters only: 4 for phonetic, Dayi
     * and Big5 Array30, and 5 otherwise. Both strings must be non-null. Example for Changjei:
     * 'abcdef' and 'abcdeg' are both cut to 'abcde' and compare equal.
     */
    public boolean Compare2Strokes(String Str1, String Str2, int IME_TYPE_ID)
    {    	
    	int Length, IME_Name; 
    	
    	IME_Name = getIME_Name(IME_TYPE_ID);
    	if (IME_Name < 0 || IME_Name > IME_Count) return true;
    
    	switch(IME_Name) 
    	{
        case IME_PHONETIC:
        case IME_DAYI:
        case IME_ARRAY:
	    	if (IME_Name == IME_ARRAY)
	    	{
	    		if (IME_TYPE_ID == FileUtil.BIG5_ID_ARRAY30) Length = 4;
	    		else                  Length = 5;
	    	}
	    	else Length = 4;
	    	break;
        default:
        	Length = 5;
    	}//end switch
    		
    	if (Str1.length() > Length) Str1 = Str1.substring(0, Length);
    	if (Str2.length() > Length) Str2 = Str2.substring(0, Length);
    	    		
    	if (Str1.equals(Str2)) return true;
    	    		
    	return false;
    }//end Compare2Strokes
        
    //Big5 EUDC
    public boolean checkEudcSegforBig5(int Big5Code)
    {
    	// Accepts codes in three Big5 ranges, 0x8140–0xA0FE, 0xC6A1–0xC8FE and 0xFA40–0xFEFE, but
    	// rejects any code whose low byte is 0x7F–0xA0. Examples: 0xFA40 is true; 0xFA7F is false
    	// because of its low byte; 0xA140 is false because it lies outside every range.
    	int low = Big5Code & 0xFF;
    	
        if (((Big5Code >= 0x8140) && (Big5Code <= 0xA0FE))||
			((Big5Code >= 0xC6A1) && (Big5Code <= 0xC8FE))||
			((Big5Code >= 0xFA40) && (Big5Code <= 0xFEFE)))
        {
           if ((low >= 0x7F) && (low <= 0xA0)) return false;   
           
           return true;
        }//end if
        
        return false;
    
    }//end checkEudcSegforBig5
        
    //Unicode PUA Segment
    public boolean checkEudcSegforUCS(int UnicodePUA)
    {
    	// Accepts 0xE000 through 0xF848 inclusive; 0xF849 is rejected.
    	if ((UnicodePUA >= 0xE000) && (UnicodePUA <= 0xF848))
    		return true;
    	
    	return false;
    
    }//end checkEudcSegforUCS
    
    /**
     * Encodes a private-use code point with ms950 and returns its two bytes as lower-case hex
     * without leading zeros, e.g. bytes 0xFA 0x40 give "fa40". Returns null outside the range
     * accepted by checkEudcSegforUCS. Charset.forName throws if the runtime lacks ms950.
     */
    public String getBig5Eudc(int UnicodePUA)
    {
    	if (!checkEudcSegforUCS(UnicodePUA)) return null;
    	
    	strBuf.setLength(0);
        strBuf.append((char)UnicodePUA);
        
        Buffer = strBuf.toString().getBytes(Charset.forName("ms950"));
        return Integer.toHexString(((Buffer[0] & 0xFF) << 8) + (Buffer[1] & 0xFF));
                               
    }//end getBig5Eudc
    
    /**
     * Reverse of getBig5Eudc. It splits the code into high and low bytes, decodes them with ms950
     * and returns the first char as hex; 0xFA40 becomes the bytes 0xFA and 0x40. Returns null when
     * checkEudcSegforBig5 rejects the code.
     */
    public String getUnicodePUA(int Big5Code)
    {
    	if (!checkEudcSegforBig5(Big5Code)) return null;
    
        Buffer = new byte[2];
        
        Buffer[0] = (byte)((Big5Code >>> 8) & 0xFF);
        Buffer[1] = (byte)(Big5Code & 0xFF);
        
        return Integer.toHexString(new String(Buffer, Charset.forName("ms950")).charAt(0));
        
    }//end getUnicodePUA
    
    //CNS Pattern
    public boolean checkCNS(String StrCNS)
    {
    	// Validates a CNS code written as six hex digits: two for the plane and four for the code;
    	// anything after the sixth character is ignored. Each failure replaces ErrMsg and returns
    	// false.
    	int num1, num2, Number, Page;
    	
    	if ((StrCNS==null) || (StrCNS.length()==0))
        {
            ErrMsg.setLength(0);
    	    ErrMsg.append("CNS碼不得為空值。");
            
    	    return false;
        }//end if
    
    	try {
            Page = Integer.parseInt(StrCNS.substring(0, 2), 16);
        } catch (Exception ex) {
            ErrMsg.setLength(0);
            ErrMsg.append("CNS字面不正確。");

            return false;
        }//end try	

        try {
            // A string of 2 to 5 characters makes substring throw here, so it is reported as a bad
            // code rather than a bad plane; fewer than 2 characters already failed in the plane
            // step.
            Number = Integer.parseInt(StrCNS.substring(2, 6), 16);
            num1   = Number >>> 8;
            num2   = Number & 0xFF;
        } catch (Exception ex) {
            ErrMsg.setLength(0);
            ErrMsg.append("CNS字碼不正確。");

            return false;
        }//end try    	    	 		
		
    	// The plane bounds are hex, so 0x50 is plane 80.
    	if ((Page < 0x01) | (Page > 0x50))
    	{
            ErrMsg.setLength(0);
            ErrMsg.append("CNS字面必須介於 01 ~ 50 之間。");
            
        	return false;
    	}//end if
    	
    	// Both bytes must lie in 0x21–0x7E. Example: '1A4E21' gives plane 0x1A and bytes 0x4E and
    	// 0x21, so it passes; '1A4E7F' fails on 0x7F.
    	if ((num1 < 0x21) | (num1 > 0x7E) | (num2 < 0x21) | (num2 > 0x7E))
        {	
            ErrMsg.setLength(0);
            ErrMsg.append("CNS字碼必須介於 2121 ~ 7E7E 之間。");
            
         	return false;    		
        }//end if
    	
    	return true;
    
    }//end checkCNS
    
    /**
     * Returns the text left by the last failing checkCNS. Success never clears it, so read it only
     * after a false result.
     */
    public String GetErrMsg()
    {
    	return ErrMsg.toString();
    }//end GetErrMsg   
   
}//end class TableUtil
