// Stand-in for the host program's worker thread and its console.
package edu.cs.ai.kreator.control;

/**
 * A job of the host on its own thread; its result is of type T.
 */
public abstract class KreatorWorker<T> extends Thread {

	/**
	 * The console of a worker; it prints to the standard error stream.
	 */
	public static class Console {
		public void printErrorLine(String line) {
			System.err.println(line);
		}
	}

	private final Console console = new Console();

	public Console getConsole() {
		return console;
	}
}
