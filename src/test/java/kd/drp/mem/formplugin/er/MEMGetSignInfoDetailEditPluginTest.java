/*
 * Tests how a trip reimbursement gathers its applicant's clock-in days and shows one day's
 * clock-ins. Each test registers a phone's user in the user service, records clock-ins in the
 * attendance service, then opens a saved bill with trip rows and clicks getsigninfo to fill the
 * day entry. Selecting a day and clicking signdateinfo opens a trippathshow child form holding
 * that day's clock-ins. The factory's services keep their registrations and clock-ins between
 * tests, which is why clearClockIns empties both before each one.
 */
package kd.drp.mem.formplugin.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.drp.mem.HostTestCase;
import kd.drp.mem.yzj.service.YzjServiceFactory;

/** Clock-in days of a trip reimbursement's trips, and one day's clock-ins. */
public class MEMGetSignInfoDetailEditPluginTest extends HostTestCase {
    /**
     * The applicant phone that is registered as user u1 in the tests that need a known applicant.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void clearClockIns() {
        YzjServiceFactory.getUserService().clear();
        YzjServiceFactory.getAttendanceService().clear();
    }

    private static Date at(String time) throws ParseException {
        // Parsing uses the JVM's default time zone at minute precision, so trip bounds and
        // clock-ins are compared on the same clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
    }

    /** A trip reimbursement of the phone with trips (start, end, ...), opened for edit. */
    private static FormView openBill(String phone, String... trips) throws ParseException {
        // The bill is saved with status A and carries the applicant's phone in tel, which is how
        // the plug-in finds the user.
        DynamicObject bill = record("er_tripreimbursebill", "billstatus", "A", "tel", phone);
        // Trip times come in start/end pairs, one tripentry row per pair. Passing no times gives a
        // bill without trip rows, as the error test needs.
        for (int i = 0; i < trips.length; i += 2) {
            row(bill, "tripentry", "startdate", at(trips[i]), "enddate", at(trips[i + 1]));
        }
        return openBill("er_tripreimbursebill", id(save(bill)), BillOperationStatus.EDIT);
    }

    @Test
    public void listsTheTripsClockInDaysOnceAndOpensADaysClockIns() throws ParseException {
        YzjServiceFactory.getUserService().register(PHONE, "u1");
        // The clock-ins fall on the 1st, the 2nd (twice), the 3rd and the 5th, so the 1st and 5th
        // lie outside both trips below.
        String[][] clockIns = {{"2024-03-01 09:00", "家"}, {"2024-03-02 09:00", "机场"}, {"2024-03-02 18:30", "酒店"},
                {"2024-03-03 10:00", "客户"}, {"2024-03-05 08:00", "公司"}};
        for (String[] c : clockIns) {
            YzjServiceFactory.getAttendanceService().clockIn("u1", at(c[0]), c[1]);
        }
        // The trips run from the 2nd 14:00 to the 3rd 12:00 and from the 3rd 08:00 to the 4th
        // 20:00. The 3rd falls in both, and the 4th has no clock-ins.
        FormView view = openBill(PHONE, "2024-03-02 14:00", "2024-03-03 12:00", "2024-03-03 08:00", "2024-03-04 20:00");
        view.click("getsigninfo");
        DynamicObjectCollection days = view.getModel().getEntryEntity("signentryentity");
        // Only the 2nd and 3rd are expected. The 2nd counts even though its 09:00 clock-in is
        // before the 14:00 trip start, so matching is by day. The 3rd appears once despite two
        // trips, and the 4th is missing because it has no clock-ins.
        assertEquals(2, days.size());
        assertEquals("2024-03-02", days.get(0).getString("date"));
        assertEquals("2024-03-03", days.get(1).getString("date"));

        ((EntryGrid) view.getControl("signentryentity")).selectRows(0);
        view.click("signdateinfo");
        FormView detail = view.getLastChild();
        assertEquals("trippathshow", detail.getFormShowParameter().getFormId());
        assertEquals("2024-03-02", ((Label) detail.getControl("date")).getText());
        DynamicObjectCollection rows = detail.getModel().getEntryEntity("entryentity");
        // Both clock-ins of the 2nd are expected, the 18:30 one first and the 09:00 one second, so
        // the detail lists the day's latest clock-in first.
        assertEquals(2, rows.size());
        // The detail shows times with seconds, although the clock-ins were recorded to the minute.
        assertEquals("2024-03-02 18:30:00", rows.get(0).getString("time"));
        assertEquals("酒店", rows.get(0).getString("address"));
        assertEquals("机场", rows.get(1).getString("address"));

        // an applicant without clock-ins that day gets an empty detail
        YzjServiceFactory.getUserService().register("13800000002", "u2");
        // The phone is switched to a second user who has no clock-ins, while the selected day
        // stays the 2nd. The empty result shows that the detail is read for the bill's current
        // phone, not for the phone that filled the days.
        view.getModel().setValue("tel", "13800000002");
        view.click("signdateinfo");
        // The newest child is this second detail form, not the first one.
        assertTrue(view.getLastChild().getModel().getEntryEntity("entryentity").isEmpty());
    }

    @Test
    public void noTripRowsGivesTheError() throws ParseException {
        YzjServiceFactory.getUserService().register(PHONE, "u1");
        // The applicant is known but the bill has no trip rows, so the missing trips alone must
        // cause the message and leave the day entry empty.
        FormView view = openBill(PHONE);
        view.click("getsigninfo");
        assertEquals("请填写行程信息", view.getMessages().get(0));
        assertTrue(view.getModel().getEntryEntity("signentryentity").isEmpty());
    }

    @Test
    public void anUnknownPhoneGivesItsError() throws ParseException {
        // This phone was never registered, and the bill does have a trip, so only the unknown
        // applicant can cause this message.
        FormView view = openBill("13900000000", "2024-03-02 00:00", "2024-03-03 00:00");
        view.click("getsigninfo");
        assertEquals("获取不到当前申请人云之家信息，请联系管理员.", view.getMessages().get(0));
    }
}
