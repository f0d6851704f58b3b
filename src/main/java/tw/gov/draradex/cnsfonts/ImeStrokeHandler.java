/*
 * Converts keyboard key strings to phonetic-symbol or Changjei radical strings and back, using
 * two-row tables where the character at position i in the key row pairs with the one at position i
 * in the symbol row. Characters missing from a table pass through unchanged, and null input gives
 * an empty string.
 */
package tw.gov.draradex.cnsfonts;

public class ImeStrokeHandler {
	/**
	 * Both rows must keep the same length and order, since a match index in one row is used
	 * directly in the other: '1' sits at index 4 and so maps to the fifth symbol.
	 */
	private static String[] bopo_keys = {
			"76341qaz2wsxedcrfv5tgbyhn8ik,9ol.0p;/-ujm", // ascii
			"˙ˊˇˋㄅㄆㄇㄈㄉㄊㄋㄌㄍㄎㄏㄐㄑㄒㄓㄔㄕㄖㄗㄘㄙㄚㄛㄜㄝㄞㄟㄠㄡㄢㄣㄤㄥㄦㄧㄨㄩ", // bopo
	};
	
	/**
	 * Only uppercase letters and '*' are keys, so lowercase 'a' passes through unchanged while
	 * 'A', at index 10, becomes the symbol at index 10.
	 */
	private static String[] changjei_keys = {
			"QWERTYUIOPASDFGHJKLZXCVBNM*", // ascii
			"手田水囗廿卜山戈人心日尸木火土竹十大中重難金女月弓一*", // chinese
	};
	
	public static String ascii2bopo( String ascii )
	{
		StringBuffer sb_ph = new StringBuffer();
		
		for ( int i = 0; ascii != null && i < ascii.length(); i++ )
		{
			int idx = bopo_keys[0].indexOf( ascii.charAt(i) );
			sb_ph.append( ( idx >= 0 ) ? bopo_keys[1].substring(idx,idx+1) : ascii.charAt(i) );
		}
		
		return sb_ph.toString();
	}
	
	public static String bopo2ascii( String bopo )
	{
		StringBuffer sb_ph = new StringBuffer();
		
		for ( int i = 0; bopo != null && i < bopo.length(); i++ )
		{
			int idx = bopo_keys[1].indexOf( bopo.codePointAt(i) );
			sb_ph.append( ( idx >= 0 ) ? bopo_keys[0].charAt(idx) : bopo.charAt(i) );
		}
		
		return sb_ph.toString();
	}
	
	public static String ascii2changjei( String ascii )
	{
		StringBuffer sb_chj = new StringBuffer();
		
		for ( int i = 0; ascii != null && i < ascii.length(); i++ )
		{
			int idx = changjei_keys[0].indexOf( ascii.charAt(i) );
			sb_chj.append( ( idx >= 0 ) ? changjei_keys[1].substring(idx,idx+1) : ascii.charAt(i) );
		}
		
		return sb_chj.toString();
	}
	
	public static String changjei2ascii( String chj )
	{
		StringBuffer sb_chj = new StringBuffer();
		
		for ( int i = 0; chj != null && i < chj.length(); i++ )
		{
			int idx = changjei_keys[1].indexOf( chj.codePointAt(i) );
			sb_chj.append( ( idx >= 0 ) ? changjei_keys[0].charAt(idx) : chj.charAt(i) );
		}
		
		return sb_chj.toString();
	}
}
