// Stand-in for the host program's knowledge base: what the host calls on a model's knowledge bases.
package edu.cs.ai.kreator.models;

import edu.cs.ai.kreator.exceptions.InvalidLanguageExpressionException;
import edu.cs.ai.kreator.exceptions.QueryException;
import edu.cs.ai.kreator.exceptions.runtime.AbortedQueryException;
import edu.cs.ai.kreator.logic.AtomExpression;
import edu.cs.ai.kreator.logic.GeneralizedPredicate;
import edu.cs.ai.kreator.logic.LanguageFactory;

import java.util.List;
import java.util.Set;

public abstract class Knowledgebase {

	protected LanguageFactory language;

	public Knowledgebase(LanguageFactory language) {
		this.language = language;
	}

	public LanguageFactory getLanguage() {
		return language;
	}

	public abstract Double query(Query query) throws QueryException, InvalidLanguageExpressionException, AbortedQueryException;

	public abstract List<AtomExpression> generateData(int numDataSets);

	public abstract Set<GeneralizedPredicate> getAppearingPredicates();

	public abstract String toLatex();

	public abstract String getDescription();
}
