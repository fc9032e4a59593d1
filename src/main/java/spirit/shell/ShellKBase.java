/*
 * Extends the knowledge base with shell-side state, most of it kept as string user info on the
 * base, its variables and its rules: per-variable evidence, options such as thresholds and
 * auto-propagation, graph positions, and up to ten named snapshots of evidence and rule alphas.
 * Evidence requests go through requestEvidenceAssignment, which writes a variable's evidence entry
 * and then either assigns it directly or rebuilds all evidence through assignEvidenceAll.
 * Selection, option, position, evidence and group changes are pushed to per-instance listener
 * sets. run computes an edge thickness for each ordered pair of variables on a thread started by
 * startThickness, and checks a volatile stop flag between pairs.
 */
package spirit.shell;

import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import spirit.KBE;
import spirit.KBase;
import spirit.NominalVariable;
import spirit.NumberVariable;
import spirit.PreProb;
import spirit.Rule;
import spirit.RuleFolder;
import spirit.Scanner;
import spirit.SinglePreProb;
import spirit.ValueVariable;
import spirit.Variable;
import spirit.event.EvidenceListener;
import spirit.event.GroupVarEditEvent;
import spirit.event.KnowEditEvent;
import spirit.event.OptionsListener;
import spirit.event.ShowUtilsListener;
import spirit.shell.event.GroupSelectionListener;
import spirit.shell.event.KnowSelectionListener;
import spirit.shell.event.RuleSelectionListener;
import spirit.shell.event.StructureNodeSelectionListener;
import spirit.shell.event.ThicknessListener;
import spirit.shell.event.TransinformationListener;
import spirit.shell.event.VarPositionListener;
import spirit.shell.event.VarSelectionListener;
import spirit.shell.structure.GroupTreeRootNode;
import spirit.shell.structure.LEGTreeNode;

public class ShellKBase extends KBase implements Runnable {
	/**
	 * Option keys under which values are stored as strings in the base's user info; the getters
	 * read them back with a default when the key is missing or unparsable.
	 */
	private static final String thresholdEpsKey = "ssThresholdEps";
	private static final String InfogapMaxRetryKey = "ssInfoMaxRetry";
	private static final String InfogapMaxItKey = "ssInfogapMaxIt";
	private static final String autoPropKey = "ssAutoPropagation";
	private static final String autoReinitKey = "ssAutoReinit";
	private static final String bufferedAlphaKey = "ssBufferedAlpha";
	private static final String bufferedEvidenceKey = "ssBufferedEvidence";
	/**
	 * A slot's name is stored under bufferKey plus the slot id, and its four numbers under
	 * buffyKey plus id plus one of the suffixes below. The two prefixes differ, so getBuffers,
	 * which matches on bufferKey, picks up names only.
	 */
	private static final String bufferKey = "ssBuffer";
	private static final String buffyKey = "ssBuffy";
	private static final String bufferItKey = "_it";
	private static final String bufferRelKey = "_rel";
	private static final String bufferRunKey = "_run";
	private static final String bufferStepKey = "_step";
	private static final String digitsKey = "ssDigits";
	private static final String terminationKey = "ssTermination";
	/**
	 * Kept in this field while running; it is mirrored into user info only by exportFile and read
	 * back by importFile.
	 */
	private boolean evaluatePassiveRules = false;
	private static final String evaluatePassiveRulesKey = "ssEvaluatePassiveRules";
	/**
	 * Per-variable evidence entry. A value v >= 0 is an assigned value index. A negative value
	 * encodes a chosen but not yet assigned index as -v-1, for example -3 for index 2;
	 * requestEvidenceAssignment stores this form while auto-propagation is off.
	 */
	private static final String evidenceKey = "ssEvidence";
	private Vector evidenceListeners = new Vector();
	private static final String graphHeightKey = "ssGraphHeight";
	private static final String graphWidthKey = "ssGraphWidth";
	/**
	 * Slots 0 to 9 are used by addBuffer, getBufferID and deleteBuffer.
	 */
	public static final int MAX_BUFFERS = 10;
	public int depInfo = 0;
	public int varInfo = 0;
	public int ruleInfo = 0;
	private Set optionsListeners = new HashSet();
	private static final String posXKey = "ssPosX";
	private static final String posYKey = "ssPosY";
	private Set ruleSelectionListeners = new HashSet();
	/**
	 * -1 means nothing selected, for the rule, value and variable selection alike.
	 */
	private int selectedRuleIndex = -1;
	private int selectedValueIndex = -1;
	private int selectedVarIndex = -1;
	/**
	 * Static, so the flag is shared by every instance, while each instance keeps its own
	 * showUtilsListeners.
	 */
	private static boolean showUtils = false;
	private Set showUtilsListeners = new HashSet();
	/**
	 * Volatile, so the thickness thread in run sees a stop request made from another thread.
	 */
	private volatile boolean stopThickness = false;
	private Set thicknessListeners = new HashSet();
	/**
	 * Non-null from startThickness until run ends and clears it; isThicknessRunning relies on
	 * this.
	 */
	private Thread thicknessThread = null;
	private static final String thresholdKey = "ssThreshold";
	private static final String thresholdAKey = "ssThresholdA";
	private static final String upperBoundPremProbKey = "ssUpperBoundPremProb";
	private static final String thresholdBKey = "ssThresholdB";
	private Set varPositionListeners = new HashSet();
	private Set varSelectionListeners = new HashSet();
	private Set knowSelectionListeners = new HashSet();
	private Set groupSelectionListeners = new HashSet();
	private Set structureNodeSelectionListeners = new HashSet();
	private Set transinformationListeners = new HashSet();

	/**
	 * Writes auto-propagation and auto-reinit as "1" and the termination criterion as 1 into user
	 * info, so the getters return these values without falling back to their defaults.
	 */
	public ShellKBase() {
		setUserInfo(autoPropKey, "1");
		setUserInfo(autoReinitKey, "1");
		setTerminationCriterion(1);
	}

