/*
 * Drives iterative rule learning over a forest of trees, one tree at a time. For each root it
 * walks an IterationManagerPath of LEGs and separators. At each LEG it queues the active rules
 * with nonzero alpha, and step or stepRule learns one of them per call, with results written to
 * resultBuffer. Separators met while moving forward are calibrated. At the end of the path a
 * termination mode decides whether the tree is normalised and left, or the path restarts for
 * another global pass; ready becomes true after the last tree.
 */
package spirit;

import java.util.Vector;

class IterationManager {
	
	// Fields:
	private LEG[] roots;
	private boolean ready = false;
	private int actTree;
	private IterationManagerPath path;
	private int globalItCount;
	private int localItCount;
	/**
	 * Starts at the absolute entropy given to the constructor and loses each learned relative
	 * entropy; a negative value is reported as a contradiction.
	 */
	private double runningEntropy;
	private double legDeviation;
	private double treeDeviation;
	/**
	 * Filled by Rule.learn: slot 0 holds alpha0, slot 1 the relative entropy and slot 2 the
	 * deviation of the last learned rule.
	 */
	private double[] resultBuffer = new double[3];
	
	//rulesLearned and oldAlpha0 record the global oldAlpha0 and # of rules learned since
	// the last global step. oldAlpha0 must be 1.0 initially! 
	private int rulesLearned =0; 
	private double oldAlpha0 = 1.0;
		
	private int maxLocalIts;
	private double threshold;
	private double thresholdA;
	private double thresholdB;
	/**
	 * Chooses the end test in toNextRule: 0 ends a tree when no rule was queued or on end(), 1
	 * when the pass's summed deviation is at most threshold, 2 when alpha0 moved less than
	 * thresholdB bits since the previous pass.
	 */
	private int termination;
	
	LEGForest legForest;
	/**
	 * Queue for the current LEG: ruleStep indexes the next rule, ruleCount is the used length, and
	 * step may append a rule again.
	 */
	private Rule[] rules;
	private int ruleCount;
	private int ruleStep;

static final int maxDemoRules = 5;
	
	/**
	 * Rejects a negative threshold, then opens the first tree and moves to its first rule;
	 * resultBuffer gets its start values only after that move.
	 */
	IterationManager(double threshold,double thresholdA,double thresholdB,int maxLocalIts,double absEntropy,LEGForest legForest,int termination,boolean demoVersion) throws KBE {
		
		// Termination criteria:
		if (threshold < 0)
			throw new KBE(KBE.ARGUMENT,"Illegal termination criteria");
		
		// Rules array with size 5 for Spirit Demo Version
		if (demoVersion)
			rules = new Rule[maxDemoRules];
		else
			rules = new Rule[1000*10];
		
		this.maxLocalIts = maxLocalIts;
		this.termination = termination;
		this.threshold = threshold;
		this.thresholdA = thresholdA;
		this.thresholdB = thresholdB;
		this.runningEntropy = absEntropy;
		this.legForest = legForest;
		this.roots = legForest.getRoots();
		
		// First tree: 
		actTree = -1;
		toNextTree();
		
		// Rules, first step:
		getRules();
		toNextRule(false,true);
		
		resultBuffer[0] = 1.0;
		resultBuffer[1] = 0.0;
		resultBuffer[2] = 0.0;
	}
	
	/**
	 * Example: alpha0 0.25 gives q = 2, so a thresholdA of 1.5 throws with the rule's index.
	 */
	private void checkConsistency(Rule rule) throws KBE {
		if (runningEntropy < 0)
			throw new KBE(KBE.CONTRADICTION,new Integer(rule.getIndex()));
		else if (thresholdA > 0) {
System.out.println("thresoldA > 0");			
			double alpha0 = resultBuffer[0];
			double q = - (Math.log(alpha0) / Math.log(2));
			if (q > thresholdA) {
System.out.println("Contradicion: "+q+" > "+thresholdA);
				throw new KBE(KBE.CONTRADICTION,new Integer(rule.getIndex()));
			}
		}
	}
	
	/**
	 * Passing withLearn false makes toNextRule skip the rules left at each LEG; in mode 0 it also
	 * counts as ending the tree.
	 */
	void end() throws KBE {
		// Cuts iteration
		if (!ready)
			toNextRule(true,false);
	}
	
	/**
	 * Reads the LEG at the path's current position and does nothing at the path end; the count of
	 * queued rules feeds rulesLearned for mode 0.
	 */
	private void getRules() throws KBE {
		
		ProbTable pt = path.getProbTable();
		if (pt == null)
			return;
		
		LEG leg = (LEG)pt;
		Vector rs = leg.getRules();
		
		ruleCount = 0;
		
		// Adjust rules size:
		if (rs.size() > rules.length)
			throw new KBE(KBE.LEGSIZE,"Iteration of max. "+maxDemoRules+" rules per LEG.");
		
		for (int i = 0;i < rs.size();i++) {
			Rule rule = (Rule)rs.elementAt(i);
			if (mustLearn(rule))
				rules[ruleCount++] = rule;
		}
		rulesLearned += ruleCount;
	}
	
	/**
	 * Slots: 0 tree, 1 last deviation, 2 global and 3 local pass counts, 4 current rule index or
	 * -1 when ready, 5 last relative entropy, 6 running entropy, 7 alpha0, 8 the previous pass's
	 * alpha0.
	 */
	double[] getStatus() {
		
		double[] status = new double[9];
		status[0] = actTree;
		status[2] = globalItCount;
		status[3] = localItCount;
		status[4] = (ready)?-1:rules[ruleStep].getIndex();
		status[5] = resultBuffer[1];
		status[6] = runningEntropy;
		status[1] = resultBuffer[2];
		status[7] = resultBuffer[0];
		status[8] = oldAlpha0;
		return status;
	}
	
