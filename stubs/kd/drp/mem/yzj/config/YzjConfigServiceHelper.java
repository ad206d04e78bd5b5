// Stand-in for the clock-in service (not its code): users and clock-ins registered by the example or a test.
package kd.drp.mem.yzj.config;

/** The clock-in service's settings. */
public class YzjConfigServiceHelper {
    /** Test mode, read from the setting yzj.test; off unless that setting says true. */
    public static boolean isTest() {
        return Boolean.parseBoolean(System.getProperty("yzj.test", "false"));
    }
}
