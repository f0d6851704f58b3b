/*
 * Walks through the font API on a TrueType file: it loads a font, inserts glyphs from an OLF file
 * at a private-use code point and at 0x0100, clears glyphs, renders glyphs to PNG, extracts glyphs
 * back as OLF records, rewrites name-table strings and saves the font under a new file name. A
 * step that reports failure prints a message on standard output and the run continues, while any
 * exception stops it and prints the stack trace. Relative file names resolve against the working
 * directory.
 */
package tw.org.seldeno.tester;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import tw.org.seldeno.ext.OLF;
import tw.org.seldeno.ttf.Glyph;
import tw.org.seldeno.ttf.GlyphSimple;
import tw.org.seldeno.ttf.TTF;
import tw.org.seldeno.ttf.Table;
import tw.org.seldeno.ttf.TableHead;
import tw.org.seldeno.ttf.TableName;

/**
 * TTF的範例程式.
 */
public class Examples {
	
	/**
	 * 主要的方法, 程式由此開始執行
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			TTF ttf = new TTF(new File("big5.tmp"));
			if (!ttf.setGlyph('\uE007', new OLF(new File("8eada1b7.olf"))))
				System.out.println("無法插入所指定的字形!");
			if (!ttf.setGlyph(0x0100, new OLF(new File("8eada1b7.olf"))))
				System.out.println("無法插入所指定的字形!");
			// The cast to Glyph selects the overload taking a glyph, since a bare null would fit
			// both this and the OLF overload; passing null asks the font to clear the glyph at
			// that code point.
			if (!ttf.setGlyph('\uE000', (Glyph) null))
				System.out.println("無法清除所指定的字形資料!");
			if (!ttf.setGlyph(0x0100, (Glyph) null))
				System.out.println("無法清除所指定的字形資料!");
			Table table;
			// 2048 is only the fallback when the head table is missing or of another type; the
			// rendered glyph size depends on this value.
			int unitsPerEm = 2048;
			table = ttf.getTable("head");
			if (table instanceof TableHead)
				unitsPerEm = ((TableHead) table).getUnitsPerEm();
			else
				System.out.println("無法取得UnitsPerEm參數值, 字形尺寸將無法被正確計算!");
			// Reads back the glyph inserted earlier at this code point; only simple glyphs can be
			// drawn, hence the GlyphSimple check.
			Glyph glyph = ttf.getGlyph('\uE007');
			if (glyph != null) {
				if (glyph instanceof GlyphSimple)
					ImageIO.write(((GlyphSimple) glyph).getImage(unitsPerEm, 40, 40, Color.white, Color.black, true, true, true), "PNG", new File("0xe007.png"));
				else
					System.out.println("目前API僅能描繪Simple Glyph的字形!");
			} else
				System.out.println("無法取得所指定的字形!");
			glyph = ttf.getGlyph(0x0100);
			if (glyph != null) {
				if (glyph instanceof GlyphSimple)
					ImageIO.write(((GlyphSimple) glyph).getImage(unitsPerEm, 40, 40, Color.white, Color.black, true, true, true), "PNG", new File("256.png"));
				else
					System.out.println("目前API僅能描繪Simple Glyph的字形!");
			} else
				System.out.println("無法取得所指定的字形!");
			// The PNG written in this block uses the same file name as the earlier render of this
			// code point and replaces it.
			OLF olf = ttf.getOLF('\uE007');
			if (olf != null) {
				olf.save(new File("0xe007.olf"));
				glyph = olf.getGlyph();
				if (glyph instanceof GlyphSimple)
					ImageIO.write(((GlyphSimple) glyph).getImage(unitsPerEm, 40, 40, Color.white, Color.black, true, true, true), "PNG", new File("0xe007.png"));
				else
					System.out.println("目前API僅能描繪Simple Glyph的字形!");
			} else
				System.out.println("無法取得所指定的OLF字形資料!");
			olf = ttf.getOLF(0x0100);
			if (olf != null) {
				olf.save(new File("256.olf"));
				glyph = olf.getGlyph();
				if (glyph instanceof GlyphSimple)
					ImageIO.write(((GlyphSimple) glyph).getImage(unitsPerEm, 40, 40, Color.white, Color.black, true, true, true), "PNG", new File("256.png"));
				else
					System.out.println("目前API僅能描繪Simple Glyph的字形!");
			} else
				System.out.println("無法取得所指定的OLF字形資料!");
			// Renames the records of each listed kind for every platform and encoding present in
			// the table, with one pass per name ID.
			table = ttf.getTable("name");
			if (table instanceof TableName) {
				TableName tableName = (TableName) table;
				TableName.NameRecord nameRecord;
				for (int i = 0; i < tableName.getNameRecordCount(); i++) {
					nameRecord = tableName.getNameRecord(i);
					if (nameRecord.getNameId() == TableName.NameRecord.NAME_COPYRIGHT_NOTICE)
						nameRecord.setName("Copyright Example Foundry");
				}
				for (int i = 0; i < tableName.getNameRecordCount(); i++) {
					nameRecord = tableName.getNameRecord(i);
					if (nameRecord.getNameId() == TableName.NameRecord.NAME_FONT_FAMILY_NAME)
						nameRecord.setName("標楷體");
				}
				for (int i = 0; i < tableName.getNameRecordCount(); i++) {
					nameRecord = tableName.getNameRecord(i);
					if (nameRecord.getNameId() == TableName.NameRecord.NAME_FONT_SUBFAMILY_NAME)
						nameRecord.setName("Regular");
				}
				for (int i = 0; i < tableName.getNameRecordCount(); i++) {
					nameRecord = tableName.getNameRecord(i);
					if (nameRecord.getNameId() == TableName.NameRecord.NAME_UNIQUE_FONT_IDENTIFIER)
						nameRecord.setName("標楷體");
				}
				for (int i = 0; i < tableName.getNameRecordCount(); i++) {
					nameRecord = tableName.getNameRecord(i);
					if (nameRecord.getNameId() == TableName.NameRecord.NAME_FULL_FONT_NAME)
						nameRecord.setName("標楷體");
				}
				for (int i = 0; i < tableName.getNameRecordCount(); i++) {
					nameRecord = tableName.getNameRecord(i);
					if (nameRecord.getNameId() == TableName.NameRecord.NAME_VERSION_STRING)
						nameRecord.setName("Version 1.00");
				}
				for (int i = 0; i < tableName.getNameRecordCount(); i++) {
					nameRecord = tableName.getNameRecord(i);
					if (nameRecord.getNameId() == TableName.NameRecord.NAME_POSTSCRIPT_NAME)
						nameRecord.setName("DFKaiShu-SB-Estd-BF");
				}
				for (int i = 0; i < tableName.getNameRecordCount(); i++) {
					nameRecord = tableName.getNameRecord(i);
					if (nameRecord.getNameId() == TableName.NameRecord.NAME_TRADEMARK)
						nameRecord.setName("Trademark by Example Foundry");
				}
			} else
				System.out.println("無法取得name table!");
			// Unlike the loops above, each call passes an explicit platform and encoding pair
			// along with the string.
			ttf.setCopyrightNotice(TableName.NameRecord.PLATFORM_MICROSOFT, TableName.NameRecord.MICROSOFT_SPECIFIC_UGL_CHARACTER_SET, "Copyright Example Foundry");
			ttf.setFontFamilyName(TableName.NameRecord.PLATFORM_MICROSOFT, TableName.NameRecord.MICROSOFT_SPECIFIC_UGL_CHARACTER_SET, "標楷體");
			ttf.setFontSubfamilyName(TableName.NameRecord.PLATFORM_MICROSOFT, TableName.NameRecord.MICROSOFT_SPECIFIC_UGL_CHARACTER_SET, "Regular");
			ttf.setUniqueFontIdentifier(TableName.NameRecord.PLATFORM_MICROSOFT, TableName.NameRecord.MICROSOFT_SPECIFIC_UGL_CHARACTER_SET, "標楷體");
			ttf.setFullFontName(TableName.NameRecord.PLATFORM_MICROSOFT, TableName.NameRecord.MICROSOFT_SPECIFIC_UGL_CHARACTER_SET, "標楷體");
			ttf.setVersionString(TableName.NameRecord.PLATFORM_MICROSOFT, TableName.NameRecord.MICROSOFT_SPECIFIC_UGL_CHARACTER_SET, "Version 1.00");
			ttf.setPostscriptName(TableName.NameRecord.PLATFORM_MICROSOFT, TableName.NameRecord.MICROSOFT_SPECIFIC_UGL_CHARACTER_SET, "DFKaiShu-SB-Estd-BF");
			ttf.setTrademark(TableName.NameRecord.PLATFORM_MICROSOFT, TableName.NameRecord.MICROSOFT_SPECIFIC_UGL_CHARACTER_SET, "Trademark by Example Foundry");
			// The edited font goes to a different file than the one it was loaded from.
			ttf.save(new File("big5.ttf"));
			olf = new OLF(new File("8eaba1a9.olf"));
			// An OLF whose version triple is not the current one loads with unitsPerEm 0, and
			// getImage scales with that field, so it is set explicitly before rendering.
			olf.setUnitsPerEm(2048);
			ImageIO.write(olf.getImage(40, 40, Color.white, Color.black, true, true, true), "PNG", new File("8eaba1a9.png"));
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