	/**
	 * Takes the lowest free slot of MAX_BUFFERS. Returns null when all ten are taken. The name is
	 * the current time, with the slot number added when a buffer of the same second has it, so
	 * getBufferID resolves each name to its own slot.
	 */
	public String addBuffer(double runEntr, double relEntr, int itCount,
			int stepCount) {
		// Ends at the first slot with no stored name, or at MAX_BUFFERS when all slots are taken.
		int id;
		for (id = 0; id < MAX_BUFFERS; id++)
			if (getUserInfo(bufferKey + id) == null)
				break;

		if (id == MAX_BUFFERS)
			return null;

		Date date = new Date();
		String bufferName = date.toString();
		if (getBufferID(bufferName) >= 0)
			bufferName += " (" + (id + 1) + ")";

		// fill buffer
		setUserInfo(bufferKey + id, bufferName);
		// The numbers are stored as strings; getBufferInfo parses them back in the order run, rel,
		// it, step.
		setUserInfo(buffyKey + id + bufferRunKey, "" + runEntr);
		setUserInfo(buffyKey + id + bufferRelKey, "" + relEntr);
		setUserInfo(buffyKey + id + bufferItKey, "" + itCount);
		setUserInfo(buffyKey + id + bufferStepKey, "" + stepCount);
		int valueIndex;
		// Only variables with evidence get an entry. The decoded index is stored, so a pending
		// entry of -3 is saved as "2", and restoreBuffer later writes it back as assigned
		// evidence.
		for (int i = 0; i < getVarCount(); i++)
			if ((valueIndex = getEvidenceValue(i)) >= 0)
				getVar(i).setUserInfo(bufferedEvidenceKey + id,
						"" + valueIndex);
		// Every rule's alpha is saved, whether or not it differs from the current one.
		for (int i = 0; i < getRuleCount(); i++)
			getRule(i).setUserInfo(bufferedAlphaKey + id,
					"" + getRule(i).getAlpha());
		return bufferName;
	}

	/**
	 * Clamps each rule's prior into [0.00001, 0.99999] by replacing it with a SinglePreProb at the
	 * bound, so a prior of 0 becomes 0.00001 and a prior of 1 becomes 0.99999. Any exception ends
	 * the pass silently, and the later rules are left unchecked.
	 */
	public void lookRule() {
		try {
			for (int i = 0; i < getRuleCount(); i++) {
				if (getRule(i).getPreProb().prob() < 0.00001)
					getRule(i).setPreProb(new SinglePreProb(0.00001));
				if (getRule(i).getPreProb().prob() > (0.99999))
					getRule(i).setPreProb(new SinglePreProb(0.99999));
			}
		} catch (Exception kbe) {
		}
	}

	public void addEvidenceListener(EvidenceListener l) {
		evidenceListeners.add(l);
	}

	public void addOptionsListener(OptionsListener l) {
		optionsListeners.add(l);
	}

	/**
	 * Adds one value with a generated name. For nominal and value variables it tries value_1,
	 * value_2 and so on until addValue accepts one. For a number variable it parses the last value
	 * name and adds one more than it, for example 3.0 after "2.0"; a last name that is not numeric
	 * adds nothing.
	 */
	public void addNewValue(int varIndex) throws KBE {
		Variable var = getVar(varIndex);
		if (var instanceof NominalVariable) {
			String base = "value_";
			for (int i = 1;; i++) {
				String name = base + i;
				// A KBE from addValue moves on to the next suffix; the loop ends only when a value
				// is added.
				try {
					addValue(var, name);
					break;
				} catch (KBE kbe) {
				}
			}
		} else if (var instanceof NumberVariable) {
			int arity = var.getArity();
			String lastName = var.getValueName(arity - 1);
			try {
				double value = (new Double(lastName)).doubleValue();
				addValue(var, new Double(value + 1));
			} catch (NumberFormatException ne) {
			}
		} else if (var instanceof ValueVariable) {
			String base = "value_";
			for (int i = 1;; i++) {
				String name = base + i;
				try {
					addValue(var, name);
					break;
				} catch (KBE kbe) {
				}
			}
		}
	}

	public void addRuleSelectionListener(RuleSelectionListener l) {
		ruleSelectionListeners.add(l);
	}

	public void addShowUtilsListener(ShowUtilsListener l) {
		showUtilsListeners.add(l);
	}

	public int getdepInfo() {
		return depInfo;
	}

	public void setdepInfo(int i) {
		depInfo = i;
	}

	public int getvarInfo() {
		return varInfo;
	}

	public void setvarInfo(int i) {
		varInfo = i;
	}

	public int getruleInfo() {
		return ruleInfo;
	}

	public void setruleInfo(int i) {
		ruleInfo = i;
	}

	public void addThicknessListener(ThicknessListener l) {
		thicknessListeners.add(l);
	}

	public void addVarPositionListener(VarPositionListener l) {
		varPositionListeners.add(l);
	}

	public void addVarSelectionListener(VarSelectionListener l) {
		varSelectionListeners.add(l);
	}

	public void addKnowSelectionListener(KnowSelectionListener l) {
		knowSelectionListeners.add(l);
	}

	public void addTransinformationListener(TransinformationListener l) {
		transinformationListeners.add(l);
	}

	public void removeTransinformationListener(TransinformationListener l) {
		transinformationListeners.remove(l);
	}

	public void addGroupSelectionListener(GroupSelectionListener l) {
		groupSelectionListeners.add(l);
	}

	public void removeGroupSelectionListener(GroupSelectionListener l) {
		groupSelectionListeners.remove(l);
	}

	public void addStructureNodeSelectionListener(
			StructureNodeSelectionListener l) {
		structureNodeSelectionListeners.add(l);
	}

