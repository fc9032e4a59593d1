/*
 * Loads a four-variable Bayes net from a hand-written BIF file into a ShellKBase and checks its
 * variables, node positions, rule count and a set of probabilities. It then writes the net out as
 * XML and as NET, reads each file into a fresh ShellKBase, and compares the two through
 * assertSameNet. bif() is the fixture that each test starts from. prob() measures a probability by
 * adding a throwaway rule and asking the knowledge base for that rule's probability.
 */
package spirit;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringReader;

import org.junit.Test;

import spirit.bif01.BIFv01Parser;
import spirit.net.NETExport;
import spirit.net.NETParser;
import spirit.shell.ShellKBase;
import spirit.xml.XMLExport;
import spirit.xml.XMLParser;

/**
 * The Bayes-net formats: the hand-written examples/spirit/dog.bif imports; XML and NET export, imported again, give
 * the same network and tables.
 */
public class BayesFormatTest
{
	private static ShellKBase bif() throws Exception
	{
		ShellKBase skb=new ShellKBase();
		// the table of light-on lists the child's values outer (non sequential)
		FileReader reader=new FileReader("examples/spirit/dog.bif");
		new BIFv01Parser(skb,reader).parse(true);
		reader.close();
		return(skb);
	}

	private static double prob(KBase kb,String rule) throws KBE
	{
		// Each call leaves its rule in kb, so the rule count grows by one per call.
		// handWrittenBifImports therefore checks getRuleCount before its first prob call.
		kb.addRule(rule,new SinglePreProb(0.5),-1,null);
		// The rule just added is the last one, at index getRuleCount()-1.
		return(kb.ruleProb(kb.getRule(kb.getRuleCount()-1)));
	}

	@Test
	public void handWrittenBifImports() throws Exception
	{
		ShellKBase skb=bif();
		assertEquals(4,skb.getVarCount());
		assertEquals("dog-out",skb.getVar(2).getName());
		assertEquals("street",skb.getVar(2).getValueName(2));
		assertEquals(112,skb.getVarPosX(0),0);
		assertEquals(69,skb.getVarPosY(0),0);
		assertEquals(2+2+4+4*3,skb.getRuleCount());
		// bayesianInit after the import
		assertEquals(0.15,prob(skb,"family-out=true"),1e-9);
		assertEquals(0.05,prob(skb,"light-on=true|family-out=false"),1e-9);
		// A table entry of exactly zero is expected to come through the import unchanged.
		assertEquals(0.0,prob(skb,"dog-out=street|family-out=true*bowel_problem=true"),1e-9);
		assertEquals(0.05,prob(skb,"dog-out=yard|family-out=true*bowel_problem=false"),1e-9);
		assertEquals(0.3,prob(skb,"dog-out=yard|family-out=false*bowel_problem=false"),1e-9);
		// This is the total over family-out: 0.15*0.6 + 0.85*0.05 = 0.09 + 0.0425 = 0.1325.
		assertEquals(0.15*0.6+0.85*0.05,prob(skb,"light-on=true"),1e-9);
		// numbers with an exponent
		skb=new ShellKBase();
		// The two entries use a lower-case e and an upper-case E, so both exponent spellings are
		// parsed: 2.5e-1 is 0.25 and 7.5E-1 is 0.75.
		new BIFv01Parser(skb,new StringReader("variable A { type discrete[2] { a b }; }\n"
			+"probability ( A ) { table 2.5e-1 7.5E-1 ; }\n")).parse(true);
		assertEquals(0.25,prob(skb,"A=a"),1e-9);
	}

	/**
	 * Variables are compared by index, so both bases must list them in the same order. Names,
	 * arities, value names and positions must match exactly, and each BayesBlock must have the
	 * same variable list.
	 */
	private static void assertSameNet(ShellKBase a,ShellKBase b) throws Exception
	{
		assertEquals(a.getVarCount(),b.getVarCount());
		for(int i=0;i<a.getVarCount();i++)
		{
			assertEquals(a.getVar(i).getName(),b.getVar(i).getName());
			assertEquals(a.getVar(i).getArity(),b.getVar(i).getArity());
			for(int j=0;j<a.getVar(i).getArity();j++)
				assertEquals(a.getVar(i).getValueName(j),b.getVar(i).getValueName(j));
			assertEquals(a.getVarPosX(i),b.getVarPosX(i),0);
			assertEquals(a.getVarPosY(i),b.getVarPosY(i),0);
			BayesBlock ta=a.getBayesBlock(i),tb=b.getBayesBlock(i);
			assertArrayEquals(ta.getVars(),tb.getVars());
			// The 1e-12 tolerance absorbs rounding when probabilities are written as text and read
			// back.
			for(int e=0;e<ta.getSize();e++) assertEquals(ta.getP(e),tb.getP(e),1e-12);
		}
	}

	@Test
	public void xmlExportImportGivesTheSameNet() throws Exception
	{
		ShellKBase skb=bif();
		File file=File.createTempFile("net",".xml");
		file.deleteOnExit();
		new XMLExport().exportXML(skb,file);
		ShellKBase back=new ShellKBase();
		new XMLParser(back,file,true).parse();
		assertSameNet(skb,back);
	}

	@Test
	public void netExportImportGivesTheSameNet() throws Exception
	{
		ShellKBase skb=bif();
		File file=File.createTempFile("net",".net");
		file.deleteOnExit();
		// The writer is closed before the parser opens the file, so all buffered output is on disk
		// when it is read.
		PrintWriter pw=new PrintWriter(file);
		NETExport.exportNET(skb,pw);
		pw.close();
		ShellKBase back=new ShellKBase();
		FileReader reader=new FileReader(file);
		new NETParser(back,reader).parse();
		reader.close();
		assertSameNet(skb,back);
	}
}
