package com.ixdemex.shangtaojin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.update.UpdateDialog;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.mine.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.ixdemex.shangtaojin.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5 of issue 7: the update check, its dialog, the APK download with its md5 check, and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        UserInfo.getUserInfo().loginOut();
        LoginWithWeChatActivity.isOpen = false;
        SchemeRouter.setPendingUrl(null);
    }

    private static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static Dialog updateDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainScreenOffersTheNewVersionDownloadsItWithProgressAndInstallsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainTabActivity.start(app, 0);
        Robolectric.buildActivity(MainTabActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Dialog dialog = updateDialog();
        assertEquals("v_1.02(5.2M)", text(dialog, R.id.update_size_tv).getText().toString());
        assertEquals("修复问题，提升体验", text(dialog, R.id.update_info_tv).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.close_iv).getVisibility());
        TextView action = text(dialog, R.id.update_tv);
        assertEquals("立即升级", action.getText().toString());
        final List<String> shown = new ArrayList<>();
        action.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        shadowOf(app).clearNextStartedActivities();

        action.performClick();
        waitFor(() -> "立即安装".equals(action.getText().toString()));
        assertTrue("progress shown: " + shown, shown.stream().anyMatch(t -> t.endsWith("%")));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress());
        assertTrue(server.last("download/stj-1.02.apk") != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("com.ixdemex.shangtaojin1.02.apk"));
    }

    @Test
    public void aPackageWhoseMd5DiffersIsADownloadFailure() {
        server.state.settings.getAsJsonObject("version").addProperty("filemd5", "0123456789abcdef0123456789abcdef");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeRouter.handleUrl(host, "stj://app/update");
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        TextView action = text(updateDialog(), R.id.update_tv);
        shadowOf(app).clearNextStartedActivities();
        action.performClick();
        waitFor(() -> "下载失败，点击重试".equals(action.getText().toString()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsSaysTheAppIsUpToDateWhenNothingNewerIsOffered() {
        server.state.settings.getAsJsonObject("version").addProperty("vercode", 1);
        SettingActivity.start(app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.check_version_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof UpdateDialog));
    }
}
