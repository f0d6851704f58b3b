/*
 * These tests run against the blank EUDC font that FileUtil writes into a JUnit temporary folder.
 * One test runs the Examples program in a child JVM, with that folder as its working folder, and
 * then checks the font and the files the program leaves behind. The other tests do round trips
 * with glyphs, the OS/2 table, OLF data and EPS data, either in memory or through a saved font.
 */
package tw.org.seldeno.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.geom.PathIterator;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.seldeno.TBL_API2.IMEUtil.FileUtil;

import tw.org.seldeno.ext.Eps;
import tw.org.seldeno.ext.OLF;
import tw.org.seldeno.ttf.GlyphComposite;
import tw.org.seldeno.ttf.GlyphSimple;
import tw.org.seldeno.ttf.GlyphSimple.Contour;
import tw.org.seldeno.ttf.GlyphSimple.Point;
import tw.org.seldeno.ttf.TTF;
import tw.org.seldeno.ttf.TableGlyf;
import tw.org.seldeno.ttf.TableName;
import tw.org.seldeno.ttf.TableOS2;

public class ExamplesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void insertsGlyphAndRenamesFont() throws Exception {
		// TemporaryFolder makes a new folder for each test and deletes it afterwards, so files
		// from one test never reach another.
		File dir = tmp.getRoot();
		assertTrue(new FileUtil().GenerateTTEFile(new File(dir, "big5.tmp").getPath()));
		// The EPS outline is a rectangle from (100,100) to (900,700), which is why the inserted
		// glyph is later expected to have xMax 900 and yMax 700.
		String eps = "%!PS-Adobe-3.0 EPSF-3.0\n\t100 100 moveto\n\t900 100 lineto\n\t900 700 lineto\n\t100 700 lineto\n\tclosepath\n";
		OLF olf = new Eps().saveOLF(eps.getBytes());
		olf.save(new File(dir, "8eada1b7.olf"));
		olf.save(new File(dir, "8eaba1a9.olf"));

		// the sample works on files of its working folder: run it there
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Examples.class.getName()).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		// An exit code of 0 means the child process finished normally; its output and errors are
		// merged into out.txt.
		assertEquals(0, p.waitFor());

		TTF ttf = new TTF(new File(dir, "big5.ttf"));
		TableName name = (TableName) ttf.getTable("name");
		// Name ID 1 is the font family name and ID 6 is the PostScript name in the OpenType name
		// table; records with other IDs are not checked.
		for (int i = 0; i < name.getNameRecordCount(); i++) {
			if (name.getNameRecord(i).getNameId() == 1)
				assertEquals("標楷體", name.getNameRecord(i).getName());
			if (name.getNameRecord(i).getNameId() == 6)
				assertEquals("DFKaiShu-SB-Estd-BF", name.getNameRecord(i).getName());
		}
		// The cast throws ClassCastException if the glyph was stored as a composite glyph.
		GlyphSimple glyph = (GlyphSimple) ttf.getGlyph('\uE007');
		assertEquals(900, glyph.getXMax());
		assertEquals(700, glyph.getYMax());
		// These checks only confirm that the program wrote the files and that they are not empty;
		// their content is not checked.
		assertTrue(new File(dir, "0xe007.png").length() > 0);
		assertTrue(new File(dir, "8eaba1a9.png").length() > 0);
		assertTrue(new File(dir, "0xe007.olf").length() > 0);
	}

	/** The blank EUDC font that FileUtil writes. */
	private File blankFont() {
		File font = new File(tmp.getRoot(), "eudc.tte");
		assertTrue(new FileUtil().GenerateTTEFile(font.getPath()));
		return font;
	}

	@Test
	public void glyphWithoutContoursIsKept() throws Exception {
		File font = blankFont();
		TTF ttf = new TTF(font);
		((TableGlyf) ttf.getTable("glyf")).setGlyph(1, new GlyphSimple());
		ttf.save(font);
		assertEquals(0, ((TableGlyf) new TTF(font).getTable("glyf")).getGlyph(1).getContourCount());
	}

	@Test
	public void os2Version2KeepsItsLaterFields() throws Exception {
		TableOS2 os2 = (TableOS2) new TTF(blankFont()).getTable("OS/2");
		// Version 2 of the OS/2 table adds fields after the version 1 layout, so getData has to
		// write sxHeight for the reparsed table to return 500.
		os2.setVersion(2);
		os2.setSxHeight((short) 500);
		TableOS2 read = new TableOS2(os2.getData());
		assertEquals(500, read.getSxHeight());
	}

	/**
	 * Each triple is flag, x, y, and each value is cast to short.
	 */
	private static Contour contour(int[]... points) {
		Contour contour = new Contour();
		for (int[] p : points)
			contour.addPoint(new Point((short) p[0], (short) p[1], (short) p[2]));
		return contour;
	}

	@Test
	public void contourStartingOffTheCurveIsDrawnOnce() {
		GlyphSimple glyph = new GlyphSimple();
		// The first point has flag 0, so it is off the curve; together with the last on-curve
		// point (0,0) and the next one (100,100) it should yield exactly one quadratic segment.
		glyph.addContour(contour(new int[] { 0, 0, 100 }, new int[] { 1, 100, 100 }, new int[] { 1, 100, 0 }, new int[] { 1, 0, 0 }));
		int quads = 0;
		for (PathIterator it = glyph.getPath().getPathIterator(null); !it.isDone(); it.next())
			quads += it.currentSegment(new float[6]) == PathIterator.SEG_QUADTO ? 1 : 0;
		assertEquals(1, quads);
	}

	@Test
	public void resizedPointsKeepTheirSigns() throws Exception {
		GlyphSimple glyph = new GlyphSimple();
		// the last point lies left of and below the one before, under flags of positive short vectors
		glyph.addContour(contour(new int[] { 1, 0, 0 }, new int[] { 1, 100, 100 }, new int[] { 0x37, 50, 50 }));
		OLF olf = new OLF();
		olf.setGlyph(glyph);
		// A factor of 1.0 keeps the coordinates unchanged, so any difference after reloading comes
		// from saving and reading.
		olf.resizeGlyph(1.0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		olf.save(out);
		Point point = ((GlyphSimple) new OLF(new ByteArrayInputStream(out.toByteArray())).getGlyph()).getContour(0).getPoint(2);
		assertEquals(50, point.getX());
		assertEquals(50, point.getY());
	}

	@Test
	public void epsOutlineIsReadAsWritten() {
		// The double space and the fractional 100.5 test how the parser handles them; the expected
		// xMax of 100 means 100.5 is read as 100.
		String eps = "%!PS-Adobe-3.0 EPSF-3.0\n0 -100 moveto\n100  -100 lineto\n100.5 -50 lineto\nclosepath\n";
		GlyphSimple glyph = (GlyphSimple) new Eps(eps.getBytes()).getGlyph();
		assertEquals(1, glyph.getContourCount());
		assertEquals(3, glyph.getContour(0).getPointCount());
		assertEquals(100, glyph.getXMax());
		assertEquals(-50, glyph.getYMax());
		// A composite glyph has no outline of its own, so no PostScript is produced.
		assertNull(new Eps(new GlyphComposite()).getPostScript());
	}
}
