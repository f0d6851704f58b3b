package tw.org.seldeno.ttf;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import tw.org.seldeno.ext.OLF;
import tw.org.seldeno.util.DataManipulator;

/**
 * <pre>
 * The TTF object is a standard <code>true type file</code> content for Unicode.
 * The TTF object will build up <code>Table</code> objects when creating a 
 * <code>true type file</code> file. A TTF object can read a <code>true type file</code>
 * file. In addition, a TTF object can write out a <code>true type file</code> after
 * modifying. 
 * 
 * While construting a TTF object, several Table object will be constructed, too. 
 * Therefore, programmers can modify a table directly.
 * </pre>
 */
public class TTF{
		
	private int version; // 4 bytes
	private Vector<Table> tables = new Vector<Table>();
		
	public TTF(File file) throws IOException{
		RandomAccessFile rafIn = new RandomAccessFile(file, "r");

		try{
			// ---------Construct TTF---------
			setVersion(rafIn.readInt());			
			
			int numTables = rafIn.readUnsignedShort();
			rafIn.readUnsignedShort(); // SearchRange
			rafIn.readUnsignedShort(); // Entry Selector
			rafIn.readUnsignedShort(); // Range Shift
			
			
			Table tableOS2 = null;
			Table tableHead = null;
			Table tableMaxp = null;
			Table tableHhea = null;
			Table tableHmtx = null;
			Table tableVhea = null;
			Table tableVmtx = null;
			Table tableLoca = null;
			Table tableGlyf = null;
			
			for(int i=0; i<numTables; i++){				
				// ---------Construct Table---------
				
				String tag = new String(new byte[]{rafIn.readByte(), rafIn.readByte(), rafIn.readByte(), rafIn.readByte()}, "ASCII"); // tag
				int checkSum = (int)(rafIn.readInt() & 0xffffffffL); // check sum
				int offset = (int)(rafIn.readInt() & 0xffffffffL); // offset
				int length = (int)(rafIn.readInt() & 0xffffffffL); // length
				if(length < 0 || length > rafIn.length()){
					throw new IOException("Invalid length of table " + tag + ": " + (length & 0xffffffffL));
				}
				byte[] data = new byte[length]; // data
				long anchor = rafIn.getFilePointer();
				rafIn.seek(offset);
				rafIn.readFully(data);
				rafIn.seek(anchor);
				Table table = null;
				
				if("OS/2".equalsIgnoreCase(tag)){
					table = tableOS2 = new TableOS2(data);
				}else if("head".equalsIgnoreCase(tag)){
					table = tableHead = new TableHead(data);
				}else if("maxp".equalsIgnoreCase(tag)){
					table = tableMaxp = new TableMaxp(data);
				}else if("hhea".equalsIgnoreCase(tag)){
					table = tableHhea = new TableHhea(data);
				}else if("hmtx".equalsIgnoreCase(tag)){
					if(tableMaxp instanceof TableMaxp && tableHead instanceof TableHead)
						table = tableHmtx = new TableHmtx((TableMaxp)tableMaxp, (TableHhea)tableHhea, data);
					else
						table = tableHmtx = new TableImpl(tag, data);
				}else if("vhea".equalsIgnoreCase(tag)){
					table = tableVhea = new TableVhea(data);
				}else if("vmtx".equalsIgnoreCase(tag)){
					if(tableMaxp instanceof TableMaxp && tableHead instanceof TableHead)
						table = tableVmtx = new TableVmtx((TableMaxp)tableMaxp, (TableVhea)tableVhea, data);
					else
						table = tableVmtx = new TableImpl(tag, data);
				}else if("cmap".equalsIgnoreCase(tag)){
					table = new TableCmap(data);
				}else if("loca".equalsIgnoreCase(tag)){
					// If the indexToLocFormat field of TableHead can be parsed, a TableLoca can be generated!
					if(tableHead instanceof TableHead && tableMaxp instanceof TableMaxp)
						table = tableLoca = new TableLoca((TableHead)tableHead, (TableMaxp)tableMaxp, data);
					else
						table = tableLoca = new TableImpl(tag, data);
				}else if("glyf".equalsIgnoreCase(tag)){
					// If the offsets field of TableLoca can be parsed, a TableGlyf can be generated!
					if(tableLoca instanceof TableLoca)
						table = tableGlyf = new TableGlyf((TableLoca)tableLoca, data);
					else
						table = tableGlyf = new TableImpl(tag, data);
				}else if("name".equalsIgnoreCase(tag)){
					table = new TableName(data);
				}else if("post".equalsIgnoreCase(tag)){
					table = new TablePost(data);
				}else{
					table = new TableImpl(tag, data); // use a common Table
				}
				
				// A check sum mismatch is ignored.
				if(checkSum != getCheckSum(data) - ("head".equalsIgnoreCase(table.getTag()) ? ((TableHead)table).getCheckSumAdjustment() : 0)){
				}
				
				addTable(table);
			}
			
			// Tables that depend on tables read later are built again once all tables are known.
			if(tableHmtx != null && !(tableHmtx instanceof TableHmtx)){
				if(tableMaxp instanceof TableMaxp && tableHhea instanceof TableHhea){
					tableHmtx = new TableHmtx((TableMaxp)tableMaxp, (TableHhea)tableHhea, tableHmtx.getData());
					setTable("hmtx", tableHmtx);
				}
			}
			
			if(tableVmtx != null && !(tableVmtx instanceof TableVmtx)){
				if(tableMaxp instanceof TableMaxp && tableHhea instanceof TableHhea){
					tableVmtx = new TableVmtx((TableMaxp)tableMaxp, (TableVhea)tableVhea, tableVmtx.getData());
					setTable("vmtx", tableVmtx);
				}
			}
			
			if(tableLoca != null && !(tableLoca instanceof TableLoca)){
				if(tableHead instanceof TableHead && tableMaxp instanceof TableMaxp){
					tableLoca = new TableLoca((TableHead)tableHead, (TableMaxp) tableMaxp, tableLoca.getData());
					setTable("loca", tableLoca);
				}
			}
			
			if(tableGlyf != null && !(tableGlyf instanceof TableGlyf)){
				if(tableLoca instanceof TableLoca){
					tableGlyf = new TableGlyf((TableLoca)tableLoca, tableGlyf.getData());
					setTable("glyf", tableGlyf);
				}
			}
		}finally{
			rafIn.close();
		}
	}
	
