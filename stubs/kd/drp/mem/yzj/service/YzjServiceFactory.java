// Stand-in for the clock-in service (not its code): users and clock-ins registered by the example or a test.
package kd.drp.mem.yzj.service;

public class YzjServiceFactory {
    private static final UserService USERS = new UserService();
    private static final AttendanceService ATTENDANCE = new AttendanceService();

    public static UserService getUserService() {
        return USERS;
    }

    public static AttendanceService getAttendanceService() {
        return ATTENDANCE;
    }
}
