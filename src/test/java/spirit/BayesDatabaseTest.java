/*
 * Builds small KBase knowledge bases, either from conditional tables for a two-variable Bayes net
 * or from rules. It checks Bayesian initialisation, drawing observations, learning from database
 * text, reading database rows and conversion to a Bayes net. prob measures one probability by
 * adding a temporary rule, reading it and deleting it again. Most setups add variables, then
 * rules, then call enumerateVars, rebuild and an initialisation before reading probabilities.
 */
package spirit;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/**
 * Bayes nets (conditional tables as rules, Bayesian init, conversion) and databases (learning,
 * generating) through KBase.
 */
public class BayesDatabaseTest
{
	private static Vector values(String... v)
	{
		Vector<String> vs=new Vector<String>();
		for(int i=0;i<v.length;i++) vs.addElement(v[i]);
		return(vs);
	}

	/** A nominal (a1, a2) and B boolean: P(A=a1)=0.3, P(B|A=a1)=0.8, P(B|A=a2)=0.4 */
	private static KBase net() throws KBE
	{
		KBase kb=new KBase();
		kb.addVar("A",1,values("a1","a2"));
		kb.addVar("B",0,null);
		BayesBlock a=new BayesBlock(kb,new int[]{0},new int[0]);
		a.setP(0,0.3);
		a.setP(1,0.7);
		kb.addBayesianRules(a,false,null);
		BayesBlock b=new BayesBlock(kb,new int[]{1},new int[]{0});
		// Entries run per value of A, B false before B true: 0.2 and 0.8 for a1, then 0.6 and 0.4
		// for a2.
		double[] p={0.2,0.8,0.6,0.4};
		for(int i=0;i<p.length;i++) b.setP(i,p[i]);
		kb.addBayesianRules(b,true,null);
		kb.enumerateVars(0);
		kb.rebuild();
		kb.bayesianInit();
		return(kb);
	}

	private static double prob(KBase kb,String rule) throws KBE
	{
		// ruleProb gives the probability the current distribution assigns to the new last rule,
		// and deleting that rule afterwards leaves the rule list as before.
		kb.addRule(rule,new SinglePreProb(0.5),-1,null);
		Rule r=kb.getRule(kb.getRuleCount()-1);
		double p=kb.ruleProb(r);
		kb.deleteRule(new Rule[]{r});
		return(p);
	}

	@Test
	public void bayesianInitGivesTheTables() throws KBE
	{
		KBase kb=net();
		// Six rules match the six probabilities set in the two tables.
		assertEquals(6,kb.getRuleCount());
		assertEquals("B|A=a1",kb.getRule(3).toString());
		for(int i=0;i<kb.getRuleCount();i++)
			assertEquals(kb.getRule(i).getPreProb().prob(),kb.ruleProb(kb.getRule(i)),1e-9);
	}

	@Test
	public void generateThenLearnGivesTheFrequencies() throws KBE
	{
		KBase kb=net();
		kb.random=new Random(7);
		StringBuffer db=new StringBuffer("// generated\n\nA B\n");
		for(int i=0;i<4000;i++)
		{
			int[] v=kb.generateObservationVector();
			db.append(kb.getVar(0).getValueName(v[0])+" "+kb.getVar(1).getValueName(v[1])+"\n");
		}
		kb.reset();
		assertEquals(0.5,prob(kb,"A=a1"),1e-9);
		assertEquals(4000,kb.learnDatabase(new StringReader(db.toString()),0));
		// three standard deviations
		assertEquals(0.3,prob(kb,"A=a1"),0.022);
		assertEquals(0.8,prob(kb,"B|A=a1"),0.035);
		assertEquals(0.4,prob(kb,"B|A=a2"),0.023);
	}

