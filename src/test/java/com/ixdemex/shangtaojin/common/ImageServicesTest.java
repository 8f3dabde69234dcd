package com.ixdemex.shangtaojin.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.AppTestSupport;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoader2;
import com.ixdemex.shangtaojin.common.utils.oss.OssUploadManager;
import com.ixdemex.shangtaojin.common.utils.oss.UploadCallback;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import stubserver.OssRoutes;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: image upload (OssUploadManager over the OSS SDK) and image loading (ImageLoader2 over Glide). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageServicesTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AppTestSupport.loginDemo();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records what reaches a caller's UploadCallback. */
    static class Recorder extends UploadCallback {
        String started, key, error;
        long progress, total;
        List<TaskImgInfo> list;

        @Override
        public void onStart(String key) {
            started = key;
        }

        @Override
        public void onProgress(long current, long total) {
            progress = current;
            this.total = total;
        }

        @Override
        public void onFailure(Exception e, String error) {
            this.error = String.valueOf(error);
        }

        @Override
        public void onSuccess(String key) {
            this.key = key;
        }

        @Override
        public void onListSuccess(List<TaskImgInfo> imgUrls) {
            list = imgUrls;
        }
    }

    private File image(String name, int size, boolean noise, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                bitmap.setPixel(x, y, noise ? 0xff000000 | random.nextInt(0xffffff) : Color.rgb(x % 256, y % 256, 90));
            }
        }
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    private byte[] stored(String key) {
        JsonObject obj = server.state.find("ossObjects", "key", key);
        return obj == null ? null : Base64.getDecoder().decode(State.str(obj, "data"));
    }

    @Test
    public void userFaceAndTaskImagesReachTheStandInAndCanBeDeleted() throws Exception {
        File face = image("face.png", 64, false, Bitmap.CompressFormat.PNG);
        Recorder faceCb = new Recorder();
        OssUploadManager.getInstance().uploadUserFace(face.getPath(), faceCb);
        AppTestSupport.waitFor(() -> faceCb.key != null || faceCb.error != null);
        String userKey = UserInfo.getUserInfo().getUserKey();
        assertNull(faceCb.error);
        assertEquals(faceCb.started, faceCb.key);
        assertTrue(faceCb.key, faceCb.key.matches("user_face_img/" + userKey + "_[0-9a-f-]+\\.png"));
        assertEquals(face.length(), faceCb.progress);
        assertEquals(face.length(), faceCb.total);
        assertNotNull(server.last("service/osstoken"));
        assertArrayEquals(Files.readAllBytes(face.toPath()), stored(faceCb.key));

        // A batch: a photo above Luban's 1024 KB is compressed first, a small one goes as it is, a
        // missing file fails; one report for the whole batch, in input order.
        File big = image("big.jpg", 1000, true, Bitmap.CompressFormat.JPEG);
        assertTrue(big.length() > 1024 * 1024);
        File small = image("small.png", 80, false, Bitmap.CompressFormat.PNG);
        Recorder batch = new Recorder();
        OssUploadManager.getInstance().uploadTaskImages(activity, new ArrayList<>(Arrays.asList(big.getPath(), small.getPath(),
                new File(activity.getFilesDir(), "gone.png").getPath())), batch);
        AppTestSupport.waitFor(() -> batch.list != null);
        assertEquals(3, batch.list.size());
        String prefix = server.baseUrl() + "/user_task_img/" + userKey + "_";
        for (int i = 0; i < 2; i++) {
            assertEquals(TaskImgInfo.STATUS_SUCCESS, batch.list.get(i).getUploadStatus());
            assertTrue(batch.list.get(i).getImgUrl(), batch.list.get(i).getImgUrl().startsWith(prefix));
        }
        assertEquals(big.getPath(), batch.list.get(0).getImgPath());
        byte[] bigStored = stored(batch.list.get(0).getImgUrl().substring(server.baseUrl().length() + 1));
        assertTrue(bigStored.length < big.length());
        Bitmap decoded = BitmapFactory.decodeByteArray(bigStored, 0, bigStored.length);
        assertEquals(1000, decoded.getWidth());
        assertArrayEquals(Files.readAllBytes(small.toPath()), stored(batch.list.get(1).getImgUrl().substring(server.baseUrl().length() + 1)));
        assertEquals(TaskImgInfo.STATUS_ERROR, batch.list.get(2).getUploadStatus());
        assertNull(batch.list.get(2).getImgUrl());

        // Delete, as the add-image list does for an uploaded image.
        Recorder deleted = new Recorder();
        OssUploadManager.getInstance().deleteImage(faceCb.key, deleted);
        AppTestSupport.waitFor(() -> deleted.key != null || deleted.error != null);
        assertEquals("success", deleted.key);
        assertNull(stored(faceCb.key));
    }

    @Test
    public void cancelStopsAnUploadAndTellsTheCaller() throws Exception {
        File photo = image("photo.png", 300, true, Bitmap.CompressFormat.PNG);
        Recorder cb = new Recorder();
        // The stand-in's object requests wait on this lock, so the upload is still running when cancelled.
        synchronized (OssRoutes.class) {
            OssUploadManager.getInstance().uploadTaskImage(photo.getPath(), cb);
            AppTestSupport.waitFor(() -> cb.started != null);
            OssUploadManager.getInstance().cancelUpload(cb.started);
        }
        // The SDK stops at the end of the request in flight.
        AppTestSupport.waitFor(() -> cb.error != null || cb.key != null);
        assertNull(cb.key);
        assertTrue(cb.error, cb.error.contains("cancel"));
        assertNull(stored(cb.started));
    }

    @Test
    public void loadedUrlLandsInTheViewAndAFailingOneShowsThePlaceholder() throws Exception {
        File png = image("shown.png", 40, false, Bitmap.CompressFormat.PNG);
        Recorder up = new Recorder();
        OssUploadManager.getInstance().uploadTaskImage(png.getPath(), up);
        AppTestSupport.waitFor(() -> up.key != null);

        FrameLayout root = new FrameLayout(activity);
        ImageView shown = new ImageView(activity);
        ImageView failed = new ImageView(activity);
        root.addView(shown, new ViewGroup.LayoutParams(40, 40));
        root.addView(failed, new ViewGroup.LayoutParams(40, 40));
        activity.setContentView(root);
        ImageLoader2.load(activity, OssUploadManager.getImageUrl(up.key), shown);
        ImageLoader2.load(activity, server.baseUrl() + "/user_task_img/none.png", failed);
        AppTestSupport.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && shadowOf(failed.getDrawable()).getCreatedFromResId() == R.drawable.default_bg && server.last("user_task_img/none.png") != null);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(Color.rgb(5, 7, 90), bitmap.getPixel(5, 7));
        Drawable placeholder = failed.getDrawable();
        assertEquals(R.drawable.default_bg, shadowOf(placeholder).getCreatedFromResId());
    }
}
