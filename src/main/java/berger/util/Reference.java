package berger.util;

/** Wrapper interface.
 * implementations can have almost any level of safety...
 */
public interface Reference {
	/**
	 * Implementations decide how set and get behave and how they are guarded.
	 */
	public void set(Object o);
	public Object get();
}
