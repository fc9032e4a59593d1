package spirit;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

/**
 * Structure, maximum-entropy iteration, evidence and queries through KBase, compared with a
 * brute-force maximum-entropy fit on the full joint table.
 */
public class MaxEntTest
{
	private static final double EPS=1e-6;

	/** A, B, C boolean, D nominal; the rules give the LEGs A B C and C D */
	private static final String FILE="node A {\n    type = boolean;\n}\nnode B {\n    type = boolean;\n}\n"
		+"node C {\n    type = boolean;\n}\nnode D {\n    type = nominal;\n    states = (\"d1\", \"d2\", \"d3\");\n}\n"
		+"rule {\n    string = A;\n    prob = 0.3;\n}\nrule {\n    string = B|A;\n    prob = 0.8;\n}\n"
		+"rule {\n    string = C|!B;\n    prob = 0.6;\n}\nrule {\n    string = C|A*B;\n    prob = 0.1;\n}\n"
		+"rule {\n    string = D=d1|C;\n    prob = 0.9;\n}\nrule {\n    string = D!=d3+!C;\n    prob = 0.97;\n}\n";

	private static KBase load(int method) throws KBE
	{
		KBase kb=new KBase();
		kb.importFile(new StringReader(FILE));
		kb.enumerateVars(method);
		kb.rebuild();
		kb.reinit(false);
		return(kb);
	}

	private static void iterate(KBase kb) throws KBE
	{
		kb.beginIteration(1,1e-9,0,0,0,true);
		assertFalse(kb.stepIteration());
		// the first step counts one local iteration
		assertEquals(1,kb.getIterationStatus()[3],0);
		for(int i=0;!kb.stepIteration();i++) assertTrue(i<100000);
		kb.endIteration();
	}

	/**
	 * The joint table over all variables (first variable fastest), fitted by cyclic
	 * I-projections onto the rules.
	 */
	private static double[] bruteForce(KBase kb) throws KBE
	{
		int n=kb.getVarCount(),size=1;
		for(int i=0;i<n;i++) size*=kb.getVar(i).getArity();
		double[] p=new double[size];
		java.util.Arrays.fill(p,1.0/size);
		for(int it=0;it<20000;it++)
			for(int r=0;r<kb.getRuleCount();r++)
			{
				Rule rule=kb.getRule(r);
				boolean[][] in=classes(kb,rule,size);
				double p0=0,p1=0,x=rule.getPreProb().prob();
				for(int c=0;c<size;c++)
				{
					if(in[0][c]) p0+=p[c];
					if(in[1][c]) p1+=p[c];
				}
				double alpha=x/(1-x)*p1/p0,sum=0;
				for(int c=0;c<size;c++)
				{
					if(in[0][c]) p[c]*=Math.pow(alpha,1-x);
					if(in[1][c]) p[c]*=Math.pow(alpha,-x);
					sum+=p[c];
				}
				for(int c=0;c<size;c++) p[c]/=sum;
			}
		return(p);
	}

	/** [0]: configurations satisfying the rule, [1]: violating it */
	private static boolean[][] classes(KBase kb,Rule rule,int size) throws KBE
	{
		boolean[][] in=new boolean[2][size];
		for(int c=0;c<size;c++)
		{
			int[] val=config(kb,c);
			boolean prem=true,conc;
			if(rule instanceof Conditional)
			{
				prem=((Conditional)rule).premise.holds(val);
				conc=((Conditional)rule).conclusion.holds(val);
			}
			else conc=((Fact)rule).converted.holds(val);
			in[conc?0:1][c]=prem;
		}
		return(in);
	}

	private static int[] config(KBase kb,int c)
	{
		int[] val=new int[kb.getVarCount()];
		for(int i=0;i<val.length;i++)
		{
			val[i]=c%kb.getVar(i).getArity();
			c/=kb.getVar(i).getArity();
		}
		return(val);
	}

	/** P(var=value | evVar=evValue) in the joint table (evVar -1: no evidence) */
	private static double marginal(KBase kb,double[] p,int var,int value,int evVar,int evValue)
	{
		double num=0,den=0;
		for(int c=0;c<p.length;c++)
		{
			int[] val=config(kb,c);
			if(evVar>=0&&val[evVar]!=evValue) continue;
			den+=p[c];
			if(val[var]==value) num+=p[c];
		}
		return(num/den);
	}

