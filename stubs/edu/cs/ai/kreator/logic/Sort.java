// Stand-in for the host program's sort (type) of constants and variables.
package edu.cs.ai.kreator.logic;

import edu.cs.ai.kreator.exceptions.WriteProtectionException;

public class Sort {

	private final String name;

	private Sort(String name) {
		this.name = name;
	}

	/**
	 * @return the sort of that name in the language; a new one is registered there.
	 */
	public static Sort createOrGet(LanguageFactory lang, String name) throws WriteProtectionException {
		Sort s = lang.getExistingSort(name);
		if (s == null) {
			lang.checkWritable(name);
			s = new Sort(name);
			lang.add(s);
		}
		return s;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Sort && ((Sort) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