	public void removeStructureNodeSelectionListener(
			StructureNodeSelectionListener l) {
		structureNodeSelectionListeners.remove(l);
	}

	/**
	 * Asserts or retracts all evidence as defined by variable user info. Does
	 * not always reinitialize/propagate.
	 * 
	 * @param doAssign
	 *            true if (re)assignment should be done, false if only cleaning
	 *            should be done
	 */
	public void assignEvidenceAll(boolean doAssign) throws KBE {
		// With auto-propagation off and only cleaning asked for, listeners are told and nothing is
		// reset or assigned.
		if (!getAutoPropagation() && !doAssign) { // clean?
			processEvidenceChange();
			return;
		}
		// Runs before any entry is read, so the assignments below start from assignEvidenceReset's
		// state rather than adding to earlier evidence.
		assignEvidenceReset();

		int varCount = getVarCount();
		Variable[] vars = new Variable[varCount];
		int[] valueIndices = new int[varCount];
		int c = 0;
		for (int i = 0; i < varCount; i++) {
			Variable var = getVar(i);
			Object info = var.getUserInfo(evidenceKey);
			if (info != null) {
				vars[c] = var;
				try {
					valueIndices[c] = Integer.parseInt(info.toString());
					// Turns a pending entry into its value index (-3 becomes 2) and writes it back
					// as an Integer, so afterwards isVarEvidence treats the variable as assigned.
					if (valueIndices[c] < 0)
						valueIndices[c] = -valueIndices[c] - 1;
					getVar(i)
							.setUserInfo(evidenceKey,
									new Integer(valueIndices[c]));
					// base 0 for format
				} catch (Exception ex) {
					// An unparsable entry is assigned as value 0, but its stored text is left as
					// it was.
					valueIndices[c] = 0;
				}
				c++;
			}
		}

		// Listeners are told before the assignments run, so they see the rewritten entries.
		processEvidenceChange();

		if (c > 0) {
			Variable[] vs = new Variable[c];
			System.arraycopy(vars, 0, vs, 0, c);
			int[] vals = new int[c];
			System.arraycopy(valueIndices, 0, vals, 0, c);

			// Individuelle Beweise
			for (int idx = 0; idx < vals.length; idx++) {
				Variable[] vsi = new Variable[1];
				vsi[0] = vs[idx];
				int[] valsi = new int[1];
				valsi[0] = vals[idx];

				assignEvidence(vsi, valsi);

			}
		}
	}

	/**
	 * Only rules with activity 2 get their prior replaced. A rule whose probability fails keeps
	 * its prior, and the first such KBE is thrown after the pass.
	 */
	public void assignPreProbs() throws KBE {
		KBE failure = null;
		for (int i = 0; i < getRuleCount(); i++)
			if (getRule(i).getActivity() == 2) {
				try {
					// The -1 short-cut in ruleProb applies only to activity 0, so it never reaches
					// the activity-2 rules handled here.
					double p = ruleProb(getRule(i));
					PreProb preProb = new SinglePreProb(p);
					setRulePreProb(getRule(i), preProb);
				} catch (KBE kbe) {
					if (failure == null)
						failure = kbe;
				}
			}
		if (failure != null)
			throw failure;
	}

	public void beginIteration(boolean demoVersion) throws KBE {
		// Reads the three thresholds from user info and passes them, with the termination
		// criterion and a fixed 10, to the base class overload.
		double threshold = getThreshold();
		double thresholdA = getThresholdA();
		double thresholdB = getThresholdB();
		beginIteration(getTerminationCriterion(), threshold, thresholdA,
				thresholdB, 10, demoVersion);
	}

	/**
	 * Asks the base class for the value of the given node and passes that same value to every
	 * transinformation listener.
	 */
	public void computeTransinformation(LEGTreeNode legNode) {
		double transInfo = super.getTransinformation(legNode);
		Iterator it = transinformationListeners.iterator();
		while (it.hasNext()) {
			TransinformationListener transinformationListener = (TransinformationListener) it
					.next();
			transinformationListener.setTransinformation(transInfo);
		}
	}

	/**
	 * Creates a new variable of the specified type with unique variable and
	 * value names. Value names depend on type.
	 * 
	 * @param varType
	 *            the new variable's type
	 * @return the newly created variable (in last position)
	 */
	public Variable createNewVar(int varType) {
		Vector values = new Vector();
		// Type 1 gets two names, type 2 the numbers 1 and 2, type 3 the numbers 0, 1 and 2, and
		// type 4 alternating name and number pairs. Any other type gets an empty list.
		switch (varType) {
		case 1:
			values.addElement("value_1");
			values.addElement("value_2");
			break;
		case 2:
			values.addElement(new Double(1));
			values.addElement(new Double(2));
			break;
		case 3:
			values.addElement(new Double(0));
			values.addElement(new Double(1));
			values.addElement(new Double(2));
			break;
		case 4:
			values.addElement("value_1");
			values.addElement(new Double(1));
			values.addElement("value_2");
			values.addElement(new Double(1));
			break;
		}

		// The prefix is indexed by varType, so type 1 gives N1, N2 and so on. A varType outside 0
		// to 4 throws ArrayIndexOutOfBoundsException here.
		String[] base = { "B", "N", "U", "I", "V" };
		// Tries suffixes 1, 2, 3 and so on until addVar accepts the name without a KBE.
		for (int j = 1;; j++) {
			String varName = base[varType] + j;
			try {
				addVar(varName, varType, values);
				break;
			} catch (KBE kbe) {
			}
		}
		// Takes the last variable, relying on addVar to append the new one.
		return getVar(getVarCount() - 1);
	}

