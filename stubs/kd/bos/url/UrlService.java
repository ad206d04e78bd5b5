// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.url;

/** Image addresses: relative paths are put under the image server named by the setting kd.image.server. */
public class UrlService {
    public static String getImageFullUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = System.getProperty("kd.image.server", "http://localhost/image");
        return base + (path.startsWith("/") ? "" : "/") + path;
    }
}
