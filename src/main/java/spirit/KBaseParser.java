/*
 * Parses a .spirit token stream into the KBase given at construction. It dispatches on each
 * top-level keyword to fill in user info, the rule folder tree and info blocks, variables from
 * node blocks, and rules from rule blocks. Token state t (current) and nt (next) and the helpers
 * forward, expectChar, nextIs and string come from RuleParser, which is built over kb.varList.
 * Info blocks are read by kb.importInfoBlock from the shared scanner, so the parser copies the
 * scanner's tokens back afterwards.
 */
package spirit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Reads a .spirit file into a knowledge base: a kbase block (user info, folder tree, info
 * blocks), node blocks (variables) and rule blocks, each with entries key = value;.
 */
class KBaseParser extends RuleParser
{
	private KBase kb;

	KBaseParser(KBase kb,Scanner scanner)
	{
		super(kb.varList);
		this.kb=kb;
		this.scanner=scanner;
		// Copies the scanner's current and lookahead tokens into the inherited t and nt, which
		// every helper below tests.
		t=scanner.getToken();
		nt=scanner.getNextToken();
	}

	void parse() throws KBE
	{
		// A null token marks the end of input; any top-level token other than the three block
		// keywords is reported as an error.
		while(t!=null)
		{
			if(KBase.fileKey.equals(t)) kbase();
			else if("node".equals(t)) node();
			else if("rule".equals(t)) rule();
			else error(KBE.EXPECTING,KBase.fileKey+", node or rule");
		}
	}

	/**
	 * The key of an entry, up to its '='.
	 */
	private String key() throws KBE
	{
		String key=string();
		if(key==null) error(KBE.EXPECTING,"key");
		expectChar('=');
		return(key);
	}

	/**
	 * A single token as text, e.g. a user info value.
	 */
	private String value() throws KBE
	{
		// Character tokens are punctuation, so a value must be a String or Double token; a number
		// comes back through toString, so 3 gives "3.0".
		if(t==null||t instanceof Character) error(KBE.EXPECTING,"value");
		String s=t.toString();
		forward();
		return(s);
	}

	/**
	 * A list ( a, b, ... ) of strings and numbers.
	 */
	private Vector<Object> list() throws KBE
	{
		Vector<Object> v=new Vector<Object>();
		expectChar('(');
		while(!nextIs(')'))
		{
			if(t==null||t instanceof Character) error(KBE.EXPECTING,")");
			v.addElement(t);
			forward();
			// The comma is consumed only if present, so (a b) reads like (a, b), and a trailing
			// comma before ')' is accepted.
			if(nextIs(',')) forward();
		}
		forward();
		return(v);
	}

	private void kbase() throws KBE
	{
		forward();
		expectChar('{');
		while(!nextIs('}'))
		{
			String key=key();
			if(key.equals("folderTree"))
			{
				expectChar('{');
				folder(kb.ruleFolderTree);
				expectChar('}');
			}
			else if(nextIs('{'))
			{
				// importInfoBlock consumes the block straight from the scanner, so t and nt must
				// be re-read; otherwise the parser would still see the '{'.
				kb.setInfoBlock(key,kb.importInfoBlock(scanner,key));
				t=scanner.getToken();
				nt=scanner.getNextToken();
			}
			else
				kb.setUserInfo(key,value());
			expectChar(';');
		}
		forward();
	}

	/**
	 * The block { key = value; ... } as a map (see KBase.importInfoBlock).
	 */
	Object infoBlock() throws KBE
	{
		LinkedHashMap<String,Object> m=new LinkedHashMap<String,Object>();
		expectChar('{');
		while(!nextIs('}'))
		{
			// A token that is not a name where a key belongs is reported as a missing '}'.
			if(!(t instanceof String)) expectChar('}');
			String k=key();
			Object value=t;
			// A nested block becomes a nested map stored under its key.
			if(nextIs('{'))
				value=infoBlock();
			else if(value==null||value instanceof Character)
				expectChar(';');
			else
				forward();
			expectChar(';');
			m.put(k,value);
		}
		forward();
		return(m);
	}

