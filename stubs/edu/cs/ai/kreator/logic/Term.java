// Stand-in for the host program's term: a constant or a variable, each of a sort.
package edu.cs.ai.kreator.logic;

public abstract class Term {

	private final String name;
	private final Sort sort;

	protected Term(String name, Sort sort) {
		this.name = name;
		this.sort = sort;
	}

	public String getName() {
		return name;
	}

	public Sort getSort() {
		return sort;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((Term) o).name.equals(name) && ((Term) o).sort.equals(sort);
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + sort.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
