package spirit.shell.structure;

import spirit.Variable;
import spirit.shell.ShellKBase;
import spirit.shell.tree.VarTreeNode;

/**
 * extends VarTreeNodde by group ability
 * 
 */
public class GroupTreeNode extends VarTreeNode {

  /**
   * Create a group node for a variable
   * 
   * @param skb the knowledge base
   * @param var Variable 
   */
  public GroupTreeNode(ShellKBase skb, final Variable var) {
    // Group nodes pass null as the first argument to VarTreeNode.
    super(null,skb, var);
  }

}