	/**
	 * Clears the slot's name, its four numbers and every variable's and rule's buffered entries by
	 * setting them to null. With the name gone, addBuffer sees the slot as free again. An unknown
	 * name is ignored.
	 */
	public void deleteBuffer(String bufferName) {
		int id = getBufferID(bufferName);
		if (id >= 0) {
			// remove references
			setUserInfo(bufferKey + id, null);
			setUserInfo(buffyKey + id + bufferRunKey, null);
			setUserInfo(buffyKey + id + bufferRelKey, null);
			setUserInfo(buffyKey + id + bufferItKey, null);
			setUserInfo(buffyKey + id + bufferStepKey, null);
			for (int i = 0; i < getVarCount(); i++)
				getVar(i).setUserInfo(bufferedEvidenceKey + id, null);
			for (int i = 0; i < getRuleCount(); i++)
				getRule(i).setUserInfo(bufferedAlphaKey + id, null);
		}
	}

	public void deleteRule(Rule[] rule) throws KBE {
		// Deleting renumbers the rules, so the selected one is looked for before.
		boolean selected = false;
		for (int i = 0; i < rule.length; i++)
			if (rule[i].getIndex() == selectedRuleIndex)
				selected = true;
		super.deleteRule(rule);
		if (selected)
			requestRuleSelection(-1);
	}

	/**
	 * If the deleted value was the selected one, the selection moves to the value before it, or to
	 * 0 when the first value went. Deleting value 3 selects 2, and deleting value 0 selects 0.
	 */
	public void deleteValue(Variable var, int valueIndex) throws KBE {
		super.deleteValue(var, valueIndex);
		if (var.getIndex() == getSelectedVarIndex()
				&& valueIndex == getSelectedValueIndex())
			requestVarSelection(var.getIndex(), Math.max(0, valueIndex - 1));
	}

	public void deleteVar(Variable var) throws KBE {
		super.deleteVar(var);
		// Clears the variable selection when the deleted variable was the selected one.
		if (var.getIndex() == getSelectedVarIndex())
			requestVarSelection(-1, -1);

	}

	public void exportFile(Writer writer) throws KBE {
		// Writes "1" or null just before export, so importFile can restore the flag from whether
		// the key is present.
		setUserInfo(evaluatePassiveRulesKey, evaluatePassiveRules ? "1" : null);
		super.exportFile(writer);
	}

	/**
	 * Option ids sent in this class: 1 auto-propagation, 2 auto-reinit, 3 passive rules, 4
	 * threshold, 5 digits, 6 threshold eps, and 7 for both infogap settings.
	 */
	private void fireOptionChanged(int optionID) {
		Iterator it = optionsListeners.iterator();
		while (it.hasNext())
			((OptionsListener) it.next()).optionChanged(optionID);
	}

	/**
	 * A missing key means on, and any nonzero integer means on. A value that is not an integer
	 * makes Integer.parseInt throw NumberFormatException. getAutoReinit follows the same rules.
	 */
	public boolean getAutoPropagation() {
		Object info = getUserInfo(autoPropKey);
		if (info == null)
			return true;
		if (Integer.parseInt(info.toString()) != 0)
			return true;
		return false;
	}

	public boolean getAutoReinit() {
		Object info = getUserInfo(autoReinitKey);
		if (info == null)
			return true;
		if (Integer.parseInt(info.toString()) != 0)
			return true;
		return false;
	}

	/**
	 * Linear search over the slots; returns the first slot whose stored name equals bufferName, or
	 * -1.
	 */
	private int getBufferID(String bufferName) {
		for (int id = 0; id < MAX_BUFFERS; id++) {
			Object info = getUserInfo(bufferKey + id);
			if (info != null && info.toString().equals(bufferName))
				return id;
		}
		return -1;
	}

	/**
	 * Names come in the enumeration order of the user info keys, which need not match slot order.
	 */
	public Vector getBuffers() {
		Vector folders = new Vector();
		Enumeration e = getUserInfoKeys();
		while (e.hasMoreElements()) {
			String key = e.nextElement().toString();
			if (key.startsWith(bufferKey)) {
				Object info = getUserInfo(key);
				folders.addElement(info.toString());
			}
		}

		return folders;
	}

	/**
	 * Returns run, rel, it and step as doubles in that order. Entries that are missing stay 0.
	 * Returns null for an unknown name.
	 */
	public double[] getBufferInfo(String bufferName) throws KBE {
		int id = getBufferID(bufferName);
		if (id >= 0) {
			double[] r = new double[4];
			Object info = getUserInfo(buffyKey + id + bufferRunKey);
			if (info != null)
				r[0] = Double.parseDouble(info.toString());
			if ((info = getUserInfo(buffyKey + id + bufferRelKey)) != null)
				r[1] = Double.parseDouble(info.toString());
			if ((info = getUserInfo(buffyKey + id + bufferItKey)) != null)
				r[2] = Double.parseDouble(info.toString());
			if ((info = getUserInfo(buffyKey + id + bufferStepKey)) != null)
				r[3] = Double.parseDouble(info.toString());
			return r;
		}
		return null;

	}

	public boolean getEvaluatePassiveRules() {
		return evaluatePassiveRules;
	}

	/**
	 * Returns -3 for assigned evidence and -1 when any exception occurs. Otherwise it sums
	 * p_i*(log2(1/old_i) - log2(1/p_i)) over the values and skips values whose new probability is
	 * 0. For example, old 0.5/0.5 and new 0.8/0.2 give 0.8*0.678 + 0.2*(-1.322), about 0.278.
	 */
	public double getRuf(Variable var) {
		try {
			if (isVarEvidence(var.getIndex()))
				return -3;
			double wert = 0.0;
			int arity = var.getArity();
			for (int i = 0; i < arity; i++) {
				double ruf;
				double n1 = var.valueProb(i);
				double n2 = -((Math.log(var.valueProbOld(i))) / Math.log(2));
				double n3 = -((Math.log(var.valueProb(i))) / Math.log(2));
				if (n1 == 0)
					ruf = 0;
				else
					ruf = n1 * (n2 - n3);

				// Terms are added only when the variable has no evidence entry at all. A pending
				// entry decodes to an index >= 0, so such a variable returns 0.
				if (getEvidenceValue(var.getIndex()) == -1)
					wert = wert + ruf;

			}

			return wert;

		} catch (Exception e) {
			return -1;
		}

	}

