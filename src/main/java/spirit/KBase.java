package spirit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import spirit.event.GroupVarEditEvent;
import spirit.event.GroupVarEditListener;
import spirit.event.KnowEditEvent;
import spirit.event.KnowEditListener;
import spirit.event.ProbListener;
import spirit.event.RuleActivityListener;
import spirit.event.RuleEditListener;
import spirit.event.VarEditEvent;
import spirit.event.VarEditListener;
import spirit.shell.structure.LEGTreeNode;

/**
 * A knowledge base: variables, rules in a folder tree, and the LEG forest that holds the
 * distribution. Edits tell the registered listeners, unless the base is blocked.
 */
public class KBase extends InfoObject
{
	private static final long serialVersionUID=1L;

	/** the keyword of the knowledge base's block in a .spirit file */
	static final String fileKey="kbase";

	/** the type codes of addVar, indexed by the variable classes' file keys */
	static final String[] typeKeys={BooleanVariable.fileKey,NominalVariable.fileKey,
		NumberVariable.fileKey,IntervalVariable.fileKey,ValueVariable.fileKey};

	/** bit 0: drop index lists after each learning step */
	private static int sysMode=0;

	VarList varList=new VarList();
	RuleList ruleList=new RuleList();
	LEGForest legForest=new LEGForest();
	RootRuleFolder ruleFolderTree;

	/** writers of the info blocks, and the blocks read from a file */
	private LinkedHashMap<String,KBaseInfoBlock> infoBlocks=new LinkedHashMap<String,KBaseInfoBlock>();
	private LinkedHashMap<String,Object> infoBlockData=new LinkedHashMap<String,Object>();

	private boolean blocked=false;
	private Vector<ProbListener> probListeners=new Vector<ProbListener>();
	private Vector<RuleActivityListener> ruleActivityListeners=new Vector<RuleActivityListener>();
	private Vector<RuleEditListener> ruleEditListeners=new Vector<RuleEditListener>();
	private Vector<KnowEditListener> knowEditListeners=new Vector<KnowEditListener>();
	private Vector<VarEditListener> varEditListeners=new Vector<VarEditListener>();

	public KBase()
	{
		ruleFolderTree=new RootRuleFolder(this);
	}

	static int getSysMode()
	{
		return(sysMode);
	}

	/*
	 * V A R I A B L E S
	 */

	public int getVarCount()
	{
		return(varList.getVarCount());
	}

	public Variable getVar(int varIndex)
	{
		return(varList.getVar(varIndex));
	}

	/**
	 * Appends a new variable in its own LEG. Types: 0 boolean (values ignored), 1 nominal
	 * (names), 2 number (numbers), 3 interval (bounds), 4 value (pairs of name and number).
	 */
	public void addVar(String name,int type,Vector values) throws KBE
	{
		Variable var;
		int n=values==null?0:values.size();
		switch(type)
		{
			case 0:
				var=new BooleanVariable(name);
				break;
			case 1:
				String[] names=new String[n];
				for(int i=0;i<n;i++) names[i]=values.elementAt(i).toString();
				var=new NominalVariable(name,names);
				break;
			case 2:
				var=new NumberVariable(name,toNumbers(values,0,1));
				break;
			case 3:
				var=new IntervalVariable(name,toNumbers(values,0,1));
				break;
			case 4:
				double[] numbers=toNumbers(values,1,2);
				names=new String[numbers.length];
				for(int i=0;i<names.length;i++) names[i]=values.elementAt(2*i).toString();
				var=new ValueVariable(name,names,numbers);
				break;
			default:
				throw new KBE(KBE.VARTYPE,new Integer(type));
		}
		varList.addVar(var);
		LEG leg=new LEG(new Variable[]{var});
		leg.makeTree(null,new Vector());
		legForest.addTree(leg);
		var.setLEG(leg);
		fireVarEdited(4,var,-1,-1);
	}

	/**
	 * Every step-th element from first on as a number (Double or numeric text).
	 */
	private static double[] toNumbers(Vector values,int first,int step) throws KBE
	{
		double[] d=new double[values==null?0:(values.size()-first+step-1)/step];
		for(int i=0;i<d.length;i++)
			d[i]=toNumber(values.elementAt(first+i*step));
		return(d);
	}

	private static double toNumber(Object value) throws KBE
	{
		try
		{
			return(Double.parseDouble(value.toString()));
		}
		catch(NumberFormatException e)
		{
			throw new KBE(KBE.WRONG_TYPE,"number");
		}
	}

	/**
	 * Adds a value (a name or a number, as the type asks) and grows the tables with it. An
	 * existing value gives KBE 24.
	 */
	public void addValue(Variable var,Object value) throws KBE
	{
		int valIndex;
		if(var instanceof NominalVariable)
			valIndex=((NominalVariable)var).addValue(value.toString());
		else if(var instanceof NumberVariable)
			valIndex=((NumberVariable)var).addValue(toNumber(value));
		else if(var instanceof IntervalVariable)
			valIndex=((IntervalVariable)var).addValue(toNumber(value));
		else if(var instanceof ValueVariable)
			valIndex=((ValueVariable)var).addValue(value.toString(),0);
		else
			throw new KBE(KBE.VARTYPE,var.getName());
		if(valIndex<0) throw new KBE(KBE.VALUE_EXISTS,value);
		Vector tables=new Vector();
		if(var.getLEG()!=null) var.getLEG().getLEGsWithVar(var,tables,null);
		for(int i=0;i<tables.size();i++)
			((ProbTable)tables.elementAt(i)).addValue(var,valIndex);
		tablesChanged();
		fireVarEdited(1,var,valIndex,-1);
	}

