/*
 * Exercises the photo flow from TakePhotoDialog or TakePhotoActivity's static starters to the
 * TakePhotoEvent that a subscribed screen receives. The Caller is registered on the default
 * EventBus for each test and queues every event. event() waits for an event and then consumes it
 * in order. Camera, gallery, crop and picker apps are played by the test: it pops each intent the
 * activity started for a result, writes the file or builds the result the app would return, and
 * hands it back with receiveResult. Permission grants decide whether TakePhotoActivity asks first
 * and falls back to a settings dialog.
 */
package com.ixdemex.shangtaojin.common;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.ixdemex.shangtaojin.AppTestSupport;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.common.view.takephoto.TakePhotoActivity;
import com.ixdemex.shangtaojin.common.view.takephoto.TakePhotoDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.*;
import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: taking or picking a photo (TakePhotoActivity, TakePhotoDialog, the Matisse picker) up to its TakePhotoEvent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoTest {

    /**
     * These are the three permissions the activity is expected to request. The refusal test checks
     * that the request has exactly this length.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /** The caller's side: the screens subscribe to TakePhotoEvent. */
    public static class Caller {
        final List<TakePhotoEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(TakePhotoEvent event) {
            events.add(event);
        }
    }

    /**
     * The caller is registered in setUp and unregistered in tearDown, so no events leak into the
     * next test.
     */
    private final Caller caller = new Caller();
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(caller);
        // A new device each test: FileProvider keeps the folders of the first test's app.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(caller);
    }

    /** Builds the TakePhotoActivity that the caller started. */
    private TakePhotoActivity started() {
        // The next activity the host started is built as a TakePhotoActivity, with its whole
        // lifecycle run through setup().
        return Robolectric.buildActivity(TakePhotoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static byte[] jpeg(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The picture is one solid colour at quality 90, so the same size and colour always
        // produce the same bytes.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Writes data where a uri (a file or the app's FileProvider) points, as a camera or crop app does. */
    private Uri write(Uri uri, byte[] data) throws Exception {
        // openOutputStream accepts both file: and content: URIs, so one helper serves the camera's
        // output URI and the gallery's picked files.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(data);
        }
        return uri;
    }

    private Uri file(String name, byte[] data) throws Exception {
        return write(Uri.fromFile(new File(host.getFilesDir(), name)), data);
    }

    private Intent requested(Activity activity) {
        // This pops the next startActivityForResult intent. Each call consumes one, in the order
        // they were started.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private TakePhotoEvent event() {
        AppTestSupport.waitFor(() -> !caller.events.isEmpty());
        // Removing the head leaves any later events for the next call.
        return caller.events.remove(0);
    }

    private TakePhotoDialog dialog(int limit) {
        TakePhotoDialog dialog = new TakePhotoDialog(host);
        dialog.setLimit(limit);
        // Cropping is turned off, so a dialog flow ends straight at the event after the pick.
        dialog.setCropImage(false);
        dialog.show();
        return dialog;
    }

    @Test
    public void cameraGalleryWithCropAndMultiPickReachTheCaller() throws Exception {
        // Granting everything up front lets the activity go straight to the camera or gallery
        // without asking.
        shadowOf(app).grantPermissions(PERMISSIONS);

        // The camera, from the add-image dialog: the camera app writes to the offered uri.
        dialog(3).findViewById(R.id.take_phone_tv).performClick();
        TakePhotoActivity camera = started();
        Intent capture = requested(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        byte[] photo = jpeg(200, Color.RED);
        // The photo goes exactly where EXTRA_OUTPUT points, as a real camera app would write it.
        write(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), photo);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        TakePhotoEvent taken = event();
        // The success code is -1, the same value as Activity.RESULT_OK.
        assertEquals(-1, taken.code);
        // The 200×200 photo arrives with its length unchanged, so a photo this small is not
        // recompressed.
        assertEquals(photo.length, new File(taken.photoPath).length());
        assertTrue(camera.isFinishing());

        // The gallery with a 1:1 crop, as the avatar screen asks.
        TakePhotoActivity.start(host);
        TakePhotoActivity gallery = started();
        Intent pick = requested(gallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file("picked.jpg", jpeg(400, Color.BLUE))));
        Intent crop = requested(gallery);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request asks for a 200-pixel output and a 1:1 aspect ratio.
        assertEquals(200, crop.getIntExtra("outputX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        byte[] cropped = jpeg(200, Color.BLUE);
        write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropped);
        // A pick that still needs cropping must not emit an event. Only the crop result does.
        assertTrue(caller.events.isEmpty());
        shadowOf(gallery).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(cropped.length, new File(event().photoPath).length());
        assertTrue(gallery.isFinishing());

        // Several from the picker, up to the dialog's limit.
        dialog(2).findViewById(R.id.gallery_tv).performClick();
        TakePhotoActivity picker = started();
        Intent many = requested(picker);
        assertTrue(many.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // newRawUri takes the first item with an empty label, and the loop adds p2 and p3, so
        // three pictures come back.
        ClipData clip = ClipData.newRawUri("", file("p1.jpg", jpeg(100, Color.GREEN)));
        for (int i = 2; i <= 3; i++) {
            clip.addItem(new ClipData.Item(file("p" + i + ".jpg", jpeg(100, Color.GREEN))));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(picker).receiveResult(many, Activity.RESULT_OK, result);
        List<String> paths = event().pathList;
        // With the dialog's limit of 2, only the first two picks are kept, in the order chosen,
        // and p3 is dropped.
        assertEquals(2, paths.size());
        assertTrue(paths.get(0), paths.get(0).endsWith("p1.jpg"));
        assertTrue(paths.get(1), paths.get(1).endsWith("p2.jpg"));
    }

    @Test
    public void refusedPermissionsAskForSettingsAndAFailedCompressionIsNoSuccess() throws Exception {
        // No permission has been granted yet, so starting the camera must request all three at
        // once.
        TakePhotoActivity.startSystemCamera(host, true);
        TakePhotoActivity refused = started();
        assertEquals(PERMISSIONS.length, shadowOf(refused).getLastRequestedPermission().requestedPermissions.length);
        // An interrupted request delivers empty arrays: a cancellation, not a crash.
        refused.onRequestPermissionsResult(0, new String[0], new int[0]);
        // Denying only the first permission is enough to bring up the dialog that points to
        // settings.
        refused.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("示例应用需要存储的权限，不开启将无法发布任务！", shadowOf(dialog).getMessage().toString());
        // Clearing the started activities first guarantees the next one read is the settings
        // screen opened by the button.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the button's click handler has run before the started
        // activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // The camera leaves a file that is no picture (above the compression size): the caller hears of a failure.
        shadowOf(app).grantPermissions(PERMISSIONS);
        TakePhotoActivity.startSystemCamera(host, false);
        TakePhotoActivity camera = started();
        Intent capture = requested(camera);
        // 1500 KB of zero bytes is too big to pass through uncompressed, and it cannot be decoded
        // as a picture.
        write(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new byte[1500 * 1024]);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        TakePhotoEvent failed = event();
        assertEquals(TakePhotoEvent.FAIL, failed.code);
        // A failed compression gives the FAIL code and no path, so the caller never sees it as a
        // success.
        assertNull(failed.photoPath);
    }
}
