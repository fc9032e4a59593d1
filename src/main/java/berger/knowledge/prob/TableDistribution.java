package berger.knowledge.prob;

import berger.knowledge.InconsistentException;
import berger.knowledge.NotConvergedException;
import berger.logic.AbstractTerm;
import berger.logic.Conditional;
import berger.logic.Proposition;
import berger.logic.Term;
import berger.logic.Variable;
import berger.util.ArraySetView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class implements a probability distribution by storing a table of
 * probabilities, which is updated as new Conditionals are added.
 * The algorithm for learning uses an iterative fitting technique to
 * approximate the maximum entropy distribution. Revisions of the already
 * inferred distribution by new Conditionals and addition of new variables
 * is possible.
 * 
 * The internal working of this class is as follows:
 * 
 * It maintains a table of probabilities for all basic events (truth
 * interpretations) in the represented language. The table is ranked with the
 * first variable as least significant term, and the last variable as most
 * significant term.
 * The table is internally represented as a double array, and also a set of
 * factors is maintained to be able to calculate indices in the array from
 * valuations for all the represented variables.
 * 
 * The table itself is not kept normalised. Instead, the query results are
 * multiplied with a renormalisation factor, which is recomputed on every
 * update. This measure is transparent to the user.
 * 
 * In addition, the revision coefficients (alpha values) are kept in memory
 * for every conditional learned so far.
 * 
 * @see #factor
 */
public class TableDistribution extends Distribution {

	private static final long serialVersionUID = 3877074975343165693L;

	/**
         * the callback object, if one is registered.
         */
	Callback theCallback;
	
	/**
	 * Relative tolerance used when checking whether the renormalisation
	 * factor has decreased during a revision. A decrease beyond this
	 * tolerance is treated as an inconsistency.
	 */
	double epsilon_fail = 1E-12;
	
	/**
	 * Threshold for the absolute logarithm of the satisfaction factor of a
	 * conditional; below it, the conditional counts as satisfied. Smaller
	 * values for epsilon_success give better results but require more
	 * iterations.
	 */
	double epsilon_success = 1E-8;
	
	/**
	 * The emergency stop threshold. After so many iterations, the algorithm
	 * gives up, if no satisfactory solution has been found until then.
	 * 
	 * @see #epsilon_success
	 */
	int    max_iterations  = 1000000000;
	
	/**
	 * Renormalization factor. multiply all probabilities with this to get
	 * correct values.
	 */
	double renorm;
	
	double renorm_before_revision; // used for calculating the RE
	Map<Conditional, Double> alphaBackup = new TreeMap<Conditional, Double>();
	/**
	 * -1 marks that no value has been computed since the last revision.
	 */
	private double relativeEntropy = -1;
	
	/**
	 * Probabilities of basic events, stored in a flattened
	 * (product-representation) array
	 */
	double[] table;
	/**
	 * The variables occurring in this object, in table order.
	 */
	Variable[] vars;
	
	/**
	 * The variables occurring in this object, as a sorted set. 
	 * vars.length==varSet.size() holds.
	 * 
	 * @see #vars
	 */
	ArraySetView<Variable> varSet;
	
	/**
	 * factors for calculation of table indices out of valuations. factor[i]
	 * is the distance, in the table, between two table entries differing
	 * only in the value of vars[i]. 
	 */
	int[] factor;
	
	/**
	 * The alpha tracking table maps conditionals to the alpha coefficients
	 * in the product representation. May lack conditionals to coefficient
	 * 1. 
	 */
	Map<Conditional, Integer> alphaConditionals;
	
	/**
	 * The alpha values themselves. alphaValues[alphaConditionals.get(phi)]
	 * returns alpha(phi).
	 */
	double[] alphaValues;
	
	/**
	 * Disjunction of the parts that factors of 0 or infinity have set to zero. It starts as False.
	 */
	Proposition impossible;
	
	/**
	 * Maps a Conditional to its alphavalue index, inserting it if necessary.
	 * @param insert If true, insert element if missing
	 * @return -1 if the conditional isn't in the map and insert was false
	 */
	protected int alphaIndex(Conditional c, boolean insert) {
	    // Marginal distributions have no alpha table, so -1 is returned before the valuation
	    // check.
	    if (alphaConditionals==null)
		return -1;
	    if (!c.hasValuation()) {
		throw new IllegalArgumentException("Valuation required.");
	    }
	    Integer index = alphaConditionals.get(c);
	    if (index!=null)
		return index.intValue();
	    if (insert) {
		// Indices are handed out densely in insertion order, so the next free slot equals the
		// current size.
		int newIndex = alphaConditionals.size();
		if (newIndex>=alphaValues.length) {
		    // Capacity grows 10, 17, 25, and so on.
		    double[] newValues = new double[alphaValues.length*6/5+5];
		    System.arraycopy(alphaValues, 0, newValues, 0, alphaValues.length);
		    alphaValues = newValues;
		}
		alphaValues[newIndex]=1; // new alpha values start at 1
		alphaConditionals.put(c, newIndex);
		verifySorted(alphaConditionals.keySet());
		return newIndex;
	    }
	    return -1;
	}
	
	
	

	/**
	 * Initializes the distribution
	 */
	public TableDistribution() {
		setUniform();
	}
	
	@Override
	public void setUniform() {
		// A single entry with no variables is the whole uniform distribution.
		table = new double[] { 1.0 };
		vars  = new Variable[0];
		varSet = new ArraySetView<Variable>(vars);
		factor = new int[0];
		renorm = 1;
		renorm_before_revision = renorm;
		alphaConditionals = new TreeMap<Conditional, Integer>();
		alphaValues = new double[10];
		impossible=Term.False;
	}

	/**
	 * Queries the probability of a proposition.
	 * 
	 * Variables of <code>p</code> not yet known to this distribution are
	 * treated as uniformly distributed.
	 *  
	 * @param p the Proposition to query.
	 * @return the probability of <code>p</code>
	 */
	@Override
	public double query(Proposition p) {
		if(p.isFalse()) return 0;
		else if (p.isTrue()) return 1;

		// We need a map of all "new" variables:
		SortedSet<Variable> newVars = new TreeSet<Variable>(p.variables());
		newVars.removeAll(varSet);
		if (newVars.isEmpty()) {
			BitSet bs = toBitSet(p, vars, factor);
			// With unchanged variables every index is below table.length, so no modulo is needed.
			return sum_noModulo(bs)*renorm;
		} else {
			// Known variables keep their factors, and the new ones are appended as more
			// significant, so an extended index taken modulo table.length gives the entry for the
			// known variables' values.
			Variable[] temp_vars  = newVars.isEmpty() ?
					vars : new Variable[vars.length+newVars.size()];
			int[] temp_factor = newVars.isEmpty() ?
					factor : new int[vars.length+newVars.size()];
			extendVars(temp_vars, temp_factor, newVars);
			BitSet bs = toBitSet(p, temp_vars, temp_factor);
			int divisor = 1;
			for(Variable v : newVars) divisor *= v.getValueCount();
			// Each table entry is counted once for every value combination of the new variables,
			// so the sum is divided by their product. Example: 4-entry table, one new 2-valued
			// variable, and p fixing only that variable to 0: bits 0..3 cover the whole table,
			// giving renorm*total/2 = 0.5.
			return sum(bs)*renorm/divisor;
		}
	}
	
	
	/**
	 * Calculate the sum of all probabilities in a given field. 
	 * 
	 * @param bs A BitSet representing the field of which the probability is to
	 * be calculated.
	 * @return the sum of all probabilities denoted by the 'one' set bits of the
	 * 		BitSet
	 */
	double sum(BitSet bs) {
		double r = 0;
		for (int bit = bs.nextSetBit(0);
		     bit >= 0;
		     bit = bs.nextSetBit(bit+1)) r += table[bit % table.length];
		return r;
	}

