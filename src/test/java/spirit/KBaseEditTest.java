/*
 * Tests KBase edits through a class that registers itself for variable, rule and activity events
 * and logs each event as a short string in events. Each test makes edits and then calls
 * assertEvents, which compares the log in order and clears it. refused runs an edit that must
 * throw a KBE with a given code. setUp creates A and N and then clears the log, so every test
 * starts with no events.
 */
package spirit;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import spirit.event.RuleActivityListener;
import spirit.event.RuleEditListener;
import spirit.event.VarEditEvent;
import spirit.event.VarEditListener;

/**
 * Editing variables and rules through KBase, with the events it fires.
 */
public class KBaseEditTest implements VarEditListener,RuleEditListener,RuleActivityListener
{
	private KBase kb;
	private Vector<String> events=new Vector<String>();

	public void varEdited(VarEditEvent e)
	{
		// The log entry is id:var:valueIndex, so adding variable B shows up as 4:B:-1 in the
		// assertions.
		events.add(e.id+":"+e.var+":"+e.valueIndex);
	}

	public void ruleAdded(Rule rule)
	{
		// The entry records the index the rule received and its printed text.
		events.add("added:"+rule.getIndex()+":"+rule);
	}

	public void ruleChanged(Rule rule)
	{
		events.add("changed:"+rule);
	}

	public void ruleDeleted(Rule[] rule)
	{
		events.add("deleted:"+rule.length);
	}

	/**
	 * Left empty, so undo notifications never appear in the log.
	 */
	public void ruleChangeUnDone()
	{
	}

	public void rulePreProbChanged(Rule rule)
	{
		events.add("prob:"+rule.getPreProb());
	}

	/**
	 * Left empty, so swaps never appear in the log.
	 */
	public void rulesSwapped(int ruleIndex0,int ruleIndex1)
	{
	}

	public void ruleActivityChanged(Rule rule)
	{
		events.add("activity:"+rule.getActivity());
	}

	private static Vector<Object> values(Object... v)
	{
		Vector<Object> vs=new Vector<Object>();
		for(Object o:v) vs.addElement(o);
		return(vs);
	}

	private void assertEvents(String... expected)
	{
		// List.equals compares elements in order, so a Vector matches the expected list. Clearing
		// afterwards makes the next call see only newer events.
		assertEquals(java.util.Arrays.asList(expected),events);
		events.clear();
	}

	private interface Edit
	{
		void run() throws KBE;
	}

	/**
	 * fail throws an AssertionError, not a KBE, so an edit that does not throw is not caught here
	 * and fails the test.
	 */
	private static void refused(int code,Edit edit)
	{
		try
		{
			edit.run();
			fail("expected KBE "+code);
		}
		catch(KBE kbe)
		{
			assertEquals(code,kbe.getCode());
		}
	}

	@Before
	public void setUp() throws KBE
	{
		kb=new KBase();
		kb.addVarEditListener(this);
		kb.addRuleEditListener(this);
		kb.addRuleActivityListener(this);
		kb.addVar("A",1,values("a1","a2"));
		kb.addVar("N",2,values("1",2.0));
		events.clear();
	}

