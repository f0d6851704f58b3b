/*
 * Runs whole-file conversions through ServiceManager and its TransferCase, the way the main window
 * does. Each source is written into a temporary folder, and the output file named after the two
 * format prefixes is read back. Most tests convert one way and then back, expecting the original
 * bytes again. Others check tagged output for characters or bytes a target cannot hold, custom and
 * exchange tables, and the list of bundled code names.
 */
package tw.gov.draradex.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tw.gov.draradex.transfer.Utility;

public class ServiceManagerTest {

	private static final String UTF8 = "utf-8@unicode13.0";
	private static final String BIG5 = "big5@big5";
	/** 一乙 in Big5, CNS 01-4421 and 01-4422 */
	private static final byte[] BIG5_TEXT = { 'a', ' ', (byte) 0xA4, 0x40, (byte) 0xA4, 0x41, '\n' };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ServiceManager manager;
	private TransferCase tCase;
	private int count;

	@Before
	public void setUp() throws Exception {
		manager = new ServiceManager();
		tCase = manager.getTransferCase();
		// Each test gets a new manager, with the tag style set to CNS Tag unless the test changes
		// it.
		tCase.setCnsTagPattern("CNS Tag");
	}

	/** Converts one file as MainFrame's 執行轉碼 does and returns the destination file's bytes. */
	private byte[] convert(byte[] text, String srcFmt, String destFmt) throws Exception {
		// The counter names each source s1.txt, s2.txt and so on, so several conversions in one
		// test never overwrite each other.
		File src = tmp.newFile("s" + (++count) + ".txt");
		Files.write(src.toPath(), text);
		tCase.getSrcFiles().clear();
		tCase.getSrcFiles().add(src);
		tCase.setDestDir(tmp.getRoot().getPath());
		tCase.setSrcFmt(srcFmt);
		tCase.setDestFmt(destFmt);
		manager.doConvert();
		String fmt = "[" + srcFmt.split("@")[0] + "_to_" + destFmt.split("@")[0] + "]_";
		assertTrue(new File(tmp.getRoot(), fmt + "s" + count + "_log.log").exists());
		return Files.readAllBytes(new File(tmp.getRoot(), fmt + src.getName()).toPath());
	}

	@Test
	public void startListsTheBundledTables() {
		assertArrayEquals(new Object[] { "ANSI(Big5)", "Unicode", "CNS國家標準交換碼", "EUC", "CNS_LS", "CNS_SS", "自訂對照表" },
				manager.getCodeNames());
		assertArrayEquals(new Object[] { "13.0" }, manager.getUnicodeVer());
		// findCodeID turns a display label into an id, and getUdfCodeId gives the custom-table id
		// for a code name.
		assertEquals(UTF8, manager.findCodeID("UTF-8 Unicode 13.0"));
		assertEquals("big5@udf", manager.getUdfCodeId("ANSI(Big5)"));
		assertTrue(manager.getDescription(BIG5).contains("Big5"));
	}

	@Test
	public void big5ToUtf8AndBack() throws Exception {
		byte[] utf8 = convert(BIG5_TEXT, BIG5, UTF8);
		// UTF-8 output starts with a BOM by default; converting back drops it and restores the
		// Big5 bytes exactly.
		assertEquals("\uFEFFa 一乙\n", new String(utf8, StandardCharsets.UTF_8));
		assertArrayEquals(BIG5_TEXT, convert(utf8, UTF8, BIG5));

		tCase.setEnabledUnicodeBom(false);
		assertEquals("a 一乙\n", new String(convert(BIG5_TEXT, BIG5, UTF8), StandardCharsets.UTF_8));
	}

	@Test
	public void utf16LittleEndianWithBom() throws Exception {
		byte[] utf16 = convert(BIG5_TEXT, BIG5, "utf-16le@unicode13.0");
		assertEquals("\uFEFFa 一乙\n", new String(utf16, StandardCharsets.UTF_16LE));
		assertArrayEquals(BIG5_TEXT, convert(utf16, "utf-16le@unicode13.0", BIG5));
	}

	@Test
	public void asciiNotAllowedIsWrittenAsTag() throws Exception {
		// With ASCII disallowed, the a is written as a source tag holding its hex value 61, while
		// the Chinese character still converts.
		tCase.setAllowAscii(false);
		String big5 = new String(convert("a一".getBytes(StandardCharsets.UTF_8), UTF8, BIG5), "Big5");
		assertEquals("<source>utf-8</source><code>61</code>一", big5);
	}

