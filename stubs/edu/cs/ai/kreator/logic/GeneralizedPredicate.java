// Stand-in for the host program's predicate with the sorts of its arguments.
package edu.cs.ai.kreator.logic;

import edu.cs.ai.kreator.exceptions.WriteProtectionException;

import java.util.ArrayList;
import java.util.List;

public class GeneralizedPredicate {

	private final String name;
	private final List<Sort> argSorts;

	private GeneralizedPredicate(String name, List<Sort> argSorts) {
		this.name = name;
		this.argSorts = new ArrayList<Sort>(argSorts);
	}

	/**
	 * Registers a new predicate in the language, in place of one of the same name.
	 */
	public static GeneralizedPredicate create(LanguageFactory lang, String name, List<Sort> argSorts) throws WriteProtectionException {
		lang.checkWritable(name);
		GeneralizedPredicate p = new GeneralizedPredicate(name, argSorts);
		lang.add(p);
		return p;
	}

	public String getName() {
		return name;
	}

	public List<Sort> getArgSorts() {
		return new ArrayList<Sort>(argSorts);
	}

	public int getArity() {
		return argSorts.size();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeneralizedPredicate && ((GeneralizedPredicate) o).name.equals(name)
				&& ((GeneralizedPredicate) o).argSorts.equals(argSorts);
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + argSorts.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
