package spirit.shell;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The options dialog. Its static parts are used before any dialog exists: the working folder
 * (kept in the user preferences) and the currency symbol shown with utilities.
 */
public class OptionsDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private static final String folderKey = "folder";

	/** The currency symbol of utilities; the selected item is a String. */
	public static JComboBox dollar = new JComboBox(new String[] { "$", "\u20ac", "\u00a3", "\u00a5" });

	private JTextField folderField = new JTextField(readFolder(), 30);
	private JButton okButton = new JButton("OK");

	/**
	 * @return the working folder where file choosers start
	 */
	public static String readFolder()
	{
		return Preferences.userNodeForPackage(OptionsDialog.class).get(folderKey,
		System.getProperty("user.dir"));
	}

	public static void writeFolder(String folder)
	{
		Preferences.userNodeForPackage(OptionsDialog.class).put(folderKey, folder);
	}

	public OptionsDialog(JFrame owner, ShellKBase skb, HelpBroker hb)
	{
		super(owner, "Options", true);
		JPanel p = new JPanel(new GridLayout(0, 2, 5, 5));
		p.add(new JLabel("Working folder"));
		p.add(folderField);
		p.add(new JLabel("Currency"));
		p.add(dollar);
		getContentPane().add("Center", p);
		JPanel south = new JPanel();
		south.add(okButton);
		if (hb != null)
		{
			JButton help = new JButton("Help");
			help.addActionListener(new CSH.DisplayHelpFromSource(hb));
			CSH.setHelpIDString(help, "menu.file");
			south.add(help);
		}
		getContentPane().add("South", south);
		okButton.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		writeFolder(folderField.getText());
		dispose();
	}
}
