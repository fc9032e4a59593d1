package spirit.shell.structure;

import java.util.Iterator;

import javax.swing.tree.DefaultTreeModel;

import spirit.Variable;
import spirit.shell.ShellKBase;
import spirit.shell.tree.VarTreeNode;
import spirit.shell.tree.VarTreeRootNode;

/**
 * The root node of the tree in the (group) structure pane.
 */
public class GroupTreeRootNode extends VarTreeRootNode {
  private LEGTreeNode leg;
  private ShellKBase skb;

  /**
   * real mandatory root of the tree
   *   
   * @param skb the knowledge base
   * @param leg the LEG tree node
   */
  public GroupTreeRootNode(ShellKBase skb,LEGTreeNode leg) {
    // The root holds no variable of its own.
    super(null, skb, null);
   this.leg=leg;
  }

  /**
   * Searches only direct children, matching the variable by identity. It removes the first match.
   * An unknown variable changes nothing.
   */
  public  void  varRemoved(Variable var,DefaultTreeModel model) {    
    int index = -1;
    for (int i = 0; i < getChildCount(); i++) {
      VarTreeNode node = (VarTreeNode) getChildAt(i);
      if (node.getVar()==var) {
        index = i;
        break;
      }
    }
    if (index>=0) {
      int[] indices = { index };
      // The node is captured before removal so the model event can report it with its old index.
      Object[] elements = { getChildAt(index) };
      remove(index);
      
      model.nodesWereRemoved(this, indices, elements);
    }
    
  }
  
  /**
   * @param var
   * @return whether var belongs to a child node
   */
  public boolean isVarChild(Variable var) {
    // Children stay null until a first child is added.
    if (children!=null) {
      for (Iterator it = children.iterator(); it.hasNext();) {
        VarTreeNode node = (VarTreeNode)it.next();
        if (node.getVar()==var)
          return true;
      }
    }
    return false;
  }

  /**
   * removes the child node associated with var
   * 
   * @param var
   *            the variable
   * @param model
   *            the model
   */
  public  void  varDeleted(Variable var,DefaultTreeModel model) {
    
    int index = -1;
    for (int i = 0; i < getChildCount(); i++) {
      VarTreeNode node = (VarTreeNode) getChildAt(i);
      if (node.getVar()==var) {
        index = i;
        break;
      }
    }
    if (index>=0) {
      int[] indices = { index };
      Object[] elements = { getChildAt(index) };
      remove(index);
      model.nodesWereRemoved(this, indices, elements);
    }
  }

/**
 * @return the LEG tree node
 */
  public LEGTreeNode getLegTreeNode() {
    return leg;
  }

}
