// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;

/** Numbers records per entity: the entity's name upper-cased, then a running number of six digits. */
public class CodeRuleServiceHelper {
    private static final Map<String, Integer> NEXT = new HashMap<>();

    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject dataObject, String orgId) {
        // Ignores dataObject and orgId, unlike the platform, which looks up the configured rule.
        return new CodeRuleInfo(entityNumber.toUpperCase());
    }

    public static synchronized String getNumber(CodeRuleInfo rule, DynamicObject dataObject) {
        int next = NEXT.merge(rule.getPrefix(), 1, Integer::sum);
        return String.format("%s-%06d", rule.getPrefix(), next);
    }
}