	@Test
	public void learningAHandWrittenDatabase() throws KBE
	{
		KBase kb=new KBase();
		kb.addVar("A",0,null);
		kb.addVar("B",1,values("x","y"));
		kb.addRule("B=x|A",new SinglePreProb(0.5),-1,null);
		kb.enumerateVars(0);
		kb.rebuild();
		kb.reinit(false);
		String db="/ columns in another order; '?' is unknown\nB A\nx 1\ny 1\n\nx 0\nx 1\n? 1\n";
		Vector rows=kb.getDatabaseIndices(new StringReader(db));
		// Each row lists value indices in variable order, not column order: x 1 gives A=1 and B=x,
		// index 0.
		assertArrayEquals(new int[]{1,0},(int[])rows.elementAt(0));
		assertArrayEquals(new int[]{-1,1},(int[])rows.elementAt(5));
		// The five data rows count and the blank line does not. A=1 in four of them gives 0.8, and
		// of those four rows two have x and one is unknown, so B=x|A is 2.5 / 4.
		assertEquals(5,kb.learnDatabase(new StringReader(db),0));
		assertEquals(5,kb.getCommonDenominator(),0);
		assertEquals(0.8,prob(kb,"A"),1e-9);
		// the unknown value is split evenly
		assertEquals(2.5/4,prob(kb,"B=x|A"),1e-9);
		// the present distribution counts as 5 observations more
		assertEquals(5,kb.learnDatabase(new StringReader("A B\n0 y\n0 y\n0 y\n0 y\n0 y\n"),5));
		// Five earlier rows with A at 0.8 plus five new rows with A=0 give 4 / 10 = 0.4.
		assertEquals(0.4,prob(kb,"A"),1e-9);
		// an unknown variable, a value that the variable lacks
		String[] bad={"A C\n1 x\n","A B\n1 z\n"};
		int[] codes={KBE.UNDEF_VARIABLE,KBE.UNDEF_VALUE};
		for(int i=0;i<bad.length;i++)
			try
			{
				kb.getDatabaseIndices(new StringReader(bad[i]));
				fail();
			}
			catch(KBE e)
			{
				assertEquals(codes[i],e.getCode());
			}
	}

	@Test
	public void proportionalFittingOfAnUnknownFirstValue() throws KBE
	{
		KBase kb=new KBase();
		kb.addVar("A",0,null);
		kb.addVar("B",0,null);
		kb.setLearn(true);
		// The rows 0 1 and 1 1 each count B once and the unknown adds 0.5, so B is 2.5 / 3.
		kb.learnDatabase(new StringReader("A B\n0 ?\n0 1\n1 1\n"),0);
		// the first observation is split evenly, as nothing is counted yet
		assertEquals(2.5/3,prob(kb,"B"),1e-9);
	}

	@Test
	public void convertToBayesKeepsTheDistribution() throws KBE
	{
		// C depends on A and on B through separate rules: A and B become dependent
		KBase kb=new KBase();
		for(int i=0;i<3;i++) kb.addVar(""+(char)('A'+i),0,null);
		kb.addRule("A",new SinglePreProb(0.3),-1,null);
		kb.addRule("C|A",new SinglePreProb(0.9),-1,null);
		kb.addRule("C|B",new SinglePreProb(0.2),-1,null);
		kb.enumerateVars(0);
		kb.rebuild();
		kb.reinit(false);
		kb.beginIteration(1,1e-10,0,0,0,true);
		while(!kb.stepIteration());
		kb.endIteration();
		String[] rules={"A","B","C|A","C|B","A*B","C|A*B","B|!C"};
		double[] before=new double[rules.length];
		for(int i=0;i<rules.length;i++) before[i]=prob(kb,rules[i]);
		// P(A*B) differing from P(A) * P(B) confirms that A and B are dependent before conversion.
		assertNotEquals(before[0]*before[1],before[4],1e-3);
		KBase bn=new KBase();
		bn.clone(kb);
		bn.convertToBayes();
		// A and B, then C given both
		assertEquals(1+2+4,bn.getRuleCount()/2);
		for(int i=0;i<rules.length;i++) assertEquals(rules[i],before[i],prob(bn,rules[i]),1e-6);
	}
}
