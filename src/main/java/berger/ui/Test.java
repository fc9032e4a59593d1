/*
 * Starts the command shell on standard input in the same way as ShellMain, and also holds test
 * routines that print results for inspection. test4 runs c-revisions and marginals on a
 * TableDistribution. test1 and test2 print Term combinations. test3 uses randomPartition,
 * toProposition and verify to split every value combination of a variable set into random parts.
 * It turns each part into a Proposition and checks it back against its bits. Those three helpers
 * share a mixed-radix index in which the first variable of the sorted set varies fastest.
 */
package berger.ui;

import berger.knowledge.prob.DummyProbRuleChecker;
import berger.knowledge.prob.TableDistribution;
import berger.logic.Conditional;
import berger.logic.Proposition;
import berger.logic.Term;
import berger.logic.TermDisjunction;
import berger.logic.Variable;
import berger.util.InterpreterContext;
import berger.util.Parser;
import berger.util.ReaderCharSequence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.SortedSet;
import java.util.TreeSet;

public class Test {

	/**
	 * Seeded from Math.random, so randomPartition draws a different partition on each run.
	 */
	static Random rand = new Random( (int)(99536896*Math.random()) );
	
	
	/**
	 * Starts the shell for testing.
	 */
	public static void main(String[] args) throws IOException  {

		// the shell commands write through ShellMain's writers and read files in its encoding
		ShellMain.encoding = Charset.forName("UTF-8");
		ShellMain.out = new PrintWriter(new OutputStreamWriter(System.out), true);
		ShellMain.err = new PrintWriter(new OutputStreamWriter(System.err), true);

		// The commands object needs the parser and the lexer both set before parse is called.
		ShellLexer lex = new ShellLexer(new ReaderCharSequence(new BufferedReader(new InputStreamReader(System.in)), 0, false));
		
		// The default context, everything else is created dynamically
		InterpreterContext context = new InterpreterContext();
		
		// The default semantic actions
		ShellCommands com = new ShellCommands();
		
		// Resolved relative to this class's package, so the "parser" table resource must lie
		// beside this class.
		InputStream grammar = Test.class.getResourceAsStream("parser");
		
		// Unlike ShellMain, the grammar table is read with the platform default charset.
		Parser parser = new Parser(new BufferedReader(new InputStreamReader(grammar)));
		
		// to let the parsing functions see all bookkeeping information:
		ShellCommands.parser = parser;
		com.lexer = lex;
		
		System.out.println("Type 'help;<enter>' for help.");
		
		/* Start interpreting mode! */
		parser.parse(lex, context, com);
		
		// Reached only if parse returns; a RuntimeException from parse escapes main, whereas
		// ShellMain catches it.
		System.exit(0);
		
	}
	