	private static void assertMarginals(KBase kb,double[] joint,int evVar,int evValue) throws KBE
	{
		for(int i=0;i<kb.getVarCount();i++)
			for(int v=0;v<kb.getVar(i).getArity();v++)
				assertEquals(kb.getVar(i)+"="+v,marginal(kb,joint,i,v,evVar,evValue),kb.getVar(i).valueProb(v),EPS);
	}

	@Test
	public void eachOrderGivesValidForestAndMaxEntAnswers() throws KBE
	{
		double[] joint=null;
		for(int method=0;method<4;method++)
		{
			KBase kb=load(method);
			if(joint==null) joint=bruteForce(kb);
			LEG[] legs=kb.getLEGForest().getLEGs();
			assertTrue(legs.length>1);
			// every rule sits in a LEG holding its variables, and is active
			for(int r=0;r<kb.getRuleCount();r++)
			{
				Rule rule=kb.getRule(r);
				assertEquals(Rule.RACT_ACTIVE,rule.getActivity());
				assertTrue(rule.getVars().subSetOf(rule.getLEG()));
			}
			// running intersection: the LEGs holding a variable form one connected subtree
			for(int i=0;i<kb.getVarCount();i++)
			{
				Variable var=kb.getVar(i);
				int holding=0,linked=0;
				for(int l=0;l<legs.length;l++)
					if(legs[l].contains(var))
					{
						holding++;
						ProbTable parent=legs[l].getParent();
						if(parent!=null&&parent.contains(var)) linked++;
					}
				assertEquals(var.toString(),holding-1,linked);
			}
			iterate(kb);
			for(int r=0;r<kb.getRuleCount();r++)
				assertEquals(kb.getRule(r).getPreProb().prob(),kb.ruleProb(kb.getRule(r)),1e-7);
			assertMarginals(kb,joint,-1,-1);
			double h=0;
			for(int c=0;c<joint.length;c++) h-=joint[c]*Math.log(joint[c])/Math.log(2);
			assertEquals(h,kb.getabsEntropy(),1e-5);
			assertEquals(0,kb.computeMeasureOfInconsistency(),1e-6);
		}
	}

	@Test
	public void evidenceConditionsEverything() throws KBE
	{
		KBase kb=load(0);
		iterate(kb);
		double[] joint=bruteForce(kb);
		refused(12,()->{kb.beginIteration(1,1e-9,0,0,0,true);kb.rebuild();});
		kb.endIteration();
		Variable d=kb.getVar(3);
		kb.assignEvidence(new Variable[]{d},new int[]{1});
		assertMarginals(kb,joint,3,1);
		refused(8,()->kb.beginIteration(1,1e-9,0,0,0,true));
		// a rule added now spans LEGs (passive) and is computed through the whole forest
		kb.assignEvidenceReset();
		assertMarginals(kb,joint,-1,-1);
		kb.addRule("A|D=d2",new SinglePreProb(0.5),-1,null);
		Rule passive=kb.getRule(kb.getRuleCount()-1);
		assertEquals(Rule.RACT_PASSIVE,passive.getActivity());
		assertEquals(marginal(kb,joint,0,1,3,1),kb.ruleProb(passive),EPS);
		assertEquals(marginal(kb,joint,3,1,-1,-1),kb.rulePremProb(passive),EPS);
		// with evidence on D, the mutual information of C and D is 0
		assertEquals(0,kb.graphEdgeThickness(kb.getVar(2),d,new int[]{3},new int[]{0},true),1e-9);
		assertTrue(kb.graphEdgeThickness(kb.getVar(0),kb.getVar(1),null,null,true)>0.01);
	}

