/*
 * Groups rules into a tree of named folders for a Swing tree view. A rule is not stored as a child
 * node; each Rule records its folder, and getRuleCount rebuilds the rules cache by scanning the
 * KBase. So getRuleIndex and getRule read what the last getRuleCount call collected. toString
 * builds a dot-separated path of child indices that find walks back down, and exportTree writes
 * the folder names nested in braces.
 */
package spirit;

import faw.util.InfoFont;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class RuleFolder extends DefaultMutableTreeNode{
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * Filled only by getRuleCount.
     */
    private Vector rules;
    protected EvidenceRuleFolderIcon icon;
    RuleFolder(String name){
        this.name=name;
        icon=new EvidenceRuleFolderIcon();
        }
    public RuleFolder createChild(String folderName){
        RuleFolder folder=new RuleFolder(folderName);
        add(folder);    
        return folder;
        }
    void exportTree(PrintWriter ps,String offset){
        // A leaf prints on one line, e.g. offset "  " and name "A" give "  \"A\" { }".
        String str=offset+"\""+getName()+"\" {";
        if (getChildCount()>0){ 
            ps.println(str);
            for (int i=0;i<getChildCount();i++){
                RuleFolder child=(RuleFolder)getChildAt(i);
                child.exportTree(ps,offset+"    ");
                }
            ps.println(offset+"}");
            }
        else{
            ps.println(str+" }");
            }
        }
    RuleFolder find(String id){
        // id is a dot-separated path of child indices
        int index=id.indexOf('.');
        // Example: "2.0" picks child 2 and then its child 0. An index out of range returns null,
        // and a non-numeric part throws NumberFormatException.
        int x=Integer.parseInt(index<0?id:id.substring(0,index));
        if (x<0 || x>=getChildCount()) return null;
        RuleFolder child=(RuleFolder)getChildAt(x);
        if (index<0) return child;
        String rest=id.substring(index+1);
        return child.find(rest);
        }
    KBase getKBase(){return getParentFolder().getKBase();}
    public String getName(){return name;}
    public RuleFolder getParentFolder(){return (RuleFolder)getParent();}
    private Rule getRule(int index){return (Rule)rules.elementAt(index);}
    public int getRuleCount(){
        rules=new Vector<Rule>();
        KBase kb=getKBase();
        for (int i=0;i<kb.getRuleCount();i++){
            RuleFolder f=kb.getRule(i).getFolder();
            // Rules with no folder count under the top folder of the KBase's tree.
            if (f==this || f==null && this==kb.getRuleFolderTree())
                rules.addElement(kb.getRule(i));
            }
        return rules.size();
        }
    /**
     * Reads the cache, so getRuleCount must run first.
     */
    public int getRuleIndex(int index){
        Rule rule=(Rule)rules.elementAt(index);
        return rule.getIndex();
        }
    public int getTotalRuleCount(){
        int sum=getRuleCount();
        for (int i=0;i<getChildCount();i++)
            sum+=((RuleFolder)getChildAt(i)).getTotalRuleCount();
        return sum;
        }
    public boolean isRoot(){return false;}
    public void remove (RuleFolder child){
        // Only the child's own rules move to this folder; rules in its subfolders keep their
        // folders.
        int ruleCount=child.getRuleCount();
        for (int i=ruleCount-1;i>=0;i--){
            Rule r=child.getRule(i);
            r.setFolder(this);
            }
        super.remove(child);
        }
    public void setName(String name){this.name=name;}
    public String toString(){
        RuleFolder parent=getParentFolder();
        // Example: parent text "1" and position 2 give "1.2"; an empty parent text gives "2".
        int id=parent.getIndex(this);
        String ps=parent.toString();
        return ps+(ps.length()>0?".":"")+id;
        }
    public Icon getIcon(boolean expanded){
        icon.setExpanded(expanded);
        return icon;
        }
    
    /**
     * Draws a white box with a bold "R" centred in it.
     */
    class EvidenceRuleFolderIcon implements Icon{
        private boolean expanded;
        protected String text="R";

        public EvidenceRuleFolderIcon(){expanded=false;}
        public int getIconWidth(){return 15;}
        public int getIconHeight(){return 19;}
        public void paintIcon(Component c,Graphics g,int x,int y){
            int w=getIconWidth(),h=getIconHeight();
            Color color=Color.WHITE;
            Color oldColor=g.getColor();
            Font oldFont=g.getFont();
            g.setColor(color);
            g.fillRect(x+2,y+2,w-3,h-3);
            g.setColor(Color.black);
            int style=Font.BOLD,fontSize=10;
            InfoFont font=InfoFont.getInfoFont(false,style,fontSize);
            g.setFont(font);
            int textWidth=font.stringWidth(text);
            // The baseline sits at the font ascent plus 4 pixels below the top.
            g.drawString(text,x+w/2-textWidth/2,y+font.fm.getAscent()+4);
            g.drawRect(x+1,y+1,w-2,h-2);
            g.setFont(oldFont);
            g.setColor(oldColor);
            }
        void setExpanded(boolean expanded){this.expanded=expanded;}
        }
    }