	/**
	 * Prints a TableDistribution after each step so the effect of each revision can be read off.
	 * The conditionals are first passed to DummyProbRuleChecker with Term.False, and the result is
	 * printed.
	 */
	public static void test4(){
		
		TableDistribution td = new TableDistribution();
		Variable farbe = new Variable("Farbe", "rot","wei\u221a\u00fc","schwarz");
		Variable r = new Variable("R", "2","3","4");
		
		Conditional cond1 = new Conditional(new Term(farbe,"rot"), new Term(farbe,"wei\u221a\u00fc").neg() , 1.0);
		Conditional cond2 = new Conditional(new Term(farbe,"schwarz"), Term.True , 0.0);
		Conditional cond3 = new Conditional(new Term(farbe,"rot").neg(), new Term(r,"3") , 0.0);
		
		System.out.println(new DummyProbRuleChecker().check(Arrays.asList(new Conditional[]
		               {
				cond1,cond2,cond3
				               }), Term.False));
		
		PrintWriter p = new PrintWriter(new OutputStreamWriter(System.out), true);
		
		System.out.println("================== Blank:");
		td.print(p);
		p.println();
		
		System.out.println("================== Variable introdced:");
		
		// The printed header labels this query as introducing the variable Farbe into the table.
		td.query(new Term(farbe,"rot"));
		
		td.print(p);
		p.println();
		
		System.out.println("================== Revision with "+cond1+":");

		td.cRevision(Collections.singleton(cond1));
		
		td.print(p);
		p.println();

		System.out.println("================== Revision with "+cond2+":");

		td.cRevision(Collections.singleton(cond2));
		
		td.print(p);
		p.println();

		System.out.println("================== Revision with {"+cond1+", "+cond2+"}:");

		// Both conditionals are applied jointly to the table already revised one at a time, so the
		// output shows whether a joint revision changes it further.
		td.cRevision(Arrays.asList(new Conditional[]
		    			{
				cond1,cond2
		    			}));
		
		td.print(p);
		p.println();

		System.out.println("================== Initialisation with {"+cond1+", "+cond2+"}:");

		// A fresh table, so the same joint revision can be compared when it starts from an empty
		// distribution.
		td = new TableDistribution();
		
		td.cRevision(Arrays.asList(new Conditional[]
		   			{
				cond1,cond2
		   			}));
		
		td.print(p);
		p.println();

		
		System.out.println("================== Another variable introdced:");
		
		td.query(new Term(r,"2"));
		
		td.print(p);
		p.println();

		System.out.println("================== Revision with "+cond3+":");

		td.cRevision(Arrays.asList(new Conditional[]
		   			{
				cond3
		   			}));
		
		td.print(p);
		p.println();

		System.out.println("================== Revision with all three:");
		
		td.cRevision(Arrays.asList(new Conditional[]
		   			{
				cond1,cond2,cond3
		   			}));
		
		td.print(p);
		p.println();

		System.out.println("================== Marginal distribution for Farbe:");
		
		td.marginalDistribution(Collections.singleton(farbe)).print(p);
		p.println();
		
		System.out.println("================== Marginal distribution for R:");
		
		td.marginalDistribution(Collections.singleton(r)).print(p);
		p.println();


		System.out.println("================== Initialisation with alll three:");

		td = new TableDistribution();
		
		td.cRevision(Arrays.asList(new Conditional[]
		   			{
				cond1,cond2, cond3
		   			}));
		
		td.print(p);
		p.println();
		

		System.out.println("================== Marginal distribution for Farbe:");
		
		td.marginalDistribution(Collections.singleton(farbe)).print(p);
		p.println();
		
		System.out.println("================== Marginal distribution for R:");
		
		td.marginalDistribution(Collections.singleton(r)).print(p);
		p.println();
		
	}
	
	/**
	 * Four variables with four values each give 4*4*4*4 = 256 combinations. These are split at
	 * random into two equally weighted parts, and each part is printed through verify, double
	 * negation, scores, ordering and complement checks.
	 */
	public static void test3(){
		Variable a = new Variable("A", "0","1","2","3");
		Variable b = new Variable("B", "00","04","08","12");
		Variable c = new Variable("C", "00","16","32","48");
		Variable d = new Variable("D", "y","x","c","v");
		
		SortedSet<Variable> vars = new TreeSet<Variable>();
		vars.add(a);
		vars.add(b);
		vars.add(c);
		vars.add(d);
		
		double[] weights = new double[2];
		weights[0] = 1;
		weights[1] = 1;
		BitSet[] parts = randomPartition(weights, vars);
		Proposition[] props = toProposition(parts, vars);
		
		// Accumulates the OR of the parts seen so far; after the last part it covers every
		// combination.
		Proposition or = Term.False;
		for(int i=0;i<props.length;++i){
			System.out.println(verify(props[i], parts[i], vars));
		}
		
		for(int i=0;i<props.length;++i){
			System.out.println("-------------");
			System.out.println(props[i].equals(new TermDisjunction(props[i]).negneg()));
			
			System.out.println(props[i].asTermDisjunction().score());
			System.out.println(props[i].asTermDisjunction().toString_no_negneg());
			System.out.println(props[i].asTermDisjunction().negneg().score());
			System.out.println(props[i].toString());
			
			or = or.or(props[i]);
			System.out.println(or.asTermDisjunction().score());
			System.out.println(or.asTermDisjunction().toString_no_negneg());
			System.out.println(or.asTermDisjunction().negneg().score());
			System.out.println(or.toString());
			
		}

		for(int i=0;i<props.length;++i){
			System.out.println("=====================");
			System.out.println("Looking at: "+props[i]);
			System.out.println("first minterm: "+props[i].getFirstMinterm(null));
			// The OR of all other parts; because the parts are disjoint and cover everything, it
			// covers exactly the combinations outside props[i]. The checks below print whether
			// neg() and xor agree with that.
			Proposition oppo = Term.False;
			for(int j=0;j<props.length;++j){
				if(i!=j){
					oppo = oppo.or(props[j]);
				}
				int comp = props[i].compareTo(props[j]);
				System.out.println("compare "+i+" and "+j+": "+comp);
			}
			System.out.println("(neg|complement)-score:  = "+
					props[i].neg().asTermDisjunction().score() + "|" +
					oppo.asTermDisjunction().score());			
			System.out.println("neg        = "+oppo);
			System.out.println("complement = "+props[i].neg());
			System.out.println("complement-check: "+oppo.or(props[i]) 
					+ ", " + oppo.xor(props[i]) 
					+ ", " + oppo.equals(props[i].neg())
					+ ", " + oppo.neg().equals(props[i])
					);
			System.out.println("(neg|complement)-score:  = "+
					props[i].neg().asTermDisjunction().score() + "|" +
					oppo.asTermDisjunction().score());						
		}
	}