	/**
	 * Calculate the sum of all probabilities in a given field without
	 * wrapping the indices around the table length.
	 * 
	 * This must be used to query probabilities of propositions with the same
	 * vars array as the global one.
	 * 
	 * @param bs A BitSet representing the field of which the probability is to
	 * be calculated.
	 * @return the sum of all probabilities denoted by the 'one' set bits of the
	 * 		BitSet
	 */
	double sum_noModulo(BitSet bs) {
		double r = 0;
		for (int bit = bs.nextSetBit(0);
		     bit >= 0;
		     bit = bs.nextSetBit(bit+1)) r += table[bit];
		return r;
	}
	

	/**
	 * Learn a new set of Conditionals as modifications to the existing
	 * distribution. This is an iterative algorithm; each iteration revises
	 * the table with every active conditional in turn.
	 * 
	 * A {@link Callback callback object} can be provided to be notified of
	 * irrelevant rules, a decreasing renormalisation factor, reaching the
	 * precision limit and missing convergence, and to decide how to proceed
	 * in these cases.
	 *
	 * @param conds the set of conditionals to transform the distribution with
	 *
	 * @throws InconsistentException if the renormalisation factor decreases
	 * or the table degenerates
	 * @throws NotConvergedException if no solution is found within
	 * max_iterations iterations
	 */
	@Override
	public synchronized void cRevision(Collection<Conditional> conds)
	throws InconsistentException, NotConvergedException {
		TableDistribution stateBefore = null;
		long startTime = System.currentTimeMillis();   // for profiling...
		if (infoLevel >= 200) {
			stateBefore = (TableDistribution) clone(); // for debugging
		}
		int iterations = 0;
		BitSet[] verify    = new BitSet[conds.size()]; // For Optimization
		BitSet[] falsify   = new BitSet[conds.size()];
		Conditional[] rules= new Conditional[conds.size()];
		double[] prob      = new double[conds.size()];
		int[] alphaIndex   = new int[conds.size()]; // simplifies handling of alphaConditionals
		int ruleCount=0;
		BitSet activeRules = new BitSet();
		alphaBackup.clear();

		// Generating complete list of Variables mentioned
		SortedSet<Variable> neededVars = new TreeSet<Variable>();
		for (Conditional c : conds) {
			neededVars.addAll(c.antecedent.variables());
			neededVars.addAll(c.consequent.variables());
		    }
		// All variables are added before any BitSet is built, so every rule's bits use the same
		// vars and factor as the table.
		addVariables(neededVars);
		
		for (Conditional c : conds) {
			ProbabilisticRule probruleC;
			// The wrapper only serves the triviality test. The original conditional is the one
			// stored and revised.
			if (!(c instanceof ProbabilisticRule)) {
				probruleC = new ProbabilisticRule(c);
			} else {
				probruleC = (ProbabilisticRule)c;
			}
			
			// Trivial rules still take an index, so k matches the rule's position in conds for the
			// callbacks. Their rules entry stays null and they never become active.
			if (probruleC.isTrivial()) {ruleCount++;continue;}
			activeRules.set(ruleCount);
			rules[ruleCount] = c;
			verify [ruleCount]= toBitSet(
					c.getFulfilling()   ,vars,factor);
			falsify[ruleCount]= toBitSet(
					c.getContradicting(),vars,factor);
			if (debugLevel >= 200) {
				System.out.println(verify[ruleCount]+" represents "+c.getFulfilling());
				System.out.println(falsify[ruleCount]+" represents "+c.getContradicting());
			}
			prob[ruleCount]   = c.valuation;
			alphaIndex[ruleCount]=alphaIndex(c,true);
			alphaBackup.put(c, alphaValues[alphaIndex[ruleCount]]);
			
			ruleCount++;
		}
        // Adding variables leaves renorm unchanged up to rounding, so the value recorded here is
        // the one from before this revision. The cached relative entropy is invalidated.
        renorm_before_revision = renorm;
        relativeEntropy = -1;

		// the transition operation
		double last_renorm;
		double[] logsat = new double[conds.size()];
		// Starting at infinity makes the first dissatisfaction of each rule count as an
		// improvement.
		Arrays.fill(logsat, Double.POSITIVE_INFINITY);

		//  enter the main loop:

		try {
			// An exception from here on leaves the table, renorm and alpha values as far as the
			// revision got. Nothing is restored.
			if (theCallback!=null) theCallback.begin(this,
				rules.clone());
			last_renorm=renorm;
			int decrease_count=0; // used for early adjusting overflow test
			// j and iterations advance together. Only j is moved back when noConvergence grants
			// more sweeps, so iterations keeps the true count.
			for (int j=0;;iterations++,j++) {
				boolean all_satisfied=true;
				boolean all_better   =true;
				 // used as convergence value for callback	
				double satisfaction,minimum_satisfaction=1.0,
				abs_minimum_satisfaction=0.0; // temps
				double abs_dissat;
				for (int k=0;k<ruleCount;k++) {
					if (!activeRules.get(k)) continue;
					if (infoLevel >= 200) {
						System.out.println("Iteration "+iterations+"|"+k+": ");
					}
					satisfaction=cRevision(verify[k],falsify[k],prob[k],alphaIndex[k],k,rules[k]);
					if (theCallback!=null) theCallback.step(this,iterations,k,rules[k],
							last_renorm,renorm,satisfaction,logsat[k]);
					// A factor of 0 or infinity zeroes one side of the rule for good, so the rule
					// is retired and that side is added to impossible. For probabilities 0 and 1
					// this is the expected outcome, so irrelevant is reported only for other
					// probabilities. The boolean tells which side was removed.
					if (satisfaction==0.0) {
						if (prob[k] != 0 && prob[k] != 1) {
							if (theCallback!=null) theCallback.irrelevant(this,iterations,k,rules[k],true);
						}
						impossible=impossible.or(rules[k].getFulfilling());
						activeRules.set(k, false);
					} else if (satisfaction==Double.POSITIVE_INFINITY) {
						if (prob[k] != 0 && prob[k]!=1 && theCallback!=null) {
						theCallback.irrelevant(this,iterations,k,rules[k],false);
						}
						impossible=impossible.or(rules[k].getContradicting());
						activeRules.set(k, false);
					}
					
					if (satisfaction==1) {
						// rules with extreme probabilities that are already
						// fulfilled need no further revision
						if (prob[k] == 0 || prob[k] == 1) {
							activeRules.set(k, false);
						}
					}

					// The denormalised table values may become zero or
					// infinite, so the satisfaction is compared on a
					// logarithmic scale.
					abs_dissat=Math.abs(Math.log(satisfaction));
					
					// |log beta| is 0 for a factor of exactly 1, and beta 1.00000001 gives about
					// 1e-8, which still counts as satisfied by default. Once all_satisfied is
					// false this test is skipped, so only the first unsatisfied rule of a sweep is
					// compared with, and updates, its best value in logsat.
					if (all_satisfied && abs_dissat > epsilon_success) {
						all_satisfied = false;
						if (abs_dissat > logsat[k]) {
							all_better = false;
						} else {
							logsat[k] = abs_dissat;
						}
					}
					// This tracks the rule with the largest |log beta| in the sweep. Its beta is
					// passed to the iteration and noConvergence callbacks.
					if (abs_minimum_satisfaction < abs_dissat) {
						abs_minimum_satisfaction=abs_dissat;
						minimum_satisfaction    =satisfaction;
					}
					if (infoLevel >= 200) {
						System.out.println("  satisfaction = "+satisfaction);
						System.out.println("  renorm="+renorm);
					}

					// Any decrease of renorm beyond the relative tolerance epsilon_fail aborts,
					// unless the callback returns false. Example: last_renorm 2.0 and renorm 1.9
					// throw with the default 1e-12.
					if (renorm*(1+epsilon_fail) < last_renorm) {
						if (theCallback==null ||
								theCallback.renormDecreased(this,iterations,k,rules[k],
									last_renorm,renorm,satisfaction))
						throw new InconsistentException(j,"Renormalisation factor has decreased");
					}
					// Smaller decreases of the renormalisation factor are
					// counted; too many of them indicate that the precision
					// limit has been reached.
					if (renorm < last_renorm) {
						// Each smaller decrease adds the number of active rules, and each
						// non-decreasing step takes one away. A sweep with all_better still true
						// halves the count.
						decrease_count+=activeRules.cardinality();
						if (theCallback!=null)
							theCallback.renormDecreasedSubcritical(this,iterations,k,rules[k],
									last_renorm,renorm,satisfaction);
					} else { if (decrease_count>0) decrease_count--; }
					last_renorm=renorm;
				}
				// A true result from the iteration callback ends the revision with the current
				// table.
				if (theCallback!=null && theCallback.iteration(this,j,
						minimum_satisfaction,all_better)) return;

				if (all_better) decrease_count/=2;
				// The threshold grows with the square of the active rule count. Example: 3 active
				// rules stop once the count exceeds 36. A true answer from precisionLimit, or no
				// callback, ends the revision normally with the current table.
				if (decrease_count > 4*activeRules.cardinality()*activeRules.cardinality()) {
					if (infoLevel>=0)
						System.out.println("Apparently, the precision limit has been reached "+
								"after "+iterations+" iterations");
					if (theCallback==null || theCallback.precisionLimit(this,iterations,last_renorm,renorm))
						return;
					if (infoLevel>=0)
						System.out.println("Continuing anyway.");
					decrease_count=0;
				}
				if (all_satisfied) {
					if (infoLevel >= 0) {
						System.out.println("Sufficient satisfaction after "+
								iterations+" iterations");
					}
					return;
				} else if (j>=max_iterations-1) {
					int goOn;
					if (infoLevel>=100) System.out.println("Not converged on time");
					if (theCallback==null || (goOn=theCallback.noConvergence(this,iterations,
					minimum_satisfaction))<=0)
						throw new NotConvergedException(iterations,"Too many iterations");
					j-=goOn;
				}
			}
		} finally {
			// This ensures that profile information is generated even if
			//  early exit occurs, e.g., due to never converging input data.
			long endTime = System.currentTimeMillis();
			if (infoLevel >= 50) {
				System.out.println("Overall time: "+(endTime-startTime)+" ms");
			}
			verify=falsify=null;
			if (infoLevel >= 100) {
				System.out.println("Relative entropy from old distribution: "+relativeEntropy());
			}
			if (infoLevel >= 200) {
				System.out.println("Relative entropy from old distribution, explicitly: "+relativeEntropy(stateBefore));
			}
			if (theCallback!=null) {
				theCallback.finished(this,iterations,renorm,endTime-startTime);
			}
		}
	}