	/**
	 * Starts from 0, so the -3 and -1 markers from getRuf never win, and the result is 0 when no
	 * variable scores above 0.
	 */
	public double getBigRuf() {
		double big = 0;
		for (int i = 0; i < getVarCount(); i++)
			if (getRuf(getVar(i)) > big)
				big = getRuf(getVar(i));

		return big;
	}

	/**
	 * Decodes both forms of the entry: 2 stays 2, -3 becomes 2, and a missing entry gives -1. Text
	 * that is not an integer throws NumberFormatException.
	 */
	public int getEvidenceValue(int varIndex) {
		Object info = getVar(varIndex).getUserInfo(evidenceKey);
		if (info == null)
			return -1;
		int v = Integer.parseInt(info.toString());
		return (v >= 0) ? v : (-v - 1);
	}

	public double getGraphHeight() {
		return getUserInfoVariable(graphHeightKey, 2000);
	}

	public double getGraphWidth() {
		return getUserInfoVariable(graphWidthKey, 2000);
	}

	public int getNumberOfDigits() {
		// The stored double is truncated, so "6.7" gives 6 digits.
		return (int) getUserInfoVariable(digitsKey, 6);
	}

	public int getSelectedRuleIndex() {
		return selectedRuleIndex;
	}

	public int getSelectedValueIndex() {
		return selectedValueIndex;
	}

	public int getSelectedVarIndex() {
		return selectedVarIndex;
	}

	public static boolean getShowUtils() {
		return showUtils;
	}