	/**
	 * Deletes a value and shrinks the tables. A rule that needs the value gives KBE 17.
	 */
	public void deleteValue(Variable var,int valIndex) throws KBE
	{
		Vector<Rule> rules=var.getRules(false);
		for(int i=0;i<rules.size();i++)
			if(rules.elementAt(i).requiresValue(var,valIndex))
				throw new KBE(KBE.OPIMPNOW,rules.elementAt(i));
		Vector tables=new Vector();
		if(var.getLEG()!=null) var.getLEG().getLEGsWithVar(var,tables,null);
		if(var instanceof NominalVariable)
			((NominalVariable)var).deleteValue(valIndex);
		else if(var instanceof NumberVariable)
			((NumberVariable)var).deleteValue(valIndex);
		else if(var instanceof IntervalVariable)
			((IntervalVariable)var).deleteValue(valIndex);
		else if(var instanceof ValueVariable)
			((ValueVariable)var).deleteValue(valIndex);
		else
			throw new KBE(KBE.VARTYPE,var.getName());
		for(int i=0;i<tables.size();i++)
			((ProbTable)tables.elementAt(i)).deleteValue(var,valIndex);
		tablesChanged();
		fireVarEdited(3,var,valIndex,-1);
	}

	/**
	 * Deletes a variable that no rule uses (else KBE 17).
	 */
	public void deleteVar(Variable var) throws KBE
	{
		if(var.getRules(false).size()>0) throw new KBE(KBE.OPIMPNOW,var.getRules(false).elementAt(0));
		if(var.getLEG()!=null&&var.getLEG().getVarCount()==1) legForest.deleteVar(var);
		else if(var.getLEG()!=null)
		{
			VarVector vs=new VarVector();
			vs.addVar(var);
			legForest.deleteVars(vs);
		}
		varList.deleteVar(var.getIndex());
		int[] activities=passNotAktivRule();
		legForest.linkVarsAndRules(varList,ruleList);
		passAktivRule(activities);
		tablesChanged();
		fireVarEdited(5,var,-1,-1);
	}

	/**
	 * After the layout of tables changed: the rules' index lists and buffered probabilities go.
	 */
	private void tablesChanged()
	{
		for(int i=0;i<getRuleCount();i++) getRule(i).invalidateIndexLists();
		varList.invalidateBufferedProbs();
	}

	public void renameVar(Variable var,String name) throws KBE
	{
		Variable other=varList.find(name);
		if(other!=null&&other!=var) throw new KBE(KBE.VAR_EXISTS,name);
		var.rename(name);
		fireVarEdited(6,var,-1,-1);
	}

	public void setValue(Variable var,int valIndex,Object value) throws KBE
	{
		var.setValue(valIndex,value);
		fireVarEdited(2,var,valIndex,-1);
	}

	public void setUtility(Variable var,int valIndex,double utility) throws KBE
	{
		var.getValue(valIndex).setUtility(utility);
		fireVarEdited(7,var,valIndex,-1);
	}

	/*
	 * R U L E S
	 */

	public int getRuleCount()
	{
		return(ruleList.getCount());
	}

	public Rule getRule(int ruleIndex)
	{
		return(ruleList.getRule(ruleIndex));
	}

	public RuleFolder getRuleFolderTree()
	{
		return(ruleFolderTree);
	}

	/**
	 * Parses the rule text into one or more rules (a @[...] template gives one per value) and
	 * inserts them at ruleIndex (or appends them if ruleIndex &lt; 0) into the folder.
	 */
	public void addRule(String text,PreProb preProb,int ruleIndex,RuleFolder folder) throws KBE
	{
		Rule[] rules=new RuleParser(varList,new Scanner(text)).rule(preProb);
		for(int i=0;i<rules.length;i++)
		{
			rules[i].setFolder(folder);
			addRule(rules[i],ruleIndex<0?-1:ruleIndex+i);
		}
	}

	/**
	 * Inserts a rule (also one deleted before) and puts it in the smallest LEG that holds all its
	 * variables; without such a LEG the rule is passive.
	 */
	public void addRule(Rule rule,int ruleIndex) throws KBE
	{
		VarVector vars=rule.getVars();
		LEG leg=vars.getVarCount()>0&&vars.getVar(0).getLEG()!=null?legForest.findLEG(vars):null;
		ruleList.addRule(rule,ruleIndex);
		for(int i=0;i<vars.getVarCount();i++)
			vars.getVar(i).addRule(rule);
		rule.setLEG(leg);
		if(leg!=null) leg.addRule(rule);
		if(!blocked)
			for(int i=0;i<ruleEditListeners.size();i++)
				ruleEditListeners.elementAt(i).ruleAdded(rule);
	}

	public void deleteRule(Rule[] rules) throws KBE
	{
		for(int i=0;i<rules.length;i++)
			ruleList.deleteRule(rules[i].getIndex());
		if(!blocked)
			for(int i=0;i<ruleEditListeners.size();i++)
				ruleEditListeners.elementAt(i).ruleDeleted(rules);
	}

	public void toggleRuleActivity(Rule rule) throws KBE
	{
		rule.toggleActivity();
		if(!blocked)
			for(int i=0;i<ruleActivityListeners.size();i++)
				ruleActivityListeners.elementAt(i).ruleActivityChanged(rule);
	}

	public void setRulePreProb(Rule rule,PreProb preProb) throws KBE
	{
		rule.setPreProb(preProb);
		if(!blocked)
			for(int i=0;i<ruleEditListeners.size();i++)
				ruleEditListeners.elementAt(i).rulePreProbChanged(rule);
	}

