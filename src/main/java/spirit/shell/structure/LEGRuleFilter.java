package spirit.shell.structure;

import spirit.LEG;
import spirit.shell.rule.RuleFilter;

/**
 * A rule-filter that only accepts rules from a given LEG
 * 
 */
class LEGRuleFilter implements RuleFilter {
  private LEG leg;

  /**
   * @param leg
   *            the LEG
   */
  LEGRuleFilter(LEG leg) {
    this.leg = leg;
  }

  /**
   * @see spirit.shell.rule.RuleFilter#isVarFilterActive()
   */
  public boolean isVarFilterActive() {
    // This filter never filters by variable.
    return false;
  }

  /**
   * @see spirit.shell.rule.RuleFilter#ruleFiltered(int)
   */
  public boolean ruleFiltered(int ruleIndex) {
    // Linear search of the LEG's rule indices. The rule is kept only if listed, so a LEG with no
    // rules hides every rule.
    for (int i = 0; i < leg.getRuleCount(); i++) {
      if (leg.getRuleIndex(i) == ruleIndex)
        return false;
    }
    return true;
  }

}