	@Test
	public void cnsTagAndCnsdBothWays() throws Exception {
		String tag = new String(convert(BIG5_TEXT, BIG5, "cns@cnsa"), StandardCharsets.UTF_8);
		assertEquals("a <page>01</page><code>4421</code><page>01</page><code>4422</code>\n", tag);
		assertArrayEquals(BIG5_TEXT, convert(tag.getBytes(StandardCharsets.UTF_8), "cns@cnsa", BIG5));

		// The CNSD style writes one element per character with an 8-digit hex value, so plane 0001
		// and code 4421 give 00014421.
		tCase.setCnsTagPattern("CNSD");
		String cnsd = new String(convert(BIG5_TEXT, BIG5, "cns@cnsa"), StandardCharsets.UTF_8);
		String open = "<cnsd:code enc=\"HEX8\" isXML=\"false\" isBase64=\"false\">";
		assertEquals("a " + open + "00014421</cnsd:code>" + open + "00014422</cnsd:code>\n", cnsd);
		assertArrayEquals(BIG5_TEXT, convert(cnsd.getBytes(StandardCharsets.UTF_8), "cns@cnsa", BIG5));
	}

	@Test
	public void eucBothWays() throws Exception {
		byte[] euc = convert(BIG5_TEXT, BIG5, "euc@euc");
		// EUC-TW output: each character is 8E A1 followed by the CNS bytes with the high bit set,
		// so 44 21 becomes C4 A1.
		assertArrayEquals(new byte[] { 'a', ' ', (byte) 0x8E, (byte) 0xA1, (byte) 0xC4, (byte) 0xA1, (byte) 0x8E,
				(byte) 0xA1, (byte) 0xC4, (byte) 0xA2, '\n' }, euc);
		assertArrayEquals(BIG5_TEXT, convert(euc, "euc@euc", BIG5));
	}

	@Test
	public void cnsLockingAndSingleShiftBothWays() throws Exception {
		byte[] planes = "<page>01</page><code>4421</code><page>02</page><code>2121</code><page>03</page><code>3476</code>a"
				.getBytes(StandardCharsets.UTF_8);
		byte[] ls = convert(planes, "cns@cnsa", "cns_ls@cns_ls");
		// SO, ESC n, ESC $ + I then ESC o, SI
		assertArrayEquals(new byte[] { 0x0E, 0x44, 0x21, 0x1B, 'n', 0x21, 0x21, 0x1B, '$', '+', 'I', 0x1B, 'o', 0x34,
				0x76, 0x0F, 'a' }, ls);
		assertArrayEquals(planes, convert(ls, "cns_ls@cns_ls", "cns@cnsa"));

		// The single-shift form differs only in the uppercase N and O after ESC.
		byte[] ss = convert(planes, "cns@cnsa", "cns_ss@cns_ss");
		assertArrayEquals(new byte[] { 0x0E, 0x44, 0x21, 0x1B, 'N', 0x21, 0x21, 0x1B, '$', '+', 'I', 0x1B, 'O', 0x34,
				0x76, 0x0F, 'a' }, ss);
		assertArrayEquals(planes, convert(ss, "cns_ss@cns_ss", "cns@cnsa"));
	}

	@Test
	public void cnsLockingShiftFileEndingWithShiftIn() throws Exception {
		// A file ending on SI converts cleanly. The byte 01 inside the shifted run becomes a
		// source tag instead of half of a CNS code.
		assertArrayEquals(new byte[] { (byte) 0xA4, 0x40 }, convert(new byte[] { 0x0E, 0x44, 0x21, 0x0F }, "cns_ls@cns_ls", BIG5));
		String tag = new String(convert(new byte[] { 0x0E, 0x44, 0x21, 0x01, 0x0F }, "cns_ls@cns_ls", "cns@cnsa"), StandardCharsets.UTF_8);
		assertEquals("<page>01</page><code>4421</code><source>cns_ls</source><code>01</code>", tag);
	}

	@Test
	public void bytesWithoutCnsAreTaggedWhereTheyStand() throws Exception {
		String one = "<page>01</page><code>4421</code>";
		// a Big5 lead byte that starts no character takes only itself
		String big5 = new String(convert(new byte[] { (byte) 0x80, (byte) 0xA4, 0x40 }, BIG5, "cns@cnsa"), StandardCharsets.UTF_8);
		// The 80 byte is tagged on its own, and the A4 40 after it still converts as one
		// character.
		assertEquals("<source>big5</source><code>80</code>" + one, big5);
		// trailing EUC bytes without a mapping are tagged too
		String euc = new String(convert(new byte[] { (byte) 0x8E, (byte) 0xA1, (byte) 0xC4, (byte) 0xA1, (byte) 0xFF },
				"euc@euc", "cns@cnsa"), StandardCharsets.UTF_8);
		assertEquals(one + "<source>euc</source><code>FF</code>", euc);
		// Unmapped bytes are also reported in the log by their hex value.
		assertTrue(manager.getLogger().toString().contains("FF 無法轉"));
	}

