/*
 * Shows a knowledge base's variables and their values as a Swing tree and keeps the selection in
 * step with the knowledge base both ways. User selections go out through valueChanged, and
 * selections coming from the knowledge base arrive through varSelected and varUnselected, guarded
 * by externalSelection so they are not echoed back. Evidence and probability events only trigger a
 * repaint, and zoom events rescale the font from the shared defaultFont. Mouse presses go to the
 * clicked node's popup or click handler and toggle the KnowWindow buttons. The renderer and editor
 * store the node being drawn in currentValue, which lets the icon getters return that node's own
 * icon.
 */
package spirit.shell.tree;

import fenratec.graph.ZoomDefiner;
import fenratec.graph.ZoomListener;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import spirit.BooleanVariable;
import spirit.KBE;
import spirit.NumberVariable;
import spirit.Variable;
import spirit.event.EvidenceListener;
import spirit.event.ProbListener;
import spirit.shell.MessageDisplay;
import spirit.shell.ShellKBase;
import spirit.shell.event.VarSelectionListener;
import spirit.shell.var.KnowWindow;

/** A JTree for the polytree's discrete variables.
 */
public class DepVarTree extends JTree implements
        MouseListener,
        EvidenceListener,
        ProbListener,
        TreeSelectionListener,
        VarSelectionListener, ZoomListener {
            
    private static final long serialVersionUID = 1L;

    /**
     * Shared by every tree and by the value nodes' icons as the unzoomed base size; the first tree
     * constructed sets it from its renderer's font, and later trees keep that value.
     */
    static Font defaultFont;
    /**
     * Set only while varSelected or varUnselected changes the selection, so the synchronous
     * valueChanged callback returns instead of sending the same selection back to the knowledge
     * base.
     */
    private boolean externalSelection = false; // true if selection externally changed
    /**
     * Null when the package constructor is given no base; in that case no listeners are registered
     * here.
     */
    ShellKBase skb;
    private KnowWindow vw;
    private ZoomDefiner zoomDefiner;
    /**
     * The node last passed to the renderer or editor; the renderer's icon getters read it to pick
     * a node-specific icon.
     */
    private Object currentValue;


    /**
     * @param skb The knowledge base shown by this tree.
     * @param root The root node of the tree model.
     * @param md The message display used by the tree model.
     * @param zoomDefiner The zoom source, may be null.
     */
    public DepVarTree(ShellKBase skb, DepVarTreeRootNode root, MessageDisplay md, ZoomDefiner zoomDefiner) {
        // Builds a model bound to this one knowledge base and message display, then runs the
        // shared setup below.
        this(new DepVarTreeModel(root, skb, md), skb, zoomDefiner);
    }

    /**
     * @param model The tree model; VarTree passes one serving several knowledge bases.
     * @param skb The knowledge base shown, or null if the listeners are registered per base.
     */
    DepVarTree(DepVarTreeModel model, ShellKBase skb, ZoomDefiner zoomDefiner) {
    
        super(model);
        
        this.skb = skb;
        this.zoomDefiner = zoomDefiner;
        setEditable(true);
        setShowsRootHandles(true);
        // The renderer is created before the editor because the editor takes it to draw icons
        // beside the text field, and before defaultFont is read from it.
        DefaultTreeCellRenderer treeCellRenderer = new VarTreeCellRenderer();
        setCellRenderer(treeCellRenderer);
        setCellEditor(new VarTreeCellEditor(this, treeCellRenderer));
        addMouseListener(this);
        // pass tree selections on to the knowledge base
        addTreeSelectionListener(this); 
        if (skb != null) register(skb);
        // defaultFont must be set before updateFont, which scales it; with no zoom source the
        // renderer keeps its own font.
        if (defaultFont == null) defaultFont = treeCellRenderer.getFont();
        if (zoomDefiner != null) {
            zoomDefiner.addZoomListener(this);
            updateFont();
        }
    }

    /** Create a new variable of the given type and starts its editing. */
    public void createNewVar(int varType) 
    {
        // startEditing looks the node up through the model, so the new variable's node must
        // already exist in the model by the time this returns.
        Variable var = skb.createNewVar(varType);
        startEditing(var);
    }

    /** spirit.event.EvidenceListener interface */
    public void evidenceChanged() {
        repaint();
    }

    /** spirit.event.EvidenceListener interface */
    public void evidenceError(KBE kbe) 
    {
    }

    public ShellKBase getKBase() 
    {
        return skb;
    }
    
    private double getZoom() 
    {
        // Without a zoom source the tree behaves as if at 100 percent.
        if (zoomDefiner == null) return 1.0;
        else return zoomDefiner.getZoom();
    }

    private DepVarTreeModel getDepVarTreeModel() 
    {
        return (DepVarTreeModel) getModel();
    }


    public void mouseClicked(MouseEvent e) 
    {
    }

    public void mouseEntered(MouseEvent e) 
    {
    }

    public void mouseExited(MouseEvent e) 
    {
    }

    public void mousePressed(MouseEvent e) 
    {
        // A row of -1 means the press hit no row, and both blocks below then do nothing.
        int row = getRowForLocation(e.getX(), e.getY());
        // don't display popup if show utilities is in effect
        if (e.isPopupTrigger() && isEnabled() && row >= 0
        && !skb.getShowUtils()
        ) { 
            
            // Popups are checked on both press and release because platforms differ on which event
            // is the popup trigger; they are suppressed while utilities are shown.
            TreePath path = getPathForRow(row);
            Object node = path.getLastPathComponent();
            
            if (node instanceof DepVarTreeNode) {
                DepVarTreeNode depvarTreeNode = (DepVarTreeNode) node;
                depvarTreeNode.popup(e);
            } else if (node instanceof DepValueTreeNode) {
                    DepValueTreeNode depvalueTreeNode = (DepValueTreeNode) node;
                    depvalueTreeNode.popup(e);
            }
        }
         
        if (isEnabled() && row >= 0 
        ) { 
            
            TreePath path = getPathForRow(row);
            Object node = path.getLastPathComponent();
            
            if (node instanceof DepValueTreeNode) {
                DepValueTreeNode depvalueTreeNode = (DepValueTreeNode) node;
                
                // coordinates in the cell's icon's coordinates                
                Rectangle r = getRowBounds(row); // corresponding rectangle
                // Converts to coordinates relative to the row's left edge, where the icon starts,
                // so the value node can test whether the press fell inside its one-pixel-bordered
                // icon.
                int x = e.getX() - r.x;       // mouse coordinates
                int y = e.getY() - r.y;
                depvalueTreeNode.mousePressed(x, y);
            }
            
            if (node instanceof DepVarTreeNode) {
                Variable var = ((DepVarTreeNode) node).getVar();
                // Boolean variables and utilities mode disable adding values; deleting the
                // variable is blocked only for a number variable in utilities mode.
                if (var instanceof BooleanVariable || skb.getShowUtils())
                    KnowWindow.addValueButton.setEnabled(false);
                else
                    KnowWindow.addValueButton.setEnabled(true);
                if (skb.getShowUtils() && var instanceof NumberVariable)
                    KnowWindow.deleteVarButton.setEnabled(false);
                else
                    KnowWindow.deleteVarButton.setEnabled(true);
            }
            
            // For a value node, the delete button is enabled only if the variable has more than
            // two values, e.g. arity 3 enables it and arity 2 disables it; add-value is always
            // enabled here.
            if (node instanceof DepValueTreeNode && !skb.getShowUtils()) {
                DepValueTreeNode depvalueTreeNode = (DepValueTreeNode) node;
                depvalueTreeNode.setEnableVarWindowdeleteButton();
                depvalueTreeNode.setEnableaddValueButton();
            }
        }
    }
    
    public void mouseReleased(MouseEvent e) 
    {     
        // display popup when right mouse button pressed or released
        if (e.isPopupTrigger()
        && !skb.getShowUtils()
        ) {
            int row = getRowForLocation(e.getX(), e.getY());
            if (isEnabled() && row >= 0) {
                TreePath path = getPathForRow(row);
                Object node = path.getLastPathComponent();
                if (node instanceof DepVarTreeNode) {
                    DepVarTreeNode depvarTreeNode = (DepVarTreeNode) node;
                    depvarTreeNode.popup(e);
                } else if (node instanceof DepValueTreeNode) {
                    DepValueTreeNode depvalueTreeNode = (DepValueTreeNode) node;
                    depvalueTreeNode.popup(e);
                }
            }
        }
    }

    /** spirit.event.ProbListener interface */
    public void probsChanged() {
        repaint();
    }

    /** Expand or collapse all of the tree's nodes to one level */
    public void setExpanded(boolean expanded) {
        
        // Only direct children of the root are touched, each through a two-element path, so deeper
        // levels keep their state.
        MutableTreeNode root = (MutableTreeNode) getModel().getRoot();
        for (int i=0; i<root.getChildCount(); i++) {
            Object[] p = { root, root.getChildAt(i) };
            TreePath path = new TreePath(p);
            setExpandedState(path, expanded);
        }
    }

    /**
     * Make sure that this variable's node is visible,
     * select it, and start editing it. */
    public void startEditing(Variable var) {
        
        DefaultMutableTreeNode node =
            getDepVarTreeModel().getDepVarTreeNode(var);
        // Expanding comes before scrolling so the row exists, and scrolling before editing so the
        // editor appears on screen.
        TreePath path = new TreePath(node.getPath());
        expandPath(path);
        scrollPathToVisible(path);
        startEditingAtPath(path);
    }

    /** Registers this tree for the events of a knowledge base it shows. */
    void register(ShellKBase skb) {
        skb.addEvidenceListener(this);
        skb.addProbListener(this);
        skb.addVarSelectionListener(this);
    }

    /** Should be called when this tree is about to become unused; its model stops listening too. */
    public void unregister() 
    {
        // Removes the model's show-utils and var-edit listeners as well, so the model stops
        // receiving knowledge base events once the tree is dropped.
        skb.removeEvidenceListener(this);
        skb.removeProbListener(this);
        skb.removeVarSelectionListener(this);
        skb.removeShowUtilsListener(getDepVarTreeModel());
        skb.removeVarEditListener(getDepVarTreeModel());
        if (zoomDefiner != null) zoomDefiner.removeZoomListener(this);
    }

    /** Set the tree's font according to the state of
     * this tree's zoom */
    private void updateFont() {
        TreeCellRenderer rend = getCellRenderer();
        if (rend instanceof JLabel) {
            double zoom = getZoom();
            // The cast truncates, e.g. a 12-point default at zoom 1.25 gives 15, and at zoom 1.1
            // gives 13.
            int fontSize = (int) (defaultFont.getSize() * zoom);
            Font font = new Font(defaultFont.getName(), defaultFont.getStyle(),
                    fontSize);
            JLabel label = (JLabel) rend;
            label.setFont(font);
            // Reinstalls the UI so row heights cached for the old font are recomputed.
            updateUI();
        }
    }

    /** javax.swing.TreeSelectionListener interface */
    public void valueChanged(TreeSelectionEvent e) 
    {
        // make sure we don't send this selection back again
        if (externalSelection) return;

        // A null lead path means the selection was cleared, which is reported as (-1, -1).
        TreePath path = e.getNewLeadSelectionPath();
        if (path == null) {
            skb.requestVarSelection(-1, -1); // selection cleared
        } else {
            Object node = path.getLastPathComponent();
            Variable var = null;
            // Stays -1 for a variable node, marking a whole-variable selection; nodes of any other
            // type send nothing.
            int valueIndex = -1;
            if (node instanceof DepVarTreeNode) {
                var = ((DepVarTreeNode) node).getVar();
            } else if (node instanceof DepValueTreeNode) {
                var = ((DepValueTreeNode) node).getVar();
                valueIndex = ((DepValueTreeNode) node).getValueIndex();
            }
            if (var != null) skb.requestVarSelection(var.getIndex(), valueIndex);
        }
    }
    
    /** spirit.shell.event.VarSelectionListener interface */
    public void varSelected(Variable var, int valueIndex) 
    {
        DefaultMutableTreeNode node = null;
        // A non-negative valueIndex picks the value node, otherwise the variable node, matching
        // the -1 convention of valueChanged.
        if (valueIndex >= 0)
            node = getDepVarTreeModel().getDepValueTreeNode(var, valueIndex);
        else
            node = getDepVarTreeModel().getDepVarTreeNode(var);

        if (node != null) {
            externalSelection = true;
            TreePath path = new TreePath(node.getPath());
            // A path under a collapsed parent is not selected, so the tree's selection can differ
            // from the knowledge base's.
            if (isVisible(path)) setSelectionPath(path);
            externalSelection = false;
        }
    }
    

    /** spirit.shell.event.VarSelectionListener interface */
    public void varUnselected(Variable var, int valueIndex) 
    {
        DefaultMutableTreeNode node = null;
        if (valueIndex >= 0)
            node = getDepVarTreeModel().getDepValueTreeNode(var, valueIndex);
        else
            node = getDepVarTreeModel().getDepVarTreeNode(var);
        
        if (node != null) {
            externalSelection = true;
            // Unlike selection, removal is done whether or not the path is visible.
            removeSelectionPath(new TreePath(node.getPath()));
            externalSelection = false;
        }
    }

    /**
     * fenratec.graph.ZoomListener interface
     */
    public void zoomChanged(ZoomDefiner zoomDefiner) 
    {
        updateFont();
    }
    
    class VarTreeCellEditor extends DefaultTreeCellEditor {
    
        VarTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {        
            super(tree, renderer);
        }
        
        public Component getTreeCellEditorComponent(JTree tree,
                Object value, boolean isSelected, boolean expanded,
                boolean leaf, int row) {
            // Recording the edited node lets the renderer's icon getters return its icon while the
            // editor draws it.
            currentValue = value;
            Component comp = super.getTreeCellEditorComponent(tree, value,
                    isSelected, expanded, leaf, row);
            return comp;
        }
    }
    
    class VarTreeCellRenderer extends DefaultTreeCellRenderer {
        
        // a serialVersionUID to avoid warnings
        private static final long serialVersionUID = 1L;
        
        VarTreeCellRenderer() {        
            // Aligns the label text with the top of tall icons.
            setVerticalTextPosition(TOP);
        }
        
        public Icon getClosedIcon() {
            if (currentValue instanceof DepVarTreeNode) {
                DepVarTreeNode depvarTreeNode = (DepVarTreeNode) currentValue;
                // Passing false asks the variable node for its collapsed icon; getOpenIcon passes
                // true.
                return depvarTreeNode.getIcon(false);
            } else {
                return super.getClosedIcon();
            }
        }
        
        /**
         * The default getters are redirected so that any caller asking for a default icon also
         * gets the node-specific one.
         */
        public Icon getDefaultClosedIcon() {
            return getClosedIcon();
        }
        
        public Icon getDefaultLeafIcon() {
            return getLeafIcon();
        }
        
        public Icon getDefaultOpenIcon() {
            return getOpenIcon();
        }
        
        public Icon getLeafIcon() {
            if (currentValue instanceof DepValueTreeNode) {
                DepValueTreeNode depvalueTreeNode = (DepValueTreeNode) currentValue;
                // This may be null for a number variable while utilities are shown, so the row
                // then has no icon.
                return depvalueTreeNode.getIcon();
            } else {
                return super.getLeafIcon();
            }
        }
        
        public Icon getOpenIcon() {
            if (currentValue instanceof DepVarTreeNode) {
                DepVarTreeNode depvarTreeNode = (DepVarTreeNode) currentValue;
                return depvarTreeNode.getIcon(true);
            } else {
                return super.getOpenIcon();
            }
        }
        
        public Component getTreeCellRendererComponent(JTree tree,
                Object value, boolean sel, boolean expanded, boolean leaf,
                int row, boolean hasFocus) {
            // Must be set before the superclass call, because that call queries the icon getters
            // above, which read currentValue.
            currentValue = value;
            Component comp = super.getTreeCellRendererComponent(tree, value, sel,
                    expanded, leaf, row, hasFocus);
            return comp;
        }
    }
}
