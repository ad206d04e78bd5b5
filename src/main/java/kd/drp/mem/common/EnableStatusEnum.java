/*
 * Maps the enabled state to the text value stored in enable fields.
 */
package kd.drp.mem.common;

/** Enable status of base data and bill configs, stored as text ("1" = enabled). */
public enum EnableStatusEnum {
    ENABLED("1");

    private final String value;

    EnableStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