	private boolean mustLearn(Rule rule) {
		if (rule.getActivity() == Rule.RACT_ACTIVE && rule.getAlpha() != 0.0)
			return true;
		else
			return false;
	}
	
	/**
	 * Learns the queued rule, updates entropy and deviation sums, possibly re-queues it, then
	 * advances; returns whether all trees are done.
	 */
	boolean step() throws KBE {
		
		if (ready) return true;
		
		// Learn as usual:
		Rule rule = rules[ruleStep];
		rule.learn(resultBuffer,threshold);
		
		double relativeEntropy = resultBuffer[1];
		double deviation = resultBuffer[2];
		runningEntropy -= relativeEntropy;
		checkConsistency(rule);
		
		legDeviation += deviation;
		treeDeviation += deviation;
		localItCount++;
		ruleStep++;
		
		// deviation > current Threshold, so rule can be readded:
		if (mustLearn(rule) && deviation > threshold && ruleStep < ruleCount && (maxLocalIts <= 0 || rule.getLearnCount()%maxLocalIts != 0)) {
			// A full queue doubles, for example from 5 to 10 slots.
			if (ruleCount == rules.length) {
				Rule[] old = rules;
				rules = new Rule[ruleCount*2];
				System.arraycopy(old,0,rules,0,ruleCount);
			}
			rules[ruleCount++] = rule;
		}
		
		toNextRule(true,true);
		return ready;
	}
	
	/**
	 * Learns only if the given rule is the one due; otherwise clears the entropy and deviation
	 * slots. Either way the queue advances, and true means learned or finished.
	 */
	boolean stepRule(Rule rule) throws KBE {
		
		if (rule.getAlpha() == 0.0) return true;
		
		boolean result = false;
		Rule r = rules[ruleStep];
		
		if (r == rule) {
			
			// Learn as usual:
			rule.learn(resultBuffer,threshold);
			
			double relativeEntropy = resultBuffer[1];
			double deviation = resultBuffer[2];
			runningEntropy -= relativeEntropy;
			checkConsistency(rule);
			
			legDeviation += deviation;
			treeDeviation += deviation;
			result = true;
		} else {
			resultBuffer[1] = 0.0;
			resultBuffer[2] = 0.0;
			result = false;
		}
		ruleStep++;
		toNextRule(true,true);
		if (ready) return true;
		return result;
	}
	
	/**
	 * Recursive: at a LEG it waits for rules or moves on; at the path end it either closes the
	 * tree or starts a new pass.
	 */
	private void toNextRule(boolean withCalibration, boolean withLearn) throws KBE {
		
		// KBase ready?
		if (ready) return;
		
		// LEG or Separator?
		if (path.getProbTable() == null) {
			
			// LEG or KBase calibrated?
			
			boolean term = false;
			
			switch (termination) {
				case 0:
					term = (rulesLearned == 0 || (withCalibration && !withLearn));
					break;
				case 1:
					term = (treeDeviation <= threshold);
					break;
				case 2:{
					double alpha0 = resultBuffer[0];
					double old = oldAlpha0;
					// Example: alpha0 0.45 after a pass that began at 0.5 gives -log2(0.9), about
					// 0.15, which ends the tree when thresholdB is 0.5.
					double value = -(Math.log(alpha0/old) / Math.log(2));
					term = value < thresholdB;
					break;
				}
			}
			
			if (term)
			{
				// ->KBase calibrated
				if (withCalibration) {
					LEG root = roots[actTree];
					// Normalises the whole tree by the accumulated alpha0 before it is reset.
					root.normTree(resultBuffer[0]);
				}
				// alpha0 must be restored, and with it the baseline of mode 2!
				resultBuffer[0] = 1.0;
				oldAlpha0 = 1.0;
				treeDeviation = 0.0;
				toNextTree();
				toNextRule(false,withLearn);

			} else
			{

				// ->next iteration
				rulesLearned = 0;
				path.reset();
				getRules();
				ruleStep = 0;
				treeDeviation = 0.0;
				// Saved as the baseline that mode 2 compares the next pass against.
				oldAlpha0 = resultBuffer[0];
				globalItCount++;
				toNextRule(withCalibration,withLearn);
			}
		} else
		{

			// LEG, dealt already?
			
			if (localItCount == 0 && ruleStep == 0) {
				getRules();
				legDeviation = 0.0;
			}
			
			// withLearn: wrong rule!
			if (!withLearn || ruleStep == ruleCount) {
				
				// path forward to the next LEG
				ProbTable pt = null;
				// Calibrates every separator passed in its stored direction and stops at the next
				// LEG or the path end, where getProbTable returns null.
				do {
					path.forward();
					pt = path.getProbTable();
					
					if (pt instanceof Separator) {
						int direction = path.getDirectionOfCalibration();
						Separator sep = (Separator)pt;
						sep.calibrate(direction);
					}
				} while(pt instanceof Separator);
				ruleStep = 0;
				localItCount = 0;
				toNextRule(withCalibration,withLearn);
			}
		}
	}
	
	/**
	 * Resets all counters; past the last root it sets ready, otherwise it builds a recursive path
	 * for the new root.
	 */
	private void toNextTree() {
		actTree++;
		ruleStep = 0;
		localItCount = 0;
		globalItCount = 0;
		if (actTree == roots.length)
			ready = true;
		else
		{
			LEG root = roots[actTree];
			path = new IterationManagerPath(root,IterationManagerPath.RECURSIVE);
		}
	}
}