	/**
	 * Revises the table with a single probabilistic conditional. A return
	 * value equalling 0 or Infinity indicates that the rule has become
	 * irrelevant and the distribution was irreversibly modified.
	 *
	 * The return value is the correction factor applied to the alpha value
	 * of the conditional; 1 means the conditional was already satisfied.
	 * 
	 * @param verify the set of cases in which the Rule is fulfilled
	 * @param falsify the set of cases in which the Rule is contradicted
	 * @param prob the probability, which should be assigned to the
	 * conditional
	 * 
	 * @throws InconsistentException
	 */
	double cRevision(BitSet verify, BitSet falsify,
			double prob, int alphaIndex, int ruleIndex, Conditional rule) {
		// The table, renorm and alphaValues are changed without further locking, so the caller
		// must hold this object's monitor.
		assert Thread.holdsLock(this);

		// calculate the previous probabilities of verifying and falsifying fields:
		double verify_val=-1,falsify_val=-1,beta,beta_pos,beta_neg;

		if (prob==0) {
			verify_val=sum_noModulo(verify);
			// No mass is left on the fulfilling worlds. Returning 1 reports the rule as satisfied
			// without touching the table or its alpha value.
			if (verify_val==0) return 1;
			// 1/verify_val equal to renorm means the fulfilling worlds hold the whole mass. If the
			// rest is empty too, zeroing them would empty the table, so the rules are
			// inconsistent.
			if (1/verify_val==renorm) {
				// The set is flipped over the table range and flipped back, so the caller's BitSet
				// is unchanged afterwards.
				verify.flip(0, table.length);
				double notverify_val=sum_noModulo(verify);
				verify.flip(0, table.length);
				if (notverify_val==0)
					throw new InconsistentException(
							"The given set of conditionals is inconsistent, at " +
							"least with this distribution");
			}
			// With probability 0, fulfilling worlds are multiplied by 0 and contradicting ones are
			// kept.
			beta=0;beta_neg=1;beta_pos=0;
		} else if (prob==1) {
			falsify_val=sum_noModulo(falsify);
			if (falsify_val==0) return 1;
			if (1/falsify_val==renorm) {
				falsify.flip(0, table.length);
				double notfalsify_val=sum_noModulo(falsify);
				falsify.flip(0, table.length);
				if (notfalsify_val==0)
					throw new InconsistentException(
							"The given set of conditionals is inconsistent, at " +
							"least with this distribution");
			}
			// With probability 1, the contradicting worlds are zeroed instead.
			beta=Double.POSITIVE_INFINITY;beta_neg=0;beta_pos=1;
		} else {
			verify_val=sum_noModulo(verify);
			falsify_val=sum_noModulo(falsify);
			// With no mass on either side the rule cannot be fitted, so it is reported as
			// satisfied.
			if (verify_val==0 && falsify_val==0) return 1;
			if (verify_val==0 && 1/falsify_val==renorm) {
				falsify.flip(0,table.length);
				double notfalsify_val=sum_noModulo(falsify);
				falsify.flip(0,table.length);
				if (notfalsify_val==0)
					throw new InconsistentException(
							"The given set of conditionals is inconsistent, at " +
							"least with this distribution");
			} else if (falsify_val==0 && 1/verify_val==renorm) {
				verify.flip(0,table.length);
				double notverify_val=sum_noModulo(verify);
				verify.flip(0,table.length);
				if (notverify_val==0)
					throw new InconsistentException(
							"The given set of conditionals is inconsistent, at " +
							"least with this distribution");
			}
			if (verify_val==0) {
				if (infoLevel >= 50) {
					System.out.println("Warning! The Rule "+rule+" has become irrelevant.");
				}
				// Only contradicting worlds still have mass, so they are zeroed. The infinite
				// return value makes the caller retire the rule.
				beta=Double.POSITIVE_INFINITY;beta_neg=0;
				beta_pos=1;
			} else if (falsify_val==0) {
				if (infoLevel >= 50) {
					System.out.println("Warning! The Rule "+rule+" has become irrelevant.");
				}
				beta=0;beta_neg=1;beta_pos=0;
			} else {
				// beta is the odds the rule asks for divided by the current odds of fulfilling
				// against contradicting worlds. Example: prob 0.8, verify_val 0.2, falsify_val 0.4
				// give beta = 0.32/0.04 = 8.
				beta=prob*falsify_val/(verify_val*(1-prob));
				assert beta!=0;
				assert !Double.isNaN(beta);
				// Fulfilling worlds get beta^(1-prob) and contradicting ones beta^(-prob). Their
				// ratio stays beta, which sets the conditional probability to prob. Example: beta
				// 8, prob 0.8 give beta_pos ≈ 1.516 and beta_neg ≈ 0.189, and 0.303/(0.303+0.076)
				// ≈ 0.8.
				beta_neg=Math.pow(beta,-prob);
				beta_pos=beta_neg*beta;
			}
		}

		// x!=x holds only for NaN.
		if (beta!=beta||beta_pos!=beta_pos||beta_neg!=beta_neg) {
			throw new NotConvergedException("NaN value encountered. Possible reason: " +
					"Numerical underflow due to inconsistence");
		}
		
		
		// The alpha value of a rule is the product of all beta factors applied to it.
		if (alphaConditionals!=null) alphaValues[alphaIndex]*=beta;
		if (theCallback!=null) theCallback.ruleValuationUpdate(this,ruleIndex,rule,
				verify_val,falsify_val,beta,beta_neg,beta_pos,
				alphaIndex==-1 ? -1 : alphaValues[alphaIndex]);
		
		double sum=0,a_i;
		int i;
		
		// Worlds that neither fulfil nor contradict the rule keep their value. A world in both
		// sets gets beta_pos.
		for (i=0;i<table.length;i++) {
			if (verify.get(i)) a_i=beta_pos;
			else if (falsify.get(i)) a_i=beta_neg;
			else a_i=1;
			table[i]*=a_i;
			sum+=table[i];
		}
		if (debugLevel >= 300) {
			System.out.println((sum)+",\t"+beta+",\t"+beta_pos+",\t"
				+beta_neg+",\t" + verify_val + ",\t" + falsify_val
				+",\t"+rule+". ");
		}
		
		if (sum==0)
			throw new InconsistentException(
					"Sum of all probabilities has become 0 after revision with "+rule);
		if (sum!=sum)
			throw new InconsistentException(
					"Sum of all probabilities has become NaN after revision with "+rule);
		// The table stays unnormalised, and only renorm is updated.
		renorm = 1/sum; // update an explicit field storing a cached value
		
		return beta;
	}

	
	