	/**
	 * Only 0, 1 and 2 are accepted. A missing, out-of-range or unparsable value gives 1.
	 */
	public int getTerminationCriterion() {
		try {
			Object info = getUserInfo(terminationKey);
			if (info == null)
				return 1;
			int t = Integer.parseInt(info.toString());
			if ((t < 0 || t >= 3))
				return 1;
			return t;
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	public double getThreshold() {
		return getUserInfoVariable(thresholdKey, 1e-9);
	}

	public double getUpperBoundPremProb() {
		return getUserInfoVariable(upperBoundPremProbKey, 1e-3);
	}

	public double getThresholdA() {
		return getUserInfoVariable(thresholdAKey, 0);
	}

	public double getThresholdEps() {
		return getUserInfoVariable(thresholdEpsKey, 0.001);
	}

	public double getInfogapMaxRetry() {
		return getUserInfoVariable(InfogapMaxRetryKey, 3);
	}

	public double getInfogapMaxIt() {
		return getUserInfoVariable(InfogapMaxItKey, 15);
	}

	public double getThresholdB() {
		return getUserInfoVariable(thresholdBKey, 1e-9);
	}

	/**
	 * Parses a double option. A missing or unparsable value returns defaultValue, so the option
	 * getters never fail on bad text.
	 */
	private double getUserInfoVariable(String key, double defaultValue) {
		try {
			Object info = getUserInfo(key);
			if (info == null)
				return defaultValue;
			double t = Double.parseDouble(info.toString());
			return t;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public double getVarPosX(int varIndex) {
		try {
			Object info = getVar(varIndex).getUserInfo(posXKey);
			if (info != null)
				return Double.parseDouble(info.toString());
		} catch (Exception e) {
		}
		// Without a stored x, variables fall into a grid four columns wide with 160 between
		// columns. Index 5 gets x = 160, and getVarPosY gives it y = 80.
		return varIndex % 4 * 160;
	}

	public double getVarPosY(int varIndex) {
		Object info = getVar(varIndex).getUserInfo(posYKey);
		if (info != null)
			return Double.parseDouble(info.toString());
		// Unlike getVarPosX, this catches nothing, so stored text that does not parse throws
		// NumberFormatException.
		return varIndex / 4 * 80;
	}

	public void importFile(Reader reader) throws KBE {
		super.importFile(reader);
		// The flag follows only the presence of the key, whatever its stored value is.
		evaluatePassiveRules = getUserInfo(evaluatePassiveRulesKey) != null;
	}

	public Object importInfoBlock(Scanner scanner, String key) throws KBE {
		return super.importInfoBlock(scanner, key);
	}

	/**
	 * Counts pending entries too, unlike isVarEvidence.
	 */
	public boolean isEvidence() {
		int varCount = getVarCount();
		for (int i = 0; i < varCount; i++)
			if (getVar(i).getUserInfo(evidenceKey) != null)
				return true;
		return false;
	}

	public boolean isThicknessRunning() {
		if (thicknessThread != null)
			return true;
		return false;
	}

	/**
	 * True only for an assigned entry (v >= 0). A pending entry, a missing entry or bad text gives
	 * false.
	 */
	public boolean isVarEvidence(int varIndex) {
		try {
			Object info = getVar(varIndex).getUserInfo(evidenceKey);
			if (info == null)
				return false;
			int v = Integer.parseInt(info.toString());
			if (v >= 0)
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private void processEvidenceChange() {
		// Listeners are held in a Vector and called in the order they were added; the other
		// listener kinds live in HashSets with no set order.
		for (int i = 0; i < evidenceListeners.size(); i++) {
			((EvidenceListener) evidenceListeners.elementAt(i))
					.evidenceChanged();
		}
	}

	private void processEvidenceError(KBE kbe) {
		for (int i = 0; i < evidenceListeners.size(); i++) {
			((EvidenceListener) evidenceListeners.elementAt(i))
					.evidenceError(kbe);
		}
	}

	public void removeEvidenceListener(EvidenceListener l) {
		evidenceListeners.remove(l);
	}

	public void removeOptionsListener(OptionsListener l) {
		optionsListeners.remove(l);
	}

	public void removeRuleSelectionListener(RuleSelectionListener l) {
		ruleSelectionListeners.remove(l);
	}

	public void removeShowUtilsListener(ShowUtilsListener l) {
		showUtilsListeners.remove(l);
	}

	public void removeThicknessListener(ThicknessListener l) {
		thicknessListeners.remove(l);
	}

	public void removeVarPositionListener(VarPositionListener l) {
		varPositionListeners.remove(l);
	}

	public void removeVarSelectionListener(VarSelectionListener l) {
		varSelectionListeners.remove(l);
	}

	public void removeKnowSelectionListener(KnowSelectionListener l) {
		knowSelectionListeners.remove(l);
	}

	public void removeVarFromGroup(Variable var, LEGTreeNode legNode) {
		GroupVarEditEvent e = null;

		// Code 2 is used for removal here, and addVarToGroup uses code 1 for adding.
		e = new GroupVarEditEvent(2, var, legNode);

		processGroupVarEditEvent(e);
	}

	public void addVarToGroup(Variable var, LEGTreeNode legNode,
			GroupTreeRootNode rootA, GroupTreeRootNode rootB) {
		GroupVarEditEvent e = null;

		e = new GroupVarEditEvent(1, var, legNode);

		processGroupVarEditEvent(e);
	}

	public void processKnowSelected(ShellKBase skb) {
		Iterator it = knowSelectionListeners.iterator();
		while (it.hasNext()) {
			KnowSelectionListener knowSelectionListener = (KnowSelectionListener) it
					.next();
			knowSelectionListener.knowSelected(skb);
		}
	}

	public void processKnowUnselected(ShellKBase skb) {
		Iterator it = knowSelectionListeners.iterator();
		while (it.hasNext()) {
			KnowSelectionListener knowSelectionListener = (KnowSelectionListener) it
					.next();
			knowSelectionListener.knowUnselected(skb);
		}
	}

	public void processAddNodeToGroupA(Variable var) {
		Iterator it = groupSelectionListeners.iterator();
		while (it.hasNext()) {
			GroupSelectionListener groupSelectionListener = (GroupSelectionListener) it
					.next();
			groupSelectionListener.addNodeToGroupA(var);
		}
	}

	public void processAddNodeToGroupB(Variable var) {
		Iterator it = groupSelectionListeners.iterator();
		while (it.hasNext()) {
			GroupSelectionListener groupSelectionListener = (GroupSelectionListener) it
					.next();
			groupSelectionListener.addNodeToGroupB(var);
		}
	}

	public void processStructureNodeSelected(LEGTreeNode legNode) {
		Iterator it = structureNodeSelectionListeners.iterator();
		while (it.hasNext()) {
			StructureNodeSelectionListener structureNodeSelectionListener = (StructureNodeSelectionListener) it
					.next();
			structureNodeSelectionListener.structureNodeSelected(legNode);
		}
	}

	public void processStructureNodeUnselected(LEGTreeNode legNode,
			GroupTreeRootNode rootA, GroupTreeRootNode rootB) {
		Iterator it = structureNodeSelectionListeners.iterator();
		while (it.hasNext()) {
			StructureNodeSelectionListener structureNodeSelectionListener = (StructureNodeSelectionListener) it
					.next();
			structureNodeSelectionListener.structureNodeUnselected(legNode);
		}
	}

	public void closeKnowledge() {
		// Signals closing through a KnowEditEvent with code 2 and no payload.
		processKnowEditEvent(new KnowEditEvent(this, 2, null));
	}

	public void replaceRule(int ruleIndex, PreProb preProb, String ruleString)
			throws KBE {
		// The old rule is captured before the insertion, so it is deleted by reference rather than
		// by index. The new rule goes at ruleIndex in the old rule's folder.
		Rule oldRule = getRule(ruleIndex);
		RuleFolder folder = oldRule.getFolder();
		// Blocking surrounds the add and delete pair, and listeners get one processRuleChange for
		// the rule now at ruleIndex. The overridden deleteRule also clears the rule selection if
		// the old rule was selected.
		setBlocked(true);
		addRule(ruleString, preProb, ruleIndex, folder);
		deleteRule(new Rule[] { oldRule });
		setBlocked(false);
		processRuleChange(getRule(ruleIndex));
	}

	public void replaceRule(int ruleIndex, PreProb preProb, String ruleString,
			RuleFolder folder) throws KBE {
		Rule oldRule = getRule(ruleIndex);
		setBlocked(true);
		addRule(ruleString, preProb, ruleIndex, folder);
		deleteRule(new Rule[] { oldRule });
		setBlocked(false);
		processRuleChange(getRule(ruleIndex));
	}

	public void requestEvidenceAssignment(int varIndex, int valueIndex) {
		try {
			int evi = getEvidenceValue(varIndex);
			// A negative index, or choosing the value that is already set, retracts the entry and
			// rebuilds all evidence.
			if (valueIndex < 0 || evi == valueIndex) { // retraction
				getVar(varIndex).setUserInfo(evidenceKey, null);
				assignEvidenceAll(true);
			} else { // assignment
				boolean auto = getAutoPropagation();
				// With auto-propagation off the index is stored in pending form, so 2 is stored as
				// -3.
				int v = auto ? valueIndex : -valueIndex - 1;
				getVar(varIndex)
						.setUserInfo(evidenceKey, new Integer(v)); // base 0!
				// If the variable already had an entry, assigned or pending, all evidence is
				// rebuilt; with auto-propagation off that rebuild only notifies listeners.
				if (evi >= 0)
					assignEvidenceAll(false);
				else {
					processEvidenceChange();
					if (auto) {
						Variable[] vars = new Variable[1];
						vars[0] = getVar(varIndex);
						int[] valueIndices = new int[1];
						valueIndices[0] = valueIndex;
						// Only with auto-propagation on is the new value assigned directly, and
						// only for this variable.
						assignEvidence(vars, valueIndices);
					}
				}
			}
		} catch (KBE kbe) {
			// A KBE goes to the evidenceError listeners instead of the caller.
			processEvidenceError(kbe);
		}
	}

	/**
	 * Does nothing if the index is unchanged. Otherwise the index is stored first, then
	 * ruleUnselected(null) is sent if a rule was selected before, then ruleSelected is sent for
	 * the new rule when the index is >= 0.
	 */
	public void requestRuleSelection(int ruleIndex) {
		int oldRuleIndex = getSelectedRuleIndex();
		if (ruleIndex == oldRuleIndex)
			return;
		setRuleSelection(ruleIndex);
		if (oldRuleIndex >= 0) {
			Iterator it = ruleSelectionListeners.iterator();
			while (it.hasNext()) {
				RuleSelectionListener l = (RuleSelectionListener) it.next();
				l.ruleUnselected(null);
			}
		}
		if (ruleIndex >= 0) {
			Iterator it = ruleSelectionListeners.iterator();
			while (it.hasNext()) {
				RuleSelectionListener l = (RuleSelectionListener) it.next();
				l.ruleSelected(getRule(ruleIndex));
			}
		}
	}

	public void requestVarSelection(int varIndex, int valueIndex) {
		int oldVarIndex = getSelectedVarIndex();
		int oldValueIndex = getSelectedValueIndex();
		if ((varIndex == oldVarIndex) && (valueIndex == oldValueIndex))
			return;
		setVarSelection(varIndex, valueIndex);
		// The new selection is already stored, so an exception from getVar or from a listener
		// silently ends notification for the remaining listeners.
		try {
			if (oldVarIndex >= 0) {
				Iterator it = varSelectionListeners.iterator();
				while (it.hasNext()) {
					((VarSelectionListener) it.next()).varUnselected(
							getVar(oldVarIndex), oldValueIndex);
				}
			}
			Iterator it = varSelectionListeners.iterator();
			while (it.hasNext()) {
				((VarSelectionListener) it.next()).varSelected(getVar(varIndex),
						valueIndex);
			}
		} catch (Exception e) {
		}
	}

	public void resetEvidence() throws KBE {
		for (int i = 0; i < getVarCount(); i++)
			getVar(i).setUserInfo(evidenceKey, null);
		// Passes true, so the rebuild runs even when auto-propagation is off.
		assignEvidenceAll(true);
	}

	public void restoreBuffer(String bufferName) throws KBE {
		int id = getBufferID(bufferName);
		if (id >= 0) {
			// Order matters: clear the evidence, restore the alphas, reinit once if any alpha
			// changed, then rewrite the saved evidence and assign it.
			resetEvidence();
			boolean alphaChanged = false;
			for (int i = 0; i < getRuleCount(); i++) {
				Object info = getRule(i).getUserInfo(
						bufferedAlphaKey + id);
				if (info != null) {
					try {
						double alpha = (new Double(info.toString()))
								.doubleValue();
						double oldAlpha = getRule(i).getAlpha();
						if (alpha != oldAlpha) {
							getRule(i).setAlpha(alpha);
							alphaChanged = true;
						}
					} catch (NumberFormatException ne) {
					}
				}
			}
			if (alphaChanged)
				reinit(true);
			int evi;
			for (int i = 0; i < getVarCount(); i++) {
				Object info = getVar(i).getUserInfo(
						bufferedEvidenceKey + id);
				if (info != null) {
					// The index is written back in non-negative form, so restored evidence counts
					// as assigned even if it was pending when saved.
					evi = Integer.parseInt(info.toString());
					getVar(i).setUserInfo(evidenceKey, "" + evi);
				}
			}
			assignEvidenceAll(true);
		}
	}

	// passive rules are only evaluated when enabled
	public double rulePremProb(Rule rule) throws KBE {
		if (!evaluatePassiveRules && rule.getActivity() == 0)
			return -1;
		return super.rulePremProb(rule);
	}

	public double ruleProb(Rule rule) throws KBE {
		// Returns -1 for activity-0 rules unless passive evaluation is enabled; other rules go to
		// the base class.
		if (!evaluatePassiveRules && rule.getActivity() == 0)
			return -1;
		return super.ruleProb(rule);
	}

	public void run() {
		Iterator it = thicknessListeners.iterator();
		// All listener calls in run happen on the thickness thread, not on the caller's thread.
		while (it.hasNext())
			((ThicknessListener) it.next()).thicknessStarted();
		int varCount = getVarCount();
		int[] varIndices = new int[varCount];
		int[] valueIndices = new int[varCount];
		int c = 0;
		// Collects every variable with an entry, pending entries included. vars and vals stay null
		// when no variable has evidence.
		for (int i = 0; i < varCount; i++) {
			int evi = getEvidenceValue(i);
			if (evi >= 0) {
				varIndices[c] = i;
				valueIndices[c] = evi;
				c++;
			}
		}
		int[] vars = (int[]) null;
		int[] vals = (int[]) null;
		if (c > 0) {
			vars = new int[c];
			System.arraycopy(varIndices, 0, vars, 0, c);
			vals = new int[c];
			System.arraycopy(valueIndices, 0, vals, 0, c);
		}
		// min starts at 1e7, so the first non-negative thickness replaces it; max starts at 0.
		double min = 1e7;
		double max = 0;
		double sum = 0;
		int sumCount = 0;
		for (int i = 0; i < varCount && !stopThickness; i++) {
			for (int j = 0; j < varCount && !stopThickness; j++) {
				double t = -1.0;
				try {
					t = graphEdgeThickness(getVar(i), getVar(j), vars, vals,
							true);
					if (t >= 0 && t < min)
						min = t;
					if (t > max)
						max = t;
					// sum takes every t, including the -1 left when graphEdgeThickness throws, but
					// sumCount counts only positive t. For example, 2, 0 and 4 give sum 6 and
					// count 2, so the reported average is 3.
					sum += t;
					if (t > 0)
						sumCount++;
				} catch (KBE kbe) {
					System.out.println("Speicherproblem");
				}
				// Listeners are called after each ordered pair, including i == j, with the running
				// min, max and average.
				Iterator it1 = thicknessListeners.iterator();
				while (it1.hasNext())
					((ThicknessListener) it1.next()).thicknessStepped(i, j,
							min, max, sumCount > 0 ? sum / sumCount : 0.0, t);
			}
		}

		// Runs even after a stop request, so listeners always get thicknessFinished and the thread
		// field is cleared.
		Iterator it1 = thicknessListeners.iterator();
		while (it1.hasNext())
			((ThicknessListener) it1.next()).thicknessFinished();
		thicknessThread = null;
	}

	public void setAutoPropagation(boolean value) {
		// Stores "1" or "0" and fires option 1. Evidence already stored is not reassigned here.
		setUserInfo(autoPropKey, value ? "1" : "0");
		Iterator it = optionsListeners.iterator();
		while (it.hasNext())
			((OptionsListener) it.next()).optionChanged(1);
	}

	public void setAutoReinit(boolean value) {
		setUserInfo(autoReinitKey, value ? "1" : "0");
		Iterator it = optionsListeners.iterator();
		while (it.hasNext())
			((OptionsListener) it.next()).optionChanged(2);
	}

	public void setEvaluatePassiveRules(boolean flag) {
		evaluatePassiveRules = flag;
		Iterator it = optionsListeners.iterator();
		while (it.hasNext())
			((OptionsListener) it.next()).optionChanged(3);
	}

	public void setGraphSize(double width, double height) {
		// Stores the size and notifies listeners; existing positions are not clamped here, only in
		// setVarPosition.
		setUserInfo(graphWidthKey, Double.toString(width));
		setUserInfo(graphHeightKey, Double.toString(height));
		Iterator it = varPositionListeners.iterator();
		while (it.hasNext())
			((VarPositionListener) it.next())
					.varGraphSizeChanged(width, height);
	}

	public void setNumberOfDigits(int value) {
		setUserInfo(digitsKey, "" + value);
		fireOptionChanged(5);
	}

	public void setRuleSelection(int ruleIndex) {
		selectedRuleIndex = ruleIndex;
	}

	public boolean setShowUtils(boolean value) {
		// Changes the static flag for all instances but notifies only this instance's listeners,
		// and returns the value it was given.
		showUtils = value;
		Iterator it = showUtilsListeners.iterator();
		while (it.hasNext())
			((ShowUtilsListener) it.next()).showUtilsChanged();
		return value;
	}

	public void setTerminationCriterion(int termination) {
		// Stored without checks; getTerminationCriterion maps anything outside 0 to 2 back to 1.
		// No listener is told.
		setUserInfo(terminationKey, "" + termination);
	}

	public void setThreshold(double t) {
		setUserInfo(thresholdKey, "" + t);
		fireOptionChanged(4);
	}

	public void setUpperBoundPremProb(double t) {
		// Unlike setThreshold, this and the two setters below fire no option event.
		setUserInfo(upperBoundPremProbKey, "" + t);
	}

	public void setThresholdA(double t) {
		setUserInfo(thresholdAKey, "" + t);
	}

	public void setThresholdB(double t) {
		setUserInfo(thresholdBKey, "" + t);
	}

	public void setVarPosition(int varIndex, double x, double y) {
		try {
			double oldX = getVarPosX(varIndex);
			double oldY = getVarPosY(varIndex);
			// Clamps into [0, width-1] and [0, height-1]; with a width of 2000, x = 2500 becomes
			// 1999 and x = -10 becomes 0.
			x = Math.max(0, Math.min(x, getGraphWidth() - 1));
			y = Math.max(0, Math.min(y, getGraphHeight() - 1));
			// Stores and notifies only when the clamped point differs from the current position,
			// which may be the grid default.
			if ((x != oldX) || (y != oldY)) {
				Variable var = getVar(varIndex);
				var.setUserInfo(posXKey, Double.toString(x));
				var.setUserInfo(posYKey, Double.toString(y));
				Iterator it = varPositionListeners.iterator();
				while (it.hasNext())
					((VarPositionListener) it.next()).varPositionChanged(var,
							x, y);
			}
		} catch (Exception e) {
		}
	}

	public void setThresholdEps(double t) {
		setUserInfo(thresholdEpsKey, "" + t);
		fireOptionChanged(6);
	}

	public void setInfogapMaxRetry(double t) {
		setUserInfo(InfogapMaxRetryKey, "" + t);
		fireOptionChanged(7);
	}

	public void setInfogapMaxIt(double t) {
		// Fires the same id, 7, as setInfogapMaxRetry.
		setUserInfo(InfogapMaxItKey, "" + t);
		fireOptionChanged(7);
	}

	private void setVarSelection(int varIndex, int valueIndex) {
		selectedVarIndex = varIndex;
		selectedValueIndex = valueIndex;
	}

	public void startThickness() {
		stopThickness = false;
		// The flag is reset before the thread starts, so a stop from an earlier run does not end
		// this one at once.
		thicknessThread = new Thread(this);
		thicknessThread.start();
	}

	public void stopThickness() {
		// Only requests a stop; run finishes the current pair and then sends thicknessFinished.
		stopThickness = true;
	}

	/**
	 * Plain flag kept only in this field; nothing in this class writes it to user info or exports
	 * it.
	 */
	private boolean bayesianGenerated;

	public boolean isBayesianGenerated() {
		return bayesianGenerated;
	}

	public void setBayesianGenerated(boolean bayesianGenerated) {
		this.bayesianGenerated = bayesianGenerated;
	}

}