	/**
	 * Return the sum of the data read as 4-byte values.
	 * @param data
	 * @return
	 */
	public static int getCheckSum(byte[] data){
		long cksum = 0;
		
		if(data != null){
			for(int i=0; i<data.length; i+=4){
				cksum += DataManipulator.value(data, i, 4);
			}
		}
		
		return (int) (cksum & 0xffffffffL);
	}
	
	/**
	 * Set TrueType version.
	 * @param version
	 */
	public void setVersion(int version){
		this.version = version;
	}
	
	/**
	 * Return the TrueType version.
	 * @return
	 */
	public int getVersion(){
		return this.version;
	}
	
	public int getSearchRange(){
		synchronized(tables){
			return (int)(Math.pow(2, getEntrySelector()) * 16);
		}
	}
	
	public int getEntrySelector(){
		synchronized(tables){
			return (int)(Math.log10(getTableCount())/Math.log10(2));
		}
	}
	
	public int getRangeShift(){
		return getTableCount() * 16 - getSearchRange();
	}
	
	/**
	 * Add a table to last.
	 * @param table
	 * @return
	 */
	public boolean addTable(Table table){
		synchronized(tables){
			return tables.add(table);
		}
	}
	
	/**
	 * Replace the table into a new table. 
	 * @param index
	 * @param table
	 * @return
	 */
	public Table setTable(int index, Table table){
		synchronized(tables){
			return tables.set(index, table);
		}
	}
	
	/**
	 * Replace the table into a new table.
	 * @param tag
	 * @param table
	 * @return
	 */
	public Table setTable(String tag, Table table){
		synchronized(tables){
			for(int i=0; i<tables.size(); i++){
				Table tTemp = tables.get(i);
				if ((tag == null && tTemp.getTag() == null) || tag.equalsIgnoreCase(tTemp.getTag())) {
					return tables.set(i, table); // match an object!
				}
			}
		}
		
		return null; // can not find the tag!
	}
	
	/**
	 * Remove the table.
	 * @param table
	 * @return
	 */
	public boolean removeTable(Table table){
		synchronized(tables){
			return tables.remove(table);
		}
	}
	
	/**
	 * Remove the table specified by index position.
	 * @param index
	 * @return
	 */
	public Table removeTable(int index){
		synchronized(tables){
			return tables.remove(index);
		}
	}
	
	/**
	 * Remove all tables.
	 */
	public void clearTable(){
		synchronized(tables){
			tables.clear();
		}
	}
	
	/**
	 * <pre>
	 * Return the number of tag in the <code>true type file</code>.
	 * @return
	 */
	public int getTableCount(){
		synchronized(tables){
			return tables.size();
		}
	}
	
	/**
	 * <pre>
	 * Return the table specified by the <code>index</code> position.
	 * @param index
	 * @return
	 */
	public Table getTable(int index){
		synchronized(tables){
			return tables.get(index);
		}
	}
	
	/**
	 * <pre>
	 * Return the table specified by the tag.
	 * @param tag
	 * @return
	 */
	public Table getTable(String tag){
		synchronized(tables){
			for(int i=0; i<tables.size(); i++){
				Table table = tables.get(i);
				if ((tag == null && table.getTag() == null) || tag.equalsIgnoreCase(table.getTag())) {
					return table; // match an object!
				}
			}
		}
		
		return null; // can not find the tag!
	}
	
	/**
	 * Write out the true type file.
	 * @param file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void save(File file) throws FileNotFoundException, IOException{
		RandomAccessFile rafOut = new RandomAccessFile(file, "rw"); 
		
		try{
			// Before writting out a true type file, TTF need to revise some table information.
			
			// Get maxContours & maxPoints
			Table tableMaxp = getTable("maxp");
			Table tableGlyf = getTable("glyf");
			byte[] dataGlyf = (tableGlyf instanceof TableGlyf) ? tableGlyf.getData() : null;
					
			if(tableMaxp instanceof TableMaxp && tableGlyf instanceof TableGlyf){
				TableMaxp tMaxp = (TableMaxp)tableMaxp;
				TableGlyf tGlyf = (TableGlyf)tableGlyf;
				
				// Initialize ContourCount & PointCount
				tMaxp.setMaxContours(0);
				tMaxp.setMaxPoints(0);
				
				for(int i=0; i<tGlyf.getGlyphCount(); i++){
					Glyph glyph = tGlyf.getGlyph(i);
					
					if(glyph instanceof GlyphSimple){
						GlyphSimple glyphSimple = (GlyphSimple) glyph;
											
						tMaxp.setMaxContours(Math.max(tMaxp.getMaxContours(), glyphSimple.getContourCount()));
						
						int maxPoints = 0;
						for(int j=0; j<glyphSimple.getContourCount(); j++)
							maxPoints += glyphSimple.getContour(j).getPointCount();
						
						tMaxp.setMaxPoints(Math.max(tMaxp.getMaxPoints(), maxPoints));
					}
				}
			}
			
			// Reset NumGlyphs (be careful to loss some Glyphs in the finally Glyf Table).
			Table tableLoca = getTable("loca");
			if(tableLoca instanceof TableLoca){
				TableLoca tLoca = (TableLoca)tableLoca;
				tLoca.getTableMaxp().setNumGlyphs(tLoca.getOffsetCount()-1);
			}
			
			// Reset NumOfLongHorMetrics
			Table tableHmtx = getTable("hmtx");
			if(tableHmtx instanceof TableHmtx){
				TableHmtx tHmtx = (TableHmtx)tableHmtx;
				tHmtx.getTableHhea().setNumOfLongHorMetrics(tHmtx.getLongHorMetricCount());
			}
			
			// Reset NumOfLongVerMetrics
			Table tableVmtx = getTable("vmtx");
			if(tableVmtx instanceof TableVmtx){
				TableVmtx tVmtx = (TableVmtx)tableVmtx;
				tVmtx.getTableVhea().setNumOfLongVerMetrics(tVmtx.getLongVerMetricCount());
			}
			
			// Construct Header
			rafOut.writeInt(getVersion()); // version
			rafOut.writeShort(getTableCount()); // numTables 
			rafOut.writeShort(getSearchRange()); // searchRange
			rafOut.writeShort(getEntrySelector()); // entrySelector
			rafOut.writeShort(getRangeShift()); // rangeShift
			
			// Construct Data
			Vector vBody = new Vector(); // body
			
			// The first offset is counting by the length of Header & Tag Directory. 
			int offset = 12 + (getTableCount() * 16);
			
			// Manage every table
			for(int i=0; i<getTableCount(); i++){
				// Add some block in order to align to 4-bytes.
				int padding = offset % 4 != 0 ? 4 - (offset % 4) : 0;
				
				if(padding > 0){
					byte[] b = new byte[padding];
					for(int x=0; x<b.length; x++){
						b[x] = 0;
					}
					vBody.add(b);
					offset += padding;
				}
				
				// Working on Table Directory
				Table table = getTable(i);
				 
				// Prevent from losing some Glyphs
				byte[] data = ("glyf".equalsIgnoreCase(table.getTag()) && dataGlyf != null) ? dataGlyf : table.getData();
				rafOut.write(table.getTag().getBytes("ASCII")); // tag
				rafOut.writeInt((int) (getCheckSum(data) - ("head".equalsIgnoreCase(table.getTag()) ? ((TableHead)table).getCheckSumAdjustment() : 0))); // checkSum
				rafOut.writeInt(offset); //  offset
				// The field contains the logical length, in bytes, of the table within the file,
				// exclusive of padding.
				rafOut.writeInt(data.length); // length
				vBody.add(data);
				
				// Calculate next offset
				offset += data.length;
			}
			
			// Writting down table content.
			for(int i=0; i<vBody.size(); i++){
				byte[] data = (byte[]) vBody.get(i);
				
				rafOut.write(data);
			}
		}finally{
			rafOut.close();
		}
	}
	
	/**
	 * Return the glyph index from cmap table using Unicode encoding.
	 * @param code
	 * @return
	 */
	public int getGlyphIndex(char code){
		Table tTemp = getTable("cmap");
			
		if(tTemp instanceof TableCmap){
			TableCmap tCmap = (TableCmap)tTemp;
			
			for(int i=0; i<tCmap.getCmapCount(); i++){
				Cmap cmap = tCmap.getCmap(i);
				
				if(cmap instanceof Cmap4){
					Cmap4 cmap4 = (Cmap4) cmap;
					
					return cmap4.getGlyphId(code);
				}
			}
		}
		
		// It may be not match! So return -1 as the failed result. 
		return -1;
	}
	
