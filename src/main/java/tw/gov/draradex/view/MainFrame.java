/*
 * Builds and runs a single Swing window that collects the settings for converting text files
 * between character code tables and hands them to a ServiceManager for conversion. main installs
 * the system look and feel and creates the frame through getInstance; the constructor first builds
 * every widget in initComponents, then init fills the combo boxes from the manager, resets the
 * fields and shows the window. Item listeners on the code-map and Unicode-version boxes show or
 * hide the optional widgets and refresh the description panes. The convert button runs
 * validateUserInputs, which copies every choice into the manager's TransferCase, and then runs the
 * conversion on a Timer thread. The log text is moved into the message area after each run.
 */
package tw.gov.draradex.view;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import tw.gov.draradex.manager.ServiceManager;
import tw.gov.draradex.manager.TransferCase;

/**
 * @see JFrame
 * 
 * <p>
 * 中文編碼轉換工具 GUI 介面類別。
 * </p>
 * 
 */
public class MainFrame extends JFrame {
	/**
	 * generated serial version uid
	 */
	private static final long serialVersionUID = -399988347609639032L;

	/**
	 * main method to execute program.
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		// The four specific catch clauses cover only what setLookAndFeel declares. Any other
		// exception, including one thrown while getInstance builds the frame, reaches the last
		// clause and is shown in an error dialog.
		try {
			// use the system default look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			// Creating the instance also shows the window, because init ends with
			// setVisible(true).
			getInstance();
		} catch (UnsupportedLookAndFeelException e) {
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {
			// JOptionPane.getRootFrame gives a shared parent frame, so the dialog can be shown
			// even when no MainFrame was built.
			Frame rootFrame = JOptionPane.getRootFrame();
			int messageType = JOptionPane.ERROR_MESSAGE;
			JOptionPane.showMessageDialog(rootFrame, e.getMessage(), "發生錯誤", messageType);
			// The stack trace goes to standard error as well as the dialog, because the dialog
			// shows only the message text.
			e.printStackTrace();
		}
	}

	/**
	 * Get the instance of this class (implement as a singleton pattern)
	 * 
	 * @return MainFrame 中文編碼轉換工具 GUI 介面物件
	 */
	public static MainFrame getInstance() throws Exception {
		// The first call runs the private constructor, which builds and shows the frame. Every
		// later call returns that same object without touching the UI.
		if (_instance == null) {
			_instance = new MainFrame();
		}
		return _instance;
	}

	/**
	 * 初始化執行轉碼過程中，所需要的物件。
	 */
	private void init() throws Exception {
		// initials components
		this.manager = new ServiceManager();
		// The TransferCase comes from the manager and is the object that validateUserInputs fills.
		// doConvert later runs with it, so both sides share this one instance.
		this.tCase = manager.getTransferCase();

		// initials autoDownload cnspkg
		this.autoDownloadMenuItem.setSelected(!enableUserSelect);
		this.confirmDownloadMenuItem.setSelected(enableUserSelect);

		// initials JMenuItem
		this.syncCodeTableMenuItem.setVisible(false);

		// initials widgets
		this.srcFileListModel.clear();
		// The list model is cleared before it is attached, so the visible list and srcFiles both
		// start empty.
		this.srcFileList.setModel(srcFileListModel);
		this.srcCusCodeFileField.setText("");
		this.desDirField.setText("");
		this.desCusCodeFileField.setText("");

		// fill the code map widgets
		refreshUI();
		// The CNS tag names fill their own box; validateUserInputs later passes the selected name
		// to setCnsTagPattern.
		this.cnsTagBox.setModel(new DefaultComboBoxModel<>(manager.getCNSTagNames()));
		// Both option boxes start checked. This matches the value that setSrcGroupVisible and
		// setDesGroupVisible restore whenever they hide a box.
		this.asciiFormChkBox.setSelected(true);
		this.bomOutputChkBox.setSelected(true);

		// uses logger class to log information
		String log = manager.getLogger().toString();
		// Any text the manager logged while loading is moved into the message area. setLength(0)
		// then empties the logger, so the same lines are not shown again after the next
		// conversion.
		this.message.append(log.equalsIgnoreCase("") ? "" : log);
		manager.getLogger().setLength(0);

		// setting file filter
		this.fileChooser.addChoosableFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				// Directories must pass so the user can move through folders. For files, the name
				// is lower-cased before the check, so "NOTES.TXT" and "notes.txt" are both
				// accepted and "notes.csv" is rejected.
				if (!f.getName().toLowerCase().endsWith(".txt") && !f.isDirectory()) {
					return false;
				}
				return true;
			}

