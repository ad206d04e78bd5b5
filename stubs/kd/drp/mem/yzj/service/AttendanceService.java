// Stand-in for the clock-in service (not its code): users and clock-ins registered by the example or a test.
package kd.drp.mem.yzj.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Clock-ins kept per user: when (epoch ms) and where. */
public class AttendanceService {
    private final Map<String, List<Object[]>> clockIns = new HashMap<>();

    public void clockIn(String openId, Date time, String position) {
        clockIns.computeIfAbsent(openId, k -> new ArrayList<>()).add(new Object[]{time, position});
    }

    public void clear() {
        clockIns.clear();
    }

    /**
     * The user's clock-ins on the days from the first date's day to the second's, in time order,
     * each a map with day (yyyy-MM-dd), time (epoch ms) and position.
     */
    public List<Map<String, Object>> getClockInList(String openId, Date from, Date to) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<Map<String, Object>> list = new ArrayList<>();
        List<Object[]> all = new ArrayList<>(clockIns.getOrDefault(openId, new ArrayList<>()));
        all.sort((a, b) -> ((Date) a[0]).compareTo((Date) b[0]));
        for (Object[] c : all) {
            String d = day.format((Date) c[0]);
            if (from != null && to != null && d.compareTo(day.format(from)) >= 0 && d.compareTo(day.format(to)) <= 0) {
                Map<String, Object> m = new HashMap<>();
                m.put("day", d);
                m.put("time", ((Date) c[0]).getTime());
                m.put("position", c[1]);
                list.add(m);
            }
        }
        return list;
    }
}