	/**
	 * Return the glyph index from cmap table using Unicode encoding.
	 * @param code
	 * @return
	 */
	public int getGlyphIndex4(char code){
		Table tTemp = getTable("cmap");
		
		if(tTemp instanceof TableCmap){
			TableCmap tCmap = (TableCmap)tTemp;
			
			for(int i=0; i<tCmap.getCmapCount(); i++){
				Cmap cmap = tCmap.getCmap(i);
				
				if(cmap instanceof Cmap4){
					Cmap4 cmap4 = (Cmap4) cmap;
			
					int idx = cmap4.getGlyphId(code);
					
					if(idx > 0) return idx;
				}
			}
		}
		
		// It may be not match! So return -1 as the failed result. 
		return -1;
	}
	
	/**
	 * Return the glyph index from cmap table using Unicode encoding.
	 * @param code
	 * @return
	 */
	public int getGlyphIndex12(int code){
		Table tTemp = getTable("cmap");
		
		if(tTemp instanceof TableCmap){
			TableCmap tCmap = (TableCmap)tTemp;
			
			for(int i=0; i<tCmap.getCmapCount(); i++){
				Cmap cmap = tCmap.getCmap(i);
				
				if(cmap instanceof Cmap12){
					Cmap12 cmap12 = (Cmap12) cmap;
					
					return cmap12.getGlyphId(code);
				}
			}
		}
		
		// It may be not match! So return -1 as the failed result. 
		return -1;
	}
	
