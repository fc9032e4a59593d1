package spirit.shell.bankclerk;

import spirit.shell.OptionsDialog;

/**
 * Settings of the bank-clerk demo.
 */
public class OptionsDialogBank
{
	/**
	 * @return the folder the letters are written to: the shell's working folder
	 */
	public static String readFolder()
	{
		return OptionsDialog.readFolder();
	}
}