	/**
	 * "name" { children } for the given folder. The root's first child is its evidence folder,
	 * which exists already.
	 */
	private void folder(RuleFolder f) throws KBE
	{
		String name=string();
		if(name==null) error(KBE.EXPECTING,"folder name");
		f.setName(name);
		expectChar('{');
		// The root's first child reuses the existing evidence folder, and every other child is
		// created with an empty name that the recursive call then sets; for root { "E" {} "A" {}
		// }, "E" names the evidence folder and "A" a new child.
		for(int i=0;!nextIs('}');i++)
			folder(f.isRoot()&&i==0?kb.ruleFolderTree.getEvidenceRuleFolder():f.createChild(""));
		forward();
	}

	private void node() throws KBE
	{
		forward();
		String name=nominalString();
		expectChar('{');
		String type=null;
		Vector<Object> states=new Vector<Object>(),utilities=null,numbers=null;
		// Stays -1 when the block has no enum entry; it is passed to setEnum as is.
		int enume=-1;
		LinkedHashMap<String,String> info=new LinkedHashMap<String,String>();
		while(!nextIs('}'))
		{
			String key=key();
			if(key.equals("type")) type=value();
			else if(key.equals("states")) states=list();
			else if(key.equals("utilities")) utilities=list();
			else if(key.equals("numbers")) numbers=list();
			else if(key.equals(Variable.enumKey)) enume=(int)number();
			else info.put(key,value());
			expectChar(';');
		}
		forward();
		// The type text is turned into its index in KBase.typeKeys, and that index is the type
		// code given to addVar.
		int code=0;
		while(code<KBase.typeKeys.length&&!KBase.typeKeys[code].equals(type)) code++;
		if(code==KBase.typeKeys.length) error(KBE.EXPECTING,"type");
		// Each number is placed right after its state, working backwards so that earlier insert
		// positions do not shift; states (a, b) with numbers (1, 10) become a, 1, b, 10.
		if(numbers!=null)
			for(int i=numbers.size()-1;i>=0;i--) states.insertElementAt(numbers.elementAt(i),i+1);
		kb.addVar(name,code,states);
		Variable var=kb.getVar(kb.getVarCount()-1);
		// Utilities beyond the variable's arity are ignored; values without a utility keep their
		// current one.
		for(int i=0;utilities!=null&&i<utilities.size()&&i<var.getArity();i++)
			var.getValue(i).setUtility(Double.parseDouble(utilities.elementAt(i).toString()));
		var.setEnum(enume);
		for(Iterator<String> it=info.keySet().iterator();it.hasNext();)
		{
			String key=it.next();
			var.setUserInfo(key,info.get(key));
		}
	}

	private void rule() throws KBE
	{
		forward();
		expectChar('{');
		Rule[] rules=null;
		PreProb pp=null;
		double alpha=1;
		RuleFolder folder=null;
		LinkedHashMap<String,String> info=new LinkedHashMap<String,String>();
		while(!nextIs('}'))
		{
			String key=key();
			// The default prescribed probability 1 can be replaced by a prob entry in any
			// position, since prob, alpha, folder and info are only applied after the block is
			// closed.
			if(key.equals("string")) rules=rule(new SinglePreProb(1));
			else if(key.equals("prob")) pp=new SinglePreProb(number());
			else if(key.equals(Rule.alphaFileKey)) alpha=number();
			else if(key.equals(Rule.folderKey))
			{
				String id=value();
				folder=kb.ruleFolderTree.find(id);
				if(folder==null) error(KBE.EXPECTING,"folder");
			}
			else info.put(key,value());
			expectChar(';');
		}
		forward();
		if(rules==null) error(KBE.EXPECTING,"string");
		// One rule text can yield several rules, and each gets the same probability, alpha, folder
		// (null if none was given) and user info.
		for(int i=0;i<rules.length;i++)
		{
			if(pp!=null) rules[i].setPreProb(pp);
			rules[i].setAlpha(alpha);
			rules[i].setFolder(folder);
			for(Iterator<String> it=info.keySet().iterator();it.hasNext();)
			{
				String key=it.next();
				rules[i].setUserInfo(key,info.get(key));
			}
			kb.addRule(rules[i],-1);
		}
	}
}
