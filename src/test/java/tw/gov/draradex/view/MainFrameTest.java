/*
 * Drives the single MainFrame instance through Swing as a user would, reading its private controls
 * by reflection and changing them on the event thread. Buttons that open a modal dialog are
 * clicked with invokeLater. The test thread then polls the open windows, collects the dialog's
 * text and disposes it. The frame is shared by every test, so tests that add files remove them
 * before ending and restore the selections they changed.
 */
package tw.gov.draradex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the window as a user would; needs a display (xvfb-run). */
public class MainFrameTest {

	private static MainFrame frame;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		// Without a display, every test in the class is skipped rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			try {
				// A checked exception is wrapped so that invokeAndWait reports it as an
				// InvocationTargetException.
				frame = MainFrame.getInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(String name) throws Exception {
		// Fields are found by name, so renaming one in MainFrame breaks these tests at run time,
		// not at compile time.
		java.lang.reflect.Field f = MainFrame.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(frame);
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		// The one-element array carries the result out of the lambda, which cannot assign a local
		// variable.
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Clicks the button and returns the text of the dialog it opens, then closes the dialog. */
	private static String clickForDialog(AbstractButton button) throws Exception {
		// invokeAndWait would block the test thread until the modal dialog closed, which never
		// happens, so the click is queued instead.
		SwingUtilities.invokeLater(button::doClick);
		JDialog dialog = waitForDialog();
		String text = onEdt(() -> texts(dialog));
		// Disposing the dialog on the event thread ends its modal loop, so the queued click can
		// return.
		SwingUtilities.invokeAndWait(dialog::dispose);
		return text;
	}

	private static JDialog waitForDialog() throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, and returns the first showing
		// JDialog.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog) w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * Collects text depth-first from labels, text components and option-pane messages; duplicates
	 * are harmless because the tests only use contains.
	 */
	private static String texts(Component c) {
		StringBuilder sb = new StringBuilder();
		if (c instanceof JLabel)
			sb.append(((JLabel) c).getText());
		if (c instanceof JTextComponent)
			sb.append(((JTextComponent) c).getText());
		if (c instanceof JOptionPane)
			sb.append(((JOptionPane) c).getMessage());
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				sb.append(texts(child));
		return sb.toString();
	}

	@Test
	public void startFillsTheLists() throws Exception {
		JComboBox<?> src = field("srcCodeMapBox");
		JComboBox<?> tag = field("cnsTagBox");
		// These are the seven code names that ServiceManager lists, with Big5 selected first.
		assertEquals(7, src.getItemCount());
		assertEquals("ANSI(Big5)", src.getSelectedItem());
		assertEquals("CNSD", tag.getItemAt(1));
		assertTrue(onEdt(() -> ((JTextComponent) field("srcCodeDescription")).getText()).contains("Big5"));
	}

	@Test
	public void encodingChoiceShowsItsBoxes() throws Exception {
		JComboBox<?> src = field("srcCodeMapBox");
		JComboBox<?> des = field("desCodeMapBox");
		JComponent ver = field("srcUnicodeVerBox");
		JComponent path = field("srcCusCodeFileField");
		JComponent bom = field("bomOutputChkBox");

		onEdt(() -> { src.setSelectedItem("Unicode"); des.setSelectedItem("Unicode"); return null; });
		assertTrue(ver.isVisible());
		assertFalse(path.isVisible());
		assertTrue(bom.isVisible());

		onEdt(() -> { src.setSelectedItem("自訂對照表"); des.setSelectedItem("EUC"); return null; });
		assertFalse(ver.isVisible());
		assertTrue(path.isVisible());
		assertTrue(((JComponent) field("srcUdfTypeBox")).isVisible());
		assertFalse(bom.isVisible());
		assertTrue(onEdt(() -> ((JTextComponent) field("desCodeDescription")).getText()).contains("EUC"));

		// Restores the defaults so later tests start from Big5 to Big5.
		onEdt(() -> { src.setSelectedItem("ANSI(Big5)"); des.setSelectedItem("ANSI(Big5)"); return null; });
	}

	@Test
	public void convertWithoutInputsSaysWhatToComplete() throws Exception {
		// With no files, no folder and the same format on both sides, one dialog names all three
		// problems.
		String text = clickForDialog(field("convertButton"));
		assertTrue(text, text.contains("來源檔案路徑"));
		assertTrue(text, text.contains("目的資料夾路徑"));
		assertTrue(text, text.contains("無需轉換"));
		// Remove with nothing selected also answers with a dialog.
		assertTrue(clickForDialog(field("removeFile_Button")).contains("請選擇要刪除的檔案"));
	}

	@Test
	public void helpAndAbout() throws Exception {
		assertTrue(clickForDialog(field("cnsTagMsgButton")).contains("CNS表示格式"));
		// The About item opens the AboutDialog, whose label must carry the tool's title.
		assertTrue(clickForDialog(field("aboutMenuItem")).contains("文字檔轉碼工具"));
	}

	@Test
	public void addedFileIsConverted() throws Exception {
		File src = addFile(new byte[] { (byte) 0xA4, 0x40 });
		JList<?> list = field("srcFileList");
		assertEquals(src.getAbsolutePath(), onEdt(() -> list.getModel().getElementAt(0)));

		JComboBox<?> des = field("desCodeMapBox");
		onEdt(() -> {
			des.setSelectedItem("Unicode");
			((JTextField) field("desDirField")).setText(tmp.getRoot().getPath());
			((AbstractButton) field("convertButton")).doClick();
			return null;
		});
		// The expected output name shows that choosing Unicode here writes UTF-16BE with a BOM.
		File dest = new File(tmp.getRoot(), "[big5_to_utf-16be]_in.txt");
		// Conversion finishes off the test thread, so this waits up to ten seconds until the file
		// exists and the convert button is enabled again.
		for (int i = 0; i < 100 && !(dest.exists() && ((AbstractButton) field("convertButton")).isEnabled()); i++)
			Thread.sleep(100);
		assertEquals("\uFEFF一", new String(Files.readAllBytes(dest.toPath()), "UTF-16BE"));

		// Restores Big5 and removes the file so the list is empty for the next test.
		onEdt(() -> { des.setSelectedItem("ANSI(Big5)"); list.setSelectedIndex(0); return null; });
		onEdt(() -> { ((AbstractButton) field("removeFile_Button")).doClick(); return null; });
		assertEquals(0, (int) onEdt(() -> list.getModel().getSize()));
	}

	@Test
	public void withoutFontToolsNothingIsDownloaded() throws Exception {
		// 03-3476 has no Big5 code, so conversion fails; without the font tools installed, a
		// dialog says so and no cnspkg folder appears.
		addFile("<page>03</page><code>3476</code>".getBytes("UTF-8"));
		JComboBox<?> src = field("srcCodeMapBox");
		onEdt(() -> {
			src.setSelectedItem("CNS國家標準交換碼");
			((JTextField) field("desDirField")).setText(tmp.getRoot().getPath());
			return null;
		});
		String text = clickForDialog(field("convertButton"));
		assertTrue(text, text.contains("本機沒有安裝軟體包"));
		assertFalse(new File(tmp.getRoot(), "cnspkg").exists());
		for (int i = 0; i < 100 && !((AbstractButton) field("convertButton")).isEnabled(); i++)
			Thread.sleep(100);

		JList<?> list = field("srcFileList");
		// Selects every entry before removing, whatever earlier tests left in the list.
		onEdt(() -> { src.setSelectedItem("ANSI(Big5)"); list.setSelectionInterval(0, list.getModel().getSize() - 1); return null; });
		onEdt(() -> { ((AbstractButton) field("removeFile_Button")).doClick(); return null; });
	}

	/** Adds a file with the text through 新增 and its file chooser. */
	private File addFile(byte[] text) throws Exception {
		File src = tmp.newFile("in.txt");
		Files.write(src.toPath(), text);
		// The add button opens a modal file chooser, so it is clicked with invokeLater and the
		// chooser is then found inside the dialog.
		SwingUtilities.invokeLater(((AbstractButton) field("addFile_Button"))::doClick);
		JFileChooser chooser = (JFileChooser) find(waitForDialog(), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// approveSelection acts like pressing the chooser's approve button, handing the chosen
			// file to the frame.
			chooser.setSelectedFiles(new File[] { src });
			chooser.approveSelection();
		});
		return src;
	}

	/**
	 * A depth-first search that returns the first component of the given type, or null when none
	 * is found.
	 */
	private static Component find(Container c, Class<?> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
