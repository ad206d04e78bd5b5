// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.entity.earlywarn.kit;

/** The same text checks as {@link kd.bos.util.StringUtils}. */
public class StringUtil extends kd.bos.util.StringUtils {
}
