/*
 * Shows a small non-modal About box with the program name, a short description and the given
 * version, closed by its OK button.
 */
package spirit.shell;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The About box: program name and version.
 */
public class InfoDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param owner		the main window, or null at start-up
	 * @param version	the version text shown
	 */
	public InfoDialog(Frame owner, String version)
	{
		// Non-modal, so the main window stays usable while the box is open.
		super(owner, "About SPIRITshell", false);
		JPanel p = new JPanel(new BorderLayout(0, 10));
		p.setBorder(BorderFactory.createEmptyBorder(20, 30, 15, 30));
		JLabel title = new JLabel("SPIRITshell", SwingConstants.CENTER);
		title.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		p.add("North", title);
		p.add("Center", new JLabel("<html><center>Probabilistic knowledge bases<br>under maximum entropy"
		+ "<br><br>Version " + version + "</center></html>", SwingConstants.CENTER));
		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		JPanel south = new JPanel();
		south.add(ok);
		p.add("South", south);
		getContentPane().add(p);
		// Enter presses OK, which disposes the dialog.
		getRootPane().setDefaultButton(ok);
		pack();
		// With a null owner at start-up, Swing centres the box on the screen.
		setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only the OK button is registered, so any action here closes the box.
		dispose();
	}
}
