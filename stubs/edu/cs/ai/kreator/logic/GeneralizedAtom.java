// Stand-in for the host program's atom: a predicate applied to terms.
package edu.cs.ai.kreator.logic;

import java.util.ArrayList;
import java.util.List;

public class GeneralizedAtom extends Literal {

	private final GeneralizedPredicate predicate;
	private final List<Term> arguments;

	public GeneralizedAtom(GeneralizedPredicate predicate, List<? extends Term> arguments) {
		this.predicate = predicate;
		this.arguments = new ArrayList<Term>(arguments);
	}

	public GeneralizedPredicate getPredicate() {
		return predicate;
	}

	public List<Term> getArguments() {
		return new ArrayList<Term>(arguments);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeneralizedAtom && ((GeneralizedAtom) o).predicate.equals(predicate)
				&& ((GeneralizedAtom) o).arguments.equals(arguments);
	}

	@Override
	public int hashCode() {
		return predicate.hashCode() * 31 + arguments.hashCode();
	}

	@Override
	public String toString() {
		if (arguments.isEmpty()) {
			return predicate.toString();
		}
		List<String> names = new ArrayList<String>();
		for (Term t : arguments) {
			names.add(t.toString());
		}
		return predicate + "(" + String.join(", ", names) + ")";
	}
}