	@Test
	public void variableEditsFireEvents() throws KBE
	{
		kb.addVar("B",0,null);
		kb.addVar("I",3,values(0.0,1.0,2.0));
		kb.addVar("V",4,values("lo",1.0,"hi",2.0));
		assertEvents("4:B:-1","4:I:-1","4:V:-1");
		assertEquals("V",kb.getVar(4).getName());
		// The bounds 0, 1 and 2 give intervals between consecutive bounds, so value 1 is [1,2).
		assertEquals("[1,2)",kb.getVar(3).getValueName(1));
		refused(25,()->kb.addVar("A",0,null));
		refused(29,()->kb.addVar("X Y",0,null));

		Variable a=kb.getVar(0),n=kb.getVar(1);
		kb.addValue(a,"a3");
		kb.addValue(n,1.5);
		// N keeps its values ordered, so 1.5 lands at index 1, between "1" and 2.0. The new a3 is
		// A's third value, at index 2.
		assertEvents("1:A:2","1:N:1");
		// A's LEG table grows with A's arity, from two entries to three.
		assertEquals(3,a.getLEG().getTableSize());
		refused(24,()->kb.addValue(a,"a1"));
		refused(24,()->kb.addValue(n,2.0));
		refused(27,()->kb.addValue(kb.getVar(2),"x"));

		kb.setValue(a,2,"c");
		kb.setUtility(a,2,4.5);
		kb.renameVar(a,"C");
		kb.deleteValue(a,0);
		// The ids appear in call order. The rename is reported under the new name C, and so is the
		// following value deletion.
		assertEvents("2:A:2","7:A:2","6:C:-1","3:C:0");
		// Deleting value 0 (a1) shifts the rest down: a2 becomes 0, and c, with utility 4.5,
		// becomes 1.
		assertEquals("a2 c 4.5",a.getValueName(0)+" "+a.getValueName(1)+" "+a.getUtility(1));
		assertEquals(2,a.getLEG().getTableSize());
		refused(25,()->kb.renameVar(a,"N"));
		// A now has two values, and deleting another one is refused.
		refused(15,()->kb.deleteValue(a,0));

		// While blocked, the deletion fires no event, as the empty assertEvents shows.
		kb.setBlocked(true);
		kb.deleteVar(n);
		kb.setBlocked(false);
		assertEvents();
		assertEquals(4,kb.getVarCount());
		// After N is deleted, the later variables move down, and their stored indices follow.
		assertEquals(1,kb.getVar(1).getIndex());
	}

	@Test
	public void ruleEditsFireEvents() throws KBE
	{
		kb.addRule("A=a1",new SinglePreProb(0.3),-1,null);
		kb.addRule("N@[%]|A=a2",new SinglePreProb(0.4),0,null);
		// The template creates one rule per value of N. Both rules are inserted from position 0,
		// so A=a1 moves to index 2.
		assertEvents("added:0:A=a1","added:0:N=1|A=a2","added:1:N=2|A=a2");
		Rule fact=kb.getRule(2),cond=kb.getRule(0);
		assertEquals(Rule.RACT_ACTIVE,fact.getActivity());
		assertSame(kb.getVar(0).getLEG(),fact.getLEG());
		// The fact on A alone is active in A's LEG, while the conditional over A and N is passive.
		assertEquals(Rule.RACT_PASSIVE,cond.getActivity());
		assertEquals(3,kb.getVar(0).getRules(false).size());
		// a value a rule needs, or a variable a rule uses, stays
		refused(17,()->kb.deleteValue(kb.getVar(1),1));
		refused(17,()->kb.deleteVar(kb.getVar(0)));

		kb.toggleRuleActivity(fact);
		kb.setRulePreProb(fact,new SinglePreProb(0.9));
		kb.processRuleChange(fact);
		// Toggling an active rule makes it RACT_ACTIVABLE.
		assertEvents("activity:"+Rule.RACT_ACTIVABLE,"prob:0.9","changed:A=a1");
		refused(20,()->kb.toggleRuleActivity(cond));
		refused(10,()->new SinglePreProb(1.5));

		kb.deleteRule(new Rule[]{cond,fact});
		assertEvents("deleted:2");
		assertEquals(1,kb.getRuleCount());
		assertEquals(0,kb.getRule(0).getIndex());
		// Only N=2|A=a2 remains, now at index 0.
		assertEquals(1,kb.getVar(0).getRules(false).size());
		// undo puts the same rule object back
		kb.addRule(fact,1);
		assertSame(fact,kb.getRule(1));
		assertEquals(Rule.RACT_ACTIVABLE,fact.getActivity());
	}
}