	/**
	 * Assigns each combined index 0..prod-1 to exactly one BitSet, with probability proportional
	 * to its weight. The ranks array holds the cumulative normalised weights. With weights {1,1},
	 * sum becomes 0.5 and ranks {0.5, 1.0}.
	 */
	public static BitSet[] randomPartition(double[] weights, SortedSet<Variable> vars){
		double[] ranks = new double[weights.length];
		double sum = 0;
		for(int i=0;i<ranks.length;++i){
			sum += weights[i];
		}
		sum = 1/sum;
		double runsum = 0;
		for(int i=0;i<ranks.length;++i){
			ranks[i] = (runsum += weights[i]*sum);
		}

		BitSet[] r = new BitSet[ranks.length];
		for(int i=0;i<r.length;++i){
			r[i] = new BitSet();
		}
		// The number of value combinations, the product of the value counts of all variables; 256
		// in test3.
		int prod = 1;
		for(Iterator<Variable> i=vars.iterator();i.hasNext();){
			prod*= i.next().getValueCount();
		}

		for(int i=0;i<prod;++i){
			// A miss returns -(insertion point)-1, recovered below. For 0.3 the search returns -1,
			// giving part 0; for 0.7 it returns -2, giving part 1; exactly 0.5 is found at 0.
			int pos = Arrays.binarySearch(ranks, rand.nextDouble());
			if(pos <0){
				pos = -pos - 1;
			}
			r[pos].set(i);
		}
		return r;	
	}

	static Proposition[] toProposition(BitSet[] b, SortedSet<Variable> varset){
		Variable[] vars = varset.toArray(new Variable[varset.size()]);
		int[] multi = new int[vars.length];
		// Mixed-radix weights: multi[k] is the product of the value counts of variables before k.
		// With four variables of four values this gives {1,4,16,64}, so value indices (2,1,0,3)
		// map to 2+4+0+192 = 198.
		multi[0] = 1;
		for(int i=1;i<multi.length;++i){
			multi[i] = multi[i-1] * vars[i-1].getValueCount();
		}

		Proposition[] r = new Proposition[b.length];
		for(int i=0;i<r.length;++i){
			r[i] = toProposition(b[i], 0, vars.length-1, vars, multi);
		}
		return r; 

	}
	
	/**
	 * True when p decides each combination exactly as its bit in b says.
	 */
	static boolean verify(Proposition p, BitSet b, SortedSet<Variable> varset){
		Variable[] vars = varset.toArray(new Variable[varset.size()]);
		int[] multi = new int[vars.length];
		multi[0] = 1;
		for(int i=1;i<multi.length;++i){
			multi[i] = multi[i-1] * vars[i-1].getValueCount();
		}
		return verify(p,b,0,vars.length-1,vars,multi,Term.True);
	}

	/**
	 * Walks the variables from the last down to index 0, and for each value extends t by that
	 * value and offsets start by multi[var]*i. At index 0, the bit at start+i must match p.decide
	 * of the full conjunction, otherwise the search stops with false.
	 */
	private static boolean verify(Proposition p, BitSet b, int start, int var, Variable[] vars, int[] multi, 
			Term t){
		
		BitSet exp = new BitSet();
		for(int i=0;i<vars[var].getValueCount();++i){
			exp.set(i);
			Term subterm = t.and(new Term(vars[var], exp));
			exp.clear();
			if(var == 0){
				if(p.decide(subterm) != b.get(start+i)){
					return false;
				}
			}else{
				if(!verify(p,b,start+multi[var]*i,var-1,vars,multi,subterm)){
					return false;
				}
			}			
		}
		
		return true;
		
		
	}
	
