package edu.cs.ai.kreator.models.rme;

import edu.cs.ai.kreator.KreatorMain;
import edu.cs.ai.kreator.control.KreatorWorker;
import edu.cs.ai.kreator.control.config.Configuration;
import edu.cs.ai.kreator.control.config.ConfigurationFacility;
import edu.cs.ai.kreator.exceptions.InvalidLanguageExpressionException;
import edu.cs.ai.kreator.exceptions.QueryException;
import edu.cs.ai.kreator.exceptions.WriteProtectionException;
import edu.cs.ai.kreator.exceptions.runtime.AbortedExecutionException;
import edu.cs.ai.kreator.exceptions.runtime.AbortedQueryException;
import edu.cs.ai.kreator.logic.AtomExpression;
import edu.cs.ai.kreator.logic.Constant;
import edu.cs.ai.kreator.logic.GeneralizedAtom;
import edu.cs.ai.kreator.logic.GeneralizedPredicate;
import edu.cs.ai.kreator.logic.LanguageFactory;
import edu.cs.ai.kreator.logic.Literal;
import edu.cs.ai.kreator.logic.Sort;
import edu.cs.ai.kreator.logic.StrictNegation;
import edu.cs.ai.kreator.models.Knowledgebase;
import edu.cs.ai.kreator.models.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Knowledge base of relational conditionals. A query first grounds the base with the configured
 * grounding operator, then passes it to the default maximum entropy reasoner.
 */
public class RmeKnowledgeBase extends Knowledgebase {

	public static final Logger LOG = Logger.getLogger(RmeKnowledgeBase.class);

	// the set of conditional rules of this KB.
	private List<RmeConditional> conditionalRules;

	// data about the grounding operator application
	// (generation of this groundedKB)
	private Map<RmeConditional, Set<RmeConditional>> relationalToGroundedInstances;
	
	/**
	 * Stays -1 until setUsedGop is called. toString reads it only when the grounded-instances map
	 * has been set.
	 */
	private int usedGop = -1;
	
	public RmeKnowledgeBase(LanguageFactory language) {
		super(language);
		this.conditionalRules = new ArrayList<RmeConditional>();
	}

