package com.ixdemex.shangtaojin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.common.utils.pay.PayActivity;
import com.ixdemex.shangtaojin.mine.publish.PublishClassifyActivity;
import com.ixdemex.shangtaojin.mine.publish.PublishTaskActivity1;
import com.ixdemex.shangtaojin.mine.publish.PublishTaskActivity2;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: publish a task (choose a category, step 1, step 2) up to the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class PublishTaskTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AppTestSupport.loginDemo();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static Intent nextFromApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(View view) {
        view.performClick();
        AppTestSupport.waitFor(() -> true);
    }

    static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    /** A real small PNG file, as the picker hands back. */
    static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Taps the "add" tile of an image grid. */
    static void tapAddTile(ViewGroup grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        View last = grid.getChildAt(grid.getChildCount() - 1);
        click(last.findViewById(R.id.add_img_layout));
    }

    @Test
    public void publishANewTaskUpToPayment() throws Exception {
        PublishClassifyActivity.start(RuntimeEnvironment.getApplication());
        PublishClassifyActivity classify = open(PublishClassifyActivity.class, nextFromApp());
        RecyclerView grid = classify.findViewById(R.id.recycler_view);
        AppTestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("共2类任务，选择类型后填写任务信息", ((TextView) classify.findViewById(R.id.explain_tv)).getText().toString());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        click(grid.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(classify.isFinishing());

        // step 1
        PublishTaskActivity1 step1 = open(PublishTaskActivity1.class, next(classify));
        assertEquals("下载体验（1/2）", ((TextView) step1.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, step1.findViewById(R.id.download_url_layout).getVisibility());
        assertEquals(View.GONE, step1.findViewById(R.id.word_info_layout).getVisibility());
        View nextStep = step1.findViewById(R.id.next_step_tv);
        ((EditText) step1.findViewById(R.id.title_et)).setText("试玩");
        click(nextStep);
        assertEquals("请输入5-20字名称", toast());
        ((EditText) step1.findViewById(R.id.title_et)).setText("下载试玩新游戏");
        ((EditText) step1.findViewById(R.id.download_url_et)).setText("http://example.com/app.apk");
        click(nextStep);
        assertEquals("请输入步骤说明", toast());
        ViewGroup steps = step1.findViewById(R.id.step_layout);
        ((EditText) steps.getChildAt(0).findViewById(R.id.input_step_description_et)).setText("下载并注册");
        click(nextStep);
        assertEquals("请添加指定审核截图实例", toast());

        // a step image from the gallery (a list of paths), then a sample from the camera (one path)
        tapAddTile(steps.getChildAt(0).findViewById(R.id.my_grid_view));
        TakePhotoEvent picked = new TakePhotoEvent();
        picked.code = -1;
        picked.pathList = new ArrayList<>(Collections.singletonList(photo("step.png")));
        EventBus.getDefault().post(picked);
        android.widget.GridView stepGrid = steps.getChildAt(0).findViewById(R.id.my_grid_view);
        AppTestSupport.waitFor(() -> stepGrid.getAdapter().getCount() == 2);
        tapAddTile(step1.findViewById(R.id.my_grid_view));
        TakePhotoEvent shot = new TakePhotoEvent();
        shot.code = -1;
        shot.photoPath = photo("sample.png");
        EventBus.getDefault().post(shot);
        nextStep.performClick();
        assertEquals("还有截图正在上传，请耐心等待", toast());
        AppTestSupport.waitFor(() -> countUploads() == 2);
        click(nextStep);

        // step 2
        PublishTaskActivity2 step2 = open(PublishTaskActivity2.class, next(step1));
        assertEquals("下载体验（2/2）", ((TextView) step2.findViewById(R.id.title_tv)).getText().toString());
        EditText places = step2.findViewById(R.id.join_num_et);
        EditText price = step2.findViewById(R.id.price_et);
        assertEquals("最少10个", places.getHint().toString());
        places.setText("20");
        price.setText("0.3");
        View pay = step2.findViewById(R.id.pay_tv);
        click(pay);
        assertEquals("推广单价不能低于0.5元", toast());
        price.setText("0.555");
        assertEquals("0.55", price.getText().toString());
        assertEquals("￥11.00", ((TextView) step2.findViewById(R.id.total_amount_tv)).getText().toString());
        click(pay);
        assertEquals("请选择提交周期", toast());
        click(step2.findViewById(R.id.submit_date_layout));
        click(dialogView(R.id.complete_tv));
        click(step2.findViewById(R.id.review_time_layout));
        NumberPicker wheel = findPicker((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0);
        wheel.setValue(1);
        click(dialogView(R.id.complete_tv));
        assertEquals("48小时", ((TextView) step2.findViewById(R.id.select_review_cycle_tv)).getText().toString());
        // due date: moving the day wheel clears auto-offline
        click(step2.findViewById(R.id.over_date_layout));
        NumberPicker day = findPicker((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), 2);
        int tomorrow = day.getValue() % day.getMaxValue() + 1;
        day.setValue(tomorrow);
        shadowOf(day).getOnValueChangeListener().onValueChange(day, tomorrow, tomorrow);
        click(dialogView(R.id.btn_dialog_date_decide));
        String due = ((TextView) step2.findViewById(R.id.select_over_date_tv)).getText().toString();
        assertTrue(due, due.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        click(pay);
        AppTestSupport.waitFor(() -> step2.isFinishing());

        JsonObject task = server.state.find("tasks", "questTitle", "下载试玩新游戏");
        assertEquals("WAIPAY", State.str(task, "stateKey"));
        assertEquals("10001", State.str(task, "userKey"));
        assertEquals(0, (int) State.num(task, "isAuto"));
        assertEquals(due, State.str(task, "dueTime"));
        assertEquals("1", State.str(task, "commitCycle"));
        assertEquals("48", State.str(task, "auditCycle"));
        assertEquals(0.55, State.num(task, "price"), 0.001);
        assertEquals("20", State.str(task, "places"));
        assertEquals("下载并注册", task.getAsJsonArray("measureList").get(0).getAsJsonObject().get("intro").getAsString());
        assertEquals(1, task.getAsJsonArray("measureList").get(0).getAsJsonObject().getAsJsonArray("measureImages").size());
        assertEquals(1, task.getAsJsonArray("sample").size());
        Intent payIntent = next(step2);
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        JsonObject order = server.state.find("orders", "missionId", State.str(task, "missionId"));
        assertEquals(State.str(order, "orderNum"), payIntent.getStringExtra("orderNo"));
        assertEquals("11.00", State.str(order, "amount"));
    }

    @Test
    public void editingARefusedTaskLoadsItBackAndKeepsItsDueDate() {
        JsonObject task = new com.google.gson.JsonParser().parse("{missionId:'29001',categoryId:'1',userKey:'10001',"
                + "questTitle:'旧的任务标题',appName:'',price:0.6,places:'12',remainPlaces:'12',enrollNum:'0',passNum:'0',state:'0',"
                + "stateKey:'FAIL',reason:'截图不清晰',explan:'',commitCycle:'24',auditCycle:'48',downloadurl:'http://x/app.apk',"
                + "dueTime:'2030-01-02 10:00',isAuto:0,isTop:0,measureList:[{intro:'打开App',measureImages:['user_task_img/a.png']}],"
                + "sample:['user_task_img/s.png']}").getAsJsonObject();
        server.state.insert("tasks", task);
        JsonObject category = server.state.find("categories", "categoryId", "1");
        server.state.table("categories").remove(category);

        PublishTaskActivity1.startWithId(RuntimeEnvironment.getApplication(), "29001", 1);
        PublishTaskActivity1 step1 = open(PublishTaskActivity1.class, nextFromApp());
        TextView emptyText = step1.findViewById(R.id.no_data_tv);
        AppTestSupport.waitFor(() -> "分类数据获取失败，请返回重试".equals(emptyText.getText().toString()));
        assertEquals("旧的任务标题", ((EditText) step1.findViewById(R.id.title_et)).getText().toString());
        // the empty view's retry loads the category again
        server.state.insert("categories", category);
        click(step1.findViewById(R.id.refresh_tv));
        AppTestSupport.waitFor(() -> "下载体验（1/2）".equals(((TextView) step1.findViewById(R.id.title_tv)).getText().toString()));
        assertEquals(View.GONE, step1.findViewById(R.id.empty_view).getVisibility());
        ViewGroup steps = step1.findViewById(R.id.step_layout);
        assertEquals(1, steps.getChildCount());
        assertEquals("打开App", ((EditText) steps.getChildAt(0).findViewById(R.id.input_step_description_et)).getText().toString());
        assertEquals(2, ((android.widget.GridView) step1.findViewById(R.id.my_grid_view)).getAdapter().getCount());
        click(step1.findViewById(R.id.next_step_tv));

        PublishTaskActivity2 step2 = open(PublishTaskActivity2.class, next(step1));
        assertEquals("2030-01-02 10:00", ((TextView) step2.findViewById(R.id.select_over_date_tv)).getText().toString());
        assertEquals("12", ((EditText) step2.findViewById(R.id.join_num_et)).getText().toString());
        assertEquals("24小时", ((TextView) step2.findViewById(R.id.sel_submit_date_tv)).getText().toString());
        ((EditText) step2.findViewById(R.id.price_et)).setText("0.7");
        click(step2.findViewById(R.id.pay_tv));
        AppTestSupport.waitFor(step2::isFinishing);

        assertEquals(1, server.state.findAll("tasks", "missionId", "29001").size());
        assertEquals("WAIPAY", State.str(task, "stateKey"));
        assertEquals(0.7, State.num(task, "price"), 0.001);
        assertEquals(0, (int) State.num(task, "isAuto"));
        assertEquals("2030-01-02 10:00", State.str(task, "dueTime"));
        assertEquals(1, task.getAsJsonArray("sample").size());
        assertTrue(task.getAsJsonArray("measureList").get(0).getAsJsonObject().get("measureImages").toString().contains("user_task_img/a.png"));
        Intent payIntent = next(step2);
        assertEquals("29001", payIntent.getStringExtra("missionId"));
        assertEquals("8.40", State.str(server.state.find("orders", "orderNum", payIntent.getStringExtra("orderNo")), "amount"));
    }

    private int countUploads() {
        return (int) server.state.table("ossObjects").size();
    }

    static NumberPicker findPicker(ViewGroup root, int index) {
        ArrayList<NumberPicker> found = new ArrayList<>();
        collect(root, found);
        return found.get(index);
    }

    private static void collect(ViewGroup group, ArrayList<NumberPicker> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                found.add((NumberPicker) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, found);
            }
        }
    }
}