	/**
	 * The two rules change places in the rule list.
	 */
	public void swapRules(int ruleIndex0,int ruleIndex1) throws KBE
	{
		ruleList.swapRules(ruleIndex0,ruleIndex1);
		if(!blocked)
			for(int i=0;i<ruleEditListeners.size();i++)
				ruleEditListeners.elementAt(i).rulesSwapped(ruleIndex0,ruleIndex1);
	}

	public void processRuleChange(Rule rule)
	{
		if(!blocked)
			for(int i=0;i<ruleEditListeners.size();i++)
				ruleEditListeners.elementAt(i).ruleChanged(rule);
	}

	/**
	 * The rules in the evidence (evaluation) folder.
	 */
	public Vector getEvidenceRules()
	{
		RuleFolder f=ruleFolderTree.getEvidenceRuleFolder();
		Vector<Rule> rules=new Vector<Rule>();
		for(int i=0;i<f.getRuleCount();i++)
			rules.addElement(getRule(f.getRuleIndex(i)));
		return(rules);
	}

	public int getEvidenceRuleCount()
	{
		return(ruleFolderTree.getEvidenceRuleFolder().getRuleCount());
	}

	public LEGForest getLEGForest()
	{
		return(legForest);
	}

	/*
	 * S T R U C T U R E
	 */

	/**
	 * Numbers the variables for rebuild in an elimination order: 0 maximum cardinality search,
	 * 1 minimal fill-in, 2 minimal clique size, 3 minimal clique weight (table size).
	 */
	public void enumerateVars(int method) throws KBE
	{
		int n=getVarCount();
		if(method<0||method>3) throw new KBE(KBE.ENUM,new Integer(method));
		VarGraph g=new VarGraph(varList,ruleList);
		boolean[] done=new boolean[n];
		int[] weight=new int[n];
		for(int e=0;e<n;e++)
		{
			int best=-1;
			long bestValue=0;
			for(int i=0;i<n;i++)
			{
				if(done[i]) continue;
				VarVector adj=g.neighbors(i);
				long value;
				if(method==0) value=-weight[i];
				else if(method==1)
				{
					value=0;
					for(int j=0;j<adj.getVarCount();j++)
						for(int k=j+1;k<adj.getVarCount();k++)
							if(!g.neighbors(adj.getVar(j).getIndex()).contains(adj.getVar(k))) value++;
				}
				else if(method==2) value=adj.getVarCount();
				else
				{
					value=getVar(i).getArity();
					for(int j=0;j<adj.getVarCount();j++) value*=adj.getVar(j).getArity();
				}
				if(best<0||value<bestValue)
				{
					best=i;
					bestValue=value;
				}
			}
			done[best]=true;
			Variable var=getVar(best);
			VarVector adj=g.neighbors(best);
			if(method==0)
			{
				// maximum cardinality search visits in the reverse elimination order
				var.setEnum(n-1-e);
				for(int j=0;j<adj.getVarCount();j++) weight[adj.getVar(j).getIndex()]++;
			}
			else
			{
				var.setEnum(e);
				for(int j=0;j<adj.getVarCount();j++)
					for(int k=0;k<adj.getVarCount();k++)
						if(j!=k) g.connect(adj.getVar(j),adj.getVar(k));
				g.delete(var);
			}
		}
	}

	/**
	 * Builds the LEG forest from the variables' enumeration and puts each rule in the smallest
	 * LEG that holds it (which makes it active).
	 */
	public void rebuild() throws KBE
	{
		checkNotIterating();
		LEGForest forest=new LEGForest(varList,ruleList);
		forest.linkVarsAndRules(varList,ruleList);
		legForest=forest;
		varList.invalidateBufferedProbs();
		fireProbsChanged();
	}

	/**
	 * Sets the distribution from the rules' alphas (evidence is dropped).
	 */
	public void reinit(boolean alphasChanged) throws KBE
	{
		checkNotIterating();
		if(legForest.isEvidenceAssigned()) legForest.restoreCopy();
		legForest.reinit();
		varList.invalidateBufferedProbs();
		fireProbsChanged();
	}

	/**
	 * Sets every alpha to 1 and the distribution to uniform.
	 */
	public void reset() throws KBE
	{
		checkNotIterating();
		for(int i=0;i<getRuleCount();i++) getRule(i).reset();
		if(legForest.isEvidenceAssigned()) legForest.restoreCopy();
		legForest.reset();
		varList.invalidateBufferedProbs();
		fireProbsChanged();
	}

	/*
	 * I T E R A T I O N
	 */

	private IterationManager iterationManager;

	private void checkNotIterating() throws KBE
	{
		if(iterationManager!=null) throw new KBE(KBE.ITERATING);
	}

	private void checkIterating() throws KBE
	{
		if(iterationManager==null) throw new KBE(KBE.OPIMPNOW,"not iterating");
	}

	/**
	 * Starts fitting the distribution to the active rules (maximum entropy). termination: 0 until
	 * endIteration, 1 when a sweep's deviation is at most threshold, 2 when alpha0 changes by
	 * less than thresholdB.
	 */
	public void beginIteration(int termination,double threshold,double thresholdA,
		double thresholdB,int maxLocalIts,boolean demoVersion) throws KBE
	{
		checkNotIterating();
		if(legForest.isEvidenceAssigned()) throw new KBE(KBE.EVIDENCE);
		iterationManager=new IterationManager(threshold,thresholdA,thresholdB,maxLocalIts,
			legForest.absEntropy(),legForest,termination,demoVersion);
	}

	/**
	 * One learning step; true when the iteration is done.
	 */
	public boolean stepIteration() throws KBE
	{
		checkIterating();
		boolean ready=iterationManager.step();
		varList.invalidateBufferedProbs();
		fireProbsChanged();
		return(ready);
	}

