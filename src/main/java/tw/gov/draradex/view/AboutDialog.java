/*
 * Shows one modal dialog that is built once and then reused through getInstance. The constructor
 * lays out a centred label above an OK button. That button only hides the window, so the next
 * getInstance call returns the same dialog, with its components and state intact.
 */
package tw.gov.draradex.view;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * @see JDialog
 * 
 * <p>
 * 中文編碼轉換工具的關於視窗。
 * </p>
 * 
 */
public class AboutDialog extends JDialog {
	/**
	 * generated serial version uid
	 */
	private static final long serialVersionUID = 4381953366095207262L;

	/**
	 * Get the instance of this class (implement as a singleton pattern)
	 * 
	 * @return AboutDialog 關於視窗物件
	 */
	public static AboutDialog getInstance() {
		// The dialog is created on the first call, and every later call returns that same object.
		if (_instance == null) {
			_instance = new AboutDialog();
		}
		return _instance;
	}

	/**
	 * Creates new form AboutDialog
	 */
	private AboutDialog() {
		initComponents();
	}

	/**
	 * 關閉關於視窗。
	 */
	private void okButtonActionPerformed(ActionEvent e) {
		// Hiding rather than disposing keeps the single instance usable for the next time it is
		// shown.
		setVisible(false);
	}

	/**
	 * 初始化各面版元件。
	 */
	private void initComponents() {
		titleLab = new JLabel();
		okButton = new JButton();

		setTitle("\u95dc\u65bc");
		// Because the dialog is modal, setVisible(true) blocks the caller until OK hides it again.
		setModal(true);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== mainPanel ========
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(12, 12, 12, 12));

		// ---- titleLab ----
		titleLab.setText("\u6587\u5b57\u6a94\u8f49\u78bc\u5de5\u5177");
		titleLab.setHorizontalAlignment(SwingConstants.CENTER);
		mainPanel.add(titleLab, BorderLayout.CENTER);

		// ---- okButton ----
		okButton.setText("\u78ba\u5b9a");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed(e);
			}
		});
		mainPanel.add(okButton, BorderLayout.SOUTH);

		contentPane.add(mainPanel, BorderLayout.CENTER);
		// The size is fixed before positioning, so centring uses the final 260 by 140 size.
		setSize(260, 140);
		setResizable(false);
		setLocationRelativeTo(getOwner());
	}

	private static AboutDialog _instance = null;

	private JLabel titleLab;
	private JButton okButton;
}
