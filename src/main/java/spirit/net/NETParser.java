/*
 * Turns the text of a HUGIN .net file into variables and rules of a ShellKBase. It reads tokens
 * through the tokenizer set up here and the forward, keyword, nextIs and expectChar steps it
 * inherits. parse hands each top-level entry to block, node or potential, and attribute skips
 * anything not named. A potential that names a variable findVar does not know yet is read through
 * and dropped, so nodes are expected before the potentials that use them. The knowledge base is
 * enumerated, rebuilt and set up for Bayesian use only once the whole file is read.
 */
package spirit.net;

import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

import spirit.BayesBlock;
import spirit.Parser;
import spirit.shell.ShellKBase;

/**
 * Reads a Bayes net in the HUGIN .net format: nodes (with states and position) become nominal
 * variables, potentials become rules (KBase.addBayesianRules). Utility nodes and their
 * potentials, and attributes not named here, are skipped. '%' starts a comment.
 */
public class NETParser extends Parser
{
	public NETParser(ShellKBase skb,Reader reader)
	{
		this.skb=skb;
		tokenizer=new StreamTokenizer(reader);
		// Underscores count as word characters, so a name such as a_b stays one token.
		tokenizer.wordChars('_','_');
		tokenizer.commentChar('%');
		tokenizer.eolIsSignificant(true);
	}

	public void parse() throws Exception
	{
		forward();
		forward();
		while(token!=null)
		{
			if(keyword("net")) block();
			else if(keyword("utility"))
			{
				// A utility node's name is skipped and its body is dropped as a block, so it never
				// becomes a variable; its potentials then fail findVar and are dropped too.
				forward();
				block();
			}
			else if(keyword("node")||keyword("decision")) node();
			else if(keyword("potential")) potential();
			else if(!keyword("discrete")) throw new Exception("Unexpected "+token);
		}
		// These run only after every entry is read, so the setup sees all variables and rules.
		skb.enumerateVars(0);
		skb.rebuild();
		skb.bayesianInit();
	}

	/**
	 * Skips a block { name = value; ... }.
	 */
	private void block() throws Exception
	{
		expectChar('{');
		while(!nextIs('}')) attribute();
		forward();
	}

	/**
	 * Skips name = value; where the value may hold lists in parentheses.
	 */
	private void attribute() throws Exception
	{
		if(token==null) throw new Exception("Expecting }");
		forward();
		expectChar('=');
		while(!nextIs(';'))
		{
			if(token==null) throw new Exception("Expecting ;");
			forward();
		}
		forward();
	}

	private void node() throws Exception
	{
		String name=adjustString(adjustToken(token));
		forward();
		expectChar('{');
		Vector<String> states=new Vector<String>();
		Double x=null,y=null;
		while(!nextIs('}'))
		{
			if(keyword("states"))
			{
				expectChar('=');
				expectChar('(');
				while(!nextIs(')'))
				{
					if(token==null) throw new Exception("Expecting )");
					states.addElement(adjustToken(token));
					forward();
				}
				forward();
				expectChar(';');
			}
			else if(keyword("position"))
			{
				expectChar('=');
				expectChar('(');
				// Both coordinates must be number tokens; a word here throws ClassCastException.
				x=(Double)token;
				forward();
				y=(Double)token;
				forward();
				expectChar(')');
				expectChar(';');
			}
			else attribute();
		}
		forward();
		skb.addVar(name,1,states);
		// The position goes to index getVarCount()-1, the variable addVar has just appended;
		// without a position the variable keeps the one addVar gave it.
		if(x!=null) skb.setVarPosition(skb.getVarCount()-1,x.doubleValue(),y.doubleValue());
	}

	/**
	 * potential (child | parents) { data = (...); }: the numbers in the order of the parents,
	 * the child's values innermost.
	 */
	private void potential() throws Exception
	{
		expectChar('(');
		Vector<Integer> forVars=new Vector<Integer>(),givenVars=new Vector<Integer>();
		boolean known=true;
		while(!nextIs(')'))
		{
			if(token==null) throw new Exception("Expecting )");
			// Names read before the bar belong to the child: for (A | B C), A moves to forVars at
			// the bar and B, C stay as parents.
			if(nextIs('|'))
			{
				forVars.addAll(givenVars);
				givenVars.clear();
			}
			else
			{
				int v=findVar(adjustToken(token));
				known&=v>=0;
				givenVars.addElement(new Integer(v));
			}
			forward();
		}
		forward();
		// With no bar, as in (A), every name is a child and there are no parents.
		if(forVars.isEmpty())
		{
			forVars.addAll(givenVars);
			givenVars.clear();
		}
		expectChar('{');
		Vector<Double> data=new Vector<Double>();
		while(!nextIs('}'))
		{
			if(keyword("data"))
			{
				expectChar('=');
				while(!nextIs(';'))
				{
					if(token==null) throw new Exception("Expecting ;");
					// Only numbers are kept, so the nesting parentheses vanish and the flat order
					// of the numbers gives the index passed to setP.
					if(token instanceof Double) data.addElement((Double)token);
					forward();
				}
				forward();
			}
			else attribute();
		}
		forward();
		// The potential is dropped only after its body is read, so parsing goes on at the next
		// entry.
		if(!known) return;
		BayesBlock b=new BayesBlock(skb,toArray(forVars),toArray(givenVars));
		if(data.size()!=b.getSize()) throw new Exception("Expecting "+b.getSize()+" numbers in a potential");
		for(int i=0;i<data.size();i++) b.setP(i,data.elementAt(i).doubleValue());
		skb.addBayesianRules(b,false,null);
	}

	private static int[] toArray(Vector<Integer> v)
	{
		int[] a=new int[v.size()];
		for(int i=0;i<a.length;i++) a[i]=v.elementAt(i).intValue();
		return(a);
	}
}
