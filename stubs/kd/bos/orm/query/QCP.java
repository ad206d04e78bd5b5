// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String in = "in";
    public static final String like = "like";

    private QCP() {
    }
}