	/**
	 * Extends the field of variables to be used by this object.
	 * 
	 * This method may be used to extend the internal table by some
	 * variables. Each old value is split equally among all combinations of
	 * values of the new variables.
	 * 
	 * @param vs the Variables to add
	 */
	public synchronized void addVariables(Collection<Variable> vs) {
		SortedSet<Variable> newVarSet = new TreeSet<Variable>(vs);
		newVarSet.removeAll(varSet);

		if (newVarSet.isEmpty()) return;
		assert vars.length==factor.length;
		

			Variable[] new_vars  = newVarSet.isEmpty() ?
					vars : new Variable[vars.length+newVarSet.size()];
			int[] new_factor = newVarSet.isEmpty() ?
					factor : new int[vars.length+newVarSet.size()];
			
			extendVars(new_vars, new_factor, newVarSet);
			int i,k,multi=1;
			double imulti;
			for (Variable v : newVarSet) multi*=v.getValueCount();
			// Every old entry is divided by the number of value combinations of the new variables,
			// so the total sum, and with it renorm, stays the same up to rounding. Example: adding
			// one 3-valued variable scales each entry by 1/3 and triples the table.
			imulti=1.0/multi;
			for (i=0;i<table.length;i++)
				table[i]*=imulti;
			// Replicate the old table over the new length by copying
			// blocks of doubling size.
			double[] new_table=new double[table.length*multi];
			System.arraycopy(table,0,new_table,0,table.length);
			// Appending the new variables as the most significant ones makes the new table the old
			// one repeated multi times. Each pass copies the filled prefix of length k right after
			// itself, so the filled part doubles, and the last pass copies only the remainder.
			// Example: old length 4, multi 3: k=4 copies 4 entries to [4,8), k=8 copies the last 4
			// to [8,12), and k=16 ends the loop.
			for (k=table.length;k<=new_table.length;k<<=1) {
				System.arraycopy(new_table,0,new_table,k,
						(k<<1)<=new_table.length?k:new_table.length-k);
			}
			

			vars=new_vars;factor=new_factor;
			table=new_table;
			varSet = new ArraySetView<Variable>(vars,true,true);
			
			double sum=0;
			for (double d : table) sum+=d;
			renorm = 1/sum;
			
			if (theCallback!=null) theCallback.addVariables(this,newVarSet);

	}
	
	/**
	 * <p>Extends the field of variables to be used by this object with one
	 * single additional variable.</p>
	 * 
	 * <p>Each old value is split equally among the values of the new
	 * variable.</p>
	 * 
	 * @param v the Variable to add
	 */
	public void addVariable(Variable v) {
		if (varSet.contains(v)) return;
		addVariables(Collections.singleton(v));
	}
	