	/**
	 * Learns the rule if it is the one due (then true), else only moves on.
	 */
	public boolean stepIterationRule(Rule rule) throws KBE
	{
		checkIterating();
		boolean result=iterationManager.stepRule(rule);
		varList.invalidateBufferedProbs();
		fireProbsChanged();
		return(result);
	}

	public void endIteration() throws KBE
	{
		checkIterating();
		try
		{
			iterationManager.end();
		}
		finally
		{
			iterationManager=null;
			varList.invalidateBufferedProbs();
			fireProbsChanged();
		}
	}

	/**
	 * [0] tree, [1] deviation, [2] global iterations, [3] local iterations, [4] next rule index,
	 * [5] relative entropy, [6] running entropy, [7] alpha0, [8] old alpha0.
	 */
	public double[] getIterationStatus() throws KBE
	{
		checkIterating();
		return(iterationManager.getStatus());
	}

	public boolean isIterating()
	{
		return(iterationManager!=null);
	}

	/**
	 * The sum of the active rules' measures of inconsistency.
	 */
	public double computeMeasureOfInconsistency() throws KBE
	{
		double sum=0;
		for(int i=0;i<getRuleCount();i++)
			if(getRule(i).getActivity()==Rule.RACT_ACTIVE) sum+=getRule(i).computeMeasureOfInconsistency();
		return(sum);
	}

	/**
	 * Moves the rule's probability to the value that least contradicts the other active rules.
	 */
	public void inconsistencyElimination(Rule rule,double threshold) throws KBE
	{
		if(rule.getLEG().getRules().size()>IterationManager.maxDemoRules)
			throw new KBE(KBE.LEGSIZE,"Iteration of max. "+IterationManager.maxDemoRules+" rules per LEG.");
		Vector<Rule> active=new Vector<Rule>();
		for(int i=0;i<getRuleCount();i++)
			if(getRule(i).getActivity()==Rule.RACT_ACTIVE) active.addElement(getRule(i));
		double f=rule.computeInconsistencyEliminationFactor(legForest,active.toArray(new Rule[0]),threshold,false);
		rule.learnFactor(false,f);
		varList.invalidateBufferedProbs();
		fireProbsChanged();
	}

	/**
	 * The activity of every rule, for passAktivRule.
	 */
	public int[] passNotAktivRule()
	{
		int[] a=new int[getRuleCount()];
		for(int i=0;i<a.length;i++) a[i]=getRule(i).getActivity();
		return(a);
	}

	public void passAktivRule(int[] activities)
	{
		for(int i=0;i<activities.length&&i<getRuleCount();i++) getRule(i).setActivity(activities[i]);
	}

	/*
	 * Q U E R I E S
	 */

	/**
	 * P(conclusion|premise) of the rule (of a fact: its probability).
	 */
	public double ruleProb(Rule rule) throws KBE
	{
		double p;
		if(rule.getLEG()!=null) p=rule.prob();
		else
		{
			double[] q=passiveProbs(rule);
			p=q[0]/(q[0]+q[1]);
		}
		rule.setBufferedProb(p);
		return(p);
	}

	/**
	 * The probability of the rule's premise (1 for a fact).
	 */
	public double rulePremProb(Rule rule) throws KBE
	{
		if(rule instanceof Fact) return(1);
		if(rule.getLEG()==null)
		{
			double[] q=passiveProbs(rule);
			return(q[0]+q[1]);
		}
		rule.updateIndexLists();
		LEG leg=rule.getLEG();
		return((leg.sumConfigs(rule.ils[0])+leg.sumConfigs(rule.ils[1]))/leg.sum());
	}

	/**
	 * For a rule no LEG holds: the probabilities where it is satisfied and violated, summed over
	 * the configurations of its variables.
	 */
	private double[] passiveProbs(Rule rule) throws KBE
	{
		VarVector vars=rule.getVars();
		int[] val=new int[getVarCount()];
		java.util.Arrays.fill(val,-1);
		for(int i=0;i<vars.getVarCount();i++) val[vars.getVar(i).getIndex()]=0;
		double[] q=new double[2];
		for(;;)
		{
			boolean prem=true,conc;
			if(rule instanceof Conditional)
			{
				prem=((Conditional)rule).premise.holds(val);
				conc=((Conditional)rule).conclusion.holds(val);
			}
			else conc=((Fact)rule).converted.holds(val);
			if(prem) q[conc?0:1]+=configProb(val);
			int i=0;
			for(;i<vars.getVarCount();i++)
			{
				Variable v=vars.getVar(i);
				if(++val[v.getIndex()]<v.getArity()) break;
				val[v.getIndex()]=0;
			}
			if(i==vars.getVarCount()) return(q);
		}
	}

	/**
	 * The probability of a configuration (value index by variable index, -1 for any), the
	 * tables left as they were.
	 */
	private double configProb(int[] val) throws KBE
	{
		LEG[] legs=legForest.getLEGs();
		double[][] saved=new double[legs.length][];
		for(int i=0;i<legs.length;i++) saved[i]=legs[i].p.clone();
		try
		{
			return(legForest.computeConfig(null,val));
		}
		finally
		{
			for(int i=0;i<legs.length;i++) legs[i].p=saved[i];
		}
	}

	public double getabsEntropy()
	{
		return(legForest.absEntropy());
	}

	public double getrelEntropy()
	{
		return(legForest.relEntropy());
	}

