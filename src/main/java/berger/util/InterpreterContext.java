package berger.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** represents the state of an interpreter that is NOT part of the intepreter object..
 * i.e. the current bindings and the current interpreter stack
 * all their methods are public...
 */
public class InterpreterContext {
	public final Map<String, Object> bindings;
	LinkedList<Object> stack;
	LinkedList<Integer> lockLevels;
	
	public InterpreterContext() {
		bindings=new HashMap<String, Object>();
		stack=new LinkedList<Object>();
		lockLevels=new LinkedList<Integer>();
		// Base lock level 0 is never removed, because unlock refuses 0. getLockLevel therefore
		// always has an entry.
		lockLevels.add(0);
	}
	
	// bindings methods
	public void bind(String name, Object o) {
		unbind(name);
		bindings.put(name, o);
	}
	
	public void unbind(String name) {
		bindings.remove(name);
	}
	
	public Object getBinding(String name) {
		return bindings.get(name);
	}
	
	// stack methods
	
	public void push(Object o){
		stack.addLast(o);
	}
	
	public Object top() {
		// Items below the lock level are hidden. With 3 items and lock(), top and pop throw until
		// something new is pushed.
		if (stack.size()<=getLockLevel()) 
			throw new RuntimeException("Stack underflow");
		return stack.getLast();
	}

	public Object pop() {
		Object ret=top();
		stack.removeLast();
		return ret;
	}

	public int stackSize() { 
		return stack.size();
	}
	
	/* locks==protection against pops: all values that were on the
	 * stack when the lock was put are protected from pop()
	 */
	/** locks the stack, i.e. makes pop() assume that there are no
	 * further items on the stack.
	 * Returns the number of the new lock (1 for the first..)
	 * (Can be used as argument for {@link #unlock(int)})
	 */
	public int lock() {
		lockLevels.addLast(stack.size());
		// The base entry takes slot 0, so the first lock returns 1.
		return lockLevels.size()-1;
	}

	/** unlocks the stack, i.e. undoes the most recent call to 
	 * lock();
	 */
	public void unlock() {
		unlock(lockLevels.size()-1);
	}
	/**
	 * Removes the lock numbered toLockCount and all locks above it
	 * @param toLockCount an int that (hopefully) was returned by a lock
	 * In particular, toLockCount>0
	 */
	public void unlock(int toLockCount) {
		// Keeps the first toLockCount levels. unlock() with no lock placed passes 0 and throws.
		if (toLockCount<=0) throw new IllegalArgumentException("toLockCount <= 0");
		while (lockLevels.size()>toLockCount) lockLevels.removeLast();
	}

	/** returns the number of items on the stack below which
	 * objects are protected from pop()
	 */
	public int getLockLevel() {
		return lockLevels.getLast();
	}

}
