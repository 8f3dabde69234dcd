/*
 * Drives the task publishing screens under Robolectric against the stub server. Each test opens
 * the next screen from the intent the previous one started, fills its fields, taps its buttons,
 * and checks the toasts on the way. It then checks the task and order rows the server stored.
 * setUp logs the demo user in before every test. The static helpers record each ActivityController
 * they build, so tearDown can destroy them all. Intents must be taken with next or nextFromApp
 * before the next screen is opened, because each read consumes that screen's oldest started
 * intent.
 */
package com.ixdemex.shangtaojin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.google.gson.*;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.common.utils.pay.*;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.publish.*;
import com.ixdemex.shangtaojin.mine.publish.entity.*;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.io.*;
import java.util.*;
import java.util.function.Consumer;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: publish a task (choose a category, step 1, step 2) up to the payment screen; edit a refused one. */
@RunWith(RobolectricTestRunner.class)
public class PublishTaskTest {

    /**
     * Stub server from AppTestSupport; after each flow its state tables are read to check what the
     * app sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // Every screen in these tests runs as the demo user, whose userKey 10001 the stored task
        // is later expected to carry.
        login();
    }

    @After
    public void tearDown() {
        // Runs after every test so that screens from one test do not keep handling events posted
        // by the next.
        closeAll();
    }

    // UI helpers, shared by the other job tests of this issue
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Logs the demo user in; the profile left by an earlier test goes first, so the wait covers the whole login. */
    static void login() {
        UserInfo.getUserInfo().loginOut();
        AppTestSupport.loginDemo();
    }

