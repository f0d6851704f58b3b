/*
 * Exercises ImeTBLs and its helpers on files in a JUnit temporary folder. It covers a phonetic
 * table saved as binary entries after a 256-byte header, and a Changjie table routed through
 * CMEX_PreDictTbl whose saved bytes are searched as text. It also covers saving one CMEX table
 * twice, and the pairing of Big5 user-defined codes with Unicode private-use codes.
 */
package org.seldeno.TBL_API2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.seldeno.TBL_API2.IMEUtil.CMEX_PreDictTbl;
import org.seldeno.TBL_API2.IMEUtil.FileUtil;
import org.seldeno.TBL_API2.IMEUtil.TableUtil;

public class ImeTBLsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addsPhoneticCodesOnceEach() throws Exception {
		String path = new File(tmp.getRoot(), "PHON.TBL").getPath();
		ImeTBLs tbl = new ImeTBLs();
		assertTrue(tbl.OpenTableFile(path, FileUtil.UNICODE_ID_PHONETIC));
		// The repeated stroke adds no second entry and the empty string is skipped, so exactly one
		// entry follows the header.
		tbl.AddStrokes("e000", new String[] { "su3", "su3", "" });
		assertTrue(tbl.CloseTBLFile(path));

		byte[] data = Files.readAllBytes(new File(path).toPath());
		assertTrue(new FileUtil().CheckTblHeader(data));
		// One entry here is 6 bytes: 4 key bytes and the 2-byte code, as the array below shows.
		assertEquals(256 + 6, data.length);
		// ㄋ ㄧ, no final, ˇ; then U+E000 low byte first
		assertArrayEquals(new byte[] { 7, 22, 0, 40, 0x00, (byte) 0xE0 }, FileUtil.copyOfRange(data, 256, 262));

		// the entries already there stay when the table is opened again
		tbl.OpenTableFile(path, FileUtil.UNICODE_ID_PHONETIC);
		// Reopening reads the saved entry back. The same stroke with a different code is a
		// different entry, so the file grows by 6 bytes to 268.
		tbl.AddStrokes("e001", new String[] { "su3" });
		tbl.CloseTBLFile(path);
		assertEquals(256 + 12, new File(path).length());
	}

	@Test
	public void addsChangjieCodesToCmexTable() throws Exception {
		String path = new File(tmp.getRoot(), "CHAJEI.TBL").getPath();
		ImeTBLs tbl = new ImeTBLs();
		tbl.OpenTableFile(path, FileUtil.UNICODE_ID_CMEXCHAJEI);
		// The saved file must hold the code as uppercase hex and the stroke in lowercase, although
		// it was given as ABC.
		tbl.AddStrokes("e000", new String[] { "ABC" });
		assertTrue(tbl.CloseTBLFile(path));

		// ISO-8859-1 maps each byte to one char, so a text search works whatever bytes the file
		// holds.
		String data = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(data.contains("E000"));
		assertTrue(data.contains("abc"));
	}

	@Test
	public void cmexTableGoesOnAfterSaving() throws Exception {
		String path = new File(tmp.getRoot(), "CHAJEI.TBL").getPath();
		CMEX_PreDictTbl tbl = new CMEX_PreDictTbl();
		tbl.OpenTableFile(path);
		tbl.AddStroke(0xE000, "abc", (String) null, null, null);
		// Saving twice on one object must keep the first code: after the second save and a reopen,
		// both codes and both strokes are in the file.
		assertTrue(tbl.SaveTable());
		tbl.AddStroke(0xE001, "abd", (String) null, null, null);
		assertTrue(tbl.SaveTable());
		assertTrue(tbl.OpenTableFile(path));
		String data = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(data.contains("E000") && data.contains("abc") && data.contains("E001") && data.contains("abd"));
	}

	@Test
	public void big5AndUnicodeUserDefinedCodesPair() {
		TableUtil util = new TableUtil();
		// Worked pairs: U+E000 gives FA40. U+E03F is 63 codes on, past the 63 trail bytes 40 to
		// 7E, so it lands on FAA1, and FAA1 maps back to U+E03F.
		assertEquals("fa40", util.getBig5Eudc(0xE000));
		assertEquals("faa1", util.getBig5Eudc(0xE03F));
		assertEquals("e03f", util.getUnicodePUA(0xFAA1));
	}
}
