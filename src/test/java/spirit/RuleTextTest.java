/*
 * setUp gives one variable of each kind, type codes 0 to 4. add() adds a rule text and returns the
 * printed form of every rule it created, because one template can create several. roundTrip
 * requires exactly one resulting rule with the expected print, and the same print again when that
 * print is parsed. badTextIsRefused checks error codes and positions, and checks that no rejected
 * text leaves a rule behind.
 */
package spirit;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * Rule text through KBase.addRule and the RuleParser: round trips, templates, errors.
 */
public class RuleTextTest
{
	private KBase kb;

	private static Vector<Object> values(Object... v)
	{
		Vector<Object> vs=new Vector<Object>();
		for(Object o:v) vs.addElement(o);
		return(vs);
	}

	@Before
	public void setUp() throws KBE
	{
		kb=new KBase();
		kb.addVar("B",0,null);
		kb.addVar("A",1,values("a1","a2","a3"));
		kb.addVar("N",2,values(1.0,2.5,1500.0));
		kb.addVar("I",3,values(0.0,5.0,10.0,20.0));
		kb.addVar("V",4,values("lo",1.0,"hi",10.0));
	}

	private String[] add(String text) throws KBE
	{
		// The count is taken before the add, so every rule a template appends is collected.
		int first=kb.getRuleCount();
		kb.addRule(text,new SinglePreProb(0.5),-1,null);
		String[] s=new String[kb.getRuleCount()-first];
		for(int i=0;i<s.length;i++) s[i]=kb.getRule(first+i).toString();
		return(s);
	}

	/** parse, print, parse again and print the same */
	private void roundTrip(String text,String printed) throws KBE
	{
		String[] s=add(text);
		assertEquals(1,s.length);
		assertEquals(printed,s[0]);
		// Parsing the printed text again must give the same print.
		assertArrayEquals(s,add(s[0]));
	}

	@Test
	public void eachLiteralKindRoundTrips() throws KBE
	{
		roundTrip("B","B");
		// B=0 names the boolean's value 0, so it prints as !B.
		roundTrip("!B | B=0","!B|!B");
		roundTrip("A=a2","A=a2");
		roundTrip("A!=a2 * V=hi","A!=a2*V=hi");
		roundTrip("N=2.5 + I=[5,10)","N=2.5+I=[5,10)");
		// 7 lies between the bounds 5 and 10, so it prints as that interval.
		roundTrip("I=7","I=[5,10)");
		roundTrip("I!=7","I!=[5,10)");
		roundTrip("(A=a1+A=a3)|!(B*V=lo)","(A=a1+A=a3)|!(B*V=lo)");
		roundTrip("(A=a1*B)|N=1","(A=a1*B)|N=1");
		// 1.5e3 is 1500, N's third value.
		roundTrip("N=1.5e3","N=1500");
	}

	@Test
	public void rangeLiteralsRoundTrip() throws KBE
	{
		// a range alone is a rule and keeps its bound
		roundTrip("I<10","I<10.0");
		roundTrip("I>5","I>5.0");
		roundTrip("I<[0,5)|B","I<5.0|B");
		// ranges over number variables
		roundTrip("N<2.5*B","N<2.5*B");
		roundTrip("A=a1|N>1","A=a1|N>1");
	}

	@Test
	public void templatesExpand() throws KBE
	{
		assertArrayEquals(new String[]{"A=a1|B","A=a2|B","A=a3|B"},add("A@[%]|B"));
		// B's values vary in the outer position and V's in the inner, giving four rules.
		assertArrayEquals(new String[]{"!B|V=lo","!B|V=hi","B|V=lo","B|V=hi"},add("B@[%]|V@[%]"));
		assertArrayEquals(new String[]{"A!=a1*N=1","A=a3*N=1"},add("A@[!a1,a3]*N=1"));
		// the template's own negation
		assertArrayEquals(new String[]{"A!=a1","A!=a3"},add("A!@[a1,a3]"));
		assertArrayEquals(new String[]{"N=1*A!=a1","N=1*A=a2"},add("N=1*A!@[a1,!a2]"));
		assertArrayEquals(new String[]{"I<10.0*A=a1","I<10.0*A=a2"},add("I<10*A@[a1,a2]"));
	}

	private void refused(String text,int code,Integer pos) throws KBE
	{
		try
		{
			add(text);
			fail(text);
		}
		catch(KBE kbe)
		{
			assertEquals(text,code,kbe.getCode());
			if(pos!=null)
			{
				assertEquals(text,pos,kbe.getInfo().elementAt(0));
				// Each test text is a single line, so the line element is always 1.
				assertEquals(text,1,kbe.getInfo().elementAt(1));
			}
		}
	}

	@Test
	public void badTextIsRefused() throws KBE
	{
		refused("A=a1*B+N=1",1,8);
		refused("A=a1*B|N=1",1,7);
		refused("A=a9|B",21,5);
		refused("X=1",9,2);
		refused("A=a1 B",9,6);
		refused("(A=a1|B",9,8);
		refused("A=a1|(B|N=1)",30,null);
		refused("I>30",6,null);
		// None of the rejected texts added a rule.
		assertEquals(0,kb.getRuleCount());
	}
}
