// Stand-in for the host program's atom expression: an atom with the truth value asked or observed.
package edu.cs.ai.kreator.logic;

public class AtomExpression {

	private final GeneralizedAtom atom;
	private final Literal.TruthValue truthValue;

	public AtomExpression(GeneralizedAtom atom) {
		this(atom, Literal.TruthValue.TRUE.toString());
	}

	public AtomExpression(GeneralizedAtom atom, String truthValue) {
		this.atom = atom;
		this.truthValue = Literal.TruthValue.valueOf(truthValue);
	}

	public GeneralizedAtom getAtom() {
		return atom;
	}

	public Literal.TruthValue getTruthValue() {
		return truthValue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AtomExpression && ((AtomExpression) o).atom.equals(atom)
				&& ((AtomExpression) o).truthValue == truthValue;
	}

	@Override
	public int hashCode() {
		return atom.hashCode() * 2 + truthValue.ordinal();
	}

	@Override
	public String toString() {
		return atom + "=" + truthValue;
	}
}
