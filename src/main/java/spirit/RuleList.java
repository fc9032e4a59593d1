package spirit;

import java.io.Serializable;
import java.util.Vector;

/**
 * A container class for Rules associated with a NetBase. The purpose of this
 * class is to manage the correct ordering of rules, as well as providing
 * methods for rule handling.
 */
public class RuleList implements Serializable {
	private static final long serialVersionUID = 1L;

    private Vector<Rule> rules;    // the vector of Rules

    /**
     * Create a new RuleList.
     */
    public RuleList() {
        rules = new Vector<Rule>();
    }


    
/**************************************************************** 
 * 
 * Add a Rule or Program to this RuleList.
 * @param rule the Rule to be added.
 */
    void addRule(Rule rule,int ruleIndex) {
        // An index equal to getCount() is accepted and appends; a negative or larger index also
        // falls back to appending.
        if(ruleIndex >= 0 && ruleIndex <= getCount()) {
            rules.insertElementAt(rule, ruleIndex);
        }
        else {
            ruleIndex = rules.size();
            rules.addElement(rule);
        }
        // Inserting shifts every later rule up by one, so indices are rewritten from the insertion
        // point to the end; an append renumbers only the new rule.
        for(int i = ruleIndex; i < getCount(); i++) {
            getRuleSafe(i).setIndex(i);
        }
        
    }

    /**
     * Return a copy of this RuleList.
     * @param nvl the VarList to which the copied Rules refer
     * @return a RuleList, copy of this, with correct references to
     * Variables within the VarList
     */
    public RuleList clone (VarList nvl)
        throws KBE {
           // setIndex is not called on the copies here.
           RuleList rl = new RuleList();
           for (int i=0;i<rules.size();i++){
               Rule nr = getRule(i).clone(nvl);
            rl.rules.addElement(nr);
        }
        return rl;
    }
    
    
     
     void deleteRule(int ruleIndex)
       throws KBE {
           if(0 <= ruleIndex && ruleIndex < rules.size()) {
               // The rule's own delete runs before it leaves the vector; the rules after it then
               // move down one and are renumbered.
               getRule(ruleIndex).delete();
               rules.removeElementAt(ruleIndex);
               for(int i = ruleIndex; i < rules.size(); i++) {
                   Rule rule = rules.elementAt(i);
                   rule.setIndex(i);
               }
           }
           else {
               throw new KBE(KBE.RULEINDEX,new Integer(ruleIndex));
           }
       }

    int getCount() {
        return rules.size();   
    }

    public int getMemory() {
        int sum = 0;
        for(int i = 0; i < rules.size(); i++) {
            sum += getRuleSafe(i).getMemory();
        }
        
        return sum;
        
     }


     Rule getRule(int ruleIndex) {
        if(ruleIndex < 0 || ruleIndex >= rules.size()) {
            throw new IllegalArgumentException("ruleIndex");
        }
        return rules.elementAt(ruleIndex);
    }

     /**
      * No bounds check; callers pass only indices bounded by getCount().
      */
     Rule getRuleSafe(int ruleIndex) {
        return rules.elementAt(ruleIndex);
    }

     /**
      * Returns the position of the first rule with activity 2 that reports itself Bayesian, or -1
      * when there is none.
      */
     int isBayesian()
       throws KBE 
    {
        for (int i = 0; i < getCount(); i++) {
            Rule rule = getRuleSafe(i);
            if(rule.getActivity() == Rule.RACT_ACTIVE 
               && rule.isBayesian())
                return i;
        }
        return -1;
    }

    public void swapRules(int ruleIndex0 , int ruleIndex1)
        throws KBE {
        // Both indices are checked by getRule before any stored index changes; the stored indices
        // are set first, then the two rules change places.
        Rule rule0 = getRule(ruleIndex0);
        Rule rule1 = getRule(ruleIndex1);
        rule0.setIndex(ruleIndex1);
        rule1.setIndex(ruleIndex0);
        rules.removeElement(rule0);
        rules.insertElementAt(rule0,ruleIndex1);
        rules.removeElement(rule1);
        rules.insertElementAt(rule1,ruleIndex0);
    }

}