	/**
	 * Generates a data set with the given size from the knowledge base.
	 * @param numDataSets Size of the data set
	 * @return A data set with the given number of entries
	 */
	@Override
	public List<AtomExpression> generateData(int numDataSets) {
		// Each outer iteration builds one random world on fresh constants and adds one entry per
		// ground atom. The result therefore usually holds more than numDataSets entries.
		List<AtomExpression> data = new ArrayList<AtomExpression>();
		
		// With no conditionals, the result is empty whatever numDataSets is.
		if(conditionalRules.isEmpty())
			return data;
		
		for(int i=0; i<numDataSets; i++) {
			// Check if the thread must be aborted
			KreatorMain.getWorkerController().threadWaitOrAbort();
		
			// Generate a fresh set of constants for each sort.
			Set<Sort> sorts = new HashSet<Sort>(language.getAllSorts());
			// This local copy shadows the field. It is stripped of constants and unprotected, so
			// grounding sees only the constants generated below.
			LanguageFactory language = this.language.shallowCopy();
			language.setWriteProtected(false);
			language.removeAllConstants();
			// idx carries over between sorts, so constant names stay unique across sorts. Which
			// sort gets which names depends on HashSet iteration order.
			int idx=0;
			for(Sort s : sorts) {
				// Check if the thread must be aborted
				KreatorMain.getWorkerController().threadWaitOrAbort();
			
				for(int j=0; j<ConfigurationFacility.getProperty(RmeConfiguration.RME__MAX_CONSTANTS); j++) {
					try {
						Constant.createOrGet(language, "c"+(idx++), s);
					} catch (IllegalArgumentException e) {
						throw new RuntimeException("This should not happen: Language does not contain sort it should contain.");
					} catch (WriteProtectionException e) {
						throw new RuntimeException("This should not happen: Language is write-protected although write-protection has been turned off.");
					}
				}
			}
			
			// Ground the conditionals on the new constants
			RmeKnowledgeBase kb = new RmeKnowledgeBase(language);
			// The temporary base uses the new language, so its queries ground only on the
			// generated constants.
			kb.addConditionals(conditionalRules);
			Set<Literal> literals = new HashSet<Literal>();
			for(RmeConditional cond : conditionalRules) {
				// Check if the thread must be aborted
				KreatorMain.getWorkerController().threadWaitOrAbort();
			
				Set<RmeConditional> groundConditionals = cond.ground(language, new HashMap<>());
				for(RmeConditional gCond : groundConditionals) {
					literals.addAll(gCond.getAllLiterals());
				}
			}
			
			// Now we know all literals on the constants, and so we can randomly generate a consistent world.
			
			Random rand = new Random();
			// Each atom is drawn once per round, also when it occurs plain and negated.
			Set<GeneralizedAtom> drawn = new HashSet<GeneralizedAtom>();
			// Both an atom and its strict negation are queried through the same atom. The atom is
			// recorded true with probability prob, e.g. prob 0.8 gives true about 80% of the time.
			// A failed query returns -2.0, so that atom is always recorded FALSE.
			for(Literal l : literals) {
				Set<AtomExpression> questions = new HashSet<AtomExpression>();
				GeneralizedAtom a;
				if(l instanceof GeneralizedAtom) {
					a = (GeneralizedAtom) l;
				} else {
					a = ((StrictNegation) l).getAtom();
				}
				if(!drawn.add(a))
					continue;
				questions.add(new AtomExpression(a));
				Query q = new Query("", language, questions, new HashSet<AtomExpression>());
				try {
					double prob = kb.query(q);
					if(rand.nextDouble() < prob) {
						data.add(new AtomExpression(a));
					} else {
						data.add(new AtomExpression(a, Literal.TruthValue.FALSE.toString()));
					}
				} catch (QueryException e) {
					throw new RuntimeException("This should not happen: query should be well-formed.");
				} catch (InvalidLanguageExpressionException e) {
					throw new RuntimeException("This should not happen: query should conform to language.");
				} catch (AbortedQueryException e) {
					throw new AbortedExecutionException();
				}
			}
		}
		
		
		return data;
	}
	
	/**
	 * Adds the <code>RmeConditional conditional</code> to this knowledge
	 * base.
	 * 
	 * @param conditional
	 *            <code>RmeConditional</code> to add to this knowledge base.
	 * @return <code>true</code> if the <code>RmeConditional conditional</code>
	 *         was added, <code>false</code> if the <code>RmeConditional</code>
	 *         is already in this knowledge base.
	 */
	public boolean addConditional(RmeConditional conditional) {
		// Duplicates are detected with equals. Rules keep insertion order, and each check scans
		// the whole list.
		if (!this.conditionalRules.contains(conditional)) {
			return this.conditionalRules.add(conditional);
		} else {
			return false;
		}
	}
	
	/**
	 * Adds the given Collection of <code>RmeConditional</code>s to this
	 * knowledge base.
	 * 
	 * @param conds
	 *            Collection of the <code>RmeConditional</code>s.
	 */
	public void addConditionals(Collection<RmeConditional> conds) {
		for (RmeConditional c : conds) {
			this.addConditional(c);
		}
	}

	/**
	 * Sets the list of <code>RmeConditional</code>s in this knowledge base to
	 * the given list of <code>RmeConditional</code>s.
	 * 
	 * @param conditionalRules
	 *            List of {@link RmeConditional rules}
	 */
	public void setConditionals(List<RmeConditional> conditionalRules) {
		// The caller's list itself is stored, not a copy, so later changes on either side are
		// shared.
		this.conditionalRules = conditionalRules;
	}

