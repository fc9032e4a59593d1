package berger.util;

import java.util.List;

/** makes a function like an object that can be called somewhere else and gets a {@link List} of objects
 * as arguments and returns one single argument (...if at all ..;)
 * 
 * A new function is called via its call method.
 * 
 */
public abstract class Function {
	/** I'd really like to hide the name, but toString etc... */
	public final String name;
	public Function(String name) {
		this.name=name;
	}
	public Function() {
		name="(anonymous function)";
	}
	/** Computes an object for one or more parameters
	 * @param self the self object (null for static functions)
	 * @param args a List of objects that are the function arguments
	 * @return the function's result
	 */
	public abstract Object call(Object self, List<Object> args);
	
	public String toString() {
		return name;
	}
	
	/** decorator that calls the wrapped function with a fixed self object;
	 * callers must pass null as self */
	static public class Static extends Function {
		final protected Function wrapped;
		final protected Object self;
		public Static(Object self, Function function) {
			// The name gets a "static " prefix so that toString shows this is a bound wrapper.
			super("static "+function.name);
			wrapped=function;
			this.self=self;
		}
		public Static(Function function) {
			// Binds a null self, for wrapped functions that need none.
			this(null, function);
		}
		/**
		 * Self is fixed when the object is built. Any non-null self passed here is rejected rather
		 * than silently dropped.
		 */
		public Object call(Object ignoredSelf, List<Object> args) {
			if (ignoredSelf!=null) throw new IllegalArgumentException(
				"self != null in Function.Static.call()");
			return wrapped.call(this.self, args);
		}
	}
}
