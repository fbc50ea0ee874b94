package wfr.rules;

import wfr.com.WFRSystemTest;

/**
 * Test fixture: a system with a code, its rule manager and JS rule manager, and no database.
 * Every real system is built through DBConnection, which the licence check refuses here.
 */
class RulesTestSystem extends WFRSystemTest.TestSystem {
  RulesTestSystem(String code) throws Exception {
    super(code, "");
    this.jsManager = new WFRRuleJSSystemManager(this);
    this.ruleManager = new WFRRuleManager(this);
  }
}
