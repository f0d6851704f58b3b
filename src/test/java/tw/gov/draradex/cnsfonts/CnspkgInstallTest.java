/*
 * Runs the download-and-install flow end to end. A font server is started once as a separate Java
 * process. Each test prepares a fresh temporary folder with a setup program, then runs this
 * class's main in a child process whose working directory is that folder. main converts a CNS tag
 * to Big5; when the character fails and fonts are present, it downloads the package, installs it
 * or hands it to the confirm tool, and converts again. The tests then inspect the output file, the
 * log CSV, the fonts and the input-method tables.
 */
package tw.gov.draradex.cnsfonts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.seldeno.TBL_API2.IMEUtil.FileUtil;

import tw.gov.draradex.manager.ServiceManager;
import tw.gov.draradex.manager.TransferCase;
import tw.org.seldeno.ext.Cnspkg;
import tw.org.seldeno.ttf.GlyphSimple;
import tw.org.seldeno.ttf.TTF;

/** Download and install against the stub font server (stubs/FontServer.java) on 127.0.0.1. */
public class CnspkgInstallTest {

	/**
	 * Child processes use the same Java installation and class path as the test run itself.
	 */
	private static final String JAVA = new File(System.getProperty("java.home"), "bin/java").getPath();
	private static final String CP = System.getProperty("java.class.path");
	/** 堃, CNS 03-3476, which Big5 lacks */
	private static final String TEXT = "<page>03</page><code>3476</code>";

	private static Process server;
	private static String url;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// readLine blocks until the server prints its first line, so tests start only after it has
		// announced its URL. The URL is taken from the first http onward.
		server = new ProcessBuilder(JAVA, "-cp", CP, "stubs/FontServer.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		url = line.substring(line.indexOf("http"));
	}

	@AfterClass
	public static void stopServer() {
		// Kills the server so it does not outlive the test run.
		server.destroy();
	}

	/** What MainFrame's 執行轉碼 does, run in the working folder that the C: paths are relative to. */
	public static void main(String[] args) throws Exception {
		// Package mode installs in.cnspkg at U+E000 and exits without converting anything.
		if (args[0].equals("package")) { // one package, as ServiceManager.setupCnspkg installs each
			EudcFont.getInstance().setupCnspkg(0xE000, new File("in.cnspkg"));
			System.exit(0);
		}
		ServiceManager manager = new ServiceManager();
		TransferCase tCase = manager.getTransferCase();
		tCase.getSrcFiles().add(new File("in.txt"));
		// An empty File resolves to the working directory, so the output lands beside in.txt.
		tCase.setDestDir(new File("").getAbsolutePath());
		tCase.setSrcFmt("cns@cnsa");
		tCase.setDestFmt("big5@big5");
		tCase.setCnsTagPattern("CNS Tag");
		manager.doConvert();
		// Download and install happen only when a character failed and fonts are present;
		// otherwise the exit code reflects the first conversion.
		if (manager.hasDestFailCode() && manager.hasCNSFont()) {
			manager.downloadDestFailedCode();
			// In confirm mode the package goes to the confirm tool. Any other mode installs
			// directly, but only when checkRemain is not negative.
			if (args[0].equals("confirm"))
				manager.userSetupCnspkg();
			else if (manager.checkRemain() >= 0)
				manager.setupCnspkg();
			// Converting again lets the newly installed character map to a Big5 code.
			manager.doConvert();
		}
		// Exit code 1 means some character still could not be converted, and the tests assert on
		// it.
		System.exit(manager.hasDestFailCode() ? 1 : 0);
	}

	private File installFolder() throws Exception {
		File dir = tmp.getRoot();
		// The setup program runs inside the temporary folder to build the install tree there, and
		// it must exit with 0.
		Process setup = new ProcessBuilder(JAVA, "-cp", CP, new File("stubs/CnsFontsSetup.java").getAbsolutePath())
				.directory(dir).inheritIO().start();
		assertEquals(0, setup.waitFor());
		Files.write(new File(dir, "in.txt").toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	private int run(File dir, String mode) throws Exception {
		// The server URL reaches the child as the cnspkgUrl system property. All child output goes
		// to run.log in the folder.
		return new ProcessBuilder(JAVA, "-DcnspkgUrl=" + url, "-cp", CP, CnspkgInstallTest.class.getName(), mode)
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "run.log")).start().waitFor();
	}

	@Test
	public void autoModeInstallsAndConvertsAgain() throws Exception {
		File dir = installFolder();
		assertEquals(0, run(dir, "auto"));

		// The package is saved under cnspkg, named by its hex code, and the converted file holds
		// FA40, the Big5 code paired with U+E000.
		assertTrue(new File(dir, "cnspkg/8EA3B4F6.cnspkg").exists());
		assertArrayEquals(new byte[] { (byte) 0xFA, 0x40 }, Files.readAllBytes(new File(dir, "[cns_to_big5]_in.txt").toPath()));

		// The log is read as ms950. The record at index 1 pairs U+E000 with CNS 3-3476 and the
		// package name, followed by the Changjie and phonetic keys in display characters.
		List<String> log = Files.readAllLines(new File(dir, "C:/CNSFonts/EUDC_LOG.CSV").toPath(), Charset.forName("ms950"));
		assertEquals("E000,3-3476,8EA3B4F6,卜尸土,ㄎㄨㄣ", log.get(1));
		for (String font : new String[] { "EudcMing.TTF", "EudcKai.TTF" })
			assertTrue(new TTF(new File(dir, "C:/CNSFonts/" + font)).getGlyph('\uE000') instanceof GlyphSimple);

		byte[] phon = Files.readAllBytes(new File(dir, "C:/CNSFonts/PHON.TBL").toPath());
		// ㄎ ㄨ ㄣ, first tone; U+E000
		assertArrayEquals(new byte[] { 10, 23, 34, 38, 0x00, (byte) 0xE0 }, FileUtil.copyOfRange(phon, 256, 262));
		String chajei = new String(Files.readAllBytes(new File(dir, "C:/CNSFonts/CHAJEI.TBL").toPath()), StandardCharsets.ISO_8859_1);
		// The Changjie table is searched as single-byte text for the code and the lowercase keys.
		assertTrue(chajei.contains("E000") && chajei.contains("ysg"));
	}

