// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.dataentity.resource;

/** Resource strings: the stand-in has one language, so the given text is the text. */
public class ResManager {
    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        return args == null || args.length == 0 ? description : String.format(description, args);
    }
}