	/*
	 * Fills newVars and newFactor with the current variables and factors,
	 * followed by the variables in addThis and their factors.
	 */
	protected void extendVars(Variable[] newVars,
			                  int[] newFactor,
			                  SortedSet<Variable> addThis) {
		if (newVars.length!=vars.length+addThis.size()) {
			throw new IllegalArgumentException("newVars has the wrong size");
		}
		if (newFactor.length!=vars.length+addThis.size()) {
			throw new IllegalArgumentException("newVars has the wrong size");
		}
		System.arraycopy(vars,0,newVars,0,vars.length);
		System.arraycopy(factor,0,newFactor,0,factor.length);
		int pos=vars.length;
		for (Variable v : addThis) {
			if (varSet.contains(v)) {
				throw new IllegalArgumentException("Attempt to add exisiting variable");
			}
			newVars[pos]=v;
			// The factor of a variable is the product of the value counts of all variables before
			// it. Example: A (2 values) and B (3 values) give factor [1,2] and a 6-entry table,
			// and A=1, B=2 is index 1*1+2*2=5.
			newFactor[pos]=(pos==0)?1:newVars[pos-1].getValueCount()*newFactor[pos-1];
			pos++;
		}
	}
	
	/**
	 * Builds a BitSet representing a proposition. An element
	 * <code>number</code> is set, iff p is true in the truth
	 * interpretation <code>number</code>.
	 * 
	 * @param p the Proposition
	 * @param vars the array of valid Variables to use (do not contain others)
	 * @param factor the array of factors{@link #factor} corresponding
	 * to the <code>vars</code> parameter
	 * @return the proposition as BitSet
	 */
	protected static BitSet toBitSet(Proposition p, Variable[] vars,int[] factor) {
		BitSet result = new BitSet(); orBitSet(result,p,vars,factor); return result;
	}
	
	/**
	 * Builds a BitSet representing a proposition, and
	 * joins it with an existing BitSet.
	 *
	 * This method is the real implementation, {@link
	 * #toBitSet(Proposition, Variable[], int[]) toBitSet} calls it with an
	 * empty BitSet.
	 * 
	 * @param result the BitSet to perform the or operation on
	 * @param p the Proposition to represent
	 * @param vars the array of valid Variables to use (do not contain others)
	 * @param factor the array of factors{@link #factor} corresponding
	 * to the <code>vars</code> parameter
	 */
	protected static void orBitSet(BitSet result, Proposition p, Variable[] vars,int[] factor) {
		// Without variables the only index is 0, which is set when p is true.
		if (vars.length==0) {
			result.set(0,p.isTrue());
			return;
		} else if (vars.length==1) {
			// With one variable its factor is 1, so the allowed values are the indices.
			result.or(p.asTerm().canBeTrue(vars[0]));
			return;
			// This is the fastest method for the very simple cases.
		}
		
		// This is a depth-first walk over the variables from the most significant down. counter[l]
		// is the value chosen for vars[l], with -1 meaning not started, and pos[l] is the index
		// contributed by level l and above. activeTerms[l-1] holds the terms of p that still allow
		// every value chosen so far.
		int[] counter = new int[vars.length];
		BitSet[] activeTerms = new BitSet[counter.length];
		for (int i=0;i<activeTerms.length;i++) activeTerms[i]=new BitSet();
		Set<? extends AbstractTerm> termset = p.trueTerms();
		AbstractTerm[] terms = new AbstractTerm[termset.size()];
		BitSet[][] canBeTrue = new BitSet[vars.length][];
		int i = 0; // index of the current term
		for (AbstractTerm t : termset) {
			for (int j=0;j<vars.length;j++) {
				// canBeTrue[j][k] has bit i set when term i allows value k of vars[j]. The arrays
				// are allocated while the first term is handled.
				if (i==0) canBeTrue[j] = new BitSet[vars[j].getValueCount()];
				for (int k=0;k<vars[j].getValueCount();k++) {
					if (i==0) canBeTrue[j][k] = new BitSet();
					if (t.canBeTrue(vars[j],k)) {
						canBeTrue[j][k].set(i);}
				}
			}
			terms[i++]=t;
		}
		int level = counter.length-1;
		activeTerms[level].set(0,terms.length);
		counter[level] = -1;
		int[] pos = new int[counter.length]; // position products
		while (level<vars.length) {
			// Step ahead:
			if (counter[level]==-1) {
				counter[level]=0;
			} else {
				counter[level]++;
				pos[level]+=factor[level];
				// Once all values of this level are tried, the walk backs up one level, and it
				// ends when level reaches vars.length.
				if (counter[level]>=vars[level].getValueCount()) {
					level++;
					continue;
				}
			}
			// Keep only the terms that can still be true:
			activeTerms[level-1].clear();
			activeTerms[level-1].or(activeTerms[level]);
			activeTerms[level-1].and(canBeTrue[level][counter[level]]);
			// No term allows this prefix, so its whole block of indices stays clear.
			if (activeTerms[level-1].isEmpty()) { // no term left, skip this branch
				continue;}
			counter[level-1]=-1;
			pos[level-1]=pos[level];
			// At level 1 only vars[0] is left, and its factor is 1. An index is set if any
			// remaining term allows that value.
			if (level==1) {
				// Update values:
				int i1,j;
				for (i1=0;i1<vars[0].getValueCount();i1++) {
					for (j=activeTerms[0].nextSetBit(0); j>=0;
							j=activeTerms[0].nextSetBit(j+1)) {
						if (canBeTrue[0][i1].get(j)) {
							result.set(pos[0]+i1);							
							break;
						}
					}
				}
			} else {
				level--;
			}
		}
	}
	
	/**
	 * Calculates the interpretaions for a given term and or()'s them with a
	 * BitSet
	 * 
	 * @param b the BitSet to perform the or() with.
	 * @param t the term to construct the BitSet for
	 */
	private void orBitSet(BitSet b, AbstractTerm t) {
		BitSet[] bels=new BitSet[vars.length];
		int i;
		for (i=0;i<vars.length;i++) bels[i]=t.canBeTrue(vars[i]);
		orBitSet(b,bels,vars.length-1,0);
	}
	
	/*
	 * A recursive subroutine for {@link #orBitSet(BitSet, AbstractTerm)
	 * orBitSet(b, t)}.
	 */
	private void orBitSet(BitSet b, BitSet[] interp, int pos, int base) {
		if (pos==0) {
			for (int bit=interp[pos].nextSetBit(0); bit>=0;
					bit=interp[pos].nextSetBit(bit+1)) b.set(base+bit);
			return;
		}
		for (int bit=interp[pos].nextSetBit(0); bit>=0;
				bit=interp[pos].nextSetBit(bit+1)) {
			// Example: factor [1,2] and a term allowing A in {0,1} and B=2 give base 4 and bits 4
			// and 5.
			orBitSet(b,interp,pos-1,base+factor[pos]*bit);
		}
	}
	
