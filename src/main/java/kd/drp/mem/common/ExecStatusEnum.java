/*
 * Maps the execution statuses in progress and done to the letters stored in the execstatus field.
 */
package kd.drp.mem.common;

/**
 * Execution status of a cost apply bill (field execstatus). "A" is left for a bill not executed
 * yet; only bills being executed or executed offer their execution operations.
 */
public enum ExecStatusEnum {
    ECECUTEING("B"),
    ECECUTEED("C");

    private final String value;

    ExecStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