	/**
	 * The mutual information (in bits) between two variables given the evidence that variables
	 * evVars[i] have values evVals[i] (null: none); of a variable with itself its entropy.
	 */
	public double graphEdgeThickness(Variable a,Variable b,int[] evVars,int[] evVals,
		boolean withEvidence) throws KBE
	{
		int[] val=new int[getVarCount()];
		java.util.Arrays.fill(val,-1);
		for(int i=0;evVars!=null&&i<evVars.length;i++) val[evVars[i]]=evVals[i];
		double pe=configProb(val);
		if(pe==0) throw new KBE(KBE.EVIDENCE);
		double[][] pab=new double[a.getArity()][b.getArity()];
		double[] pa=new double[a.getArity()],pb=new double[b.getArity()];
		int ia=val[a.getIndex()],ib=val[b.getIndex()];
		for(int i=0;i<a.getArity();i++)
			for(int j=0;j<b.getArity();j++)
			{
				if(a==b&&i!=j) continue;
				val[a.getIndex()]=i;
				val[b.getIndex()]=j;
				if((ia<0||ia==i)&&(ib<0||ib==j)) pab[i][j]=configProb(val)/pe;
				pa[i]+=pab[i][j];
				pb[j]+=pab[i][j];
			}
		val[a.getIndex()]=ia;
		val[b.getIndex()]=ib;
		double mi=0;
		for(int i=0;i<a.getArity();i++)
			for(int j=0;j<b.getArity();j++)
				if(pab[i][j]>0) mi+=pab[i][j]*Math.log(pab[i][j]/(pa[i]*pb[j]));
		return(mi/Math.log(2));
	}

	/*
	 * E V I D E N C E
	 */

	/**
	 * Conditions the distribution on variable vars[i] having value valIndices[i]; further
	 * assignments add to the evidence.
	 */
	public void assignEvidence(Variable[] vars,int[] valIndices) throws KBE
	{
		checkNotIterating();
		if(!legForest.isEvidenceAssigned()) legForest.initCopy();
		legForest.assignEvidence(vars,valIndices);
		varList.invalidateBufferedProbs();
		fireProbsChanged();
	}

	/**
	 * Goes back to the distribution before any evidence.
	 */
	public void assignEvidenceReset() throws KBE
	{
		if(legForest.isEvidenceAssigned()) legForest.restoreCopy();
		varList.invalidateBufferedProbs();
		fireProbsChanged();
	}

	/**
	 * Makes this knowledge base a deep copy of source (without its evidence).
	 */
	public void clone(KBase source) throws KBE
	{
		varList=source.varList._clone();
		ruleList=source.ruleList.clone(varList);
		for(int i=0;i<getVarCount();i++) getVar(i).setInRules(new Vector<Rule>());
		for(int r=0;r<getRuleCount();r++)
		{
			VarVector vs=getRule(r).getVars();
			for(int i=0;i<vs.getVarCount();i++) vs.getVar(i).addRule(getRule(r));
		}
		legForest=source.legForest.clone(varList,ruleList,true);
		for(int r=0;r<getRuleCount();r++) getRule(r).setActivity(source.getRule(r).getActivity());
		ruleFolderTree=new RootRuleFolder(this);
		copyFolders(source.ruleFolderTree,ruleFolderTree);
		for(int r=0;r<getRuleCount();r++)
		{
			RuleFolder f=source.getRule(r).getFolder();
			getRule(r).setFolder(f==null?null:f.isRoot()?ruleFolderTree:ruleFolderTree.find(f.toString()));
		}
		for(Enumeration keys=source.getUserInfoKeys();keys.hasMoreElements();)
		{
			String key=(String)keys.nextElement();
			setUserInfo(key,source.getUserInfo(key));
		}
	}

	private void copyFolders(RuleFolder from,RuleFolder to)
	{
		to.setName(from.getName());
		for(int i=0;i<from.getChildCount();i++)
			copyFolders((RuleFolder)from.getChildAt(i),
				to.isRoot()&&i==0?ruleFolderTree.getEvidenceRuleFolder():to.createChild(""));
	}

	/*
	 * B A Y E S   N E T S
	 */

	/**
	 * Adds one rule per entry of the table: the FOR configuration given the GIVEN
	 * configuration (a fact without GIVEN variables), with the entry as its probability. The
	 * rules go into folder (null: the root), or with newFolder into a new subfolder of it named
	 * after the FOR variables.
	 */
	public void addBayesianRules(BayesBlock b,boolean newFolder,RuleFolder folder) throws KBE
	{
		int[] vars=b.getVars(),forVars=b.getForVars();
		int given=vars.length-forVars.length;
		if(folder==null) folder=ruleFolderTree;
		if(newFolder)
		{
			String name="";
			for(int i=0;i<forVars.length;i++) name+=(i>0?" ":"")+getVar(forVars[i]).getName();
			folder=folder.createChild(name);
		}
		for(int e=0;e<b.getSize();e++)
		{
			int[] val=b.getValues(e);
			String text="";
			for(int i=given;i<vars.length;i++)
				text+=(i>given?"*":"")+getVar(vars[i]).getName()+"="+getVar(vars[i]).getValueName(val[i]);
			for(int i=0;i<given;i++)
				text+=(i>0?"*":"|")+getVar(vars[i]).getName()+"="+getVar(vars[i]).getValueName(val[i]);
			addRule(text,new SinglePreProb(b.getP(e)),-1,folder);
		}
	}

	/**
	 * The dependencies the rules give between the variables (see MixedVarGraph): [from][to] is 0
	 * for none, 1 undirected, 2 an arrow from a premise to a conclusion variable.
	 */
	public int[][] getEdgeTypes() throws KBE
	{
		int n=getVarCount();
		MixedVarGraph g=new MixedVarGraph(varList,ruleList);
		int[][] t=new int[n][n];
		for(int i=0;i<n;i++)
			for(int j=0;j<n;j++)
				t[i][j]=g.edgeType(i,j);
		return(t);
	}

