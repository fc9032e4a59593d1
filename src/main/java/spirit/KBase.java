package spirit;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import spirit.event.KnowEditEvent;
import spirit.event.KnowEditListener;
import spirit.event.ProbListener;
import spirit.event.RuleActivityListener;
import spirit.event.RuleEditListener;
import spirit.event.VarEditEvent;
import spirit.event.VarEditListener;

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

	static void setSysMode(int mode)
	{
		sysMode=mode;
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
				throw new KBE(27,new Integer(type));
		}
		varList.addVar(var);
		LEG leg=new LEG(new Variable[]{var});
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
			throw new KBE(28,"number");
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
			throw new KBE(27,var.getName());
		if(valIndex<0) throw new KBE(24,value);
		Vector tables=new Vector();
		if(var.getLEG()!=null) var.getLEG().getLEGsWithVar(var,tables,null);
		for(int i=0;i<tables.size();i++)
			((ProbTable)tables.elementAt(i)).addValue(var,valIndex);
		var.invalidateBufferedProbs();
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
				throw new KBE(17,rules.elementAt(i));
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
			throw new KBE(27,var.getName());
		for(int i=0;i<tables.size();i++)
			((ProbTable)tables.elementAt(i)).deleteValue(var,valIndex);
		var.invalidateBufferedProbs();
		fireVarEdited(3,var,valIndex,-1);
	}

	/**
	 * Deletes a variable that no rule uses (else KBE 17).
	 */
	public void deleteVar(Variable var) throws KBE
	{
		if(var.getRules(false).size()>0) throw new KBE(17,var.getRules(false).elementAt(0));
		if(var.getLEG()!=null) legForest.deleteVar(var);
		varList.deleteVar(var.getIndex());
		fireVarEdited(5,var,-1,-1);
	}

	public void renameVar(Variable var,String name) throws KBE
	{
		Variable other=varList.find(name);
		if(other!=null&&other!=var) throw new KBE(25,name);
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
		if(pw.checkError()) throw new KBE(11,"write");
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
		LinkedHashMap<String,Object> m=new LinkedHashMap<String,Object>();
		expect(scanner,'{');
		while(!isChar(scanner.getToken(),'}'))
		{
			Object k=scanner.getToken();
			if(!(k instanceof String)) expect(scanner,'}');
			scanner.forward();
			expect(scanner,'=');
			Object value=scanner.getToken();
			if(isChar(value,'{'))
				value=importInfoBlock(scanner,(String)k);
			else if(value==null||value instanceof Character)
				expect(scanner,';');
			else
				scanner.forward();
			expect(scanner,';');
			m.put((String)k,value);
		}
		scanner.forward();
		return(m);
	}

	private static boolean isChar(Object token,char c)
	{
		return(token instanceof Character&&((Character)token).charValue()==c);
	}

	/**
	 * Passes the expected character, or throws KBE 9 with the scanner's position.
	 */
	private static void expect(Scanner scanner,char c) throws KBE
	{
		if(!isChar(scanner.getToken(),c))
		{
			KBE kbe=new KBE(9);
			kbe.addInfo(new Integer(scanner.getPosition()+1));
			kbe.addInfo(new Integer(scanner.getLine()+1));
			kbe.addInfo(String.valueOf(c));
			throw kbe;
		}
		scanner.forward();
	}

	/**
	 * Registers the writer of the info block key, which exportFile calls.
	 */
	public void addInfoBlock(String key,KBaseInfoBlock block)
	{
		infoBlocks.put(key,block);
	}

	/**
	 * The info block key as importFile read it (see importInfoBlock), or null.
	 */
	public Object getInfoBlock(String key)
	{
		return(infoBlockData.get(key));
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

	public boolean isBlocked()
	{
		return(blocked);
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

	public void removeKnowEditListener(KnowEditListener l)
	{
		knowEditListeners.removeElement(l);
	}

	public void addVarEditListener(VarEditListener l)
	{
		varEditListeners.addElement(l);
	}

	public void removeVarEditListener(VarEditListener l)
	{
		varEditListeners.removeElement(l);
	}
}
