package spirit;

import java.io.PrintWriter;

/**
 * This is the class for the rule folder tree root
 */
class RootRuleFolder extends RuleFolder
{
	/**
	 * Keep compiler happy...
	 */
	private static final long serialVersionUID=1l;

	/**
	 * The KBase this folder is found for
	 */
	private KBase kb;

	/**
	 * The evidence map is held by the root in an extra EvaluationRuleFolder.
	 */
	private EvaluationRuleFolder evidenceFolder;

	/**
	 * Create a new tree root
	 * 
	 * @param kb the KBase this folder is found for
	 */
	RootRuleFolder(KBase kb)
	{
		super("Root folder");
		this.kb=kb;
		// Every root holds an evidence folder as a child from construction on.
		evidenceFolder=new EvaluationRuleFolder();
		add(evidenceFolder);
	}

	/**
	 * Get (a reference to) the evidence rule folder of this folder
	 * 
	 * @return reference to evidence folder
	 */
	public EvaluationRuleFolder getEvidenceRuleFolder()
	{
		return(evidenceFolder);
	}

	/**
	 * Export the file during save
	 * 
	 * @param pw the output stream to fill
	 */
	public void exportFile(PrintWriter pw)
	{
		// The tree entries are written with eight spaces, nested inside the block.
		pw.println("    folderTree = {");
		exportTree(pw,"        ");
		pw.println("    };");
	}

	/**
	 * Return the KBase of this folder tree
	 * 
	 * @return the knowledge base
	 */
	KBase getKBase()
	{
		return(kb);
	}

	/**
	 * Is this the tree root?
	 * 
	 * @return true
	 */
	public boolean isRoot()
	{
		return(true);
	}

	/**
	 * Return the string that will be displayed in the rule tree
	 * 
	 * @return empty string
	 */
	public String toString()
	{
		// The root is shown without a label in the rule tree.
		return("");
	}
}
