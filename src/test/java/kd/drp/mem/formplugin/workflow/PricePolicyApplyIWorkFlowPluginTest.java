/*
 * Tests the workflow condition for price-policy applications. A helper builds an application with
 * item rows of reference and apply prices, saves it and asks the plug-in's hasTrueCondition
 * through an agent execution that carries the bill's pk as text.
 */
package kd.drp.mem.formplugin.workflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.api.AgentExecution;
import kd.drp.mem.HostTestCase;

public class PricePolicyApplyIWorkFlowPluginTest extends HostTestCase {
    private boolean condition(String... refAndApplyPrices) {
        DynamicObject apply = record("mem_price_policy_apply");
        // Prices come in pairs of reference price and apply price, one itementry row per pair, so
        // the argument count must be even.
        for (int i = 0; i < refAndApplyPrices.length; i += 2) {
            row(apply, "itementry", "refprice", new BigDecimal(refAndApplyPrices[i]), "applyprice", new BigDecimal(refAndApplyPrices[i + 1]));
        }
        save(apply);
        // The execution gets the bill only through its pk as text, which is read after the bill is
        // saved.
        return new PricePolicyApplyIWorkFlowPlugin().hasTrueCondition(new AgentExecution(apply.getPkValue().toString()));
    }

    @Test
    public void trueWhenARowsReferencePriceIsAboveItsApplyPrice() {
        // The second row's reference price 12 is above its apply price 11, which is expected to
        // make the condition true, even though the first row (10/10) alone would not.
        assertTrue(condition("10", "10", "12", "11"));
    }

    @Test
    public void falseWhenNoRowIsBelowItsReferencePrice() {
        // Equal prices (10/10) and a reference price below its apply price (9/11) are both
        // expected to give false.
        assertFalse(condition("10", "10", "9", "11"));
    }
}
