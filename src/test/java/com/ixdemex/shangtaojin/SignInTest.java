/*
 * Seeds six consecutive sign records for the demo user, logs in and opens SignActivity1, then
 * checks the success dialog, the credited balance, the monthly count, the reward list, the
 * carousel, the calendar marks, the fold arrow and the rule link. The marks helper replays the
 * month view's drawing on a recording Canvas and maps each drawn dot or bitmap back to a day of
 * the month. The expected values are all computed from LocalDate.now(), so the test holds on any
 * day of any month. A second open on the same day must add no success dialog or toast and must
 * leave the balance unchanged.
 */
package com.ixdemex.shangtaojin;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.mine.sign.SignActivity1;
import com.ixdemex.shangtaojin.mine.sign.SignSuccessDialog;
import com.ixdemex.shangtaojin.mine.sign.SimpleMonthView;
import com.ixdemex.shangtaojin.mine.sign.SimpleWeekView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ixdemex.shangtaojin.MineScreensTest.started;
import static com.ixdemex.shangtaojin.MineScreensTest.step;
import static org.robolectric.Shadows.shadowOf;

/** J17: the daily sign-in screen (SignActivity1). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Replaced in every setUp; its state tables are seeded before login and read back to check
     * what the screen sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // animations move only with the clock, 10 ms a step (the carousel loops for ever)
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Each call creates a fresh activity instance, which the second-visit check relies on to send
     * a new sign request.
     */
    private static SignActivity1 open() {
        SignActivity1.start(RuntimeEnvironment.getApplication());
        return started(SignActivity1.class);
    }

    /**
     * Draws the month view and names the days of this month that got a sign dot and those that got a gift
     * icon, as "dots [..] icons [..]" (the grid starts on Sunday, as CalendarView's does).
     */
    private static String marks(View month) {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // Number of empty cells before day 1 in a Sunday-first grid: DayOfWeek runs Monday=1 to
        // Sunday=7, so % 7 maps Sunday to 0; a month starting on Wednesday gets 3.
        int lead = first.getDayOfWeek().getValue() % 7;
        // Ceiling of (lead + days) / 7; with lead 3 and 31 days, 40 / 7 gives 5 rows.
        int rows = (lead + first.lengthOfMonth() + 6) / 7;
        // The int division happens before the float assignment, so cells are whole pixels wide and
        // high.
        float cellW = month.getWidth() / 7, cellH = month.getHeight() / rows;
        Set<Integer> dots = new TreeSet<>();
        Set<Integer> icons = new TreeSet<>();
        // Draws into a real bitmap of the view's size but overrides the two calls of interest to
        // record positions instead of painting.
        Canvas canvas = new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)) {
            private int day(float x, float y) {
                // Row index times 7 plus column index, minus the leading blanks, plus one; with
                // lead 3, a point in row 1, column 2 gives 7 + 2 - 3 + 1 = 7.
                return (int) (y / cellH) * 7 + (int) (x / cellW) - lead + 1;
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Only circles in exactly this ARGB colour count as sign dots; circles in any
                // other colour are ignored.
                if (paint.getColor() == 0xFFFF6600) {
                    dots.add(day(cx, cy));
                }
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                // The bitmap's centre is used, so its offset inside a cell cannot push it into a
                // neighbouring day; only this four-argument drawBitmap overload is recorded.
                icons.add(day(left + bitmap.getWidth() / 2f, top + bitmap.getHeight() / 2f));
            }
        };
        // TreeSets keep the day numbers sorted, so the returned string does not depend on the
        // order of drawing.
        month.draw(canvas);
        return "dots " + dots + " icons " + icons;
    }

    private static long successDialogs() {
        // Counts every SignSuccessDialog shown so far, so the second visit is checked by comparing
        // before and after.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SignSuccessDialog).count();
    }

    @Test
    public void openingSignsTodayMarksTheCalendarAndListsRewards() {
        // six signed days before today: today's sign-in is the seventh in a row and earns the bonus
        LocalDate today = LocalDate.now();
        // i from 6 down to 1 gives the dates today-6 through today-1 with streak values 1 through
        // 6, so today's sign is the seventh.
        for (int i = 6; i >= 1; i--) {
            server.state.insert("signs", StubServer.GSON.fromJson("{userKey: '10001', date: '" + today.minusDays(i)
                    + "', days: " + (7 - i) + ", award: '0.10', addaward: '0.00'}", JsonObject.class));
        }
        AppTestSupport.loginDemo();
        SignActivity1 sign = open();
        step(() -> ShadowDialog.getLatestDialog() instanceof SignSuccessDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("已连续签到7天", ((TextView) dialog.findViewById(R.id.total_sign_tv)).getText().toString());
        assertEquals("+0.10元", ((TextView) dialog.findViewById(R.id.award_tv)).getText().toString());
        assertEquals("连续签到7天额外奖励0.50元", ((TextView) dialog.findViewById(R.id.total_sign_award_tv)).getText().toString());
        assertEquals("100.60", server.state.user("10001").get("balance").getAsString());

        // Only streak days inside the current month count: on the 3rd, just today-2, today-1 and
        // today remain, giving 3; from the 7th on, all seven do.
        int signedThisMonth = Math.min(7, today.getDayOfMonth());
        TextView total = sign.findViewById(R.id.total_sign_tv);
        step(() -> total.getText().toString().equals("本月已累计签到" + signedThisMonth + "天"));
        RecyclerView rewards = sign.findViewById(R.id.my_list_view);
        step(() -> rewards.getAdapter() != null && rewards.getChildCount() > 0);
        assertEquals(7, rewards.getAdapter().getItemCount());
        assertEquals("连续签到第7天", ((TextView) rewards.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        TextView carousel = sign.findViewById(R.id.carousel_text);
        step(() -> carousel.getText().toString().startsWith("演示用户 签到获得"));
        // The layout's alpha reaches 1 only after its animation has run on the paused
        // choreographer.
        step(() -> sign.findViewById(R.id.sign_carousel_layout).getAlpha() == 1f);

        // the app's own month view draws the marks: dots on the earlier days, gifts on the bonus days
        View month = ((ViewGroup) sign.findViewById(R.id.calendarView)).getChildAt(0);
        // The month view is child 0 and the week view child 1; the instanceof checks confirm that
        // marks() is reading the app's own views.
        View week = ((ViewGroup) sign.findViewById(R.id.calendarView)).getChildAt(1);
        assertTrue(month instanceof SimpleMonthView);
        assertTrue(week instanceof SimpleWeekView);
        Set<Integer> dots = new TreeSet<>();
        // The six earlier days, clipped at day 1: on the 4th, this gives days 1 to 3.
        for (int day = Math.max(1, today.getDayOfMonth() - 6); day < today.getDayOfMonth(); day++) {
            dots.add(day);
        }
        Set<Integer> icons = new TreeSet<>(Set.of(today.getDayOfMonth()));
        // Only when today+7 falls in the same month; on the 25th of a 30-day month, day 32 does
        // not exist, so no second icon is expected.
        if (today.plusDays(7).getMonth() == today.getMonth()) {
            icons.add(today.getDayOfMonth() + 7);   // the next bonus day, still closed
        }
        assertEquals("dots " + dots + " icons " + icons, marks(month));

        // the arrow folds the calendar to the week and back
        sign.findViewById(R.id.arrow_layout).performClick();
        assertEquals(View.GONE, month.getVisibility());
        assertEquals(View.VISIBLE, week.getVisibility());
        sign.findViewById(R.id.arrow_layout).performClick();
        assertEquals(View.VISIBLE, month.getVisibility());
        // After two clicks the arrow must show the rotation of the unfolded state.
        assertEquals(180f, sign.findViewById(R.id.arrow_iv).getRotation(), 0);

        sign.findViewById(R.id.right_tv).performClick();
        assertTrue(shadowOf(sign).getNextStartedActivity().getStringExtra("url").contains("/rule/sigin.html?uid=10001"));

        // a second visit the same day: refused by the stand-in (10035), quietly
        long dialogs = successDialogs();
        int toasts = ShadowToast.shownToastCount();
        int mark = server.requests().size();
        SignActivity1 again = open();
        // Waits for both a new request and a filled total, so the assertions below look at a
        // finished load.
        step(() -> server.requests().size() > mark && ((TextView) again.findViewById(R.id.total_sign_tv)).getText().length() > 0);
        assertEquals(dialogs, successDialogs());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The balance is unchanged, so the refused second sign credited nothing.
        assertEquals("100.60", server.state.user("10001").get("balance").getAsString());
    }
}
