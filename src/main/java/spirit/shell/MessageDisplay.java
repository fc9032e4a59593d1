package spirit.shell;

/**
 * Something that shows error and status messages to the user, e.g. the main window.
 */
public interface MessageDisplay
{
	/**
	 * Displays an error; a KBE or a String only goes to the status line, other exceptions
	 * also produce a dialog.
	 */
	public void displayError(Object o);

	/**
	 * Displays an error in the status line, and in a dialog if verbose.
	 */
	public void displayError(Object o, boolean verbose);

	public void displayMessage(String status, String message);
}