	/**
	 * Replaces the rules by the conditional tables of a Bayes net that holds the present
	 * distribution, then rebuilds and sets the distribution from them (bayesianInit). The
	 * rules' arrows (premise to conclusion, see MixedVarGraph) give the order of the variables;
	 * the parents of a variable are its earlier neighbours, after the later variables are
	 * eliminated (premises of a common rule need no edge between them).
	 */
	public void convertToBayes() throws KBE
	{
		checkNotIterating();
		int n=getVarCount();
		MixedVarGraph g=new MixedVarGraph(varList,ruleList);
		boolean[][] adj=new boolean[n][n];
		for(int i=0;i<n;i++)
			for(int j=0;j<n;j++)
				adj[i][j]=i!=j&&(g.edgeType(i,j)!=0||g.edgeType(j,i)!=0);
		// order: first the variable with the fewest arrows from variables not placed yet
		int[] order=new int[n];
		boolean[] placed=new boolean[n];
		for(int k=0;k<n;k++)
		{
			int best=-1,bestIn=0;
			for(int i=0;i<n;i++)
			{
				if(placed[i]) continue;
				int in=0;
				for(int j=0;j<n;j++)
					if(!placed[j]&&j!=i&&g.edgeType(j,i)==MixedVarGraph.ARROW) in++;
				if(best<0||in<bestIn)
				{
					best=i;
					bestIn=in;
				}
			}
			placed[best]=true;
			order[k]=best;
		}
		BayesBlock[] blocks=new BayesBlock[n];
		for(int k=n-1;k>=0;k--)
		{
			int x=order[k];
			Vector<Integer> parents=new Vector<Integer>();
			for(int j=0;j<k;j++)
				if(adj[x][order[j]]) parents.addElement(new Integer(order[j]));
			for(int i=0;i<parents.size();i++)
				for(int j=i+1;j<parents.size();j++)
				{
					int y=parents.elementAt(i).intValue(),z=parents.elementAt(j).intValue();
					if(!adj[y][z]&&!commonPremise(x,y,z)) adj[y][z]=adj[z][y]=true;
				}
			int[] given=new int[parents.size()];
			for(int i=0;i<given.length;i++) given[i]=parents.elementAt(i).intValue();
			blocks[x]=conditionalTable(x,given);
		}
		ruleList=new RuleList();
		for(int i=0;i<n;i++) getVar(i).setInRules(new Vector<Rule>());
		ruleFolderTree=new RootRuleFolder(this);
		for(int k=0;k<n;k++) addBayesianRules(blocks[order[k]],true,null);
		enumerateVars(0);
		rebuild();
		bayesianInit();
	}

	/**
	 * Whether some conditional has x in its conclusion and y and z in its premise.
	 */
	private boolean commonPremise(int x,int y,int z) throws KBE
	{
		for(int r=0;r<getRuleCount();r++)
		{
			if(!(getRule(r) instanceof Conditional)) continue;
			Conditional c=(Conditional)getRule(r);
			VarVector prem=c.getVars(0);
			if(c.getVars(1).contains(getVar(x))&&prem.contains(getVar(y))&&prem.contains(getVar(z)))
				return(true);
		}
		return(false);
	}

	/**
	 * The conditional table of variable x in the present distribution, given the premise
	 * variables of the conditionals that conclude x (as convertToBayes made them), for the
	 * exporters.
	 */
	public BayesBlock getBayesBlock(int x) throws KBE
	{
		VarVector parents=new VarVector();
		for(int r=0;r<getRuleCount();r++)
		{
			if(!(getRule(r) instanceof Conditional)) continue;
			Conditional c=(Conditional)getRule(r);
			if(!c.getVars(1).contains(getVar(x))) continue;
			VarVector prem=c.getVars(0);
			for(int i=0;i<prem.getVarCount();i++)
				if(!parents.contains(prem.getVar(i))&&prem.getVar(i)!=getVar(x)) parents.addVar(prem.getVar(i));
		}
		int[] given=new int[parents.getVarCount()];
		for(int i=0;i<given.length;i++) given[i]=parents.getVar(i).getIndex();
		return(conditionalTable(x,given));
	}

	/**
	 * P(x|given) in the present distribution; uniform where the condition has probability 0.
	 */
	private BayesBlock conditionalTable(int x,int[] given) throws KBE
	{
		BayesBlock b=new BayesBlock(this,new int[]{x},given);
		int[] vars=b.getVars();
		int[] val=new int[getVarCount()];
		for(int e=0;e<b.getSize();e+=b.getForSize())
		{
			double[] q=new double[b.getForSize()];
			double sum=0;
			for(int v=0;v<q.length;v++)
			{
				java.util.Arrays.fill(val,-1);
				int[] ev=b.getValues(e+v);
				for(int i=0;i<vars.length;i++) val[vars[i]]=ev[i];
				q[v]=configProb(val);
				sum+=q[v];
			}
			for(int v=0;v<q.length;v++) b.setP(e+v,sum>0?q[v]/sum:1.0/q.length);
		}
		return(b);
	}

	/**
	 * Sets the distribution to the product of the prescribed probabilities of the active rules
	 * (of a Bayes net: the product of its conditional tables), without iterating.
	 */
	public void bayesianInit() throws KBE
	{
		checkNotIterating();
		if(legForest.isEvidenceAssigned()) legForest.restoreCopy();
		legForest.bayesianInit();
		varList.invalidateBufferedProbs();
		fireProbsChanged();
	}

	/*
	 * D A T A B A S E S
	 */

	/** "proportional fitting": unobserved values are spread in proportion to the counts */
	private boolean learn=false;
	/** how many observations the distribution stands for after the last learning */
	private double commonDenominator=1;
	Random random=new Random();

