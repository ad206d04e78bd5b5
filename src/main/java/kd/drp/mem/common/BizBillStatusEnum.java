/*
 * Maps the bill status names to the one-letter codes stored in the billstatus field.
 */
package kd.drp.mem.common;

/**
 * Bill status values, the same letters the er bills use: A/B applied, D audit failed, E/F audit
 * passed (E passed, F partly refunded), G closed.
 */
public enum BizBillStatusEnum {
    SAVED("A"),
    SUBMITED("B"),
    AUDITNOPASS("D"),
    AUDIDPASS("E"),
    PARTREFUND("F"),
    CLOSED("G");

    private final String value;

    BizBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