    /**
     * Builds the activity for the given intent and runs the controller's setup, so the returned
     * activity is already created and resumed.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The controller is recorded before setup, so closeAll still reaches it if setup throws.
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** Destroys the screens a test opened, so none stays subscribed to the app's events. */
    static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            // Each controller is torn down on its own, so an activity that already finished or was
            // destroyed cannot stop the rest from closing.
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        // OPENED is static and lives across tests, so it is emptied to keep a later test from
        // destroying the same controllers again.
        OPENED.clear();
    }

    /** Runs one of the app's API calls and waits for its answer. */
    static String call(Consumer<ResultCallback<String>> request) {
        // A one-element array serves as a mutable holder the anonymous callback can write to; null
        // means no answer yet, and only onSuccess fills it.
        String[] got = new String[1];
        request.accept(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                got[0] = result;
            }
        });
        AppTestSupport.waitFor(() -> got[0] != null);
        return got[0];
    }

    /**
     * Robolectric queues the intents an activity starts; this pops the oldest one, so each intent
     * can be read only once.
     */
    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Static start methods are run on the application context, so their intents are queued on the
     * application's shadow rather than on an activity's.
     */
    static Intent nextFromApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(View view) {
        view.performClick();
        // The condition already holds, so this only hands control to AppTestSupport.waitFor once
        // after the click, before the caller checks the result.
        AppTestSupport.waitFor(() -> true);
    }

    static void tap(Activity a, int id) {
        click(a.findViewById(id));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers right away, which is how the price field reformats
     * its input at once further down.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The index-th wheel of the picker dialog on screen (below its header, which holds the view headerId). */
    private static NumberPicker wheel(int headerId, int index) {
        // The header view's grandparent is the picker dialog's container, and its last child holds
        // the wheels, so index 0 is the first wheel. This depends on the dialog layout's nesting.
        ViewGroup picker = (ViewGroup) dialogView(headerId).getParent().getParent();
        return (NumberPicker) ((ViewGroup) picker.getChildAt(picker.getChildCount() - 1)).getChildAt(index);
    }

    /** Picks a real small PNG file, as TakePhotoActivity reports it: a gallery list or one camera path. */
    private static void pick(boolean gallery, String name) throws Exception {
        // A real 4×4 PNG is written to the cache directory so that the upload has an actual file
        // to read.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TakePhotoEvent event = new TakePhotoEvent();
        // -1 is the value of Activity.RESULT_OK, so the event reads as a successful pick.
        event.code = -1;
        if (gallery) {
            event.pathList = new ArrayList<>(Collections.singletonList(file.getAbsolutePath()));
        } else {
            event.photoPath = file.getAbsolutePath();
        }
        // Posted on the default EventBus, where the open step-1 screen is subscribed to receive
        // the pick.
        EventBus.getDefault().post(event);
    }

    private static void layOut(View view) {
        // Grids only create their child views after measuring and layout: the width is fixed at
        // 1080 and the height capped at 1920. Without this step getChildAt would return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** Taps the "add" tile of an image grid. */
    private static void tapAddTile(GridView grid) {
        layOut(grid);
        // The add tile is always the grid's last child, after any images already picked.
        click(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.add_img_layout));
    }

    @Test
    public void publishANewTaskUpToPayment() throws Exception {
        PublishClassifyActivity.start(RuntimeEnvironment.getApplication());
        PublishClassifyActivity classify = open(PublishClassifyActivity.class, nextFromApp());
        RecyclerView grid = classify.findViewById(R.id.recycler_view);
        // Two categories are expected, and the header text states that count.
        AppTestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("共2类任务，选择类型后填写任务信息", text(classify, R.id.explain_tv));
        assertEquals("任务类型", text(classify, R.id.explain_bottom_tv));
        layOut(grid);
        // Picking the first category finishes the chooser and starts step 1 for that category.
        click(grid.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(classify.isFinishing());

        PublishTaskActivity1 step1 = open(PublishTaskActivity1.class, next(classify));
        assertEquals("下载体验（1/2）", text(step1, R.id.title_tv));
        assertEquals(View.VISIBLE, step1.findViewById(R.id.download_url_layout).getVisibility());
        assertEquals(View.GONE, step1.findViewById(R.id.word_info_layout).getVisibility());
        // A two-character title is below the 5–20 range, so validation stops at the title check
        // first. The later taps then reach the step description check and after it the sample
        // screenshot check.
        type(step1, R.id.title_et, "试玩");
        tap(step1, R.id.next_step_tv);
        assertEquals("请输入5-20字名称", toast());
        type(step1, R.id.title_et, "下载试玩新游戏");
        type(step1, R.id.download_url_et, "http://example.com/app.apk");
        tap(step1, R.id.next_step_tv);
        assertEquals("请输入步骤说明", toast());
        View firstStep = ((ViewGroup) step1.findViewById(R.id.step_layout)).getChildAt(0);
        ((EditText) firstStep.findViewById(R.id.input_step_description_et)).setText("下载并注册");
        tap(step1, R.id.next_step_tv);
        assertEquals("请添加指定审核截图实例", toast());
        GridView stepGrid = firstStep.findViewById(R.id.my_grid_view);
        tapAddTile(stepGrid);
        // The step grid grows from 1 to 2 entries because the add tile stays after the new image.
        pick(true, "step.png");
        AppTestSupport.waitFor(() -> stepGrid.getAdapter().getCount() == 2);
        GridView samples = step1.findViewById(R.id.my_grid_view);
        tapAddTile(samples);
        pick(false, "sample.png");
        // Clicked without waiting, while the camera sample is still uploading, so the
        // upload-pending toast is shown instead of moving on.
        step1.findViewById(R.id.next_step_tv).performClick();
        assertEquals("还有截图正在上传，请耐心等待", toast());
        // Upload status 1 on the first sample marks its upload as done; after that both images are
        // expected as objects on the server.
        AppTestSupport.waitFor(() -> ((TaskImgInfo) samples.getAdapter().getItem(0)).getUploadStatus() == 1);
        assertEquals(2, server.state.table("ossObjects").size());
        tap(step1, R.id.next_step_tv);

        PublishTaskActivity2 step2 = open(PublishTaskActivity2.class, next(step1));
        assertEquals("下载体验（2/2）", text(step2, R.id.title_tv));
        // The join-count hint states a minimum of 10; 20 places are typed.
        assertEquals("最少10个", ((EditText) step2.findViewById(R.id.join_num_et)).getHint().toString());
        type(step2, R.id.join_num_et, "20");
        type(step2, R.id.price_et, "0.3");
        // 0.3 is below the 0.5 floor, so paying is refused with a toast.
        tap(step2, R.id.pay_tv);
        assertEquals("推广单价不能低于0.5元", toast());
        // 0.555 is cut to two decimals, giving 0.55, and the total is 20 × 0.55 = 11.00.
        type(step2, R.id.price_et, "0.555");
        assertEquals("0.55", text(step2, R.id.price_et));
        assertEquals("￥11.00", text(step2, R.id.total_amount_tv));
        tap(step2, R.id.pay_tv);
        assertEquals("请选择提交周期", toast());
        tap(step2, R.id.submit_date_layout);
        // Confirming the submit-cycle dialog with its default wheel value is enough to clear the
        // missing-cycle toast.
        click(dialogView(R.id.complete_tv));
        tap(step2, R.id.review_time_layout);
        // Setting the first review wheel to 1 selects the 48-hour review cycle.
        wheel(R.id.complete_tv, 0).setValue(1);
        click(dialogView(R.id.complete_tv));
        assertEquals("48小时", text(step2, R.id.select_review_cycle_tv));
        // due date: turning the day wheel clears auto-offline
        tap(step2, R.id.over_date_layout);
        NumberPicker day = wheel(R.id.btn_dialog_date_decide, 2);
        // Chooses a different day from 1 to max: a value of 5 with max 31 gives 6, and a value of
        // 31 gives 1.
        int other = day.getValue() % day.getMaxValue() + 1;
        day.setValue(other);
        // setValue does not call the change listener, so the listener is invoked by hand through
        // the shadow to act like a user turning the wheel.
        shadowOf(day).getOnValueChangeListener().onValueChange(day, other, other);
        click(dialogView(R.id.btn_dialog_date_decide));
        String due = text(step2, R.id.select_over_date_tv);
        assertTrue(due, due.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        tap(step2, R.id.pay_tv);
        AppTestSupport.waitFor(step2::isFinishing);

        JsonObject task = server.state.find("tasks", "questTitle", "下载试玩新游戏");
        // Several stored fields are joined into one string so a single assertion checks them all.
        // isAuto is 0 because the day wheel was turned, and commitCycle is 1 from the default
        // submit pick.
        assertEquals("WAIPAY/10001/0/" + due + "/1/48/0.55/20", State.str(task, "stateKey") + "/" + State.str(task, "userKey") + "/"
                + State.str(task, "isAuto") + "/" + State.str(task, "dueTime") + "/" + State.str(task, "commitCycle") + "/"
                + State.str(task, "auditCycle") + "/" + State.str(task, "price") + "/" + State.str(task, "places"));
        JsonObject measure = task.getAsJsonArray("measureList").get(0).getAsJsonObject();
        assertEquals("下载并注册", measure.get("intro").getAsString());
        // The step image is stored under user_task_img with the publisher's userKey 10001 as a
        // name prefix.
        assertTrue(measure.getAsJsonArray("measureImages").get(0).getAsString().contains("/user_task_img/10001_"));
        assertEquals(1, task.getAsJsonArray("sample").size());
        Intent pay = next(step2);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The order is looked up by the orderNo extra passed to the pay screen, and its amount
        // matches the 11.00 total.
        JsonObject order = server.state.find("orders", "orderNum", pay.getStringExtra("orderNo"));
        assertEquals(State.str(task, "missionId"), State.str(order, "missionId"));
        assertEquals("11.00", State.str(order, "amount"));
    }

    @Test
    public void editingARefusedTaskLoadsItBackAndKeepsItsDueDate() {
        // A refused (FAIL) task with one step, one step image and one sample, owned by the demo
        // user.
        JsonObject task = new JsonParser().parse("{missionId:'29001',categoryId:'1',userKey:'10001',questTitle:'旧的任务标题',"
                + "appName:'',price:0.6,places:'12',remainPlaces:'12',enrollNum:'0',passNum:'0',state:'0',stateKey:'FAIL',"
                + "explan:'',commitCycle:'24',auditCycle:'48',downloadurl:'http://x/app.apk',dueTime:'2030-01-02 10:00',isAuto:0,"
                + "measureList:[{intro:'打开App',measureImages:['user_task_img/a.png']}],sample:['user_task_img/s.png']}").getAsJsonObject();
        server.state.insert("tasks", task);
        // Category 1 is removed so that loading it fails and step 1 shows its empty view, while
        // the task's own fields still load.
        JsonObject category = server.state.find("categories", "categoryId", "1");
        server.state.table("categories").remove(category);

        PublishTaskActivity1.startWithId(RuntimeEnvironment.getApplication(), "29001", 1);
        PublishTaskActivity1 step1 = open(PublishTaskActivity1.class, nextFromApp());
        AppTestSupport.waitFor(() -> "分类数据获取失败，请返回重试".equals(text(step1, R.id.no_data_tv)));
        assertEquals("旧的任务标题", text(step1, R.id.title_et));
        // the empty view's retry loads the category again
        server.state.insert("categories", category);
        tap(step1, R.id.refresh_tv);
        AppTestSupport.waitFor(() -> "下载体验（1/2）".equals(text(step1, R.id.title_tv)));
        assertEquals(View.GONE, step1.findViewById(R.id.empty_view).getVisibility());
        ViewGroup steps = step1.findViewById(R.id.step_layout);
        assertEquals(1, steps.getChildCount());
        assertEquals("打开App", ((EditText) steps.getChildAt(0).findViewById(R.id.input_step_description_et)).getText().toString());
        // One sample image plus the add tile makes 2.
        assertEquals(2, ((GridView) step1.findViewById(R.id.my_grid_view)).getAdapter().getCount());
        tap(step1, R.id.next_step_tv);

        PublishTaskActivity2 step2 = open(PublishTaskActivity2.class, next(step1));
        assertEquals("2030-01-02 10:00", text(step2, R.id.select_over_date_tv));
        assertEquals("12", text(step2, R.id.join_num_et));
        assertEquals("24小时", text(step2, R.id.sel_submit_date_tv));
        type(step2, R.id.price_et, "0.7");
        tap(step2, R.id.pay_tv);
        AppTestSupport.waitFor(step2::isFinishing);

        // Editing must update the existing mission rather than insert a second row with the same
        // id.
        assertEquals(1, server.state.findAll("tasks", "missionId", "29001").size());
        // Reads the object that was passed to insert, so the assertion expects the stored row to
        // be that same object as the server changes it.
        assertEquals("WAIPAY/0.7/0/2030-01-02 10:00", State.str(task, "stateKey") + "/" + State.str(task, "price") + "/"
                + State.str(task, "isAuto") + "/" + State.str(task, "dueTime"));
        // The old image paths are kept unchanged, because nothing new was uploaded during the
        // edit.
        assertEquals("[\"user_task_img/s.png\"]", task.get("sample").toString());
        assertEquals("[\"user_task_img/a.png\"]", task.getAsJsonArray("measureList").get(0).getAsJsonObject().get("measureImages").toString());
        Intent pay = next(step2);
        assertEquals("29001", pay.getStringExtra("missionId"));
        // The new price times the kept places gives the order amount: 12 × 0.7 = 8.40.
        assertEquals("8.40", State.str(server.state.find("orders", "orderNum", pay.getStringExtra("orderNo")), "amount"));
    }
}
