package tw.org.seldeno.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.seldeno.TBL_API2.IMEUtil.FileUtil;

import tw.org.seldeno.ext.Eps;
import tw.org.seldeno.ext.OLF;
import tw.org.seldeno.ttf.GlyphSimple;
import tw.org.seldeno.ttf.TTF;
import tw.org.seldeno.ttf.TableName;

public class ExamplesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void insertsGlyphAndRenamesFont() throws Exception {
		File dir = tmp.getRoot();
		assertTrue(new FileUtil().GenerateTTEFile(new File(dir, "big5.tmp").getPath()));
		String eps = "%!PS-Adobe-3.0 EPSF-3.0\n\t100 100 moveto\n\t900 100 lineto\n\t900 700 lineto\n\t100 700 lineto\n\tclosepath\n";
		OLF olf = new Eps().saveOLF(eps.getBytes());
		olf.save(new File(dir, "8eada1b7.olf"));
		olf.save(new File(dir, "8eaba1a9.olf"));

		// the sample works on files of its working folder: run it there
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Examples.class.getName()).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		assertEquals(0, p.waitFor());

		TTF ttf = new TTF(new File(dir, "big5.ttf"));
		TableName name = (TableName) ttf.getTable("name");
		for (int i = 0; i < name.getNameRecordCount(); i++) {
			if (name.getNameRecord(i).getNameId() == 1)
				assertEquals("標楷體", name.getNameRecord(i).getName());
			if (name.getNameRecord(i).getNameId() == 6)
				assertEquals("DFKaiShu-SB-Estd-BF", name.getNameRecord(i).getName());
		}
		GlyphSimple glyph = (GlyphSimple) ttf.getGlyph('\uE007');
		assertEquals(900, glyph.getXMax());
		assertEquals(700, glyph.getYMax());
		assertTrue(new File(dir, "0xe007.png").length() > 0);
		assertTrue(new File(dir, "8eaba1a9.png").length() > 0);
		assertTrue(new File(dir, "0xe007.olf").length() > 0);
	}
}