	/**
	 * Learns the distribution from a .spirit-db database; the present distribution counts as
	 * denominator observations. Returns the number of observations.
	 */
	public int learnDatabase(Reader reader,double denominator) throws KBE
	{
		checkNotIterating();
		Vector rows=getDatabaseIndices(reader);
		int[] columns=(int[])rows.elementAt(0);
		Vector<Observation> obs=new Vector<Observation>();
		for(int r=1;r<rows.size();r++)
		{
			int[] row=(int[])rows.elementAt(r),values=new int[getVarCount()];
			java.util.Arrays.fill(values,-1);
			for(int c=0;c<columns.length;c++)
				if(columns[c]>=0) values[columns[c]]=row[c];
			obs.addElement(new Observation(values,1));
		}
		if(legForest.isEvidenceAssigned()) legForest.restoreCopy();
		int n=legForest.learnDatabase(obs,denominator,learn,false);
		commonDenominator=denominator+n;
		varList.invalidateBufferedProbs();
		fireProbsChanged();
		return(n);
	}

	/**
	 * Reads a .spirit-db database: lines starting with '/' and empty lines are skipped, the
	 * first other line names the variables, each further line gives their values ('?':
	 * unknown). [0]: the variable index of each column; then per observation the value index of
	 * each column (-1: unknown). Both have at least one entry per variable (-1 beyond the
	 * columns).
	 */
	public Vector getDatabaseIndices(Reader reader) throws KBE
	{
		Vector<int[]> rows=new Vector<int[]>();
		try
		{
			BufferedReader br=new BufferedReader(reader);
			String line;
			int[] columns=null;
			while((line=br.readLine())!=null)
			{
				line=line.trim();
				if(line.length()==0||line.startsWith("/")) continue;
				String[] words=line.split("\\s+");
				int[] row=new int[Math.max(words.length,getVarCount())];
				java.util.Arrays.fill(row,-1);
				for(int c=0;c<words.length;c++)
				{
					if(columns==null)
					{
						Variable var=varList.find(words[c]);
						if(var==null) throw new KBE(KBE.UNDEF_VARIABLE,words[c]);
						row[c]=var.getIndex();
					}
					else if(c<columns.length&&columns[c]>=0)
					{
						row[c]=getVar(columns[c]).getValueIndex(words[c]);
						if(row[c]<0&&!words[c].equals("?")) throw new KBE(KBE.UNDEF_VALUE,words[c]);
					}
				}
				if(columns==null) columns=row;
				rows.addElement(row);
			}
			if(columns==null) throw new KBE(KBE.DATABASE,"no variable names");
		}
		catch(IOException e)
		{
			throw new KBE(KBE.DATABASE,e.getMessage());
		}
		return(rows);
	}

	/**
	 * One configuration drawn from the distribution: a value index per variable.
	 */
	public int[] generateObservationVector() throws KBE
	{
		int[] val=new int[getVarCount()];
		java.util.Arrays.fill(val,-1);
		LEG[] roots=legForest.getRoots();
		for(int i=0;i<roots.length;i++) draw(roots[i],val);
		return(val);
	}

	/**
	 * Draws the variables of the LEG not drawn yet, given those that are, then its subtree.
	 */
	private void draw(LEG leg,int[] val) throws KBE
	{
		int[] a=leg.getArities(),f=leg.getFactors();
		double sum=0;
		double[] q=new double[leg.p.length];
		for(int c=0;c<q.length;c++)
		{
			boolean fits=true;
			for(int x=0;x<a.length&&fits;x++)
			{
				int v=val[leg.getVarSafe(x).getIndex()];
				fits=v<0||c/f[x]%a[x]==v;
			}
			if(fits) sum+=leg.p[c];
			q[c]=fits?sum:-1;
		}
		double r=random.nextDouble()*sum;
		int c=-1;
		for(int k=0;k<q.length;k++)
			if(q[k]>=0)
			{
				c=k;
				if(q[k]>r) break;
			}
		for(int x=0;x<a.length;x++) val[leg.getVarSafe(x).getIndex()]=c/f[x]%a[x];
		for(int i=0;i<leg.getChildCount();i++) draw(leg.getChildAt(i),val);
	}

	/**
	 * The denominator for the next learning: the observations the distribution stands for.
	 */
	public double getCommonDenominator()
	{
		return(commonDenominator);
	}

	public boolean getLearn()
	{
		return(learn);
	}

	public void setLearn(boolean learn)
	{
		this.learn=learn;
	}

	/**
	 * The same flag as getLearn (the shell reads it under both names).
	 */
	public boolean getLearnCriterion()
	{
		return(learn);
	}

	/*
	 * F I L E S
	 */

	/**
	 * Writes the .spirit file: the kbase block (user info, folder tree, info blocks), then the
	 * variables, then the rules.
	 */
	public void exportFile(Writer writer) throws KBE
	{
		PrintWriter pw=new PrintWriter(writer);
		pw.println(fileKey+" {");
		Enumeration keys=getUserInfoKeys();
		while(keys.hasMoreElements())
		{
			String key=(String)keys.nextElement();
			pw.println("    "+key+" = \""+getUserInfo(key)+"\";");
		}
		ruleFolderTree.exportFile(pw);
		for(Iterator<String> it=infoBlocks.keySet().iterator();it.hasNext();)
		{
			String key=it.next();
			pw.println("    "+key+" = {");
			infoBlocks.get(key).exportInfoBlock(pw);
			pw.println("    };");
		}
		for(Iterator<String> it=infoBlockData.keySet().iterator();it.hasNext();)
		{
			String key=it.next();
			if(!infoBlocks.containsKey(key)) exportInfoBlock(pw,"    ",key,infoBlockData.get(key));
		}
		pw.println("}");
		for(int i=0;i<getVarCount();i++)
			getVar(i).exportFile(pw);
		for(int i=0;i<getRuleCount();i++)
			getRule(i).exportFile(pw);
		pw.flush();
		if(pw.checkError()) throw new KBE(KBE.FILE,"write");
	}

