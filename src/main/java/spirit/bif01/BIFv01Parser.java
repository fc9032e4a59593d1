/*
 * Reads a Bayes Interchange Format 0.1 text through a StreamTokenizer, using the token helpers of
 * the Parser base. Each variable block adds a variable of type code 1 with its values and an
 * optional position. Each probability block fills a BayesBlock for one child given its parents and
 * passes it to the knowledge base as rules. After the input ends, the variables are enumerated,
 * the structure is rebuilt and the Bayesian initialisation is run. A probability block can only
 * name variables whose blocks came earlier.
 */
package spirit.bif01;

import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

import spirit.BayesBlock;
import spirit.Parser;
import spirit.Variable;
import spirit.shell.ShellKBase;

/**
 * Reads a Bayes net in the Bayes Interchange Format 0.1x (.bif): variables (discrete, with
 * a "position = (x, y)" property) become nominal variables, probability blocks become rules
 * (KBase.addBayesianRules). A probability block holds a table, entries "(parent values)
 * probabilities;" and a default. Names may be quoted; commas and comments are skipped.
 */
public class BIFv01Parser extends Parser
{
	public BIFv01Parser(ShellKBase skb,Reader reader)
	{
		this.skb=skb;
		tokenizer=new StreamTokenizer(reader);
		// Makes '_' part of words so names like a_b stay one token, and treats commas as
		// whitespace so lists need no comma handling.
		tokenizer.wordChars('_','_');
		tokenizer.whitespaceChars(',',',');
		tokenizer.slashSlashComments(true);
		tokenizer.slashStarComments(true);
		tokenizer.eolIsSignificant(true);
	}

	/**
	 * nonSequential: a table lists the child's values outer and the parent configurations
	 * inner; otherwise the child's values inner (as the entries do).
	 */
	public void parse(boolean nonSequential) throws Exception
	{
		forward();
		forward();
		while(token!=null)
		{
			if(keyword("network"))
			{
				// Skips the network's name, if there is one, so that the block starts at '{'.
				if(!nextIs('{')) forward();
				skipBlock();
			}
			else if(keyword("variable")) variable();
			else if(keyword("probability")) probability(nonSequential);
			else throw new Exception("Unexpected "+token);
		}
		skb.enumerateVars(0);
		skb.rebuild();
		skb.bayesianInit();
	}

	private void skipBlock() throws Exception
	{
		expectChar('{');
		// Counts brace depth; the forward after depth reaches 0 consumes the matching '}'.
		for(int depth=1;depth>0;forward())
		{
			if(token==null) throw new Exception("Expecting }");
			if(nextIs('{')) depth++;
			if(nextIs('}')) depth--;
		}
	}

	/**
	 * Skips a statement up to its ';'.
	 */
	private void skipStatement() throws Exception
	{
		while(!nextIs(';'))
		{
			if(token==null) throw new Exception("Expecting ;");
			forward();
		}
		forward();
	}

	private void variable() throws Exception
	{
		String name=adjustString(adjustToken(token));
		forward();
		expectChar('{');
		Vector<String> values=new Vector<String>();
		double[] position=null;
		while(!nextIs('}'))
		{
			if(keyword("type"))
			{
				keyword("discrete");
				expectChar('[');
				// The size in brackets is skipped; the braced list alone decides the value count.
				forward();
				expectChar(']');
				expectChar('{');
				while(!nextIs('}'))
				{
					if(token==null) throw new Exception("Expecting }");
					values.addElement(adjustToken(token));
					forward();
				}
				forward();
				expectChar(';');
			}
			else if(keyword("property")&&token!=null&&token.toString().trim().startsWith("position"))
			{
				// Every run of characters other than digits, '.' and '-' becomes a space, so
				// "position = (120, 45)" gives 120 and 45.
				String[] xy=token.toString().replaceAll("[^0-9.\\-]+"," ").trim().split(" ");
				position=new double[]{Double.parseDouble(xy[0]),Double.parseDouble(xy[1])};
				skipStatement();
			}
			else skipStatement();
		}
		forward();
		skb.addVar(name,1,values);
		if(position!=null) skb.setVarPosition(skb.getVarCount()-1,position[0],position[1]);
	}

	private void probability(boolean nonSequential) throws Exception
	{
		expectChar('(');
		Vector<Integer> vars=new Vector<Integer>();
		while(!nextIs(')'))
		{
			if(token==null) throw new Exception("Expecting )");
			// The '|' is skipped; the first variable is the child, and the rest are its parents in
			// order.
			if(!nextIs('|'))
			{
				int v=findVar(adjustToken(token));
				if(v<0) throw new Exception("Undefined variable "+token);
				vars.addElement(new Integer(v));
			}
			forward();
		}
		forward();
		int[] given=new int[vars.size()-1];
		for(int i=0;i<given.length;i++) given[i]=vars.elementAt(i+1).intValue();
		BayesBlock b=new BayesBlock(skb,new int[]{vars.elementAt(0).intValue()},given);
		// configs is the number of parent configurations; a child of arity 2 with one parent of
		// arity 3 gives size 6, forSize 2 and configs 3.
		int forSize=b.getForSize(),configs=b.getSize()/forSize;
		boolean[] set=new boolean[configs];
		Vector<Double> defaults=null;
		expectChar('{');
		while(!nextIs('}'))
		{
			if(keyword("table"))
			{
				Vector<Double> p=numbers();
				for(int k=0;k<p.size()&&k<b.getSize();k++)
					b.setP(nonSequential?k/configs+k%configs*forSize:k,p.elementAt(k).doubleValue());
				// A full table counts as setting every configuration, so a default never
				// overwrites it.
				java.util.Arrays.fill(set,true);
			}
			else if(keyword("default")) defaults=numbers();
			else if(nextIs('('))
			{
				forward();
				int g=0;
				for(int i=0;i<given.length;i++)
				{
					// Builds the configuration index in mixed radix with the first parent most
					// significant; parent arities 2 and 3 with values 1 and 2 give g=1*3+2=5.
					g=g*skb.getVar(given[i]).getArity()+valueIndex(skb.getVar(given[i]),adjustToken(token));
					forward();
				}
				expectChar(')');
				Vector<Double> p=numbers();
				for(int v=0;v<p.size()&&v<forSize;v++) b.setP(v+g*forSize,p.elementAt(v).doubleValue());
				set[g]=true;
			}
			else skipStatement();
		}
		forward();
		// Defaults fill only the configurations that neither a table nor an entry has set.
		for(int g=0;g<configs&&defaults!=null;g++)
			for(int v=0;v<forSize&&!set[g]&&v<defaults.size();v++)
				b.setP(v+g*forSize,defaults.elementAt(v).doubleValue());
		skb.addBayesianRules(b,false,null);
	}

	/**
	 * The numbers up to the next ';', which is passed.
	 */
	private Vector<Double> numbers() throws Exception
	{
		Vector<Double> p=new Vector<Double>();
		while(!nextIs(';'))
		{
			if(!(token instanceof Double)) throw new Exception("Expecting a number");
			p.addElement((Double)token);
			forward();
		}
		forward();
		return(p);
	}

	private static int valueIndex(Variable var,String name) throws Exception
	{
		// Names are compared exactly; an unknown name throws an Exception naming the value and
		// variable.
		for(int i=0;i<var.getArity();i++)
			if(var.getValueName(i).equals(name)) return(i);
		throw new Exception("Undefined value "+name+" of "+var.getName());
	}
}
