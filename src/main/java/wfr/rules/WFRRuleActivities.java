/*
 * Rule actions that pass their first argument to the client's progress-bar and warning commands
 * and return VARIANT_NULL, except the error action, which throws instead. They share one signature
 * but read only ruleClient and the variants.
 */
package wfr.rules;

import wfr.database.DBConnection;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;

public class WFRRuleActivities {

    /**
     * Like the other actions, this reads variants[0] without a length check, so an empty argument
     * list throws ArrayIndexOutOfBoundsException; the client rounds the value with Math.round, so
     * 2.5 is sent as 3.
     */
    public static Variant ActIncProgressBar(WFRRuleManager manager, DBConnection conn, WFRRuleClient ruleClient, WFRFormData formData, Variant... variants) throws Exception {
        ruleClient.incProgressBar(variants[0].getDouble());
        return Variant.VARIANT_NULL;
    }

    public static Variant ActWarningMessage(WFRRuleManager manager, DBConnection conn, WFRRuleClient ruleClient, WFRFormData formData, Variant... variants) throws Exception {
        ruleClient.showWarning(variants[0].getString());
        return Variant.VARIANT_NULL;
    }

    public static Variant ActShowProgressBar(WFRRuleManager manager, DBConnection conn, WFRRuleClient ruleClient, WFRFormData formData, Variant... variants) throws Exception {
        ruleClient.showProgressBar(variants[0].getString());
        return Variant.VARIANT_NULL;
    }

    public static Variant ActSetTextProgressBar(WFRRuleManager manager, DBConnection conn, WFRRuleClient ruleClient, WFRFormData formData, Variant... variants) throws Exception {
        ruleClient.setTextProgressBar(variants[0].getString());
        return Variant.VARIANT_NULL;
    }

    /**
     * Takes no variants, unlike the other actions.
     */
    public static Variant ActCloseProgressBar(WFRRuleManager manager, DBConnection conn, WFRRuleClient ruleClient, WFRFormData formData) throws Exception {
        ruleClient.closeProgressBar();
        return Variant.VARIANT_NULL;
    }

    /**
     * Never returns: the message becomes a WFRRuleException that propagates to the caller.
     */
    public static Variant ActErrorMessage(WFRRuleManager manager, DBConnection conn, WFRRuleClient ruleClient, WFRFormData formData, Variant... variants) throws Exception {
        throw new WFRRuleException(variants[0].getString());
    }

}
