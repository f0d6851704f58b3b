/*
 * Holds the settings of one conversion job: source files, destination folder, source and target
 * formats, option flags, a tag pattern, two table paths and a list of package names. Every
 * accessor, and clear, is synchronized on the instance, so each single read or write is atomic,
 * but a sequence of calls is not. The two list getters return the internal Vector objects
 * themselves, so callers fill them by adding items directly.
 */
package tw.gov.draradex.manager;

import java.io.File;
import java.util.Vector;

/**
 * 轉碼參數容器
 *
 */
public class TransferCase {

	private Vector< File > srcFiles = new Vector<File>();
	private String destDir = "";
	private String srcFmt = "";
	private String destFmt = "";
	
	/**
	 * The three flags default to true, both at construction and after clear.
	 */
	private boolean allowAscii = true;
	private boolean enabledUnicodeBom = true;
	private boolean enabledCNSBom = true;
	private String cnsTagPattern = "";
	
	private String srcTablePath = "";
	private String destTablePath = "";
	
	private Vector< String > cnspkgList = new Vector<String>();
	
	public TransferCase( )
	{
		// clear sets the same values as the field initializers, so a new case and a cleared case
		// start identical.
		clear();
	}
	
	/**
	 * Returns the live list rather than a copy. Items added through it become part of this case
	 * and are removed by clear.
	 */
	public final synchronized Vector<File> getSrcFiles()
	{
		return srcFiles;
	}
	
	public final synchronized String getDestDir()
	{
		return destDir;
	}

	public final synchronized void setDestDir( String destDir ) {
		this.destDir = destDir;
	}
	
	public final synchronized String getSrcFmt()
	{
		return srcFmt;
	}

	public final synchronized void setSrcFmt( String srcFmt )
	{
		this.srcFmt = srcFmt;
	}

	public final synchronized String getDestFmt()
	{
		return destFmt;
	}

	public final synchronized void setDestFmt( String destFmt )
	{
		this.destFmt = destFmt;
	}

	public final synchronized boolean isAllowAscii()
	{
		return allowAscii;
	}

	public final synchronized void setAllowAscii( boolean allowAscii )
	{
		this.allowAscii = allowAscii;
	}

	public final synchronized boolean isEnabledUnicodeBom()
	{
		return enabledUnicodeBom;
	}

	public final synchronized void setEnabledUnicodeBom( boolean enabledUnicodeBom )
	{
		this.enabledUnicodeBom = enabledUnicodeBom;
	}

	public final synchronized boolean isEnabledCNSBom()
	{
		return enabledCNSBom;
	}

	public final synchronized void setEnabledCNSBom( boolean enabledCNSBom )
	{
		this.enabledCNSBom = enabledCNSBom;
	}

	public final synchronized String getCnsTagPattern()
	{
		return cnsTagPattern;
	}

	public final synchronized void setCnsTagPattern( String cnsTagPattern )
	{
		this.cnsTagPattern = cnsTagPattern;
	}

	public final synchronized String getSrcTablePath()
	{
		return srcTablePath;
	}

	public final synchronized void setSrcTablePath( String srcTablePath )
	{
		this.srcTablePath = srcTablePath;
	}

	public final synchronized String getDestTablePath()
	{
		return destTablePath;
	}

	public final synchronized void setDestTablePath( String destTablePath )
	{
		this.destTablePath = destTablePath;
	}

	public final synchronized Vector<String> getCnspkgList()
	{
		return cnspkgList;
	}

	/**
	 * 清除所有屬性值。
	 */
	public final synchronized void clear( )
	{
		// The Vectors are emptied in place rather than replaced, so references obtained earlier
		// from the getters see the cleared contents.
		srcFiles.clear();
		destDir = "";
		srcFmt = "";
		destFmt = "";
		
		allowAscii = true;
		enabledUnicodeBom = true;
		enabledCNSBom = true;
		cnsTagPattern = "";
		srcTablePath = "";
		destTablePath = "";
		
		cnspkgList.clear();
	}

	/**
	 * Unlike the accessors, this is not synchronized, and it lists fields in alphabetical order
	 * rather than declaration order.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "TransferCase [allowAscii=" );
		builder.append( allowAscii );
		builder.append( ", cnsTagPattern=" );
		builder.append( cnsTagPattern );
		builder.append( ", cnspkgList=" );
		builder.append( cnspkgList );
		builder.append( ", destDir=" );
		builder.append( destDir );
		builder.append( ", destFmt=" );
		builder.append( destFmt );
		builder.append( ", destTablePath=" );
		builder.append( destTablePath );
		builder.append( ", enabledCNSBom=" );
		builder.append( enabledCNSBom );
		builder.append( ", enabledUnicodeBom=" );
		builder.append( enabledUnicodeBom );
		builder.append( ", srcFiles=" );
		builder.append( srcFiles );
		builder.append( ", srcFmt=" );
		builder.append( srcFmt );
		builder.append( ", srcTablePath=" );
		builder.append( srcTablePath );
		builder.append( "]" );
		return builder.toString();
	}
}