	@Test
	public void malformedLogLineKeepsTheEntriesAfterIt() throws Exception {
		File dir = installFolder();
		File csv = new File(dir, "C:/CNSFonts/EUDC_LOG.CSV");
		String taken = "E000,3-2121,8EA3A1A1,一,ㄧ";
		// Appends, with CRLF endings, a line that does not parse, followed by a record that
		// already takes E000.
		Files.write(csv.toPath(), ("bad line\r\n" + taken + "\r\n").getBytes("ms950"), StandardOpenOption.APPEND);
		// Since E000 is taken, the character gets E001 and Big5 FA41. The existing record is now
		// at index 1, with the unparsed line no longer before it.
		assertEquals(0, run(dir, "auto"));

		assertArrayEquals(new byte[] { (byte) 0xFA, 0x41 }, Files.readAllBytes(new File(dir, "[cns_to_big5]_in.txt").toPath()));
		List<String> log = Files.readAllLines(csv.toPath(), Charset.forName("ms950"));
		assertEquals(taken, log.get(1));
		assertTrue(log.get(2).startsWith("E001,3-3476,"));
	}

	@Test
	public void packageWithOneFontInstallsThatFont() throws Exception {
		File dir = installFolder();
		// a sung outline and no kai one
		byte[] eps = "%!PS-Adobe-3.0 EPSF-3.0\n\t100 100 moveto\n\t900 100 lineto\n\t500 700 lineto\n\tclosepath\n".getBytes();
		// The package gives its keys as YSG and djp, and the log must show them as the same
		// display characters that the download path records.
		new Cnspkg(1, 3, 0x3476, false, 0, 0x8EA3B4F6, 0x5803, eps, null, null, null, Arrays.asList("YSG"),
				Arrays.asList("djp"), null).save(new File(dir, "in.cnspkg"));
		// This installs the package file directly, with no server and no conversion.
		assertEquals(0, run(dir, "package"));

		// Only the font that had an outline in the package is checked for the glyph.
		assertTrue(new TTF(new File(dir, "C:/CNSFonts/EudcMing.TTF")).getGlyph('\uE000') instanceof GlyphSimple);
		List<String> log = Files.readAllLines(new File(dir, "C:/CNSFonts/EUDC_LOG.CSV").toPath(), Charset.forName("ms950"));
		assertEquals("E000,3-3476,8EA3B4F6,卜尸土,ㄎㄨㄣ", log.get(1));
	}

	@Test
	public void keysAndStrokesConvertBothWays() {
		// Each converter pair must round-trip, keeping the space and the digit unchanged.
		assertEquals("su3 x", ImeStrokeHandler.bopo2ascii(ImeStrokeHandler.ascii2bopo("su3 x")));
		assertEquals("YSG 1", ImeStrokeHandler.changjei2ascii(ImeStrokeHandler.ascii2changjei("YSG 1")));
	}

	@Test
	public void confirmModeHandsPackagesToCnspkgui() throws Exception {
		File dir = installFolder();
		// Confirm mode installs nothing itself, so the second conversion still fails and the exit
		// code is 1. The confirm tool logs the package path it was given.
		assertEquals(1, run(dir, "confirm"));
		List<String> handed = Files.readAllLines(
				new File(dir, "C:/Program Files (x86)/CNSFontTools/ManageTools/cnspkgui.log").toPath());
		// Comparing canonical paths makes relative parts or links in the temporary folder
		// irrelevant.
		assertEquals(new File(dir, "cnspkg/8EA3B4F6.cnspkg").getCanonicalPath(), new File(handed.get(0)).getCanonicalPath());
	}

	@Test
	public void codeTheServerLacksIsNotDownloaded() throws Exception {
		// This test runs in-process, so the URL is set as a system property directly.
		System.setProperty("cnspkgUrl", url);
		ServiceManager manager = new ServiceManager();
		TransferCase tCase = manager.getTransferCase();
		File src = tmp.newFile("in.txt");
		// This code fails to convert to Big5, and the server has no package for it, so the
		// download logs that and writes no file.
		Files.write(src.toPath(), "<page>07</page><code>7E7E</code>".getBytes(StandardCharsets.UTF_8));
		tCase.getSrcFiles().add(src);
		tCase.setDestDir(tmp.getRoot().getPath());
		tCase.setSrcFmt("cns@cnsa");
		tCase.setDestFmt("big5@big5");
		manager.doConvert();
		assertTrue(manager.hasDestFailCode());

		manager.downloadDestFailedCode();
		assertTrue(manager.getLogger().toString().contains("伺服器端檔案不存在"));
		assertFalse(new File(tmp.getRoot(), "cnspkg/8EA7FEFE.cnspkg").exists());
	}
}