	@Test
	public void cloneAndEditBuiltStructure() throws KBE
	{
		KBase kb=load(1);
		iterate(kb);
		double[] joint=bruteForce(kb);
		KBase copy=new KBase();
		copy.clone(kb);
		assertMarginals(copy,joint,-1,-1);
		// the copy's variables know the copy's rules
		Variable a=copy.getVar(0);
		assertEquals(kb.getVar(0).getRules(false).size(),a.getRules(false).size());
		assertSame(copy.getRule(0),a.getRules(false).elementAt(0));
		assertSame(a,copy.getRule(0).getVars().getVar(0));
		// the copy's tables are its own, with their own psik
		copy.getLEGForest().getRoots()[0].setpsik();
		assertEquals(0,copy.getrelEntropy(),1e-12);
		copy.reset();
		assertMarginals(kb,joint,-1,-1);

		// a new value keeps every table a distribution and the rules learnable
		kb.addValue(kb.getVar(3),"d4");
		double sum=0;
		for(int v=0;v<4;v++) sum+=kb.getVar(3).valueProb(v);
		assertEquals(1,sum,1e-12);
		kb.reinit(true);
		iterate(kb);
		assertMarginals(kb,bruteForce(kb),-1,-1);
		kb.deleteValue(kb.getVar(3),3);
		kb.reinit(false);
		iterate(kb);
		assertMarginals(kb,joint,-1,-1);
	}

	@Test
	public void demoVersionAllowsFiveRulesPerLEG() throws KBE
	{
		KBase kb=new KBase();
		kb.importFile(new StringReader("node A {\n    type = boolean;\n}\nnode B {\n    type = boolean;\n}\n"
			+"node C {\n    type = boolean;\n}\n"));
		String[] rules={"A","B","C","B|A","C|A*B","C|!A*B"};
		for(int i=0;i<5;i++) kb.addRule(rules[i],new SinglePreProb(0.1+0.1*i),-1,null);
		kb.enumerateVars(0);
		kb.rebuild();
		kb.reinit(false);
		iterate(kb);
		kb.addRule(rules[5],new SinglePreProb(0.5),-1,null);
		kb.rebuild();
		kb.reinit(false);
		refused(13,()->iterate(kb));
		// inconsistency elimination learns under the same limit
		refused(13,()->kb.inconsistencyElimination(kb.getRule(5),1e-9));
	}

	@Test
	public void createdVariableIterates() throws KBE
	{
		KBase kb=load(0);
		kb.addVar("E",0,null);
		iterate(kb);
		assertEquals(0.5,kb.getVar(4).valueProb(1),1e-12);
	}

	@Test(timeout=10000)
	public void nearlyCertainRuleMeasuredAndMoved() throws KBE
	{
		KBase kb=new KBase();
		kb.importFile(new StringReader("node A {\n    type = boolean;\n}\nnode B {\n    type = boolean;\n}\n"));
		kb.addRule("B|A",new SinglePreProb(1-1e-11),-1,null);
		kb.enumerateVars(0);
		kb.rebuild();
		kb.reinit(false);
		kb.beginIteration(1,1e-9,0,0,0,true);
		while(!kb.stepIteration());
		kb.endIteration();
		Rule rule=kb.getRule(0);
		// prescribed 1, violated mass left: 0 log 0 counts 0
		kb.setRulePreProb(rule,new SinglePreProb(1));
		assertEquals(0,kb.computeMeasureOfInconsistency(),0);
		// prescribed 0.5: the slope is below the threshold from the start, which ends the search
		kb.setRulePreProb(rule,new SinglePreProb(0.5));
		kb.inconsistencyElimination(rule,1e-9);
	}

	@Test
	public void alphaTerminationFitsEachTree() throws KBE
	{
		KBase kb=new KBase();
		kb.importFile(new StringReader(FILE+"node E {\n    type = boolean;\n}\nrule {\n    string = E;\n    prob = 0.02;\n}\n"));
		kb.enumerateVars(0);
		kb.rebuild();
		kb.reinit(false);
		// the tree of E comes first; the second tree is fitted over several sweeps
		assertEquals(2,kb.getLEGForest().getRoots().length);
		kb.beginIteration(2,1e-9,0,1e-6,0,true);
		while(!kb.stepIteration());
		kb.endIteration();
		for(int r=0;r<kb.getRuleCount();r++)
			assertEquals(kb.getRule(r).toString(),kb.getRule(r).getPreProb().prob(),kb.ruleProb(kb.getRule(r)),1e-4);
	}

	private interface Action
	{
		void run() throws KBE;
	}

	private static void refused(int code,Action a)
	{
		try
		{
			a.run();
			fail("expected KBE "+code);
		}
		catch(KBE kbe)
		{
			assertEquals(code,kbe.getCode());
		}
	}
}
