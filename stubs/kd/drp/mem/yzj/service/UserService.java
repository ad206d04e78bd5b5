// Stand-in for the clock-in service (not its code): users and clock-ins registered by the example or a test.
package kd.drp.mem.yzj.service;

import java.util.HashMap;
import java.util.Map;

/** The service's users, found by phone number. */
public class UserService {
    private final Map<String, String> openIdByPhone = new HashMap<>();

    public void register(String phone, String openId) {
        openIdByPhone.put(phone, openId);
    }

    public void clear() {
        openIdByPhone.clear();
    }

    /** The user with this phone as a map with its openId, or null for an unknown phone. */
    public Map<String, Object> getUser(int type, String phone) {
        String openId = openIdByPhone.get(phone);
        if (openId == null) {
            return null;
        }
        Map<String, Object> user = new HashMap<>();
        user.put("openId", openId);
        user.put("phone", phone);
        return user;
    }
}
