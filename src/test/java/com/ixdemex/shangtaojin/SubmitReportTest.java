/*
 * Covers submitting proof for a claimed task and reporting a task, both against the StubServer
 * after a demo login. The submit test first opens an unknown mission, then claims a real one from
 * its detail, walks the submit form through each validation toast, adds a screenshot with
 * takePhoto, confirms, and checks the stored work, the detail's reload and the task hall row. The
 * report test checks the reason and length rules, uploads one image and checks the stored report
 * and request. takePhoto replaces the camera round trip by writing a tiny PNG and posting the
 * TakePhotoEvent that the screens react to.
 */
package com.ixdemex.shangtaojin;

import android.app.Application;
import android.content.*;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;
import com.ixdemex.shangtaojin.taskhall.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.loginDemo;
import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static com.ixdemex.shangtaojin.HomeTaskListTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SubmitReportTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        loginDemo();
    }

    /** Taps the grid's "add" tile, then the dialog's camera entry, and hands over a small image written here the way
     *  TakePhotoActivity does after the camera (code -1, one compressed path). */
    private void takePhoto(GridView grid, String name) throws Exception {
        // The add tile is the adapter's last item; a new view for it is built directly rather than
        // found among the grid's children.
        View add = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        add.findViewById(R.id.add_img_layout).performClick();
        tapDialog("拍照");
        // Confirms that the camera entry routed to the photo activity before its result is
        // supplied by hand.
        assertEquals("com.ixdemex.shangtaojin.common.view.takephoto.TakePhotoActivity", started());
        // Written to the app's cache directory so the screen can read and upload it like a real
        // capture.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TakePhotoEvent event = new TakePhotoEvent();
        event.code = -1;
        event.photoPath = file.getAbsolutePath();
        EventBus.getDefault().post(event);
    }

    private static boolean uploaded(GridView grid) {
        TaskImgInfo first = (TaskImgInfo) grid.getAdapter().getItem(0);
        // The first item must be an image entry (type 0) with upload status 1; until then, a send
        // tap gets the waiting toast.
        return first.getType() == 0 && first.getUploadStatus() == 1;
    }

    @Test
    public void submitProofWithTextAndScreenshotMovesTheWorkToReview() throws Exception {
        SubmitTaskActivity.start(app, "99999"); // a tap on submit before any details is ignored
        // The unknown mission 99999 yields the not-found toast, and the submit tap after it must
        // not fail.
        SubmitTaskActivity missing = build(SubmitTaskActivity.class, nextStarted());
        await(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        missing.findViewById(R.id.submit_tv).performClick();
        // Drops the demo user's seeded work 30001, so mission 20003 can be claimed afresh below.
        server.state.table("works").removeIf(w -> w.get("workId").getAsString().equals("30001"));
        TaskHallTabActivity.start(app);
        // The task hall is built first so its lists can show the row changing from award to in
        // progress and back.
        View lists = build(TaskHallTabActivity.class, nextStarted()).findViewById(R.id.view_pager);
        TaskDetailActivity.launchWithMissionId(app, "20003");
        TaskDetailActivity detail = build(TaskDetailActivity.class, nextStarted());
        await(() -> "注册体验理财App".equals(text(detail, R.id.app_title_tv)));
        // The first tap claims the task; once the label changes, the same button opens the submit
        // screen with the mission id.
        detail.findViewById(R.id.yellow_btn).performClick();
        await(() -> "提交任务".equals(text(detail, R.id.yellow_btn)));
        await(() -> "进行中".equals(award(lists, "注册体验理财App")));
        detail.findViewById(R.id.yellow_btn).performClick();
        Intent intent = nextStarted();
        assertEquals("20003", intent.getStringExtra("missionId"));
        SubmitTaskActivity submit = build(SubmitTaskActivity.class, intent);
        await(() -> "填写注册手机号".equals(text(submit, R.id.words_tv)));

        View send = submit.findViewById(R.id.submit_tv);
        send.performClick();
        assertEquals("请输入指定的文字", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.input_word_et)).setText("13800000001");
        // Eleven digits typed, so the counter reads 11 out of a 50 limit.
        assertEquals("11/50", text(submit, R.id.word_length_tv));
        send.performClick();
        assertEquals("请上传1张指定的截图", ShadowToast.getTextOfLatestToast());

        GridView shots = submit.findViewById(R.id.upload_img_gridview);
        takePhoto(shots, "proof.png");
        send.performClick();
        // Checked right after the photo, before its upload has finished.
        assertEquals("还有截图正在上传，请耐心等待", ShadowToast.getTextOfLatestToast());
        await(() -> uploaded(shots));
        assertEquals(1, shots.getAdapter().getCount());
        String key = server.state.table("ossObjects").get(0).get("key").getAsString();
        // The uploaded object's key carries the demo user's id.
        assertTrue(key, key.startsWith("user_task_img/10001_"));

        send.performClick();
        tapDialog("确认提交");
        // Waits for the commit request and for the thank-you dialog to show.
        await(() -> requests(server, "work/commit") > 0 && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "谢谢老板") != null);
        JsonObject work = server.state.find("works", "missionId", "20003");
        assertEquals("COMPLETE", work.get("state").getAsString());
        assertEquals("13800000001", work.get("explan").getAsString());
        // Stored as a one-element JSON array of the full URL built from the server's base URL and
        // the upload key.
        assertEquals("[\"" + server.baseUrl() + "/" + key + "\"]", work.get("screenShot").toString());
        // Snapshot taken before the dialog closes, so the wait below needs a detail reload
        // triggered after it.
        int reloads = requests(server, "mission/userdetails");
        tapDialog("谢谢老板");
        assertTrue(submit.isFinishing());
        await(() -> requests(server, "mission/userdetails") > reloads && "审核中".equals(text(detail, R.id.status_tv)));
        // Once the work is under review, the hall row shows the award again.
        await(() -> "+2.00".equals(award(lists, "注册体验理财App")));
    }

    @Test
    public void reportNeedsAReasonAndTenCharactersAndReachesTheServer() throws Exception {
        TaskDetailActivity.launchWithMissionId(app, "20002");
        TaskDetailActivity detail = build(TaskDetailActivity.class, nextStarted());
        await(() -> "关注公众号".equals(text(detail, R.id.app_title_tv)));
        detail.findViewById(R.id.task_inform_iv).performClick();
        Intent intent = nextStarted();
        assertEquals("20002", intent.getStringExtra("missionId"));
        InformActivity inform = build(InformActivity.class, intent);
        View send = inform.findViewById(R.id.inform_tv);
        send.performClick();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());

        RecyclerView reasons = inform.findViewById(R.id.recycler_view);
        // Six report reasons are offered.
        assertEquals(6, reasons.getAdapter().getItemCount());
        row(reasons, "诱导欺诈").performClick();
        waitFor(() -> true);
        EditText content = inform.findViewById(R.id.inform_reason_et);
        // Nine characters, one short of the ten required.
        content.setText("123456789");
        send.performClick();
        assertEquals("举报理由，至少需要输入10个字符", ShadowToast.getTextOfLatestToast());

        GridView images = inform.findViewById(R.id.my_grid_view);
        // The empty grid's first tile states the image limit of 6.
        assertEquals("6张图片", text(images.getAdapter().getView(0, null, images), R.id.add_tv));
        takePhoto(images, "report.png");
        await(() -> uploaded(images));
        content.setText("要求下载的应用无法打开");
        send.performClick();
        await(() -> inform.isFinishing());
        assertEquals("举报成功，我们会尽快核实处理", ShadowToast.getTextOfLatestToast());
        JsonObject report = server.state.find("reports", "missionId", "20002");
        assertEquals("诱导欺诈", report.get("types").getAsString());
        assertEquals("要求下载的应用无法打开", report.get("work_desc").getAsString());
        assertEquals(1, report.getAsJsonArray("sceenshot").size());
        // The last report request carries the mission id as its workId parameter.
        assertEquals("20002", server.last("work/report").param("workId"));
    }
}
