/*
 * Checks whether the running program is the newest release by comparing a locally stored target
 * name with release names scraped from a download web page. A single lazily created instance loads
 * key=value settings from a bundled resource on construction. checkVersion then calls getData to
 * turn the page into a name-to-link map, sets isLastVersion, and fills log and feedback for toLog
 * and getFeedback to return.
 */
package tw.gov.draradex.cnsfonts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 程式更新偵測
 *
 */
public class VersionChecker 
{
	public final static String URL_HOME = "http://www.draradex.gov.tw/AIDB/";
	public final static String URL_DOWNLOAD = "download.do?name=%E5%80%8B%E4%BA%BA%E9%9B%BB%E8%85%A6%E9%80%A0%E5%AD%97%E8%99%95%E7%90%86%E5%B7%A5%E5%85%B7%3EUnicode%E5%B9%B3%E5%8F%B0";
	public final static String VER_CHECK = "/tw/gov/draradex/resource/ver_check.txt";
	/**
	 * Group 1 captures a quoted link value beginning with file.do, and group 2 captures the text
	 * up to the next closing td tag. The lazy quantifiers keep each match to the nearest quote and
	 * cell end.
	 */
	public final static String PATTERN = "\"(file.do.*?)\".*?>(.*?)</td>";
	
	public final static String TAG_TARGET = "target";
	public final static String TAG_NAME = "name";
	public final static String TAG_PATH = "path";
	
	private final HashMap<String,String> props = new HashMap<String,String>( );
	private final HashMap<String,String> feedback = new HashMap<String,String>( );
	private final StringBuffer log = new StringBuffer( );
	
	private static VersionChecker _instance = null;
	private VersionChecker( )
	{ init(); }
	
	/**
	 * Starts true, so before any check the program is reported as current.
	 */
	private boolean isLastVersion = true;
	
	public static VersionChecker getInstance( )
	{
		if ( _instance == null )
			_instance = new VersionChecker( );
		
		return _instance;
	}
	
	/**
	 * 初始化，從 VER_CHECK 讀入版本資訊
	 */
	private void init( )
	{
		BufferedReader br = null;
		
		try {
			props.clear();
			
			br = new BufferedReader( new InputStreamReader( VersionChecker.class.getResourceAsStream( VER_CHECK ), "utf-8" ) );
			
			String line = null;
			while ( ( line = br.readLine() ) != null )
			{
				// Only lines with exactly one '=' and a non-empty value are kept: "a=b=c" gives
				// three tokens and "a=" gives one, so both are skipped.
				String[] tokens = line.split( "=" );
				
				if ( tokens.length == 2 )
				{
					props.put( tokens[0], tokens[1] );
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			if ( br != null )
			{
				try {
					br.close();
				}
				catch(Exception e) {}
			}
			
			br = null;
		}
	}
	
	/**
	 * 抓取更新列表，檢查目前版本是否為新版。
	 */
	public void checkVersion( )
	{
		log.setLength(0);
		
		String target = props.get(TAG_TARGET);
		HashMap<String,String> map = getData( URL_HOME + URL_DOWNLOAD, PATTERN );
		
		// An empty map, which getData returns on a connection or read failure or a non-200 reply,
		// is treated as up to date.
		if ( map.isEmpty() || map.containsKey( target ) )
		{
			isLastVersion = true;
			log.append("此為最新版本。");
		}
		else
		{
			isLastVersion = false;
			
			feedback.clear();
			// Defaults kept when no release name matches: an empty name and the download page
			// itself.
			feedback.put( TAG_NAME, "" );
			feedback.put( TAG_PATH, URL_HOME + URL_DOWNLOAD );
			
			// The first space-separated word of the target, such as "Tool" from "Tool 1.0", is
			// matched as a prefix. HashMap order decides which name wins when several match.
			String tok = target.split(" ")[0];
			
			for ( String name : map.keySet() )
			{
				if ( name.startsWith(tok) )
				{
					feedback.put(TAG_NAME, name);
					feedback.put(TAG_PATH, URL_HOME + map.get(name));
					break;
				}
			}
			
			log.append("請到全字庫網站下載最新版本。\n").append( feedback.get(TAG_NAME) );
		}
	}
	
	public boolean isLastVersion( )
	{ return isLastVersion; }
	
	public HashMap<String, String> getData( String sourceUrl, String pattern )
	{
		HashMap<String,String> map = new HashMap<String,String>( );
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		
		try
		{
			URL url = new URL( sourceUrl );
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty( "Content-Type", "text/html;charset=UTF-8" );
			conn.setConnectTimeout( 20000 );
			
			conn.connect();
			
			int rCode = conn.getResponseCode();
			if ( rCode == HttpURLConnection.HTTP_OK ) // HTTP_OK == 200
			{
				reader = new BufferedReader( new InputStreamReader( conn.getInputStream(), "utf-8" ) );
				
				String line = null;
				StringBuffer doc = new StringBuffer();
				
				while ( ( line = reader.readLine() ) != null )
				{
					// Lines are joined without separators so that the pattern, whose dot does not
					// match line breaks, can span markup split over several lines.
					doc.append( line );
				}
				
				reader.close();
				
				Pattern pt = Pattern.compile( pattern );
				Matcher matcher = pt.matcher( doc );
				
				while ( matcher.find() )
				{
					// Inner tags are removed and non-breaking spaces become spaces, so
					// "<b>Tool&nbsp;2.0</b> " becomes "Tool 2.0". A repeated name keeps the path
					// of its last match.
					String name = matcher.group(2).replaceAll("<.*?>", "").replaceAll("&nbsp;", " ").trim();
					String path = matcher.group(1);
					map.put( name, path );
				}
			}
		}
		catch ( MalformedURLException e )
		{ e.printStackTrace(); }
		catch ( IOException e )
		{ e.printStackTrace(); }
		finally
		{
			if ( conn != null )
				conn.disconnect();
			
			if ( reader != null )
			{
				try
				{ reader.close(); }
				catch ( IOException e )
				{ e.printStackTrace(); }
			}
		}
		
		return map;
	}
	
	public String getProp( String name )
	{
		String value = null;
		
		if ( name != null )
			value = props.get( name );
		
		return value;
	}
	
	public String toLog( )
	{ return log.toString(); }
	
	public HashMap<String,String> getFeedback( )
	{ return feedback; }
}