	/**
	 * Computes the interpretations that satisfy a given {@link Proposition}
	 * and joins them with the existing BitSet.
	 * 
	 * @param b the BitSet to perform the or() for.
	 * @param p the Proposition to analyse
	 */
	public void orBitSet(BitSet b, Proposition p) {
		// With no variables nothing is set, even for a true proposition, unlike in toBitSet.
		if (vars.length==0) return;
		if (p instanceof AbstractTerm)
			orBitSet(b,(AbstractTerm)p);
		else {
			Iterator<? extends AbstractTerm> i = p.trueTerms().iterator();
			while (i.hasNext()) {
				orBitSet(b,i.next());
			}
		}
	}
	
	/**
	 * This gives a readable description of the product representation
	 * coefficients of the distribution.
	 * 
	 * @return a String offering a readable description of the represented
	 *         Distribution.
	 */
	@Override
	public String toString() {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		PrintWriter printer = new PrintWriter(new OutputStreamWriter(buff));
		printProductRepresentation(printer);
		printer.flush();
		return buff.toString();
	}
	
	/**
	 * Prints a representation of this Distribution to a PrintWriter, separated
	 * by semicolons.
	 * 
	 * The a semicolon separated CSV representation of the TableDistribution
	 * is printed to the PrintWriter.
	 * 
	 * @param pw the place to print to
	 * @param info A boolean value deciding whether explicit information about
	 * 		the interpretation beloning to the saved probability should be
	 * 		included. info=true makes the output more readable, but makes
	 * 		reloading the distribution unwieldy.
	 */
	public void printCSV(PrintWriter pw, boolean info) {
		int i,k,s,v;
		for (i=0;i<vars.length;i++) {
			pw.print(vars[i].name);
			pw.print(vars[i].getValues());
			if (i<vars.length-1) pw.print(';');
			else pw.println();
		}
		
		for (i=0;i<table.length;i++) {
			pw.print(table[i]*renorm);
			pw.print(';');
			if (info) {
				pw.print(" \t");
				for (k=0;k<vars.length;k++) {
					s=(k==vars.length-1)?table.length:factor[k+1];
					// This is the value of vars[k] encoded in index i. Example: factor [1,2],
					// length 6, i=5 gives (5%2)/1=1 and (5%6)/2=2.
					v=(i%s)/factor[k];
					pw.print(v); 
				}
			}
			pw.println();
		}
	}
	
	/**
	 * Prints this distribution as a SPIRIT knowledge base: a node block for
	 * each variable, and a rule block for each conditional of the product
	 * representation, carrying its probability. Loading the file and
	 * iterating gives this distribution again.
	 * 
	 * @param pw the place to print to
	 */
	public void printSpirit(PrintWriter pw) {
		for (Variable v : varSet) {
			pw.println("node "+v.name+" {");
			pw.println("    type = nominal;");
			pw.print("    states = (");
			for (int i=0;i<v.getValueCount();i++) {
				pw.print((i==0?"\"":", \"")+v.getValueName(i)+"\"");
			}
			pw.println(");");
			pw.println("}");
		}
		if (alphaConditionals==null) return;
		for (Conditional c : alphaConditionals.keySet()) {
			pw.println("rule {");
			pw.print("    string = "+spiritText(c.consequent));
			if (!c.isFact()) pw.print(" | "+spiritText(c.antecedent));
			pw.println(";");
			pw.println("    prob = "+c.valuation+";");
			pw.println("    alpha = 1.0;");
			pw.println("}");
		}
	}

	/*
	 * Writes a proposition in SPIRIT's rule syntax: a disjunction (+) of
	 * conjunctions (*) of literals V=v, with a value set as a bracketed
	 * disjunction.
	 */
	private static String spiritText(Proposition p) {
		StringBuilder sb = new StringBuilder();
		Set<? extends AbstractTerm> terms = p.trueTerms();
		for (AbstractTerm t : terms) {
			if (sb.length()>0) sb.append('+');
			if (terms.size()>1) sb.append('(');
			String and = "";
			for (Variable v : t.variables()) {
				BitSet b = t.canBeTrue(v);
				sb.append(and);
				if (b.cardinality()>1) sb.append('(');
				for (int i=b.nextSetBit(0);i>=0;i=b.nextSetBit(i+1)) {
					sb.append(v.name).append('=').append(v.getValueName(i));
					if (b.nextSetBit(i+1)>=0) sb.append('+');
				}
				if (b.cardinality()>1) sb.append(')');
				and = "*";
			}
			if (terms.size()>1) sb.append(')');
		}
		return sb.toString();
	}
	
	public void print(PrintWriter out) {
		print(out,null,null,null);
	}
	
	/**
	 * Prints a representation of this Distribution to a PrintWriter.
	 * 
	 * The variables can be printed in different permutated order (the
	 * permutation is given by <code>variablePermutation</code>), and the
	 * values can also be printed in different permutated order.
	 * 
	 * @param pw the place to print to
	 * @param variablePermutation the order to print the Variables in
	 * @param valuePermutation A map that assigns permutations on values to
	 * the Variables to be permuted. Permutations are represented as
	 * <code>int[]</code>
	 * @param nf An optional number format to use
	 */
	public void print(PrintWriter pw,int[] variablePermutation,
			                         Map<Variable,int[]> valuePermutation,
	                                 NumberFormat nf) {
		int i,j,k;
		String[][] valueNames = new String[vars.length][];
		int[] fieldwidth   = new int[vars.length];
		int[] values       = new int[vars.length];
		int[] permutation  = new int[vars.length];
		int   max=0;
		int[][] valPerm    = new int[vars.length][];
		for (i=0;i<vars.length;i++) {
			k = varSet.indexOf(vars[i]);
			// permutation maps a print position to a table position. Each column is as wide as its
			// longest name, plus 2 except for the last variable in sorted order.
			int pi=variablePermutation==null?k:variablePermutation[k];
			permutation[pi]=i;
			valPerm[pi]= new int[vars[i].getValueCount()];
			fieldwidth[pi]=vars[i].name.length();
			int[] perm=valuePermutation==null?null:valuePermutation.get(vars[i]);
			for (j=0;j<vars[i].getValueCount();j++) {
				String s=vars[i].getValueName(j);
				if (s.length()>fieldwidth[pi]) fieldwidth[pi]=s.length();
				if (perm==null) valPerm[pi][j]=j;
				else valPerm[pi][j]=perm[j];
			}
			if (k!=varSet.size()-1) {
				fieldwidth[pi]+=2;
			}
			if (fieldwidth[pi]>max) max=fieldwidth[pi];
		}
		char[] spacearray=new char[max];
		Arrays.fill(spacearray,' ');
		String spaces=new String(spacearray);
		// Columns are printed from the highest print position down, so position 0 is the
		// rightmost.
		for (i=vars.length-1;i>=0;i--) {
			String name = vars[permutation[i]].name;
			pw.print(spaces.substring(0,fieldwidth[i]-name.length()));
			pw.print(name);
			List<String> v = vars[permutation[i]].getValues();
			valueNames[i] = new String[v.size()];
			for (j=0;j<v.size();j++)
			{
				String value=v.get(j);
				valueNames[i][j]=spaces.substring(0,fieldwidth[i]-value.length())+value;
			}
		}

		pw.print("  Entropy = ");
		if (nf==null) {
			pw.println(entropy());
		}
		else {
			pw.println(nf.format(entropy()));
		}

		for (i=0;i<table.length;i++) {
			for (j=values.length-1;j>=0;j--) {
				pw.print(valueNames[j][valPerm[j][values[j]]]);
			}
			boolean overflow=true; int index=0;
			// values counts through the print positions like an odometer, with position 0 running
			// fastest. The index is built from the digits before they are advanced.
			for (j=0;j<values.length;j++) {
				index+=valPerm[j][values[j]]*factor[permutation[j]];
				if (overflow) { if (++values[j]>=vars[permutation[j]].getValueCount()) {
				    	values[j]=0;
				} else {
				    	overflow = false;
				}}
			}
			pw.print("  ");
			String number = "0";
			if (nf!=null) {
				number = nf.format(table[index]*renorm);
			}
			// A nonzero probability that prints as 0, or any nonzero one when no format is given,
			// is printed unformatted. Zero entries print as 0.
			if (table[index]!=0&&number.equals("0")) {
			    pw.print(table[index]*renorm);
			} else {
			    pw.print(number);
			}
			if (i!=table.length-1) pw.println();
		}
}

	
	/**
	 * Prints a representation of the product representation coefficients to
	 * a PrintWriter.
	 * 
	 * @param pw the place to print to
	 */
	public void printProductRepresentation(PrintWriter pw) {
		if (alphaConditionals != null) {
			pw.println("Coefficients of the product representation:");
			for (Map.Entry<Conditional, Integer> e : alphaConditionals.entrySet()) {
				pw.print("  Alpha value for ");
				pw.print(e.getKey());
				pw.println(":");
				pw.print("   ");
				pw.println(alphaValues[e.getValue()]);
			}
		} else {
			pw.print("No product representation information available");
			}
		pw.println("  (alpha 0 is "+renorm+")");
	}
	
