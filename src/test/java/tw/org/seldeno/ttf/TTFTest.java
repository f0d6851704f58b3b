/*
 * Checks that the post table of the blank EUDC font is parsed as TablePost, and that saving the
 * font to another file keeps that table's bytes unchanged.
 */
package tw.org.seldeno.ttf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.seldeno.TBL_API2.IMEUtil.FileUtil;

public class TTFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void postTableIsSavedUnchanged() throws Exception {
		File font = new File(tmp.getRoot(), "eudc.tte");
		new FileUtil().GenerateTTEFile(font.getPath());
		TTF ttf = new TTF(font);
		Table post = ttf.getTable("post");
		assertTrue(post instanceof TablePost);

		File saved = new File(tmp.getRoot(), "saved.ttf");
		ttf.save(saved);
		assertArrayEquals(post.getData(), new TTF(saved).getTable("post").getData());
	}
}
