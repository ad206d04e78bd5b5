// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

public class UserServiceHelper {
    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The signed-in user's main organization, as the host's context holds it. */
    public static long getUserMainOrgId(long userId) {
        // Ignores userId, unlike the platform, which looks up that user's main organization.
        return RequestContext.get().getOrgId();
    }
}