	static Proposition toProposition(BitSet b, SortedSet<Variable> varset){
		Variable[] vars = varset.toArray(new Variable[varset.size()]);
		int[] multi = new int[vars.length];
		multi[0] = 1;
		for(int i=1;i<multi.length;++i){
			multi[i] = multi[i-1] * vars[i-1].getValueCount();
		}
		return toProposition(b, 0, vars.length-1, vars, multi);
	}

	/**
	 * Uses the same recursion as verify. At index 0, the block of bits from start is read directly
	 * as the set of allowed values. At higher indices, the result is the OR over each value of
	 * (var = value AND the proposition for the sub-block).
	 */
	private static Proposition toProposition(BitSet b, int start, int var, Variable[] vars, int[] multi){
		if(var == 0){
			// An empty block yields Term.False instead of a Term with no allowed values.
			BitSet subset = b.get(start, start+vars[var].getValueCount());
			return subset.isEmpty()?Term.False:new Term(vars[var], subset);
		}else{
			Proposition r = Term.False;
			for(int i=0;i<vars[var].getValueCount();++i){
				BitSet bit = new BitSet(); bit.set(i);
				Term elem = new Term(vars[var], bit);
				Proposition e2 = toProposition(b,start+multi[var]*i,var-1,vars,multi);
				e2 = elem.and(e2);
				r = r.or(e2);
			}
			return r;
		}
	}
	

	/**
	 * Builds three two-variable conjunctions, prints their disjunction as a TermDisjunction and
	 * prints its negation.
	 */
	public static void test2(){
		Variable a = new Variable("A", "1","2","3","4");
		Variable b = new Variable("B", "1","2","3","4");
		
		Term t11 = new Term(a,"1","2","3");
		Term t12 = new Term(b,"1","2","3");
		Term t21 = new Term(a,"4","2","3");
		Term t22 = new Term(b,"4","2","3");
		Term t31 = new Term(a,"1","4");
		Term t32 = new Term(b,"1","4");
		
		Term t1 = t11.and(t12);
		Term t2 = t21.and(t22);
		Term t3 = t31.and(t32);
	
		TermDisjunction taut = t1.or(t2).or(t3).asTermDisjunction();
		System.out.println(taut);
		System.out.println(taut.neg()); 
	}
	
	
	/**
	 * Prints single-variable terms, their conjunctions and mixed negation/disjunction chains over
	 * three three-valued variables, so each can be compared with its printed inputs.
	 */
	public static void test1(){

		Variable a = new Variable("A", "a1","a2","a3");
		Variable b = new Variable("B", "b1","b2","b3");
		Variable c = new Variable("C", "c1","c2","c3");

		Term t1 = new Term(a,new String[]{"a1"});
		Term t2 = new Term(b,"b1","b2");
		Term t3 = new Term(b,"b2","b3");
		Term t4 = new Term(c,"c2","c3");

		System.out.println(t1);
		System.out.println(t2);
		System.out.println(t3);
		System.out.println(t4);

		Term t5 = t1.and(t2);
		Term t6 = t3.and(t4);
		Term t7 = t5.and(t6);

		System.out.println(t5);
		System.out.println(t6);
		System.out.println(t7);

		Term t8 = new Term(a,"a1","a2","a3");
		Term t9 = new Term(b,new String[]{"b1"});
		Term t10 = t8.and(t9);

		System.out.println(t8);
		System.out.println(t9);
		System.out.println(t10);
		
		Term t11 = t10.and(t5);
		Term t12 = t10.and(t7);
		
		System.out.println(t11);
		System.out.println(t12);

		System.out.println(t1.and(t2).termOr(t3));
		
		Proposition b1 = t1.and(t2).neg().and(t4).or(t1);
		Proposition b2 = t1.and(t2).neg().and(t4).neg().and(t1.neg());

		System.out.println(b1);
		System.out.println(b2);
		System.out.println(b1.neg());
		System.out.println(b2.neg());
		
		System.out.println("a1b12: \n"+t1.and(t2));
		System.out.println(t1.and(t2).neg());
		System.out.println(t1.and(t2).neg().and(t4));
		System.out.println(t1.and(t2).neg().and(t4).neg());
		System.out.println(t1.neg());
		System.out.println(t1.and(t2).neg().and(t4).neg().and(t1.neg()));
	
		Proposition b3 = t1.and(t2).neg();
		b3.and(t4);
	


	}
	

}
