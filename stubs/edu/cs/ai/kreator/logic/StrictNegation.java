// Stand-in for the host program's strict negation of an atom.
package edu.cs.ai.kreator.logic;

public class StrictNegation extends Literal {

	private final GeneralizedAtom atom;

	public StrictNegation(GeneralizedAtom atom) {
		this.atom = atom;
	}

	public GeneralizedAtom getAtom() {
		return atom;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StrictNegation && ((StrictNegation) o).atom.equals(atom);
	}

	@Override
	public int hashCode() {
		return ~atom.hashCode();
	}

	@Override
	public String toString() {
		return "!" + atom;
	}
}
