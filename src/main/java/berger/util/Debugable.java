package berger.util;

/** To be implemented by objects that want to provide debug info
 * They must specify a message level up to which to print info
 *  
 */
public interface Debugable {
	/** sets level up to which Messages will be displayed
	 *  All messages at and below level will be displayed
	 * @param newLevel the debug level up to which informational messages about
	 *   this object's operations should be seen
	 *   0 for no debugging
	 *   10 for most extensive debugging
	 */
	void setInfoLevel(int newLevel);
	/** sets debug level for internal debugging, like 
	 * for assert()s
	 * @param newLevel the debug level to be set
	 */
	void setDebugLevel(int newLevel);
	/**
	 * These return the levels set above. The info level runs from 0 (none) to 10 (most extensive).
	 */
	int getInfoLevel();
	int getDebugLevel();
}
