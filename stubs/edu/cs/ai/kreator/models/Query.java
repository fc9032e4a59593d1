// Stand-in for the host program's query: question atoms given evidence atoms, in a language.
package edu.cs.ai.kreator.models;

import edu.cs.ai.kreator.logic.AtomExpression;
import edu.cs.ai.kreator.logic.Constant;
import edu.cs.ai.kreator.logic.LanguageFactory;
import edu.cs.ai.kreator.logic.Term;

import java.util.HashSet;
import java.util.Set;

public class Query {

	private final String name;
	private final LanguageFactory language;
	private final Set<AtomExpression> questions;
	private final Set<AtomExpression> evidence;

	public Query(String name, LanguageFactory language, Set<AtomExpression> questions, Set<AtomExpression> evidence) {
		this.name = name;
		this.language = language;
		this.questions = new HashSet<AtomExpression>(questions);
		this.evidence = new HashSet<AtomExpression>(evidence);
	}

	public LanguageFactory getLanguageFact() {
		return language;
	}

	public Set<AtomExpression> getQuestionAtomExpressions() {
		return new HashSet<AtomExpression>(questions);
	}

	public Set<AtomExpression> getEvidenceAtomExpressions() {
		return new HashSet<AtomExpression>(evidence);
	}

	/**
	 * @return the constants in the question and evidence atoms.
	 */
	public Set<Constant> getConstants() {
		Set<AtomExpression> all = new HashSet<AtomExpression>(questions);
		all.addAll(evidence);
		Set<Constant> constants = new HashSet<Constant>();
		for (AtomExpression ae : all) {
			for (Term t : ae.getAtom().getArguments()) {
				if (t instanceof Constant) {
					constants.add((Constant) t);
				}
			}
		}
		return constants;
	}

	@Override
	public String toString() {
		return name + ": " + questions + " | " + evidence;
	}
}