	/**
	 * Computes the marginal distribution of this distribution on the given
	 * variables. Variables in <code>mvars</code> unknown to this
	 * distribution are ignored.
	 * 
	 * @param mvars The marginal Variables
	 * @return A table from the marginals to the probabilities, represented as
	 * a TableDistribution.
	 */
	@Override
	public TableDistribution marginalDistribution(Set<Variable> mvars) {
		// When every variable is kept, the result is a copy that keeps its alpha table.
		if (mvars.containsAll(varSet)) return (TableDistribution)this.clone();
		TableDistribution result = new TableDistribution();
		int[] varmap = new int[vars.length];
		SortedSet<Variable> reallyNeededVars = new TreeSet<Variable>(mvars);
		reallyNeededVars.retainAll(varSet);
		result.addVariables(reallyNeededVars);
		// Compute a map from variables of this to variables of result:
		for (int i=0;i<vars.length;i++) {
			if (reallyNeededVars.contains(vars[i])) {
				assert result.vars[result.varSet.indexOf(vars[i])]==vars[i];
				// The result's variables are in sorted order, so a variable's position equals the
				// number of kept variables before it.
				varmap[i]= result.varSet.headSet(vars[i]).size();
			} else varmap[i]=-1;
		}
		// Add the elements of the table:
		int j;
		Arrays.fill(result.table,0);
		for (int i=0;i<table.length;i++) {
			int tpos=0;
			for (j=0;j<vars.length;j++) {
				if (varmap[j]!=-1)
				{
					int value=(i/factor[j])%vars[j].getValueCount();
					tpos+=result.factor[varmap[j]]*value;
				}
			}
			result.table[tpos]+=table[i];
		}
		// Summing entries keeps the total, so renorm carries over. Without an alpha table the
		// result returns null from alphaValues and -1 from alphaIndex.
		result.renorm=this.renorm;

		// Alpha value manager...
		result.alphaConditionals=null;
		result.impossible=impossible.neg().retainVariables(reallyNeededVars).neg();
		result.setDebugLevel(debugLevel);
		result.setInfoLevel(infoLevel);
		return result;
	}
	
	@Override
	public Distribution clone() {    	
		TableDistribution r = (TableDistribution) super.clone();
		// Arrays and maps are duplicated, so revising the copy leaves this table and its alpha
		// values untouched. Variables and Conditionals are shared.
		r.table = table.clone();
		r.vars  = vars.clone();
		r.varSet = new ArraySetView<Variable>(r.vars,true,true);
		r.factor= factor.clone();
		r.alphaConditionals=alphaConditionals==null ? null : new TreeMap<Conditional, Integer>(alphaConditionals);
		r.alphaValues=alphaValues.clone();
		r.alphaBackup=new TreeMap<Conditional, Double>(alphaBackup);
		return r;
	}
	
	@Override
	public SortedSet<Variable> variables() {
		return varSet;
	}
	
	@Override
	public void rebuildForQuery(Collection<Conditional> c) {}
	
	@Override
	public boolean canQuery(Conditional c) {
		return true;
	}
	
	/**
	 * Returns a map assigning each conditional in the internal alpha table its
	 * alpha value.
	 * 
	 * The values are copied into a new map, so later changes to this
	 * distribution do not affect the returned map.
	 */
	@Override
	public Map<Conditional, Double> alphaValues() {
		if (alphaConditionals==null) return null;
		Map<Conditional, Double> ret = new TreeMap<Conditional, Double>();
		for (Map.Entry<Conditional, Integer> e : alphaConditionals.entrySet()) {
			ret.put(e.getKey(),alphaValues  [e.getValue()]);
			verifySorted(ret.keySet());
		}
		return ret;
	}
	
	/**
	 *  resets this distribution to uniform, then calculates the distribution the set
	 *  of alpha values desribes and sets the internal configuration to it
	 */
	@Override
	public void setAlphaValues(Map<Conditional, Double> alphaMap) {
		setUniform();
		BitSet[] verify= new BitSet[alphaMap.size()];
		BitSet[] falsify=new BitSet[alphaMap.size()];
		double[] beta_pos    = new double[alphaMap.size()];
		double[] beta_neg    = new double[alphaMap.size()];
		int i=0;
		
		// Generating complete list of Variables mentioned
		SortedSet<Variable> neededVars = new TreeSet<Variable>();
		for (Conditional c : alphaMap.keySet()) {
			neededVars.addAll(c.antecedent.variables());
			neededVars.addAll(c.consequent.variables());
		}
		addVariables(neededVars);
		
		// This replaces the array from setUniform and leaves room for every conditional.
		alphaValues=new double[alphaMap.size()+10];
		
		for (Map.Entry<Conditional, Double> e : alphaMap.entrySet()) {
			Conditional c = e.getKey();
			if (!c.hasValuation())
				throw new IllegalArgumentException(
						"Conditionals must have a valuation!");
			verify[i]= toBitSet(c.getFulfilling()   ,vars,factor);
			falsify[i]= toBitSet(c.getContradicting(),vars,factor);
			double prob    = c.valuation;
			double alpha = e.getValue();
			alphaValues[alphaIndex(c,true)]=alpha;
			// Alpha of infinity or 0 zeroes one side completely, which is recorded in impossible.
			if (alpha==Double.POSITIVE_INFINITY) {
				beta_pos[i]=1;
				beta_neg[i]=0;
				impossible=impossible.or(e.getKey().getContradicting());
			}
			else if (alpha==0) {
				beta_pos[i]=0;
				beta_neg[i]=1;
				impossible=impossible.or(e.getKey().getFulfilling());
			}
			else {
				// This uses the same split as cRevision. Example: alpha 8 and prob 0.8 give about
				// 1.516 and 0.189.
				beta_neg[i]=Math.pow(alpha,-prob);
				beta_pos[i]=beta_neg[i]*alpha;
			}
			i++;
		}
		double sum=0;
		for (i=0;i<table.length;i++) {
			double element=1;
			// Each entry is the product of the factors of all conditionals it fulfils or
			// contradicts, and entries touched by none stay 1.
			for (int j=0;j<verify.length;j++) {
				if (verify[j].get(i)) element*=beta_pos[j];
				else if (falsify[j].get(i)) element*=beta_neg[j];
			}
			table[i]=element;
			sum+=element;
		}
		renorm=1/sum;
	}
	
