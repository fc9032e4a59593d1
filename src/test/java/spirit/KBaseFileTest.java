/*
 * Builds a KBase with each variable kind, utilities, user info, an info block, nested rule folders
 * and rules. It saves the base to a string with exportFile, loads that string into a new KBase,
 * and requires a second save to reproduce the first text exactly. It then spot-checks what was
 * restored. Two more tests read hand-written text: one with only node and rule blocks, and one
 * with a syntax error whose KBE reports where it is.
 */
package spirit;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import org.junit.Test;

/**
 * The native .spirit file through KBase.exportFile and KBase.importFile.
 */
public class KBaseFileTest
{
	private static Vector<Object> values(Object... v)
	{
		Vector<Object> vs=new Vector<Object>();
		for(Object o:v) vs.addElement(o);
		return(vs);
	}

	private static String save(KBase kb) throws KBE
	{
		StringWriter w=new StringWriter();
		kb.exportFile(w);
		return(w.toString());
	}

	private static KBase load(String text) throws KBE
	{
		KBase kb=new KBase();
		kb.importFile(new StringReader(text));
		return(kb);
	}

	@Test
	public void saveLoadSaveKeepsEverything() throws KBE
	{
		KBase kb=new KBase();
		kb.setUserInfo("ssMode","2");
		// The callback writes the block's body lines directly through the given PrintWriter.
		kb.addInfoBlock("ruleWindow",pw->pw.println("        x = 10;\n        y = -2.5;"));
		kb.addVar("B",0,null);
		kb.addVar("A",1,values("a1","a2","a3"));
		kb.addVar("N",2,values(-1.0,2.5,1e-4));
		kb.addVar("I",3,values(0.0,5.0,10.0));
		kb.addVar("V",4,values("lo",1.0,"hi",10.0));
		kb.setUtility(kb.getVar(0),1,3.0);
		kb.setUtility(kb.getVar(1),0,-2.0);
		kb.setUtility(kb.getVar(3),1,7.0);
		kb.setUtility(kb.getVar(4),0,0.5);
		kb.getVar(1).setUserInfo("ssPosX","160.0");
		kb.getVar(2).setEnum(3);
		RuleFolder f=kb.getRuleFolderTree().createChild("F1").createChild("F1a");
		kb.getRuleFolderTree().createChild("F2");
		RuleFolder evidence=kb.ruleFolderTree.getEvidenceRuleFolder();
		// The template expands to two rules, so the a1 rule is index 0 and A!=a2 is index 1. The
		// evidence rule becomes index 2 and A!=a1 index 3, which is why setAlpha and setUserInfo
		// address 1 and 3.
		kb.addRule("B|A@[a1,!a2]*N>-1",new SinglePreProb(0.8),-1,f);
		kb.addRule("(I<10.0+V=lo)|!(A=a3)",new SinglePreProb(1e-5),-1,evidence);
		kb.addRule("A!=a1",new SinglePreProb(0.25),-1,null);
		kb.getRule(1).setAlpha(1.5);
		kb.getRule(3).setUserInfo("oldAlpha","2.0");

		String text=save(kb);
		KBase kb2=load(text);
		// A byte-for-byte match shows nothing is lost or reordered by a save-load cycle.
		assertEquals(text,save(kb2));

		assertEquals(5,kb2.getVarCount());
		assertEquals(4,kb2.getRuleCount());
		assertTrue(kb2.getVar(0) instanceof BooleanVariable);
		assertTrue(kb2.getVar(3) instanceof IntervalVariable);
		// N orders its numbers as -1.0, 1e-4, 2.5, so index 1 holds 1e-4, printed in Java's double
		// form.
		assertEquals("1.0E-4",kb2.getVar(2).getValueName(1));
		assertEquals(3,kb2.getVar(2).getEnum());
		assertEquals(7.0,kb2.getVar(3).getUtility(1),0);
		assertEquals("10",((ValueVariable)kb2.getVar(4)).getNumberValue(1).toString());
		assertEquals("160.0",kb2.getVar(1).getUserInfo("ssPosX"));
		assertEquals("2",kb2.getUserInfo("ssMode"));
		assertEquals("B|A!=a2*N>-1",kb2.getRule(1).toString());
		assertEquals(1.5,kb2.getRule(1).getAlpha(),0);
		assertEquals(1e-5,kb2.getRule(2).getPreProb().prob(),0);
		assertEquals("2.0",kb2.getRule(3).getUserInfo("oldAlpha"));
		// the file's first root folder is the evidence folder already there
		assertSame(kb2.ruleFolderTree.getEvidenceRuleFolder(),kb2.getRule(2).getFolder());
		assertEquals("F1a",kb2.getRule(0).getFolder().getName());
		assertEquals("1.0",kb2.getRule(1).getFolder().toString());
		// The three root children are the evidence folder, F1 and F2.
		assertEquals(3,kb2.getRuleFolderTree().getChildCount());
		assertEquals(1,kb2.getEvidenceRuleCount());
	}

	@Test
	public void readsNodesAndRulesWithoutKBaseBlock() throws KBE
	{
		KBase kb=load("node X {\n    type = nominal;\n    states = (\"x1\", \"x2\");\n}\n"
			+"node Y {\n    type = nominal;\n    states = (\"y1\", \"y2\");\n}\n"
			+"rule {\n    string = Y=y1 | (X=x1+X=x2);\n    prob = 0.7;\n    alpha = 1.0;\n}\n");
		assertEquals("Y=y1|(X=x1+X=x2)",kb.getRule(0).toString());
		assertEquals(0.7,kb.getRule(0).getPreProb().prob(),0);
		// When the file names no folders, the tree keeps its single root child.
		assertEquals(1,kb.getRuleFolderTree().getChildCount());
	}

	@Test
	public void badFileGivesPosition() throws KBE
	{
		try
		{
			// The third line lacks the = after states. The reported position 12 is the column of
			// the opening parenthesis (four spaces, "states", then a space), and 3 is the line.
			load("node X {\n    type = nominal;\n    states (\"x1\", \"x2\");\n}\n");
			fail();
		}
		catch(KBE kbe)
		{
			assertEquals(9,kbe.getCode());
			assertEquals(12,kbe.getInfo().elementAt(0));
			assertEquals(3,kbe.getInfo().elementAt(1));
		}
	}
}