	/**
	 * Removed the given <code>RmeConditional conditional</code> from this
	 * knowledge base.
	 * 
	 * @param conditional
	 *            <code>RmeConditional</code> to remove from this knowledge
	 *            base.
	 * @return <code>true</code> if the <code>RmeConditional conditional</code>
	 *         was removed, <code>false</code> if the
	 *         <code>RmeConditional</code> was not in this knowledgebase.
	 */
	public boolean removeConditional(RmeConditional conditional) {
		if (this.conditionalRules.contains(conditional)) {
			return this.conditionalRules.remove(conditional);
		}
		return false;
	}

	/**
	 * Submits <code>Query query</code> to this KB and returns the answer.
	 * 
	 * @param query
	 *            The query to submit
	 * @return <code>Double query(Query query)</code> returns the answer to the
	 *         query or, if the reasoner failed, <code>-2.0</code>.
	 * @throws QueryException
	 *             if a problem within the query occurred.
	 * @throws AbortedQueryException
	 *             if the query was manually aborted.
	 * @see Query
	 * @see Query.getLanguageFact()
	 */
	public Double query(Query query) throws QueryException, InvalidLanguageExpressionException, AbortedQueryException {

		// checks, if it is a correct query for analyzing
		Set<GeneralizedPredicate> langPredicates = new HashSet<GeneralizedPredicate>(this.language.getAllPredicates());
		// A query using any predicate outside this base's language is rejected. Only the first
		// offending predicate is named in the message.
		Set<GeneralizedPredicate> queryPredicates = new HashSet<GeneralizedPredicate>(query.getLanguageFact().getAllPredicates());
		queryPredicates.removeAll(langPredicates);
		if (!queryPredicates.isEmpty()) {
			throw new InvalidLanguageExpressionException("The given query does not conform to this RME's language. The predicate '" + queryPredicates.iterator().next() + "' is not defined.");
		}
		// Query constants unknown to the language are grouped by sort and handed to the grounding
		// operator, so queries may mention new constants.
		Set<Constant> additionalConstants = new HashSet<Constant>(query.getConstants());
		additionalConstants.removeAll(this.language.getAllConstants());
		Map<Sort, Set<Constant>> additionalConstantsMap = new HashMap<Sort, Set<Constant>>();
		for(Constant c : additionalConstants) {
			if(!additionalConstantsMap.containsKey(c.getSort())) {
				additionalConstantsMap.put(c.getSort(), new HashSet<Constant>());
			}
			additionalConstantsMap.get(c.getSort()).add(c);
		}
		// and one the language is well-defined, we analyze
		if (query.getQuestionAtomExpressions().size() == 1) {

			LOG.debug("Query: " + query.toString());

			// Grounding of this knowledge base, with chosen grounding-Operator
			RmeKnowledgeBase groundedKB = AbstractGroundingOperator.ground(this,
					AbstractGroundingOperator.operatorNameToInt(ConfigurationFacility.getProperty(RmeConfiguration.RME__GROUNDING_OPERATOR)),
					additionalConstantsMap);

			// and the maximum entropie reasoner
			MaxEntReasoner reasoner = MaxEntReasoner.getDefaultReasoner();
			
			// perform query of given groundedKB
			Double answer;
			// Any reasoner failure is printed to the current worker's console, if there is one,
			// and logged. It then yields -2.0 instead of an exception, so callers must treat a
			// negative answer as failure.
			try {
				answer = reasoner.query(groundedKB, query);
			} catch (Exception e) {
				KreatorWorker<?> w = KreatorMain.getWorkerController().getMyWorker();
				if(w!=null) {
					w.getConsole().printErrorLine(e.getMessage());
				}
				LOG.error(e.getMessage(), e);
				answer = -2.0;
			}
			return answer;
			
		} else {
			throw new IllegalArgumentException("The query has more than one query atom.");
		}
	}

	public LanguageFactory getLanguage() {
		return language;
	}

	public List<RmeConditional> getConditionalRules() {
		// Returns a copy, so callers cannot change the rules through it.
		return new ArrayList<RmeConditional>(this.conditionalRules);
	}

	// returns true if each conditional of this KB is ground.
	// returns false otherwise.
	public boolean isGround() {
		// An empty base counts as ground.
		for (RmeConditional c : this.conditionalRules) {
			if (!c.isGround()) {
				return false;
			}
		}
		return true;
	}