	@Override
	public Proposition getImpossible() {
		return impossible;
	}
	
	@Override
	public double entropy() {
		double sum=0;
		for(double p:table) {
			// 0*log 0 is NaN in Java, so zero entries count as 0.
			sum+=(p==0? 0 : p*Math.log(p));
		}
		double logrenorm=Math.log(renorm);
		// With P = renorm*t and the sum of t equal to 1/renorm, -Σ P ln P = -renorm(Σ t ln t +
		// ln(renorm)/renorm). Dividing by ln 2 gives bits.
		double ent=
			-(sum+logrenorm/renorm		// entropy of un-renormed values (natural)
			  ) * renorm				// undo renorming
			  /Math.log(2);				// convert to bits
		return ent;
	}

	/**
	 * Returns the relative entropy distance between this distribution and the
	 * distribution before the revision last conducted on it.
	 * 
	 * The result is cached until the next revision.
	 * 
	 * @return the relative entropy, or -1 if no backup of alpha values is
	 * available.
	 */
	@Override
	public double relativeEntropy()  {
		if (alphaBackup==null) return -1;
		// The value is cached, and cRevision resets it to -1.
		if (relativeEntropy>=0) return relativeEntropy;
		if (debugLevel >= 100) {
			System.err.println("entropy:");
			System.err.println("  "+entropy());
			System.err.println("ld alpha_0,0: :");
			System.err.println("  ld "+renorm_before_revision+" = "
					+Math.log(renorm_before_revision)/Math.log(2));
		}
		double raw;
		raw=-entropy()					// information content
			-Math.log(				//  minus 
					renorm_before_revision // ld(alpha_0,0 of old)
					/table.length	// minus ld(othersize),
					)/Math.log(2);	//  to compensate
									// for difference in number in
									//  entities, which would
									// destroy the entropy calculation
		for (Map.Entry<Conditional, Integer> e : alphaConditionals.entrySet()) {
			double alpha;
			if (alphaBackup.containsKey(e.getKey()))
				alpha = alphaBackup.get(e.getKey());
			else alpha=alphaValues[e.getValue()];
			// Alpha 0 or infinity has an infinite logarithm and alpha 1 adds nothing, so these are
			// skipped.
			if (alpha==0||alpha==Double.POSITIVE_INFINITY||alpha==1) continue;
			BitSet verify=toBitSet(e.getKey().getFulfilling(),vars,factor);
			BitSet falsify=toBitSet(e.getKey().getContradicting(),vars,factor);
			double sum=0;
			double p=e.getKey().valuation;
			for (int i=0;i<table.length;i++) {
				if (verify.get(i)) sum+=table[i]*(1-p);
				else if (falsify.get(i)) sum+=table[i]*(-p);
			}
			raw-=sum*renorm*Math.log(alpha)/Math.log(2);
		}
		relativeEntropy = raw;
		return relativeEntropy;
	}
	
	/**
	 * Computes the relative entropy distance to another distribution.
	 * 
	 * Table entries that are zero in either distribution are skipped.
	 * 
	 * @param from the distribution storing the P in H(P||Q) {@link Distribution#relativeEntropy()}
	 * @return the relative entropy in bits.
	 * @throws IllegalArgumentException if the variable orderings of both
	 * distributions differ.
	 */
	public double relativeEntropy(TableDistribution from) {
		for (int i=0;i<from.vars.length;i++) {
			if (!this.vars[i].equals(from.vars[i]))
				throw new IllegalArgumentException("Incompatible variable ordering!");
		}
		double sum=0;
		int i;
		int modulo=from.table.length;
		// from's variables must be a prefix of this table's, so from's table repeats with period
		// modulo. Spreading it over table.length entries scales its renorm. Example: 4 against 8
		// entries halves from.renorm.
		double frenorm = from.renorm*from.table.length/table.length;
		for (i=0;i<table.length;i++) {
			double p_0=from.table[i%modulo];
			if (p_0==0) continue;
			double p=table[i];
			if (p==0) continue;
			sum+=p*Math.log(p/p_0);
		}
		// With unnormalised entries p and q, Σ r·p·ln(r·p/(f·q)) = r(Σ p ln(p/q) + ln(r/f)/r),
		// since Σ p = 1/r.
		sum+=Math.log(this.renorm/frenorm)/this.renorm;
		sum*=this.renorm/Math.log(2.0);
		return sum;
	}

	/**
	 * Gets the number of table lines contained in the table.
	 * @return the length of the probability table
	 */
    public int getTableSize()          { return table.length; }
    /**
     * Gets the renormalisation constant for the table.
     * @return the constant needed to normalize the table
     */
    public double getRenorm()          { return renorm; }
    /**
     * Gets the Callback associated with the instance
     * @return the Callback associated with the instance
     */
    public Callback getTheCallback()   { return theCallback; }
    /**
     * Sets the behaviour of the instance on specified events.
     * @param theCallback the Callback to associate with the instance
     */
    public void setTheCallback(Callback theCallback) {
        this.theCallback = theCallback;
    }

    public double getEpsilon_fail()    { return epsilon_fail; }
    public void setEpsilon_fail(double epsilon_fail) {
		// Zero or negative tolerances are rejected.
		if (epsilon_fail <= 0) {
			throw new IllegalArgumentException("positive value required");
		}
		this.epsilon_fail = epsilon_fail;
	}
    public double getEpsilon_success() { return epsilon_success; }
    public void setEpsilon_success(double epsilon_success) {
		if (epsilon_success <= 0) {
			throw new IllegalArgumentException("positive value required");
		}
		this.epsilon_success = epsilon_success;
	}
    public int    getMax_iterations()  { return max_iterations; }
    public void setMax_iterations(int max_iterations) {
		this.max_iterations = max_iterations;
	}



}