	@Test
	public void asciiTaggedAtTheSourceIsWrittenBackAsAscii() throws Exception {
		tCase.setAllowAscii(false);
		byte[] tag = convert("a".getBytes(StandardCharsets.UTF_8), UTF8, "cns@cnsa");
		tCase.setAllowAscii(true);
		tCase.setEnabledUnicodeBom(false);
		// The source tag that names utf-8 converts back to the plain character, so UTF-16LE
		// without a BOM gives the bytes 61 00.
		assertArrayEquals(new byte[] { 'a', 0 }, convert(tag, "cns@cnsa", "utf-16le@unicode13.0"));
	}

	@Test
	public void singleFileIsCopiedToANewFolder() throws Exception {
		File src = tmp.newFile("t.txt");
		Files.write(src.toPath(), BIG5_TEXT);
		File dest = new File(tmp.getRoot(), "new/t.txt");
		// copy must create the missing folder before writing the file.
		assertTrue(new Utility().copy(src.getPath(), dest.getAbsolutePath()));
		assertArrayEquals(BIG5_TEXT, Files.readAllBytes(dest.toPath()));
	}

	/** Writes an external (自訂) table and returns its path. */
	private String table(String text) throws Exception {
		File table = tmp.newFile();
		Files.write(table.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return table.getPath();
	}

	@Test
	public void customTableOverridesItsBase() throws Exception {
		// The header lines give id, name, type and base. The one mapping sends 01-4421 to FA40,
		// while the second character falls back to the base mapping A441.
		tCase.setDestTablePath(table("#id:big5@mine\n#name:mine\n#type:bin\n#base:big5\n01-4421\tFA40\n"));
		byte[] big5 = convert("一乙".getBytes(StandardCharsets.UTF_8), UTF8, "big5@udf");
		assertArrayEquals(new byte[] { (byte) 0xFA, 0x40, (byte) 0xA4, 0x41 }, big5);
	}

	@Test
	public void malformedTableLineIsSkipped() throws Exception {
		// The 01-4422 line has no tab and target, so it is skipped and that character still uses
		// the base table.
		tCase.setDestTablePath(table("#id:big5@mine\n#name:mine\n#type:bin\n#base:big5\n01-4422\n01-4421\tFA40\n"));
		byte[] big5 = convert("一乙".getBytes(StandardCharsets.UTF_8), UTF8, "big5@udf");
		assertArrayEquals(new byte[] { (byte) 0xFA, 0x40, (byte) 0xA4, 0x41 }, big5);
	}

	@Test
	public void exchangeTableBothWays() throws Exception {
		// An exchange table with no mappings writes each code as ASCII hex, A440A441 for the two
		// characters. Used as the source table, it reads that text back into the characters.
		String table = table("#id:big5@hex\n#name:hex\n#type:exchange\n#base:big5\n");
		tCase.setDestTablePath(table);
		byte[] hex = convert("一乙".getBytes(StandardCharsets.UTF_8), UTF8, "big5@udf");
		assertEquals("A440A441", new String(hex, StandardCharsets.US_ASCII));

		tCase.setDestTablePath("");
		tCase.setSrcTablePath(table);
		tCase.setEnabledUnicodeBom(false);
		assertEquals("一乙", new String(convert(hex, "big5@udf", UTF8), StandardCharsets.UTF_8));
	}

	@Test
	public void characterTheDestinationLacksIsLoggedAndTagged() throws Exception {
		byte[] tag = "<page>03</page><code>3476</code>".getBytes(StandardCharsets.UTF_8);
		// 03-3476 has no Big5 code, so the tag is written unchanged, and the failure is both
		// flagged and logged.
		assertArrayEquals(tag, convert(tag, "cns@cnsa", BIG5));
		assertTrue(manager.hasDestFailCode());
		assertTrue(manager.getLogger().toString().contains("<page>03</page><code>3476</code>無法轉為目的碼"));

		// The failure flag covers only the latest conversion; a clean run clears it.
		convert(BIG5_TEXT, BIG5, UTF8);
		assertFalse(manager.hasDestFailCode());
	}
}