	protected void setRelationalToGroundedInstancesMap(Map<RmeConditional, Set<RmeConditional>> map) {
		// Only the map is copied. The value sets are still the caller's objects.
		this.relationalToGroundedInstances = new HashMap<RmeConditional, Set<RmeConditional>>(map);
	}

	protected Map<RmeConditional, Set<RmeConditional>> getRelationalToGroundedInstancesMap() {
		return this.relationalToGroundedInstances;
	}

	protected int getUsedGop() {
		return this.usedGop;
	}

	protected void setUsedGop(int usedGop) {
		this.usedGop = usedGop;
	}

	/**
	 * Shows the language declarations and the conditionals. If the kb was
	 * generated by a grounding process, it shows the used grounding operator
	 * and the grounded instances of each relational rule.
	 */
	@Override
	public String toString() {
		// A grounded base lists each relational rule, sorted, with its sorted ground instances
		// beneath it. Any other base lists its sorted rules directly.
		String s = language.toRmeDeclarationString();
		s += "\n";
		if (this.relationalToGroundedInstances != null) {
			s += "/* \n * This RME knowledge base is the result of a grounding\n * process with the *"
					+ AbstractGroundingOperator.OPERATOR_NAMES[this.usedGop] + "* grounding operator \n *\n */ \n\n";
			s += "/**********************************************\n" +
					"************* Conditional Rules ***************\n" +
					"**********************************************/\n\n";

			List<RmeConditional> relationalConditionals = new LinkedList<RmeConditional>(this.relationalToGroundedInstances.keySet());
			Collections.sort(relationalConditionals);
			for (RmeConditional cond : relationalConditionals) {
				List<RmeConditional> list = new LinkedList<RmeConditional>(this.relationalToGroundedInstances.get(cond));
				Collections.sort(list);
				s += "// Origin relational rule: " + cond.toString() + " (Count of grounded instances: " + list.size() + ")\n";
				for (RmeConditional c : list) {
					s += c.toString() + "\n";
				}
				s += "\n";
			}
			return s;
		}
		s += "/**********************************************\n" +
				"************* Conditional Rules ***************\n" +
				"**********************************************/\n\n";
		List<RmeConditional> conditionals = new ArrayList<RmeConditional>(this.getConditionalRules());
		Collections.sort(conditionals);
		for (RmeConditional cond : conditionals) {
			s += cond.toString() + "\n";
		}
		return s;
	}

	@Override
	public Set<GeneralizedPredicate> getAppearingPredicates() {
		Set<GeneralizedPredicate> predicates = new HashSet<GeneralizedPredicate>();
		for (RmeConditional c : conditionalRules)
			for (Literal l : c.getAllLiterals())
				predicates.add(RmeConditional.atomOf(l).getPredicate());
		return predicates;
	}

	@Override
	public String toLatex(){
		// The environment style must contain "%". That placeholder is replaced by an array listing
		// the rules, one per row.
		String environmentStyle = ConfigurationFacility.getProperty(Configuration.LATEX_ENVIRONMENT);
		if (!environmentStyle.equals("")) {
			if (environmentStyle.contains("%")) {
				String t = "\n \\begin{array}{lcl} \n";
				t += "   \\mathcal{R} &=& \\{\\, \n";
		        for (int i = 0; i < getConditionalRules().size(); i++) {
		            RmeConditional c = getConditionalRules().get(i); 
		            t += c.toLatex();
		            if (i != getConditionalRules().size()-1) {
		                t += "\\\\ \n  &&\t";
		            } else {
		                t += "\\, \\} \\\\ \n";
		            }
		        }
		        t += " \\end{array} \n";

		        return environmentStyle.replace("%", t);
			} else {
				return "Error in define latex style for the whole environment";
			}
		}
		return "Error! an environment must be defined";
		
		
		
	}

	@Override
	public String getDescription() {
		return "Relational Maximum Entropy";
	}
}