	/**
	 * Writes an info block read before, which no writer has claimed.
	 */
	private static void exportInfoBlock(PrintWriter pw,String indent,String key,Object value)
	{
		if(value instanceof Map)
		{
			pw.println(indent+key+" = {");
			Map m=(Map)value;
			for(Iterator it=m.keySet().iterator();it.hasNext();)
			{
				Object k=it.next();
				exportInfoBlock(pw,indent+"    ",k.toString(),m.get(k));
			}
			pw.println(indent+"};");
		}
		else if(value instanceof Double)
			pw.println(indent+key+" = "+new NumberValue(((Double)value).doubleValue())+";");
		else
			pw.println(indent+key+" = \""+value+"\";");
	}

	/**
	 * Reads a .spirit file into this (empty) knowledge base.
	 */
	public void importFile(Reader reader) throws KBE
	{
		new KBaseParser(this,new Scanner(reader)).parse();
	}

	/**
	 * Reads the block { key = value; ... } the scanner stands at (values are numbers, strings
	 * or blocks) into a map, and leaves the scanner after its closing brace.
	 */
	public Object importInfoBlock(Scanner scanner,String key) throws KBE
	{
		return(new KBaseParser(this,scanner).infoBlock());
	}

	/**
	 * Registers the writer of the info block key, which exportFile calls.
	 */
	public void addInfoBlock(String key,KBaseInfoBlock block)
	{
		infoBlocks.put(key,block);
	}

	void setInfoBlock(String key,Object value)
	{
		infoBlockData.put(key,value);
	}

	/*
	 * E V E N T S
	 */

	/**
	 * While blocked, no listener is told.
	 */
	public void setBlocked(boolean blocked)
	{
		this.blocked=blocked;
	}

	private void fireVarEdited(int id,Variable var,int valueIndex,int toIndex)
	{
		if(blocked) return;
		VarEditEvent e=new VarEditEvent(this,id,var,valueIndex,toIndex);
		for(int i=0;i<varEditListeners.size();i++)
			varEditListeners.elementAt(i).varEdited(e);
	}

	protected void fireProbsChanged()
	{
		if(blocked) return;
		for(int i=0;i<probListeners.size();i++)
			probListeners.elementAt(i).probsChanged();
	}

	public void processKnowEditEvent(KnowEditEvent e)
	{
		if(blocked) return;
		for(int i=0;i<knowEditListeners.size();i++)
			knowEditListeners.elementAt(i).knowEdited(e);
	}

	public void addProbListener(ProbListener l)
	{
		probListeners.addElement(l);
	}

	public void removeProbListener(ProbListener l)
	{
		probListeners.removeElement(l);
	}

	public void addRuleActivityListener(RuleActivityListener l)
	{
		ruleActivityListeners.addElement(l);
	}

	public void removeRuleActivityListener(RuleActivityListener l)
	{
		ruleActivityListeners.removeElement(l);
	}

	public void addRuleEditListener(RuleEditListener l)
	{
		ruleEditListeners.addElement(l);
	}

	public void removeRuleEditListener(RuleEditListener l)
	{
		ruleEditListeners.removeElement(l);
	}

	public void addKnowEditListener(KnowEditListener l)
	{
		knowEditListeners.addElement(l);
	}

	public void addVarEditListener(VarEditListener l)
	{
		varEditListeners.addElement(l);
	}

	public void removeVarEditListener(VarEditListener l)
	{
		varEditListeners.removeElement(l);
	}

	// ---- the structure window's group edits and transinformation (spirit.shell.structure) ----

	private Vector<GroupVarEditListener> groupVarEditListeners=new Vector<GroupVarEditListener>();

	public void addGroupVarEditListener(GroupVarEditListener l)
	{
		groupVarEditListeners.add(l);
	}

	public void removeGroupVarEditListener(GroupVarEditListener l)
	{
		groupVarEditListeners.remove(l);
	}

	public void processGroupVarEditEvent(GroupVarEditEvent e)
	{
		if(blocked) return;
		for(int i=0;i<groupVarEditListeners.size();i++)
			groupVarEditListeners.elementAt(i).gVarEdited(e);
	}

	/**
	 * The transinformation I(A;B) = H(A) + H(B) - H(A,B) in bits between the variable groups A
	 * and B of a LEG node, from the LEG's distribution; 0 if a group is empty.
	 */
	public double getTransinformation(LEGTreeNode legNode)
	{
		Variable[] a=legNode.getGroupVars(true);
		Variable[] b=legNode.getGroupVars(false);
		if(a.length==0||b.length==0) return 0;
		Variable[] ab=new Variable[a.length+b.length];
		System.arraycopy(a,0,ab,0,a.length);
		System.arraycopy(b,0,ab,a.length,b.length);
		LEG leg=legNode.getLEG();
		try
		{
			return entropy(leg,a)+entropy(leg,b)-entropy(leg,ab);
		}
		catch(KBE kbe)
		{
			return 0;
		}
	}

	/** Entropy in bits of the marginal distribution of vars in the table of leg. */
	private double entropy(LEG leg,Variable[] vars) throws KBE
	{
		LEG m=leg.marginal(new VarVector(vars));
		double sum=0,h=0;
		for(int c=0;c<m.p.length;c++) sum+=m.p[c];
		for(int c=0;c<m.p.length;c++)
			if(m.p[c]>0) h-=m.p[c]/sum*Math.log(m.p[c]/sum);
		return h/Math.log(2);
	}
}
