// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.dataentity.utils;

/** The same text checks as {@link kd.bos.util.StringUtils}. */
public class StringUtils extends kd.bos.util.StringUtils {
}