			@Override
			public String getDescription() {
				// This label appears in the chooser's filter list. The chooser's default
				// accept-all filter stays available, because the filter is added rather than set.
				return "Text files (*.txt)";
			}

		});

		// show the user interface
		this.setSize(700, 600);
		this.setResizable(false);
		// Closing the window exits the JVM.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The frame becomes visible only after every model and field above is filled, so the user
		// never sees empty boxes.
		this.setVisible(true);
	}

	/**
	 * 顯示字碼格式資訊
	 */
	private void refreshUI() {
		// setting source widgets
		srcCodeMapBox.setModel(new DefaultComboBoxModel<>(manager.getCodeNames()));
		// Each call installs fresh models. The boxes therefore return to their first entry, and
		// any item listener on them receives the new selection.
		srcUnicodeVerBox.setModel(new DefaultComboBoxModel<>(manager.getUnicodeVer()));
		srcUtfTypeBox.setModel(new DefaultComboBoxModel<>(manager.getUtfType()));
		srcUdfTypeBox.setModel(new DefaultComboBoxModel<>(manager.getUdfType()));
		// Every optional source widget is hidden. The ASCII box is shown only if either no-ASCII
		// flag is set; both start false, so it is hidden and re-checked.
		setSrcGroupVisible(false, false, false, (noASCIIatSrc || noASCIIatDes));

		// setting destination widgets
		desCodeMapBox.setModel(new DefaultComboBoxModel<>(manager.getCodeNames()));
		desUnicodeVerBox.setModel(new DefaultComboBoxModel<>(manager.getUnicodeVer()));
		desUtfTypeBox.setModel(new DefaultComboBoxModel<>(manager.getUtfType()));
		desUdfTypeBox.setModel(new DefaultComboBoxModel<>(manager.getUdfType()));
		// The BOM box is passed false here as well, so it stays hidden until a destination code id
		// starting with "utf" is chosen.
		setDesGroupVisible(false, false, false, (noASCIIatSrc || noASCIIatDes), false);

		// setting code description
		String codeID = manager.findCodeID(srcCodeMapBox.getSelectedItem().toString());
		// findCodeID turns a display name into an id. getDescription returns null when the id has
		// no text, and that case is handled below.
		String codeDescription = manager.getDescription(codeID);
		if (codeDescription != null) { // codeDescription is found
			srcCodeDescription.setText(codeDescription);
		} else {
			srcCodeDescription.setText("沒有關於此編碼格式的說明。");
		}

		// setting code description
		if (codeDescription != null) { // codeDescription is found
			// The destination pane reuses the description computed from the source box's
			// selection; no lookup is made for the destination box here.
			desCodeDescription.setText(codeDescription);
		} else {
			desCodeDescription.setText("沒有關於此編碼格式的說明。");
		}
	}

	/**
	 * 設置來源格式設定元件可視的參數。
	 * 
	 * @param unicodeVerVisible   來源格式版本的可視
	 * @param utfTypeVisible      來源格式編碼類型的可視
	 * @param udfCMapFileVisible  來源自定義碼表的可視
	 * @param asciiFormVisible    來源 ASCII 格式的可視
	 */
	private void setSrcGroupVisible(boolean unicodeVerVisible, boolean utfTypeVisible, boolean udfCMapFileVisible,
			boolean asciiFormVisible) {
		// setting source widgets visible
		srcUnicodeVerLab.setVisible(unicodeVerVisible);
		// The version label and box always share one visibility flag.
		srcUnicodeVerBox.setVisible(unicodeVerVisible);
		// The type label stands beside a panel that holds both the UTF-type box and the
		// user-defined-type box. So it shows when either of the two boxes is visible.
		srcUtfTypeLab.setVisible(utfTypeVisible || udfCMapFileVisible);
		srcUtfTypeBox.setVisible(utfTypeVisible);
		srcUdfTypeBox.setVisible(udfCMapFileVisible);
		srcCusCodeFileLab.setVisible(udfCMapFileVisible);
		srcCusCodeFileField.setVisible(udfCMapFileVisible);
		srcCusCodeFileButton.setVisible(udfCMapFileVisible);
		// asciiFormChkBox is shared with setDesGroupVisible. Whichever of the two methods runs
		// last decides whether it is shown and checked.
		asciiFormChkBox.setVisible(asciiFormVisible);

		// checks and reset ListComboBox setting
		if (!srcUnicodeVerBox.isVisible())
			srcUnicodeVerBox.setSelectedIndex(0);
		// Hidden boxes go back to index 0, so validateUserInputs reads a known default and not a
		// stale choice. Each model must be non-empty, because setSelectedIndex(0) throws
		// IllegalArgumentException on an empty combo box.
		if (!srcUtfTypeBox.isVisible())
			srcUtfTypeBox.setSelectedIndex(0);
		if (!srcUdfTypeBox.isVisible())
			srcUdfTypeBox.setSelectedIndex(0);

		// checks and reset text field setting
		if (!srcCusCodeFileField.isVisible())
			srcCusCodeFileField.setText("");

		// checks and reset check box setting
		if (!asciiFormChkBox.isVisible())
			asciiFormChkBox.setSelected(true);
	}

	/**
	 * 設置目的格式設定元件可視的參數。
	 * 
	 * @param unicodeVerVisible   目的格式版本的可視
	 * @param utfTypeVisible      目的格式編碼類型的可視
	 * @param udfCMapFileVisible  目的自定義碼表的可視
	 * @param asciiFormVisible    目的 ASCII 格式的可視
	 * @param bomFormVisible      目的 BOM 格式的可視
	 */
	private void setDesGroupVisible(boolean unicodeVerVisible, boolean utfTypeVisible, boolean udfCMapFileVisible,
			boolean asciiFormVisible, boolean bomFormVisible) {
		// setting destination widgets visible
		desUnicodeVerLab.setVisible(unicodeVerVisible);
		desUnicodeVerBox.setVisible(unicodeVerVisible);
		// As on the source side, the label covers the shared panel that holds the UTF and
		// user-defined type boxes.
		desUtfTypeLab.setVisible(utfTypeVisible || udfCMapFileVisible);
		desUtfTypeBox.setVisible(utfTypeVisible);
		desUdfTypeBox.setVisible(udfCMapFileVisible);
		desCusCodeFileLab.setVisible(udfCMapFileVisible);
		desCusCodeFileField.setVisible(udfCMapFileVisible);
		desCusCodeFileButton.setVisible(udfCMapFileVisible);
		// The same ASCII box is touched by setSrcGroupVisible; any visibility set here replaces
		// the value that method left.
		asciiFormChkBox.setVisible(asciiFormVisible);
		// The BOM box is the only option that exists for the destination side alone.
		bomOutputChkBox.setVisible(bomFormVisible);

		// checks and reset ListComboBox setting
		if (!desUnicodeVerBox.isVisible())
			desUnicodeVerBox.setSelectedIndex(0);
		if (!desUtfTypeBox.isVisible())
			desUtfTypeBox.setSelectedIndex(0);
		if (!desUdfTypeBox.isVisible())
			desUdfTypeBox.setSelectedIndex(0);

		// checks and reset text field setting
		if (!desCusCodeFileField.isVisible())
			desCusCodeFileField.setText("");

		// checks and reset check box setting
		if (!asciiFormChkBox.isVisible())
			asciiFormChkBox.setSelected(true);
		// A hidden BOM box is re-checked, so a later switch to a "utf" id shows it already
		// enabled.
		if (!bomOutputChkBox.isVisible())
			bomOutputChkBox.setSelected(true);
	}

	/**
	 * 判斷使用者介面的輸入值是否有誤。
	 * 
	 * @return false 不能執行轉換, true 為可執行轉換
	 */
	private boolean validateUserInputs() {
		/*
		 * 判斷使用者介面的輸入值是否有誤。
		 */
		boolean isCorrect = true;
		// These flags record whether each side resolved to the custom id. Such a side is left out
		// of the "same format" check further down.
		boolean isSrcUdf = false;
		boolean isDesUdf = false;

		// clear buffer
		bufferMsg.setLength(0);

		// directory and file
		File desDir = new File(desDirField.getText());
		// Both custom-table paths are built even when their fields are hidden; each is used only
		// when its field is visible.
		File srcCodeFile = new File(srcCusCodeFileField.getText());
		File desCodeFile = new File(desCusCodeFileField.getText());

		// from_fmt and to_fmt (name)
		String srcCodeName = srcCodeMapBox.getSelectedItem().toString();
		// For Unicode, the lookup name is built as type, name and version joined by spaces. With
		// type T and version V this gives "T Unicode V", which findCodeID must know.
		if (srcCodeName.equalsIgnoreCase("Unicode")) {
			String ver = srcUnicodeVerBox.getSelectedItem().toString();
			String type = srcUtfTypeBox.getSelectedItem().toString();
			srcCodeName = type + " " + srcCodeName + " " + ver;
		}
		String desCodeName = desCodeMapBox.getSelectedItem().toString();
		if (desCodeName.equalsIgnoreCase("Unicode")) {
			String ver = desUnicodeVerBox.getSelectedItem().toString();
			String type = desUtfTypeBox.getSelectedItem().toString();
			// The same composition happens for the destination. It must match the one in
			// desCodeMapBoxItemStateChanged, or a box that showed a valid description could still
			// fail here.
			desCodeName = type + " " + desCodeName + " " + ver;
		}

		// from_fmt and to_fmt (id)
		String srcCodeID = manager.findCodeID(srcCodeName);
		// These ids are compared with CUSTOM below. The composed names, not the ids, are used for
		// the "same format" test.
		String desCodeID = manager.findCodeID(desCodeName);

		// append to message buffer
		bufferMsg.append("<html>請完成下列條件，以便正確執行轉碼：<br>");
		bufferMsg.append("--------------------------------------<br>");

		// source file(s)
		if (!srcFiles.isEmpty()) { // testing source file(s)
			// The loop stops at the first missing or non-regular file. Each valid file before that
			// point clears the case's list and copies all of srcFiles into it. So with no bad file
			// the case ends up holding exactly srcFiles.
			for (File srcFile : srcFiles) {
				if (srcFile == null || !srcFile.exists() || !srcFile.isFile()) { // srcFile not exists
					isCorrect = false;
					bufferMsg.append("請輸入「來源檔案路徑」<br><br>");
					break;
				} else {
					tCase.getSrcFiles().clear();
					for (File f : srcFiles) {
						tCase.getSrcFiles().add(f);
					}
				}
			}
		} else { // source file(s) not selected
			// An empty selection fails with the same message as a missing file.
			isCorrect = false;
			bufferMsg.append("請輸入「來源檔案路徑」<br><br>");
		}

		// test srcTable
		if (srcCusCodeFileField.isVisible()) {
			// The source table is checked only while its field is visible, which happens only when
			// the source code id is CUSTOM.
			if (srcCodeFile == null || !srcCodeFile.exists() || !srcCodeFile.isFile()) { // custom SrcTable not exists
				isCorrect = false;
				bufferMsg.append("請輸入「來源對照表路徑」<br><br>");
			} else {
				tCase.setSrcTablePath(srcCodeFile.getPath());
			}
		} else {
			// When the field is hidden, the case's table path is overwritten. This stops a path
			// from an earlier custom run from staying in the case.
			tCase.setSrcTablePath("");
		}

		// target destination folder path
		if (desDir == null || !desDir.exists() || !desDir.isDirectory()) { // desDir not exists
			isCorrect = false;
			bufferMsg.append("請輸入「目的資料夾路徑」<br><br>");
		} else {
			tCase.setDestDir(desDir.getPath());
		}

		// test desTable
		if (desCusCodeFileField.isVisible()) {
			if (desCodeFile == null || !desCodeFile.exists() || !desCodeFile.isFile()) { // custom desTable not exists
				isCorrect = false;
				bufferMsg.append("請輸入「目的對照表路徑」<br><br>");
			} else {
				tCase.setDestTablePath(desCodeFile.getPath());
			}
		} else {
			// As on the source side, a hidden destination-table field clears the stored path.
			tCase.setDestTablePath("");
		}

		// changes input encoding name to ID mode
		if (srcCodeID.equalsIgnoreCase(ServiceManager.CUSTOM)) {
			isSrcUdf = true;
			srcCodeID = manager.getUdfCodeId(srcUdfTypeBox.getSelectedItem().toString());
		} else {
			isSrcUdf = false;
		}
		// The format is stored whether or not earlier checks failed. The case always reflects the
		// latest screen state.
		tCase.setSrcFmt(srcCodeID);

		// changes outputCode to ID mode
		if (desCodeID.equalsIgnoreCase(ServiceManager.CUSTOM)) {
			isDesUdf = true;
			desCodeID = manager.getUdfCodeId(desUdfTypeBox.getSelectedItem().toString());
		} else {
			isDesUdf = false;
		}
		tCase.setDestFmt(desCodeID);

		// test if source id equals destination id
		if (!isSrcUdf && !isDesUdf && srcCodeName.equalsIgnoreCase(desCodeName)) { // same encoding type
			isCorrect = false;
			bufferMsg.append("「來源對照表格式」為 " + srcCodeName + " ，<br>");
			bufferMsg.append("「目的對照表格式」為 " + desCodeName + " ，<br>");
			bufferMsg.append("無需轉換。請更換對照表的格式。<br><br>");
		}

		// setting buffer msg
		bufferMsg.append("</html>");

		// CNS Tag
		tCase.setCnsTagPattern(cnsTagBox.getSelectedItem().toString());

		// allows ASCII as target format
		tCase.setAllowAscii(asciiFormChkBox.isSelected());

		// allows BOM as target format
		if (desCodeID.startsWith("utf")) {
			tCase.setEnabledUnicodeBom(bomOutputChkBox.isSelected());
			tCase.setEnabledCNSBom(true);
		} else {
			tCase.setEnabledUnicodeBom(true);
			tCase.setEnabledCNSBom(true);
		}

		// The TransferCase has been updated even when false is returned. Callers must not run a
		// conversion on a false result.
		return isCorrect;
	}

	/**
	 * Creates new form MainFrame
	 */
	private MainFrame() throws Exception {
		// initComponents must run first, because init sets text, models and selection on the
		// widgets it creates.
		initComponents();
		init();
	}

	/**
	 * 開啟選擇檔案介面，選取來源檔案。
	 */
	private void addFile_ButtonActionPerformed(ActionEvent e) {
		// restore default file selection mode for JFileChooser object
		this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// enables multi-selection within this fileChooser object
		this.fileChooser.setMultiSelectionEnabled(true);

		// opens the dialog
		if (e.getSource() == this.addFile_Button) {
			// The chooser is shared by four handlers, so each one sets the selection mode and
			// multi-select again before it opens the dialog.
			int returnVal = fileChooser.showOpenDialog(this);

			// if the user has selected an option
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// gets the selected file list
				File[] files = fileChooser.getSelectedFiles();
				// transfers to the list box
				for (File f : files) {
					// Vector.contains compares with File.equals, so a file picked twice is
					// skipped. The list model gets the absolute path while srcFiles keeps the File
					// as the chooser returned it.
					if (!srcFiles.contains(f)) {
						srcFiles.add(f);
						srcFileListModel.addElement(f.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * 刪除已選擇的來源檔案。
	 */
	private void removeFile_ButtonActionPerformed(ActionEvent e) {
		if (e.getSource() == this.removeFile_Button) {
			// gets the selected object list
			Object[] objs = this.srcFileList.getSelectedValues();

			// delete when objs not empty
			if (objs.length == 0) {
				// With nothing selected, the user is told so and both collections are left
				// unchanged.
				JOptionPane.showMessageDialog(this, "請選擇要刪除的檔案！");
			} else {
				for (Object o : objs) {
					// The File is rebuilt from the displayed absolute path. Removal works when it
					// equals the stored File, and the model entry is removed in any case.
					srcFiles.remove(new File(o.toString()));
					srcFileListModel.removeElement(o);
				}
			}
		}
	}

	/**
	 * 觸發來源對照表的選取事件。
	 */
	private void srcCodeMapBoxItemStateChanged(ItemEvent e) {
		// Changing a selection fires both DESELECTED and SELECTED events; only the new item is
		// handled.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			String codeName = e.getItem().toString();
			String codeID = null;
			String codeDescription = null;
			boolean isUnicode = false;
			boolean isCustom = false;

			// UNICODE[1] is the display name that triggers the composed "type name version"
			// lookup, the same one validateUserInputs builds.
			if (codeName.equalsIgnoreCase(ServiceManager.UNICODE[1])) {
				isUnicode = true;
				String ver = srcUnicodeVerBox.getSelectedItem().toString();
				String type = srcUtfTypeBox.getSelectedItem().toString();
				codeName = type + " " + codeName + " " + ver;
			}

			codeID = manager.findCodeID(codeName);
			codeDescription = manager.getDescription(codeID);

			// When the id is unknown, the dialog names the composed name, the description stays
			// unchanged and isCustom stays false. The widget group is still updated below, using
			// isUnicode.
			if (codeID.equalsIgnoreCase(ServiceManager.CODE_ID_NOT_FOUND)) { // codeID is not found
				JOptionPane.showMessageDialog(this, "您所選擇的編碼格式 " + codeName + " 找不到對應的 ID，請檢查 " + codeName + " 格式的對照表檔案");
			} else {
				if (codeDescription != null) { // codeDescription is found
					srcCodeDescription.setText(codeDescription);
				} else {
					srcCodeDescription.setText("沒有關於此編碼格式的說明。");
				}

				// Only the CUSTOM id shows the user-defined-type box and the external table path
				// field and button.
				if (codeID.equalsIgnoreCase(ServiceManager.CUSTOM)) {
					isCustom = true;
				} else {
					isCustom = false;
				}
			}

			// unenables GUI component
			setSrcGroupVisible(isUnicode, isUnicode, isCustom, (noASCIIatSrc || noASCIIatDes));
		}
	}

	/**
	 * 觸發來源 Unicode 版本的選取事件。
	 */
	private void srcUnicodeVerBoxItemStateChanged(ItemEvent e) {
		// The isVisible guard ignores the events fired when setSrcGroupVisible resets the hidden
		// box to index 0. Only a user's change to a visible box refreshes the description.
		if (srcUnicodeVerBox.isVisible() && e.getStateChange() == ItemEvent.SELECTED) {
			String ver = e.getItem().toString();
			String name = srcCodeMapBox.getSelectedItem().toString();
			String type = srcUtfTypeBox.getSelectedItem().toString();
			// The lookup name is composed the same way as in the code-map handler, using the newly
			// selected version from the event.
			String codeID = manager.findCodeID(type + " " + name + " " + ver);
			String codeDescription = manager.getDescription(codeID);

			if (codeDescription != null) {
				srcCodeDescription.setText(codeDescription);
			} else {
				srcCodeDescription.setText("沒有關於此編碼格式的說明。");
			}
		}
	}

	/**
	 * 觸發來源外部對照表的按鈕事件。
	 */
	private void srcCusCodeFileButtonActionPerformed(ActionEvent e) {
		// restore default file selection mode for JFileChooser object
		this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// disables multi-selection within this fileChooser object
		this.fileChooser.setMultiSelectionEnabled(false);

		// opens the dialog
		if (e.getSource() == srcCusCodeFileButton) {
			// Only single files can be chosen here, because the path goes into one text field.
			int returnVal = fileChooser.showOpenDialog(this);

			// if the user has selected an option
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				this.srcCusCodeFileField.setText(file.getPath());
			} else {
				// Cancelling clears the field rather than keeping the old path, so validation then
				// reports the missing table while the field is visible.
				this.srcCusCodeFileField.setText("");
			}
		}
	}

	/**
	 * 觸發目的資料夾的選取事件。
	 */
	private void desDirButtonActionPerformed(ActionEvent e) {
		// only directories can be selected
		this.fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// disables multi-selection within this fileChooser object
		this.fileChooser.setMultiSelectionEnabled(false);

		// opens the dialog
		if (e.getSource() == desDirButton) {
			// DIRECTORIES_ONLY means getSelectedFile returns the chosen folder itself.
			int returnVal = fileChooser.showOpenDialog(this);

			// if the user has selected an option
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				this.desDirField.setText(file.getPath());
			} else {
				// A cancelled dialog empties the destination field, so the next validation reports
				// it as missing.
				this.desDirField.setText("");
			}
		}
	}

	/**
	 * 觸發目的對照表的選取事件。
	 */
	private void desCodeMapBoxItemStateChanged(ItemEvent e) {
		// This mirrors the source handler and adds isBom, which controls the destination-only BOM
		// checkbox.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			String codeName = e.getItem().toString();
			String codeID = null;
			String codeDescription = null;
			boolean isUnicode = false;
			boolean isCustom = false;
			boolean isBom = false;

			if (codeName.equalsIgnoreCase(ServiceManager.UNICODE[1])) {
				isUnicode = true;
				String ver = desUnicodeVerBox.getSelectedItem().toString();
				String type = desUtfTypeBox.getSelectedItem().toString();
				// The composed name must match the form that validateUserInputs builds for the
				// destination.
				codeName = type + " " + codeName + " " + ver;
			}

			codeID = manager.findCodeID(codeName);
			codeDescription = manager.getDescription(codeID);

			// When the id is unknown, isCustom and isBom both stay false, so the custom-table
			// widgets and the BOM box are hidden.
			if (codeID.equalsIgnoreCase(ServiceManager.CODE_ID_NOT_FOUND)) { // codeID is not found
				JOptionPane.showMessageDialog(this, "您所選擇的編碼格式 " + codeName + " 找不到對應的 ID，請檢查 " + codeName + " 格式的對照表檔案");
			} else {
				if (codeDescription != null) { // codeDescription is found
					desCodeDescription.setText(codeDescription);
				} else {
					desCodeDescription.setText("沒有關於此編碼格式的說明。");
				}

				if (codeID.equalsIgnoreCase(ServiceManager.CUSTOM)) {
					isCustom = true;
				} else {
					isCustom = false;
				}

				// The same case-sensitive "utf" prefix test as in validateUserInputs, so the BOM
				// box is shown exactly when its value will be used.
				if (codeID.startsWith("utf")) {
					isBom = true;
				} else {
					isBom = false;
				}
			}

			// unenables GUI component
			setDesGroupVisible(isUnicode, isUnicode, isCustom, (noASCIIatSrc || noASCIIatDes), isBom);
		}
	}

	/**
	 * 觸發目的 Unicode 版本的選取事件。
	 */
	private void desUnicodeVerBoxItemStateChanged(ItemEvent e) {
		// The visibility guard skips events from the automatic reset to index 0 while the box is
		// hidden.
		if (desUnicodeVerBox.isVisible() && e.getStateChange() == ItemEvent.SELECTED) {
			String ver = e.getItem().toString();
			String name = desCodeMapBox.getSelectedItem().toString();
			String type = desUtfTypeBox.getSelectedItem().toString();
			// A null description falls back to the fixed message below.
			String codeID = manager.findCodeID(type + " " + name + " " + ver);
			String codeDescription = manager.getDescription(codeID);

			if (codeDescription != null) {
				desCodeDescription.setText(codeDescription);
			} else {
				desCodeDescription.setText("沒有關於此編碼格式的說明。");
			}
		}
	}

	/**
	 * 觸發目的外部對照表的按鈕事件。
	 */
	private void desCusCodeFileButtonActionPerformed(ActionEvent e) {
		// restore default file selection mode for JFileChooser object
		this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// disables multi-selection within this fileChooser object
		this.fileChooser.setMultiSelectionEnabled(false);

		// opens the dialog
		if (e.getSource() == desCusCodeFileButton) {
			// The chooser is reset to single-file mode, because the add-file handler may have left
			// it in multi-select mode.
			int returnVal = fileChooser.showOpenDialog(this);

			// if the user has selected an option
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				this.desCusCodeFileField.setText(file.getPath());
			} else {
				// Cancelling clears the destination table path.
				this.desCusCodeFileField.setText("");
			}
		}
	}

	/**
	 * 顯示 CNS Tag 說明的小視窗。
	 */
	private void cnsTagMsgButtonActionPerformed(ActionEvent e) {
		if (e.getSource() == cnsTagMsgButton) {
			// CNS_TAG_MESSAGE holds the title at index 0 and the body at index 1.
			JOptionPane.showMessageDialog(this, ServiceManager.CNS_TAG_MESSAGE[1], ServiceManager.CNS_TAG_MESSAGE[0],
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * 開始執行轉碼。
	 */
	private void convertButtonActionPerformed(ActionEvent e) {
		// When validation fails, nothing is run; the buffered HTML list of problems is shown at
		// the end of this method.
		if (validateUserInputs()) {
			// The message area is overwritten at once, so the user sees that work has started
			// before the background task begins.
			message.setText("開始轉換...");
			// The button stays disabled until the finally block of the task, so a second
			// conversion cannot start while one is running.
			convertButton.setEnabled(false);

			// runs the conversion in the background, then ends the timer's thread
			final Timer timer = new Timer();
			// The conversion runs 100 ms later on the Timer's own thread, so doConvert does not
			// block the event thread. Dialogs inside it are modal to this frame.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						// Each pass that downloads and installs missing code points sets no stop
						// flag, so the loop runs doConvert again. Any cancel, missing font package
						// or clean result ends it.
						boolean isUpdateEUDC_LOG = true;
						do {
							manager.doConvert();
							// attach errorMsg information into log
							if (manager.hasDestFailCode()) {
								if (manager.hasCNSFont()) {
									// prompt the user to confirm:
									int retVal = 0;
									String confirmMsg = "\n\n請問您要下載 cnspkg 檔嗎？";
									retVal = JOptionPane.showConfirmDialog(MainFrame.this,
											manager.getCodePointMessage() + confirmMsg, "詢問",
											JOptionPane.OK_CANCEL_OPTION);
									// OK downloads the failed code points. Cancel only ends the
									// loop, and the log from the last doConvert is still shown.
									if (retVal == JOptionPane.OK_OPTION) { // execute
										// downloads user map file
										manager.downloadDestFailedCode();

										// setup the downloaded eudc file //////////////////////
										if (enableUserSelect) {
											// enableUserSelect comes from the radio menu items:
											// true means the user picks where the packages go, and
											// false means automatic setup.
											manager.userSetupCnspkg();
										} else {
											// validate the free code point
											if (manager.checkRemain() >= 0) { // free code point is valid
												manager.setupCnspkg();
											} else { // free code point is not valid
												// prompt the user to confirm:
												String warningMsg = "\n\n您的造字空碼位不足，請您確認安裝的碼位。\n"
														+ "您只能覆蓋現有的造字或是放棄安裝造字。";
												JOptionPane.showMessageDialog(MainFrame.this,
														manager.getCodePointMessage() + warningMsg, "注意",
														JOptionPane.WARNING_MESSAGE);
												manager.userSetupCnspkg();
											}
										}
									} else { // cancel
										isUpdateEUDC_LOG = false;
									}
								} else { // no CNS font installed
									// Without a CNS font, no download is offered, and the loop
									// stops after this single conversion.
									JOptionPane.showMessageDialog(MainFrame.this,
											"提醒您，本機沒有安裝軟體包，轉碼過程中不會下載字型資料。\n若需要安裝字型資料請到全字庫網站上下載軟體包。");
									// stop converting
									isUpdateEUDC_LOG = false;
								}
							} else {
								// stop converting
								isUpdateEUDC_LOG = false;
							}
						} while (isUpdateEUDC_LOG);
					} catch (Exception ex) {
						// The exception message is added to the logger, so the finally block shows
						// it in the message area with the rest of the log.
						ex.printStackTrace();
						manager.getLogger().append(ex.getMessage() + ServiceManager.NEW_LINE);
					} finally {
						// The area is cleared first, so it shows only the log from this run and
						// not the "start" line set earlier.
						message.setText(null);
						String log = manager.getLogger().toString();
						message.append(log.equalsIgnoreCase("") ? "" : log);
						// The logger is emptied after its text is shown, so the next run starts
						// with a blank log.
						manager.getLogger().setLength(0);
						// The button is enabled again on every path, including after an exception.
						convertButton.setEnabled(true);
						// cancel ends the Timer's background thread. A new Timer is created for
						// each conversion.
						timer.cancel();
					}
				}
			}, 100);
		} else {
			// The message begins with <html>, so the <br> tags show as line breaks.
			JOptionPane.showMessageDialog(this, bufferMsg.toString());
		}
	}

	/**
	 * 同步對照表檔案並回復初始設定值動作。
	 */
	private void syncCodeTableMenuItemActionPerformed(ActionEvent e) {
		// clear panel details
		message.setText(null);

		/////// using TimerTask to write to log-Message //////
		final Timer timer = new Timer();
		// The 100 ms delay lets refreshUI below run first, so any text it causes the manager to
		// log is included. The timer is then cancelled so its thread ends.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// upload log information
				String log = manager.getLogger().toString();
				// The log is moved to the message area and cleared, the same way as in init and
				// after a conversion.
				message.append(log.equalsIgnoreCase("") ? "" : log);
				manager.getLogger().setLength(0);
				timer.cancel();
			}
		}, 100);

		// refreshes UI
		this.refreshUI();
	}

	/**
	 * 設定為自動下載並安裝 cnspkg。
	 */
	private void autoDownloadMenuItemActionPerformed(ActionEvent e) {
		// Only the flag changes here. The radio button's own state is handled by the ButtonGroup.
		this.enableUserSelect = false;
	}

	/**
	 * 設定為由使用者選取要安裝的碼位之 cnspkg 安裝動作。
	 */
	private void confirmDownloadMenuItemActionPerformed(ActionEvent e) {
		// The new value is read at the next download prompt inside the conversion loop.
		this.enableUserSelect = true;
	}

	/**
	 * 喚醒關於視窗。
	 */
	private void aboutMenuItemActionPerformed(ActionEvent e) {
		// AboutDialog is reached through its getInstance method and made visible on each click.
		AboutDialog.getInstance().setVisible(true);
	}

	/**
	 * 初始化各面版元件。
	 */
	private void initComponents() {

		// Every widget is created before any layout code runs, because later blocks add widgets to
		// panels that must already exist.
		mainPanel = new JPanel();
		contentPanel = new JPanel();
		srcPanel_2 = new JPanel();
		srcFileLab = new JLabel();
		scrollPane1 = new JScrollPane();
		srcFileList = new JList<String>();
		srcPanel_1 = new JPanel();
		addFile_Button = new JButton();
		removeFile_Button = new JButton();
		srcCodeMapLab = new JLabel();
		srcCodeMapBox = new JComboBox<String>();
		srcUnicodeVerLab = new JLabel();
		srcUnicodeVerBox = new JComboBox<String>();
		srcUtfTypeLab = new JLabel();
		srcTypePanel = new JPanel();
		srcUtfTypeBox = new JComboBox<String>();
		srcUdfTypeBox = new JComboBox<String>();
		scrollPane3 = new JScrollPane();
		srcCodeDescription = new JTextPane();
		srcCusCodeFileLab = new JLabel();
		srcCusCodeFileField = new JTextField();
		srcCusCodeFileButton = new JButton();
		separator1 = new JSeparator();
		desPanel = new JPanel();
		desDirLab = new JLabel();
		desDirField = new JTextField();
		desDirButton = new JButton();
		desCodeMapLab = new JLabel();
		desCodeMapBox = new JComboBox<String>();
		desUnicodeVerLab = new JLabel();
		desUnicodeVerBox = new JComboBox<String>();
		desUtfTypeLab = new JLabel();
		desTypePanel = new JPanel();
		desUdfTypeBox = new JComboBox<String>();
		desUtfTypeBox = new JComboBox<String>();
		scrollPane2 = new JScrollPane();
		desCodeDescription = new JTextPane();
		desCusCodeFileLab = new JLabel();
		desCusCodeFileField = new JTextField();
		desCusCodeFileButton = new JButton();
		separator2 = new JSeparator();
		cnsTagPanel = new JPanel();
		cnsTagLab = new JLabel();
		cnsTagBox = new JComboBox<String>();
		cnsTagMsgButton = new JButton();
		optionPanel = new JPanel();
		asciiFormChkBox = new JCheckBox();
		bomOutputChkBox = new JCheckBox();
		scrollPanel = new JScrollPane();
		message = new JTextArea();
		buttonBar = new JPanel();
		convertButton = new JButton();
		menuBar = new JMenuBar();
		funcMenu = new JMenu();
		autoDownloadMenuItem = new JRadioButtonMenuItem();
		confirmDownloadMenuItem = new JRadioButtonMenuItem();
		syncCodeTableMenuItem = new JMenuItem();
		HelpMenu = new JMenu();
		aboutMenuItem = new JMenuItem();
		fileChooser = new JFileChooser();
		// The list model is created here but attached to srcFileList only in init.
		srcFileListModel = new DefaultListModel<String>();

		setTitle("文字檔轉碼工具");

		// The content pane uses BorderLayout. mainPanel goes in the center and the menu bar goes
		// north.
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== mainPanel ========
		{
			mainPanel.setBorder(new EmptyBorder(12, 12, 12, 12));
			mainPanel.setLayout(new BorderLayout());

			// ======== contentPanel ========
			{
				contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

				// ======== srcPanel ========
				{

					// Each array holds one entry per column or row plus one extra. The final
					// weight of 1.0E-4 takes leftover space, so weighted columns 3 and 6 stretch
					// while the rest keep their sizes.
					srcPanel_2.setLayout(new GridBagLayout());
					((GridBagLayout) srcPanel_2.getLayout()).columnWidths = new int[] { 0, 140, 0, 0, 70, 95, 0, 0, 0 };
					((GridBagLayout) srcPanel_2.getLayout()).rowHeights = new int[] { 75, 0, 65, 0, 0, 0, 0 };
					((GridBagLayout) srcPanel_2.getLayout()).columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 0.0,
							0.0, 1.0, 0.0, 1.0E-4 };
					((GridBagLayout) srcPanel_2.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
							1.0E-4 };

					// ---- srcFileLab ----
					srcFileLab.setText("\u3000\u4f86\u6e90\u6a94\u6848\u8def\u5f91\uff1a");
					srcFileLab.setHorizontalAlignment(SwingConstants.TRAILING);
					srcPanel_2.add(srcFileLab,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

					// ---- srcFileList ----
					srcFileList.setMinimumSize(new Dimension(30, 10));
					srcFileList.setVisibleRowCount(4);
					scrollPane1.setViewportView(srcFileList);
					// The file list spans six columns (1 to 6), and the add/remove button panel
					// sits in column 7.
					srcPanel_2.add(scrollPane1,
							new GridBagConstraints(1, 0, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

					// ======== srcPanel_1 ========
					{
						srcPanel_1.setLayout(new GridBagLayout());
						((GridBagLayout) srcPanel_1.getLayout()).columnWidths = new int[] { 0, 0 };
						((GridBagLayout) srcPanel_1.getLayout()).rowHeights = new int[] { 0, 0, 0, 0 };
						((GridBagLayout) srcPanel_1.getLayout()).columnWeights = new double[] { 0.0, 1.0E-4 };
						((GridBagLayout) srcPanel_1.getLayout()).rowWeights = new double[] { 0.0, 1.0, 0.0, 1.0E-4 };

						// ---- addFile_Button ----
						addFile_Button.setText("\u65b0\u589e");
						addFile_Button.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								addFile_ButtonActionPerformed(e);
							}
						});
						srcPanel_1.add(addFile_Button,
								new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

						// ---- removeFile_Button ----
						removeFile_Button.setText("\u522a\u9664");
						removeFile_Button.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								removeFile_ButtonActionPerformed(e);
							}
						});
						srcPanel_1.add(removeFile_Button,
								new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					// The add and remove buttons share a small grid. Its middle row has weight
					// 1.0, so it pushes the remove button toward the bottom of the list's height.
					srcPanel_2.add(srcPanel_1,
							new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

					// ---- srcCodeMapLab ----
					srcCodeMapLab.setText("\u3000\u3000\u4f86\u6e90\u5c0d\u7167\u8868\uff1a");
					srcPanel_2.add(srcCodeMapLab, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- srcCodeMapBox ----
					srcCodeMapBox.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							srcCodeMapBoxItemStateChanged(e);
						}
					});
					srcPanel_2.add(srcCodeMapBox,
							new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- srcUnicodeVerLab ----
					srcUnicodeVerLab.setText("\u7248\u672c\uff1a");
					srcPanel_2.add(srcUnicodeVerLab,
							new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- srcUnicodeVerBox ----
					srcUnicodeVerBox.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							srcUnicodeVerBoxItemStateChanged(e);
						}
					});
					srcPanel_2.add(srcUnicodeVerBox,
							new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- srcUtfTypeLab ----
					srcUtfTypeLab.setText("\u7de8\u78bc\u683c\u5f0f\uff1a");
					srcPanel_2.add(srcUtfTypeLab,
							new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

					// ======== srcTypePanel ========
					{
						srcTypePanel.setLayout(new GridBagLayout());
						((GridBagLayout) srcTypePanel.getLayout()).columnWidths = new int[] { 0, 0 };
						((GridBagLayout) srcTypePanel.getLayout()).rowHeights = new int[] { 0, 0, 0 };
						((GridBagLayout) srcTypePanel.getLayout()).columnWeights = new double[] { 1.0, 1.0E-4 };
						((GridBagLayout) srcTypePanel.getLayout()).rowWeights = new double[] { 0.0, 0.0, 1.0E-4 };

						// ---- srcUtfTypeBox ----
						srcTypePanel.add(srcUtfTypeBox,
								new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

						// ---- srcUdfTypeBox ----
						srcTypePanel.add(srcUdfTypeBox,
								new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					// The UTF-type box and the user-defined-type box are stacked in one cell, and
					// setSrcGroupVisible shows at most the ones it is asked to.
					srcPanel_2.add(srcTypePanel,
							new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- srcCodeDescription ----
					srcCodeDescription.setEditable(false);
					scrollPane3.setViewportView(srcCodeDescription);
					// The description pane spans seven columns from column 1, and its 65-pixel row
					// height in rowHeights keeps it from collapsing.
					srcPanel_2.add(scrollPane3,
							new GridBagConstraints(1, 2, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

					// ---- srcCusCodeFileLab ----
					srcCusCodeFileLab.setText("\u5916\u90e8\u5c0d\u7167\u8868\u8def\u5f91\uff1a");
					srcPanel_2.add(srcCusCodeFileLab, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
					// The external-table field takes the same six-column span as the file list, so
					// its browse button lines up in column 7.
					srcPanel_2.add(srcCusCodeFileField, new GridBagConstraints(1, 3, 6, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

					// ---- srcCusCodeFileButton ----
					srcCusCodeFileButton.setText("\u700f\u89bd");
					srcCusCodeFileButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							srcCusCodeFileButtonActionPerformed(e);
						}
					});
					srcPanel_2.add(srcCusCodeFileButton,
							new GridBagConstraints(7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

					// ---- separator1 ----
					srcPanel_2.add(separator1,
							new GridBagConstraints(0, 4, 8, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
				}
				contentPanel.add(srcPanel_2);

				// ======== desPanel ========
				{

					// The destination grid uses the same column widths and weights as the source
					// grid, so the two sections line up vertically.
					desPanel.setLayout(new GridBagLayout());

					((GridBagLayout) desPanel.getLayout()).columnWidths = new int[] { 0, 140, 0, 0, 70, 95, 0, 0, 0 };
					((GridBagLayout) desPanel.getLayout()).rowHeights = new int[] { 0, 0, 65, 0, 0, 0 };
					((GridBagLayout) desPanel.getLayout()).columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 0.0, 0.0,
							1.0, 0.0, 1.0E-4 };
					((GridBagLayout) desPanel.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4 };

					// ---- desDirLab ----
					desDirLab.setText("\u76ee\u7684\u8cc7\u6599\u593e\u8def\u5f91\uff1a");
					desPanel.add(desDirLab,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
									GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- desDirField ----
					desDirField.setColumns(5);
					// setColumns(5) keeps the field's preferred width small. The HORIZONTAL fill
					// across six columns then sets its real width.
					desPanel.add(desDirField,
							new GridBagConstraints(1, 0, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- desDirButton ----
					desDirButton.setText("\u700f\u89bd");
					desDirButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							desDirButtonActionPerformed(e);
						}
					});
					desPanel.add(desDirButton,
							new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

					// ---- desCodeMapLab ----
					desCodeMapLab.setText("\u3000\u3000\u76ee\u7684\u5c0d\u7167\u8868\uff1a");
					desPanel.add(desCodeMapLab,
							new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
									GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- desCodeMapBox ----
					desCodeMapBox.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							desCodeMapBoxItemStateChanged(e);
						}
					});
					desPanel.add(desCodeMapBox,
							new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- desUnicodeVerLab ----
					desUnicodeVerLab.setText("\u7248\u672c\uff1a");
					desPanel.add(desUnicodeVerLab,
							new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- desUnicodeVerBox ----
					desUnicodeVerBox.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							desUnicodeVerBoxItemStateChanged(e);
						}
					});
					desPanel.add(desUnicodeVerBox,
							new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- desUtfTypeLab ----
					desUtfTypeLab.setText("\u7de8\u78bc\u683c\u5f0f\uff1a");
					desPanel.add(desUtfTypeLab,
							new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

					// ======== desTypePanel ========
					{
						desTypePanel.setLayout(new GridBagLayout());
						((GridBagLayout) desTypePanel.getLayout()).columnWidths = new int[] { 0, 0 };
						((GridBagLayout) desTypePanel.getLayout()).rowHeights = new int[] { 0, 0, 0 };
						((GridBagLayout) desTypePanel.getLayout()).columnWeights = new double[] { 1.0, 1.0E-4 };
						((GridBagLayout) desTypePanel.getLayout()).rowWeights = new double[] { 0.0, 0.0, 1.0E-4 };

						// ---- desUdfTypeBox ----
						desTypePanel.add(desUdfTypeBox,
								new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

						// ---- desUtfTypeBox ----
						desTypePanel.add(desUtfTypeBox,
								new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					desPanel.add(desTypePanel,
							new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

					// ---- desCodeDescription ----
					desCodeDescription.setEditable(false);
					scrollPane2.setViewportView(desCodeDescription);
					desPanel.add(scrollPane2,
							new GridBagConstraints(1, 2, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

					// ---- desCusCodeFileLab ----
					desCusCodeFileLab.setText("\u5916\u90e8\u5c0d\u7167\u8868\u8def\u5f91\uff1a");
					desPanel.add(desCusCodeFileLab, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
					desPanel.add(desCusCodeFileField, new GridBagConstraints(1, 3, 6, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

					// ---- desCusCodeFileButton ----
					desCusCodeFileButton.setText("\u700f\u89bd");
					desCusCodeFileButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							desCusCodeFileButtonActionPerformed(e);
						}
					});
					desPanel.add(desCusCodeFileButton,
							new GridBagConstraints(7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
					desPanel.add(separator2,
							new GridBagConstraints(0, 4, 8, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				contentPanel.add(desPanel);

				// ======== cnsTagPanel ========
				{

					cnsTagPanel.setLayout(new GridBagLayout());
					((GridBagLayout) cnsTagPanel.getLayout()).columnWidths = new int[] { 0, 127, 0, 0 };
					((GridBagLayout) cnsTagPanel.getLayout()).rowHeights = new int[] { 0, 0 };
					((GridBagLayout) cnsTagPanel.getLayout()).columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0E-4 };
					((GridBagLayout) cnsTagPanel.getLayout()).rowWeights = new double[] { 0.0, 1.0E-4 };

					// ---- cnsTagLab ----
					cnsTagLab.setText("CNS \u8868\u793a\u683c\u5f0f：");
					cnsTagLab.setHorizontalAlignment(SwingConstants.LEFT);
					cnsTagPanel.add(cnsTagLab, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
					// The CNS tag box sits in a fixed 127-pixel column, between its label and the
					// help button.
					cnsTagPanel.add(cnsTagBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

					// ---- cnsTagMsgButton ----
					cnsTagMsgButton.setText("\u986f\u793a\u8aaa\u660e");
					cnsTagMsgButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							cnsTagMsgButtonActionPerformed(e);
						}
					});
					cnsTagPanel.add(cnsTagMsgButton,
							new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				contentPanel.add(cnsTagPanel);

				// ======== optionPanel ========
				{
					optionPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
					optionPanel.setLayout(new GridBagLayout());
					((GridBagLayout) optionPanel.getLayout()).columnWidths = new int[] { 0, 0, 0 };
					((GridBagLayout) optionPanel.getLayout()).rowHeights = new int[] { 0, 0, 0 };
					((GridBagLayout) optionPanel.getLayout()).columnWeights = new double[] { 0.0, 1.0, 1.0E-4 };
					((GridBagLayout) optionPanel.getLayout()).rowWeights = new double[] { 0.0, 1.0, 1.0E-4 };

					// ---- asciiFormChkBox ----
					asciiFormChkBox.setText("\u5141\u8a31\u4ee5 ASCII \u683c\u5f0f\u8f49\u63db");
					// Both checkboxes are anchored WEST in column 0; column 1's weight takes the
					// rest of the width.
					optionPanel.add(asciiFormChkBox,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 5), 0, 0));

					// ---- bomOutputChkBox ----
					bomOutputChkBox.setText("\u5141\u8a31\u4ee5 BOM \u683c\u5f0f\u8f38\u51fa");
					optionPanel.add(bomOutputChkBox,
							new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 5), 0, 0));
				}
				contentPanel.add(optionPanel);
			}
			// The settings panel goes north, so the message area in the center takes all remaining
			// height.
			mainPanel.add(contentPanel, BorderLayout.NORTH);

			// ---- message ----
			message.setEditable(false);
			// The message area is read-only and scrolls. Log text is only appended to it or
			// replaced.
			scrollPanel.setViewportView(message);
			mainPanel.add(scrollPanel, BorderLayout.CENTER);

			// ======== buttonBar ========
			{
				buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
				buttonBar.setLayout(new GridBagLayout());
				((GridBagLayout) buttonBar.getLayout()).columnWidths = new int[] { 0, 80 };
				((GridBagLayout) buttonBar.getLayout()).columnWeights = new double[] { 1.0, 0.0 };

				// ---- convertButton ----
				convertButton.setText("\u57f7\u884c\u8f49\u78bc");
				convertButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						convertButtonActionPerformed(e);
					}
				});
				buttonBar.add(convertButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}
			// The convert button sits in the 80-pixel second column, and the weighted first column
			// pushes it to the right.
			mainPanel.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(mainPanel, BorderLayout.CENTER);

		// ======== menuBar ========
		{

			// ======== funcMenu ========
			{
				funcMenu.setText("\u9078\u9805");

				// ---- autoDownloadMenuItem ----
				autoDownloadMenuItem.setText("\u3000\u3000\u3000\u81ea\u52d5\u4e0b\u8f09 cnspkg");
				autoDownloadMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						autoDownloadMenuItemActionPerformed(e);
					}
				});
				funcMenu.add(autoDownloadMenuItem);

				// ---- confirmDownloadMenuItem ----
				confirmDownloadMenuItem.setText("\u4f7f\u7528\u8005\u78ba\u8a8d\u4e0b\u8f09 cnspkg");
				confirmDownloadMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						confirmDownloadMenuItemActionPerformed(e);
					}
				});
				funcMenu.add(confirmDownloadMenuItem);
				funcMenu.addSeparator();

				// ---- syncCodeTableMenuItem ----
				syncCodeTableMenuItem.setText("\u540c\u6b65\u5c0d\u7167\u8868");
				syncCodeTableMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						syncCodeTableMenuItemActionPerformed(e);
					}
				});
				funcMenu.add(syncCodeTableMenuItem);
			}
			menuBar.add(funcMenu);

			// ======== HelpMenu ========
			{
				HelpMenu.setText("\u8aaa\u660e");

				// ---- aboutMenuItem ----
				aboutMenuItem.setText("\u3000\u3000\u95dc\u65bc");
				aboutMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						aboutMenuItemActionPerformed(e);
					}
				});
				HelpMenu.add(aboutMenuItem);
			}
			menuBar.add(HelpMenu);
		}
		// The menu bar is placed as an ordinary component at the top of the content pane, not
		// installed through setJMenuBar.
		contentPane.add(menuBar, BorderLayout.NORTH);
		// pack sizes the frame from the layout. init later replaces that size with a fixed 700 by
		// 600.
		pack();
		// With no owner, setLocationRelativeTo centers the frame on the screen.
		setLocationRelativeTo(getOwner());

		// use a radio button group to contain the two download menu items
		ButtonGroup downloadRadioBtnGroup = new ButtonGroup();
		downloadRadioBtnGroup.add(autoDownloadMenuItem);
		downloadRadioBtnGroup.add(confirmDownloadMenuItem);
	}

	/**
	 * Holds the only frame; getInstance sets it on first use.
	 */
	private static MainFrame _instance = null;

	private ServiceManager manager = null;
	private TransferCase tCase = null;
	/**
	 * Kept in step with srcFileListModel by the add and remove handlers. It is the list that
	 * validation checks and copies into the TransferCase.
	 */
	private Vector<File> srcFiles = new Vector<File>();
	/**
	 * Filled by validateUserInputs and shown by the convert handler only when validation fails.
	 */
	private StringBuffer bufferMsg = new StringBuffer();
	/**
	 * These two flags are combined with OR to decide whether the shared ASCII checkbox is visible.
	 * Both start false.
	 */
	private boolean noASCIIatSrc = false;
	private boolean noASCIIatDes = false;
	/**
	 * true means the user chooses where downloaded packages are installed; false means they are
	 * set up automatically when free code points remain.
	 */
	private boolean enableUserSelect = true;

	private JPanel mainPanel;
	private JPanel contentPanel;
	private JPanel srcPanel_2;
	private JLabel srcFileLab;
	private JScrollPane scrollPane1;
	private JList srcFileList;
	private JPanel srcPanel_1;
	private JButton addFile_Button;
	private JButton removeFile_Button;
	private JLabel srcCodeMapLab;
	private JComboBox srcCodeMapBox;
	private JLabel srcUnicodeVerLab;
	private JComboBox srcUnicodeVerBox;
	private JLabel srcUtfTypeLab;
	private JPanel srcTypePanel;
	private JComboBox srcUtfTypeBox;
	private JComboBox srcUdfTypeBox;
	private JScrollPane scrollPane3;
	private JTextPane srcCodeDescription;
	private JLabel srcCusCodeFileLab;
	private JTextField srcCusCodeFileField;
	private JButton srcCusCodeFileButton;
	private JSeparator separator1;
	private JPanel desPanel;
	private JLabel desDirLab;
	private JTextField desDirField;
	private JButton desDirButton;
	private JLabel desCodeMapLab;
	private JComboBox desCodeMapBox;
	private JLabel desUnicodeVerLab;
	private JComboBox desUnicodeVerBox;
	private JLabel desUtfTypeLab;
	private JPanel desTypePanel;
	private JComboBox desUdfTypeBox;
	private JComboBox desUtfTypeBox;
	private JScrollPane scrollPane2;
	private JTextPane desCodeDescription;
	private JLabel desCusCodeFileLab;
	private JTextField desCusCodeFileField;
	private JButton desCusCodeFileButton;
	private JSeparator separator2;
	private JPanel cnsTagPanel;
	private JLabel cnsTagLab;
	private JComboBox cnsTagBox;
	private JButton cnsTagMsgButton;
	private JPanel optionPanel;
	private JCheckBox asciiFormChkBox;
	private JCheckBox bomOutputChkBox;
	private JScrollPane scrollPanel;
	private JTextArea message;
	private JPanel buttonBar;
	private JButton convertButton;
	private JMenuBar menuBar;
	private JMenu funcMenu;
	private JRadioButtonMenuItem autoDownloadMenuItem;
	private JRadioButtonMenuItem confirmDownloadMenuItem;
	private JMenuItem syncCodeTableMenuItem;
	private JMenu HelpMenu;
	private JMenuItem aboutMenuItem;
	private JFileChooser fileChooser;
	/**
	 * Holds the absolute path strings shown in srcFileList.
	 */
	private DefaultListModel srcFileListModel;
}