	/**
	 * Alter the Glyph by glyph index.
	 * @param index
	 * @param glyph can not be null.
	 * @return
	 */
	public boolean setGlyph(int index, Glyph glyph){
		Table tTemp = getTable("glyf");
		
		if(tTemp instanceof TableGlyf){
			TableGlyf tGlyf = (TableGlyf)tTemp;
			
			tGlyf.setGlyph(index, glyph);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Alter the Glyph using Unicode encoding.
	 * @param code
	 * @param glyph can not be null.
	 * @return
	 */
	public boolean setGlyph(char code, Glyph glyph){
		int index = getGlyphIndex(code);
		
		if(index >= 0)
			return setGlyph(index, glyph);
		
		return false;
	}
	
	/**
	 * Alter the Glyph using Unicode encoding.
	 * @param code
	 * @param glyph can not be null.
	 * @return
	 */
	public boolean setGlyph4(char code, Glyph glyph){
		int index = getGlyphIndex4(code);
		
		if(index >= 0)
			return setGlyph(index, glyph);
		
		return false;
	}
	
	/**
	 * Alter the Glyph using Unicode encoding.
	 * @param code
	 * @param glyph can not be null.
	 * @return
	 */
	public boolean setGlyph12(int code, Glyph glyph){
		int index = getGlyphIndex12(code);
		
		if(index >= 0)
			return setGlyph(index, glyph);
		
		return false;
	}
		
	/**
	 * Return Glyph by glyph index.
	 * @param index
	 * @return
	 */
	public Glyph getGlyph(int index){
		Table tTemp = getTable("glyf");
		
		if(tTemp instanceof TableGlyf){
			TableGlyf tGlyf = (TableGlyf)tTemp;
			
			return tGlyf.getGlyph(index);
		}
		
		return null;
	}
	
	/**
	 * Return the number of metrics.
	 * @return
	 */
	public int getNumOfMetrics(){
		Table tTemp = getTable("hhea");
		
		if(tTemp instanceof TableHhea){
			TableHhea tHhea = (TableHhea)tTemp;
			
			return tHhea.getNumOfLongHorMetrics();
		}
		
		return 0;
	}
	
	/**
	 * Return the glyph from cmap table using unicode encoding.
	 * @param code
	 * @return Glyph
	 */
	public Glyph getGlyph(char code){
		int index = getGlyphIndex(code);
		
		if(index >= 0) return getGlyph(index);
		
		return null;
	}
	
	/**
	 * Return the glyph from cmap table using unicode encoding.
	 * @param code
	 * @return Glyph
	 */
	public Glyph getGlyph4(char code){
		int index = getGlyphIndex4(code);		
		
		if(index >= 0) return getGlyph(index);
		
		return null;
	}
	
	/**
	 * Return the glyph from cmap table using unicode encoding.
	 * @param code
	 * @return Glyph
	 */
	public Glyph getGlyph12(int code){
		int index = getGlyphIndex12(code);	
		
		if(index >= 0) return getGlyph(index);
		
		return null;
	}
	
	public boolean setAdvanceWidth(int index, int advanceWidth){
		Table tTemp = getTable("hmtx");
		
		if(tTemp instanceof TableHmtx){
			TableHmtx tHmtx = (TableHmtx)tTemp;
			
			if(index < tHmtx.getLongHorMetricCount()){
				TableHmtx.LongHorMetric longHorMetric = tHmtx.getLongHorMetric(index);
				
				longHorMetric.setAdvanceWidth(advanceWidth);
				
				return true;
			}else if(tHmtx.getLongHorMetricCount() > 0 && index < (tHmtx.getLongHorMetricCount() + tHmtx.getLeftSideBearingCount())){
				// Fetch the last long hor metric!
				TableHmtx.LongHorMetric longHorMetric = tHmtx.getLongHorMetric(tHmtx.getLongHorMetricCount() - 1);
				
				longHorMetric.setAdvanceWidth(advanceWidth);
				
				return true;
			}
		}
		
		return false;
	}
	
	public boolean setAdvanceWidth(char code, int advanceWidth){
		int index = getGlyphIndex(code);
		
		if(index >= 0)
			return setAdvanceWidth(index, advanceWidth);
		
		return false;
	}
	
	public boolean setAdvanceWidth4(char code, int advanceWidth){
		int index = getGlyphIndex4(code);
		
		if(index >= 0)
			return setAdvanceWidth(index, advanceWidth);
		
		return false;
	}
	
	public boolean setAdvanceWidth12(int code, int advanceWidth){
		int index = getGlyphIndex12(code);
		
		if(index >= 0)
			return setAdvanceWidth(index, advanceWidth);
		
		return false;
	}
	
	/**
	 * <pre>
	 * Return the advance width.(Horizontal only)
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the advance width value.
	 * @param index
	 * @return
	 */
	public int getAdvanceWidth(int index){
		Table tTemp = getTable("hmtx");
		
		if(tTemp instanceof TableHmtx){
			TableHmtx tHmtx = (TableHmtx)tTemp;
			
			if(index < tHmtx.getLongHorMetricCount()){
				TableHmtx.LongHorMetric longHorMetric = tHmtx.getLongHorMetric(index);
				
				return longHorMetric.getAdvanceWidth();
			}else if(tHmtx.getLongHorMetricCount() > 0 && index < (tHmtx.getLongHorMetricCount() + tHmtx.getLeftSideBearingCount())){
				// Fetch the last long hor metric!
				TableHmtx.LongHorMetric longHorMetric = tHmtx.getLongHorMetric(tHmtx.getLongHorMetricCount() - 1);
				
				return longHorMetric.getAdvanceWidth();
			}
		}
		
		return -1;
	}
	
	/**
	 * <pre>
	 * Return the advance width.(Horizontal only)
	 * When displaying a continue string, we can place the string well using the advance width value.
	 * @param code
	 * @return
	 */
	public int getAdvanceWidth(char code){
		int index = getGlyphIndex(code);
		
		if(index >= 0)
			return getAdvanceWidth(index);
		
		return -1;
	}
	
	/**
	 * <pre>
	 * Return the advance width.(Horizontal only)
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the advance width value.
	 * @param code
	 * @return
	 */
	public int getAdvanceWidth4(char code){
		int index = getGlyphIndex4(code);
		
		if(index >= 0)
			return getAdvanceWidth(index);
		
		return -1;
	}
	
	/**
	 * <pre>
	 * Return the advance width.(Horizontal only)
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the advance width value.
	 * @param code
	 * @return
	 */
	public int getAdvanceWidth12(int code){
		int index = getGlyphIndex12(code);
		
		if(index >= 0)
			return getAdvanceWidth(index);
		
		return -1;
	}
	
	public boolean setLeftSideBearing(int index, short leftSideBearing){
		Table tTemp = getTable("hmtx");
		
		if(tTemp instanceof TableHmtx){
			TableHmtx tHmtx = (TableHmtx)tTemp;
			
			if(index < tHmtx.getLongHorMetricCount()){
				TableHmtx.LongHorMetric longHorMetric = tHmtx.getLongHorMetric(index);
				
				longHorMetric.setLeftSideBearing(leftSideBearing);
				
				return true;
			}else if(tHmtx.getLongHorMetricCount() > 0 && index < (tHmtx.getLongHorMetricCount() + tHmtx.getLeftSideBearingCount())){
				// The left-side-bearing is used for each glyph from numOfLongHorMetrics to (numGlyphs - 1).
    			// (Note: if numOfLongHorMetrics = 0 then this value is a simple array with numGlyphs entries.)
				// If this value does not work, we need to use the TableLoca to determine the index of Glyphs. 
				tHmtx.setLeftSideBearing(index - tHmtx.getLongHorMetricCount(), new Short(leftSideBearing));
				
				return true;
			}
		}
		
		return false;
	}
	
	public boolean setLeftSideBearing(char code, short leftSideBearing){
		int index = getGlyphIndex(code);
		
		if(index >= 0)
			return setLeftSideBearing(index, leftSideBearing);
		
		return false;
	}
		
	public boolean setLeftSideBearing4(char code, short leftSideBearing){
		int index = getGlyphIndex4(code);
		
		if(index >= 0)
			return setLeftSideBearing(index, leftSideBearing);
		
		return false;
	}
			
	public boolean setLeftSideBearing12(int code, short leftSideBearing){
		int index = getGlyphIndex12(code);
		
		if(index >= 0)
			return setLeftSideBearing(index, leftSideBearing);
		
		return false;
	}
				
	/**
	 * <pre>
	 * Return the left side bearing. (Horizontal only)
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the left side bearing value.
	 * @param index
	 * @return
	 */
	public short getLeftSideBearing(int index){
		Table tTemp = getTable("hmtx");
		
		if(tTemp instanceof TableHmtx){
			TableHmtx tHmtx = (TableHmtx)tTemp;
			
			if(index < tHmtx.getLongHorMetricCount()){
				TableHmtx.LongHorMetric longHorMetric = tHmtx.getLongHorMetric(index);
				
				return longHorMetric.getLeftSideBearing();
			}else if(tHmtx.getLongHorMetricCount() > 0 && index < (tHmtx.getLongHorMetricCount() + tHmtx.getLeftSideBearingCount())){
				// The left-side-bearing is used for each glyph from numOfLongHorMetrics to (numGlyphs - 1).
    			// (Note: if numOfLongHorMetrics = 0 then this value is a simple array with numGlyphs entries.)
				// If this value does not properly, we need to use the TableLoca to determine the index of Glyphs. 
				return tHmtx.getLeftSideBearing(index - tHmtx.getLongHorMetricCount());
			}
		}
		
		return -1;
	}
	
	/**
	 * <pre>
	 * Return the left side bearing. (Horizontal only) 
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the left side bearing value.
	 * @param code
	 * @return
	 */
	public short getLeftSideBearing(char code){
		int index = getGlyphIndex(code);
		
		if(index >= 0)
			return getLeftSideBearing(index);
		
		return -1;
	}
	
	/**
	 * <pre>
	 * Return the left side bearing. (Horizontal only) 
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the left side bearing value.
	 * @param code
	 * @return
	 */
	public short getLeftSideBearing4(char code){
		int index = getGlyphIndex4(code);
		
		if(index >= 0)
			return getLeftSideBearing(index);
		
		return -1;
	}
	
	/**
	 * <pre>
	 * Return the left side bearing. (Horizontal only) 
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the left side bearing value.
	 * @param code
	 * @return
	 */
	public short getLeftSideBearing12(int code){
		int index = getGlyphIndex12(code);
		
		if(index >= 0)
			return getLeftSideBearing(index);
		
		return -1;
	}
	
	public boolean setAdvanceHeight(int index, int advanceHeight){
		Table tTemp = getTable("vmtx");
		
		if(tTemp instanceof TableVmtx){
			TableVmtx tVmtx = (TableVmtx)tTemp;
			
			if(index < tVmtx.getLongVerMetricCount()){
				TableVmtx.LongVerMetric longVerMetric = tVmtx.getLongVerMetric(index);
				
				longVerMetric.setAdvanceHeight(advanceHeight);
				
				return true;
			}else if(tVmtx.getLongVerMetricCount() > 0 && index < (tVmtx.getLongVerMetricCount() + tVmtx.getTopSideBearingCount())){
				// Fetch the last long ver metric!
				TableVmtx.LongVerMetric longVerMetric = tVmtx.getLongVerMetric(tVmtx.getLongVerMetricCount() - 1);
				
				longVerMetric.setAdvanceHeight(advanceHeight);
				
				return true;
			}
		}
		
		return false;
	}
	
	public boolean setAdvanceHeight(char code, int advanceHeight){
		int index = getGlyphIndex(code);
		
		if(index >= 0)
			return setAdvanceHeight(index, advanceHeight);
		
		return false;
	}

	public boolean setAdvanceHeight4(char code, int advanceHeight){
		int index = getGlyphIndex4(code);
		
		if(index >= 0)
			return setAdvanceHeight(index, advanceHeight);
		
		return false;
	}
	
	public boolean setAdvanceHeight12(int code, int advanceHeight){
		int index = getGlyphIndex12(code);
		
		if(index >= 0)
			return setAdvanceHeight(index, advanceHeight);
		
		return false;
	}
	
	/**
	 * <pre>
	 * Return the advance height. (Vertical only) 
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the advance height value.
	 * @param index
	 * @return
	 */
	public int getAdvanceHeight(int index){
		Table tTemp = getTable("vmtx");
		
		if(tTemp instanceof TableVmtx){
			TableVmtx tVmtx = (TableVmtx)tTemp;
			
			if(index < tVmtx.getLongVerMetricCount()){
				TableVmtx.LongVerMetric longVerMetric = tVmtx.getLongVerMetric(index);
				
				return longVerMetric.getAdvanceHeight();
			}else if(tVmtx.getLongVerMetricCount() > 0 && index < (tVmtx.getLongVerMetricCount() + tVmtx.getTopSideBearingCount())){
				// Fetch the last long ver metric!
				TableVmtx.LongVerMetric longVerMetric = tVmtx.getLongVerMetric(tVmtx.getLongVerMetricCount() - 1);
				
				return longVerMetric.getAdvanceHeight();
			}
		}
		
		return -1;
	}
		
	/**
	 * <pre>
	 * Return the advance height. (Vertical only) 
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the advance height value.
	 * @param code
	 * @return
	 */
	public int getAdvanceHeight(char code){
		int index = getGlyphIndex(code);
		
		if(index >= 0)
			return getAdvanceHeight(index);
		
		return -1;
	}
	
	/**
	 * <pre>
	 * Return the advance height. (Vertical only) 
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the advance height value.
	 * @param code
	 * @return
	 */
	public int getAdvanceHeight4(char code){
		int index = getGlyphIndex4(code);
		
		if(index >= 0)
			return getAdvanceHeight(index);
		
		return -1;
	}
	
	/**
	 * <pre>
	 * Return the advance height. (Vertical only) 
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the advance height value.
	 * @param code
	 * @return
	 */
	public int getAdvanceHeight12(int code){
		int index = getGlyphIndex12(code);
		
		if(index >= 0)
			return getAdvanceHeight(index);
		
		return -1;
	}
	
	public boolean setTopSideBearing(int index, short topSideBearing){
		Table tTemp = getTable("vmtx");
		
		if(tTemp instanceof TableVmtx){
			TableVmtx tVmtx = (TableVmtx)tTemp;
			
			if(index < tVmtx.getLongVerMetricCount()){
				TableVmtx.LongVerMetric longVerMetric = tVmtx.getLongVerMetric(index);
				
				longVerMetric.setTopSideBearing(topSideBearing);
				
				return true;
			}else if(tVmtx.getLongVerMetricCount() > 0 && index < (tVmtx.getLongVerMetricCount() + tVmtx.getTopSideBearingCount())){
				// The top-side-bearing is used for each glyph from numOfLongVerMetrics to (numGlyphs - 1).
    			// (Note: if numOfLongVerMetrics = 0 then this value is a simple array with numGlyphs entries.)
				// If this value does not work, we need to use the TableLoca to determine the index of Glyphs. 
				tVmtx.setTopSideBearing(index - tVmtx.getLongVerMetricCount(), new Short(topSideBearing));
				
				return true;
			}
		}
		
		return false;
	}
	
	public boolean setTopSideBearing(char code, short topSideBearing){
		int index = getGlyphIndex(code);
		
		if(index >= 0)
			return setTopSideBearing(index, topSideBearing);
		
		return false;
	}
	
	public boolean setTopSideBearing4(char code, short topSideBearing){
		int index = getGlyphIndex4(code);
		
		if(index >= 0)
			return setTopSideBearing(index, topSideBearing);
		
		return false;
	}
	
	public boolean setTopSideBearing12(int code, short topSideBearing){
		int index = getGlyphIndex12(code);
		
		if(index >= 0)
			return setTopSideBearing(index, topSideBearing);
		
		return false;
	}
		
	/**
	 * <pre>
	 * Return the top side bearing. (Vertical only) 
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the top side bearing value.
	 * @param index
	 * @return
	 */
	public short getTopSideBearing(int index){
		Table tTemp = getTable("vmtx");
		
		if(tTemp instanceof TableVmtx){
			TableVmtx tVmtx = (TableVmtx)tTemp;
			
			if(index < tVmtx.getLongVerMetricCount()){
				TableVmtx.LongVerMetric longVerMetric = tVmtx.getLongVerMetric(index);
				
				return longVerMetric.getTopSideBearing();
			}else if(tVmtx.getLongVerMetricCount() > 0 && index < (tVmtx.getLongVerMetricCount() + tVmtx.getTopSideBearingCount())){
				// The top-side-bearing is used for each glyph from numOfLongVerMetrics to (numGlyphs - 1).
    			// (Note: if numOfLongVerMetrics = 0 then this value is a simple array with numGlyphs entries.)
				// If this value does not properly, we need to use the TableLoca to determine the index of Glyphs. 
				return tVmtx.getTopSideBearing(index - tVmtx.getLongVerMetricCount());
			}
		}
		
		return -1;
	}
	
	/**
	 * <pre>
	 * Return the top side bearing. (Vertical only) 
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the top side bearing value.
	 * @param code
	 * @return
	 */
	public short getTopSideBearing(char code){
		int index = getGlyphIndex(code);
		
		if(index >= 0)
			return getTopSideBearing(index);
		
		return -1;
	}
	
	/**
	 * <pre>
	 * Return the top side bearing. (Vertical only) 
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the top side bearing value.
	 * @param code
	 * @return
	 */
	public short getTopSideBearing4(char code){
		int index = getGlyphIndex4(code);
		
		if(index >= 0)
			return getTopSideBearing(index);
		
		return -1;
	}
	
	/**
	 * <pre>
	 * Return the top side bearing. (Vertical only) 
	 * This method is useful for setting up the distance of character alphabet.
	 * When displaying a continue string, we can place the string well using the top side bearing value.
	 * @param code
	 * @return
	 */
	public short getTopSideBearing12(int code){
		int index = getGlyphIndex12(code);
		
		if(index >= 0)
			return getTopSideBearing(index);
		
		return -1;
	}
	
	private void setMetrics(OLF olf, int yMax){
		// Guess the metrics!
		int[] levels = {0, 256, 512, 1024, 2048};
		Glyph glyph = olf.getGlyph();
		
		if(glyph != null){
			olf.setAdvanceHeight(0);
			olf.setAdvanceWidth(0);
		
			// Take the smallest level that holds the glyph bounds.
			for(int l : levels){
				if(glyph.getXMax() <= l && olf.getAdvanceWidth() <= 0){
					olf.setAdvanceWidth(l);
				}
				
				if(glyph.getYMax() <= l && olf.getAdvanceHeight() <= 0){
					olf.setAdvanceHeight(l);
				}
			}
			
			// As general advice, it'll fit the unitsPerEm!
			olf.setUnitsPerEm(Math.max(olf.getAdvanceHeight(), olf.getAdvanceWidth()));
			// Ajust metrics for glyph.
			olf.setLeftSideBearing(glyph.getXMin());
			olf.setTopSideBearing((short) (yMax - glyph.getYMax()));
		}
	}
	
	public boolean setGlyph(int index, OLF olf){
		if(olf != null){
			Table table = getTable("head");
			if(table instanceof TableHead){
				int unitsPerEm = ((TableHead)table).getUnitsPerEm();
				if(unitsPerEm != olf.getUnitsPerEm()){
					double ratio = (double)unitsPerEm/olf.getUnitsPerEm();
					OLF oTemp = new OLF(olf.getVersion(), 
							olf.getMajorVersion(), olf.getMinorVersion(), 
							unitsPerEm, 
							(int)(olf.getAdvanceWidth()*ratio), (short)(olf.getLeftSideBearing()*ratio), 
							(int)(olf.getAdvanceHeight()*ratio), (short)(olf.getTopSideBearing()*ratio),
							olf.getGlyph());
					
					if(oTemp.getGlyph() instanceof GlyphSimple){
						GlyphSimple gTemp = (GlyphSimple)oTemp.getGlyph();
						
						gTemp.setXMin((short)(gTemp.getXMin()*ratio));
						gTemp.setXMax((short)(gTemp.getXMax()*ratio));
						gTemp.setYMin((short)(gTemp.getYMin()*ratio));
						gTemp.setYMax((short)(gTemp.getYMax()*ratio));
						
						if(gTemp.getInstructionCount() > 0)
							gTemp.clearInstruction(); // clear invalid instruction
						
						// Flag bits: 0x02 x is a byte, 0x10 x is same or positive, 0x04 y is a byte, 0x20 y is same or positive.
						GlyphSimple.Point pLast = null;
						for(int i=0; i<gTemp.getContourCount(); i++){
							GlyphSimple.Contour cTemp = gTemp.getContour(i);
							
							for(int j=0; j<cTemp.getPointCount(); j++){
								GlyphSimple.Point pTemp = cTemp.getPoint(j);
								
								pTemp.setX((short) (pTemp.getX()*ratio));
								if(pTemp.getX() >= (pLast != null ? pLast.getX() : 0) && pTemp.getX() - (pLast != null ? pLast.getX() : 0) <= 255){ // unsigned byte range
									pTemp.setFlags((short)(pTemp.getFlags() | GlyphSimple.Point.FLAG_X_SHORT_VECTOR | GlyphSimple.Point.FLAG_POSITIVE_X_SHORT_VECTOR));
								}else if((pLast != null ? pLast.getX() : 0) >= pTemp.getX() && (pLast != null ? pLast.getX() : 0) - pTemp.getX() <= 255){ // signed byte negative range
									pTemp.setFlags((short)(pTemp.getFlags() | GlyphSimple.Point.FLAG_X_SHORT_VECTOR));
								}else if(pTemp.getX() - (pLast != null ? pLast.getX() : 0) >= -32768 && pTemp.getX() - (pLast != null ? pLast.getX() : 0) <= 32767){ 
									pTemp.setFlags((short)(pTemp.getFlags() & ~(GlyphSimple.Point.FLAG_X_SHORT_VECTOR | GlyphSimple.Point.FLAG_POSITIVE_X_SHORT_VECTOR)));
								}else{
									throw new IllegalArgumentException("The contour point is out of range! (x:" + pTemp.getX() + ", y:" + pTemp.getY() + ", lastX:" + (pLast != null ? pLast.getX() : 0) + ", lastY:" + (pLast != null ? pLast.getY() : 0) + ")");
								}
								
								pTemp.setY((short) (pTemp.getY()*ratio));
								if(pTemp.getY() >= (pLast != null ? pLast.getY() : 0) && pTemp.getY() - (pLast != null ? pLast.getY() : 0) <= 255){
									pTemp.setFlags((short)(pTemp.getFlags() | GlyphSimple.Point.FLAG_Y_SHORT_VECTOR | GlyphSimple.Point.FLAG_POSITIVE_Y_SHORT_VECTOR));
								}else if((pLast != null ? pLast.getY() : 0) >= pTemp.getY() && (pLast != null ? pLast.getY() : 0) - pTemp.getY() <= 255){
									pTemp.setFlags((short)(pTemp.getFlags() | GlyphSimple.Point.FLAG_Y_SHORT_VECTOR));
								}else if(pTemp.getY() - (pLast != null ? pLast.getY(): 0) >= -32768 && pTemp.getY() - (pLast != null ? pLast.getY() : 0) <= 32767){ 
									pTemp.setFlags((short)(pTemp.getFlags() & ~(GlyphSimple.Point.FLAG_Y_SHORT_VECTOR | GlyphSimple.Point.FLAG_POSITIVE_Y_SHORT_VECTOR)));
								}else{
									throw new IllegalArgumentException("The contour point is out of range! (x:" + pTemp.getX() + ", y:" + pTemp.getY() + ", lastX:" + (pLast != null ? pLast.getX() : 0) + ", lastY:" + (pLast != null ? pLast.getY() : 0) + ")");
								}
								
								pLast = pTemp;
							}
						}
					}
					
					olf = oTemp; // replace
				}
				
				int yMax = ((TableHead)table).getYMax();				
				// Guess metrics
				setMetrics(olf, yMax);
			}
		}
		
		boolean succeed = setGlyph(index, (olf != null ? olf.getGlyph() : null));
		// Metrics
		setAdvanceWidth(index, (olf != null ? olf.getAdvanceWidth() : 0));
		setLeftSideBearing(index, (olf != null ? olf.getLeftSideBearing() : (short) 0));
		setAdvanceHeight(index, (olf != null ? olf.getAdvanceHeight() : 0));
		setTopSideBearing(index, (olf != null ? olf.getTopSideBearing() : (short) 0));
		
		return succeed;
	}
	
	public boolean setGlyph(char code, OLF olf){
		int index = getGlyphIndex(code);
		
		if(index >= 0)
			return setGlyph(index, olf);
		
		return false;
	}
	
	public boolean setGlyph4(char code, OLF olf){
		int index = getGlyphIndex4(code);
		
		if(index >= 0)
			return setGlyph(index, olf);
		
		return false;
	}
	
	public boolean setGlyph12(int code, OLF olf){
		int index = getGlyphIndex12(code);
		
		if(index >= 0)
			return setGlyph(index, olf);
		
		return false;
	}
	
	public OLF getOLF(int index){
		OLF olf = new OLF();
		
		try{
			olf.setGlyph(getGlyph(index));
		}catch(Exception e){
			return null;
		}
		
		Table table = getTable("head");
		if(table instanceof TableHead){
			olf.setUnitsPerEm(((TableHead)table).getUnitsPerEm()); 
		}
		
		olf.setAdvanceWidth(getAdvanceWidth(index));
		olf.setLeftSideBearing(getLeftSideBearing(index));
		olf.setAdvanceHeight(getAdvanceHeight(index));
		olf.setTopSideBearing(getTopSideBearing(index));
		
		return olf;
	}
	
	public OLF getOLF(char code){		
		int index = getGlyphIndex(code);
		
		if(index >= 0)
			return getOLF(index);
		
		return null;
	}
		
	public OLF getOLF4(char code){		
		int index = getGlyphIndex4(code);
		
		if(index >= 0)
			return getOLF(index);
		
		return null;
	}
			
	public OLF getOLF12(int code){		
		int index = getGlyphIndex12(code);
		
		if(index >= 0)
			return getOLF(index);
		
		return null;
	}
			
	public boolean setCopyrightNotice(int platformId, int platformSpecificId, String name){
		Table table = getTable("name");
		if(table instanceof TableName){
			TableName tableName = (TableName)table;
			
			for(int i=0; i<tableName.getNameRecordCount(); i++){
				TableName.NameRecord nameRecord = tableName.getNameRecord(i);
				
				if(nameRecord.getPlatformId() == platformId && nameRecord.getPlatformSpecificId() == platformSpecificId
						&& nameRecord.getNameId() == TableName.NameRecord.NAME_COPYRIGHT_NOTICE){
					nameRecord.setName(name);
					
					return true;
				} 
			}
		}
		
		return false;
	}
	
	public boolean setFontFamilyName(int platformId, int platformSpecificId, String name){
		Table table = getTable("name");
		if(table instanceof TableName){
			TableName tableName = (TableName)table;
			
			for(int i=0; i<tableName.getNameRecordCount(); i++){
				TableName.NameRecord nameRecord = tableName.getNameRecord(i);
				
				if(nameRecord.getPlatformId() == platformId && nameRecord.getPlatformSpecificId() == platformSpecificId
						&& nameRecord.getNameId() == TableName.NameRecord.NAME_FONT_FAMILY_NAME){
					nameRecord.setName(name);
					
					return true;
				}
			}	
		}
		
		return false;
	}
	
	public boolean setFontSubfamilyName(int platformId, int platformSpecificId, String name){
		Table table = getTable("name");
		if(table instanceof TableName){
			TableName tableName = (TableName)table;
			
			for(int i=0; i<tableName.getNameRecordCount(); i++){
				TableName.NameRecord nameRecord = tableName.getNameRecord(i);
				
				if(nameRecord.getPlatformId() == platformId && nameRecord.getPlatformSpecificId() == platformSpecificId
						&& nameRecord.getNameId() == TableName.NameRecord.NAME_FONT_SUBFAMILY_NAME){
					nameRecord.setName(name);
					
					return true;
				}
			}	
		}
		
		return false;
	}
	
	public boolean setUniqueFontIdentifier(int platformId, int platformSpecificId, String name){
		Table table = getTable("name");
		if(table instanceof TableName){
			TableName tableName = (TableName)table;
			
			for(int i=0; i<tableName.getNameRecordCount(); i++){
				TableName.NameRecord nameRecord = tableName.getNameRecord(i);
				
				if(nameRecord.getPlatformId() == platformId && nameRecord.getPlatformSpecificId() == platformSpecificId
						&& nameRecord.getNameId() == TableName.NameRecord.NAME_UNIQUE_FONT_IDENTIFIER){
					nameRecord.setName(name);
					
					return true;
				}
			}	
		}
		
		return false;
	}
	
	public boolean setFullFontName(int platformId, int platformSpecificId, String name){
		Table table = getTable("name");
		if(table instanceof TableName){
			TableName tableName = (TableName)table;
			
			for(int i=0; i<tableName.getNameRecordCount(); i++){
				TableName.NameRecord nameRecord = tableName.getNameRecord(i);
				
				if(nameRecord.getPlatformId() == platformId && nameRecord.getPlatformSpecificId() == platformSpecificId
						&& nameRecord.getNameId() == TableName.NameRecord.NAME_FULL_FONT_NAME){
					nameRecord.setName(name);
					
					return true;
				}
			}	
		}
		
		return false;
	}
	
	public boolean setVersionString(int platformId, int platformSpecificId, String name){
		Table table = getTable("name");
		if(table instanceof TableName){
			TableName tableName = (TableName)table;
			
			for(int i=0; i<tableName.getNameRecordCount(); i++){
				TableName.NameRecord nameRecord = tableName.getNameRecord(i);
				
				if(nameRecord.getPlatformId() == platformId && nameRecord.getPlatformSpecificId() == platformSpecificId
						&& nameRecord.getNameId() == TableName.NameRecord.NAME_VERSION_STRING){
					nameRecord.setName(name);
					
					return true;
				}
			}	
		}
		
		return false;
	}
	
	public boolean setPostscriptName(int platformId, int platformSpecificId, String name){
		Table table = getTable("name");
		if(table instanceof TableName){
			TableName tableName = (TableName)table;
			
			for(int i=0; i<tableName.getNameRecordCount(); i++){
				TableName.NameRecord nameRecord = tableName.getNameRecord(i);
				
				if(nameRecord.getPlatformId() == platformId && nameRecord.getPlatformSpecificId() == platformSpecificId
						&& nameRecord.getNameId() == TableName.NameRecord.NAME_POSTSCRIPT_NAME){
					nameRecord.setName(name);
					
					return true;
				}
			}	
		}
		
		return false;
	}
	
	public boolean setTrademark(int platformId, int platformSpecificId, String name){
		Table table = getTable("name");
		if(table instanceof TableName){
			TableName tableName = (TableName)table;
			
			for(int i=0; i<tableName.getNameRecordCount(); i++){
				TableName.NameRecord nameRecord = tableName.getNameRecord(i);
				
				if(nameRecord.getPlatformId() == platformId && nameRecord.getPlatformSpecificId() == platformSpecificId
						&& nameRecord.getNameId() == TableName.NameRecord.NAME_TRADEMARK){
					nameRecord.setName(name);
					
					return true;
				}
			}	
		}
		
		return false;
	}
	
	/**
	 * Return a GeneralPath object from a Glyph.
	 * @param glyph
	 * @return
	 */
	public GeneralPath getPath(Glyph glyph){
		// for simple glyph
		if(glyph instanceof GlyphSimple){
			GlyphSimple glyphSimple = (GlyphSimple) glyph;
			
			return glyphSimple.getPath();
		}else if(glyph instanceof GlyphComposite){
			GlyphComposite glyphComposite = (GlyphComposite) glyph;
			
			GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			
			for(int i=0; i<glyphComposite.getComponentCount(); i++){
				GlyphComposite.Component component = glyphComposite.getComponent(i);
				AffineTransform transform = AffineTransform.getTranslateInstance(0.0, 0.0);
				transform.concatenate(AffineTransform.getScaleInstance(component.getXScale() / (double) 0x4000, component.getYScale() / (double) 0x4000));
				transform.concatenate(AffineTransform.getTranslateInstance(component.getArg1(), component.getArg2()));
				Glyph gTemp = getGlyph(component.getGlyphIndex());
				
				if(gTemp != null){
					GeneralPath pTemp = getPath(gTemp);
										
					if(pTemp != null){
						pTemp.transform(transform);
						path.append(pTemp, false);
					}
				}
			}
			
			return path;
		}
		
		return null;
	}
	
	/**
	 * Return a BufferedImage from a Glyph.
	 * @param glyph
	 * @param width
	 * @param height
	 * @param background
	 * @param foreground
	 * @param transparent Transparent background or not
	 * @param fill Fill the glyph or only construct contours.
	 * @param antialiasing
	 * @return
	 */
	public BufferedImage getImage(Glyph glyph, int width, int height, Color background, Color foreground, boolean transparent, boolean fill, boolean antialiasing){
		Table table = getTable("head");
		
		if(table instanceof TableHead){
			int unitsPerEm = ((TableHead)table).getUnitsPerEm();			
			BufferedImage image = new BufferedImage(width, height, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics2D gImage = image.createGraphics();
			if(transparent) gImage.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
			else gImage.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			gImage.setColor(background);
			gImage.fillRect(0, 0, width, height);
			if(transparent) gImage.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			gImage.setColor(foreground);
			
			gImage.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
			AffineTransform transform = AffineTransform.getTranslateInstance(0.0, 0.0);
			// Scale to the image, flip the y axis and center the glyph.
			double xScale = width / (double) unitsPerEm;
			double yScale = height / (double) unitsPerEm;
			transform.scale(xScale, -yScale);
			transform.translate(0, -unitsPerEm);
			transform.translate((width / xScale - (glyph.getXMax() - glyph.getXMin()))/2 - glyph.getXMin(), (height / yScale - (glyph.getYMax() - glyph.getYMin()))/2 - glyph.getYMin());
			gImage.setTransform(transform);
			
			GeneralPath path = getPath(glyph);			
			
			if(fill)
				gImage.fill(path);
			else
				gImage.draw(path);
			gImage.dispose();
			
			return image;
		}
		
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof TTF)) return false;
		
		TTF cmp = (TTF) obj;
		
		boolean isEqual = true;
		
		if(getVersion() != cmp.getVersion()) return false;
		if(getTableCount() != cmp.getTableCount()) return false;
		if(getSearchRange() != cmp.getSearchRange()) return false;
		if(getEntrySelector() != cmp.getEntrySelector()) return false;
		if(getRangeShift() != cmp.getRangeShift()) return false;
		
		for(int i=0; i<tables.size(); i++){
			Table originTable = tables.get(i);
			Table cmpTable = cmp.getTable(originTable.getTag()); // same tag!
			
			isEqual = originTable.equals(cmpTable);
			if(!isEqual) return false;
		}
		
		return isEqual;
	}

}
