/*
 * Uploads pictures with OssUploadManager against the StubServer's OSS routes and loads pictures
 * with ImageLoadUtils, all under Robolectric with native graphics. Each test builds its picture
 * files in the activity's files folder, starts an upload and blocks on a Recorder until a final
 * callback arrives. It then reads the object back from the server's state through stored() to
 * compare bytes. setUp logs the demo user in before anything runs, because every upload key embeds
 * that user's key.
 */
package com.ixdemex.shangtaojin.common;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.ixdemex.shangtaojin.AppTestSupport;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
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
import java.util.*;

import stubserver.OssRoutes;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: image upload (OssUploadManager over the OSS SDK) and image loading (ImageLoadUtils over Glide). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageServicesTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // The login must come before any upload, since the expected keys below are built from
        // UserInfo's user key.
        AppTestSupport.loginDemo();
        // The activity is only a Context here: its files folder holds the generated pictures, and
        // it is passed to the batch upload and to the image loads.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What reaches a caller's UploadCallback. */
    static class Recorder extends UploadCallback {
        /**
         * Each field keeps only the latest value its callback delivered. A null field means that
         * callback never fired.
         */
        String started, key, error;
        long progress, total;
        List<TaskImgInfo> list;

        @Override public void onStart(String key) { started = key; }
        @Override public void onProgress(long current, long total) { progress = current; this.total = total; }
        /**
         * String.valueOf turns a null message into the text "null", so a failure without a message
         * still sets error and still ends await().
         */
        @Override public void onFailure(Exception e, String error) { this.error = String.valueOf(error); }
        @Override public void onSuccess(String key) { this.key = key; }
        @Override public void onListSuccess(List<TaskImgInfo> imgUrls) { list = imgUrls; }

        /**
         * Only a final callback ends the wait: success, failure or the list report. onStart and
         * onProgress alone never do.
         */
        Recorder await() {
            AppTestSupport.waitFor(() -> key != null || error != null || list != null);
            return this;
        }
    }

    /** A picture file: noise (large when saved) or a gradient whose pixel (x, y) is rgb(x, y, 90). */
    private File image(String name, int size, boolean noise) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The fixed seed makes the noise identical on every run. nextInt(0xffffff) yields an RGB
        // value, and OR-ing 0xff000000 makes each pixel opaque.
        Random random = new Random(7);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Noise barely compresses, so it gives a large file; the gradient gives a small
                // one. For sizes above 256 the modulo wraps, so x = 300 has red 44.
                bitmap.setPixel(x, y, noise ? 0xff000000 | random.nextInt(0xffffff) : Color.rgb(x % 256, y % 256, 90));
            }
        }
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension picks the encoder at quality 100: "big.jpg" is written as JPEG, and
            // the ".png" names are written as PNG.
            bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The bytes the stand-in holds under an object key or its image URL. */
    private byte[] stored(String key) {
        // Removing the base URL and its slash lets one lookup serve both a bare key and a full
        // image URL, for example baseUrl + "/user_task_img/k.png" becomes "user_task_img/k.png".
        JsonObject obj = server.state.find("ossObjects", "key", key.replace(server.baseUrl() + "/", ""));
        // The server keeps object data as Base64 text. A missing record gives null, which is how a
        // deletion is proven.
        return obj == null ? null : Base64.getDecoder().decode(obj.get("data").getAsString());
    }

    @Test
    public void userFaceAndTaskImagesReachTheStandInAndCanBeDeleted() throws Exception {
        File face = image("face.png", 64, false);
        Recorder faceCb = new Recorder();
        OssUploadManager.getInstance().uploadUserFace(face.getPath(), faceCb);
        String userKey = UserInfo.getUserInfo().getUserKey();
        assertNull(faceCb.await().error);
        // The key announced in onStart must be the same key reported on success.
        assertEquals(faceCb.started, faceCb.key);
        // The expected key is the user_face_img folder, the user key, an underscore, a
        // hex-and-dash id, and the original .png extension.
        assertTrue(faceCb.key, faceCb.key.matches("user_face_img/" + userKey + "_[0-9a-f-]+\\.png"));
        // The last progress value equals the file's length, so the face went up whole and
        // uncompressed.
        assertEquals(face.length(), faceCb.progress);
        // The upload has to fetch a token from service/osstoken first.
        assertNotNull(server.last("service/osstoken"));
        assertArrayEquals(Files.readAllBytes(face.toPath()), stored(faceCb.key));

        // A batch: a photo above Luban's 1024 KB is compressed first, a small one goes as it is, a missing file
        // fails; one report for the whole batch, in input order.
        File big = image("big.jpg", 1000, true);
        File small = image("small.png", 80, false);
        Recorder batch = new Recorder();
        OssUploadManager.getInstance().uploadTaskImages(activity, new ArrayList<>(Arrays.asList(big.getPath(), small.getPath(),
                new File(activity.getFilesDir(), "gone.png").getPath())), batch);
        // The batch ends on onListSuccess alone, with one entry per input path kept in the input
        // order.
        List<TaskImgInfo> list = batch.await().list;
        assertEquals(3, list.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(TaskImgInfo.STATUS_SUCCESS, list.get(i).getUploadStatus());
            assertTrue(list.get(i).getImgUrl(), list.get(i).getImgUrl().startsWith(server.baseUrl() + "/user_task_img/" + userKey + "_"));
        }
        byte[] bigStored = stored(list.get(0).getImgUrl());
        // The stored JPEG is smaller than the file on disk, yet it still decodes 1000 pixels wide:
        // it was recompressed, not scaled down.
        assertTrue(bigStored.length < big.length());
        assertEquals(1000, BitmapFactory.decodeByteArray(bigStored, 0, bigStored.length).getWidth());
        assertArrayEquals(Files.readAllBytes(small.toPath()), stored(list.get(1).getImgUrl()));
        // The missing third file does not stop the batch. It keeps its slot, marked STATUS_ERROR
        // and with no URL.
        assertEquals(TaskImgInfo.STATUS_ERROR, list.get(2).getUploadStatus());
        assertNull(list.get(2).getImgUrl());

        // Delete, as the add-image list does for an uploaded image.
        Recorder deleted = new Recorder();
        OssUploadManager.getInstance().deleteImage(faceCb.key, deleted);
        // A delete reports through onSuccess with the literal key "success" instead of an object
        // key.
        assertEquals("success", deleted.await().key);
        assertNull(stored(faceCb.key));
    }

    @Test
    public void cancelStopsAnUploadAndTellsTheCaller() throws Exception {
        File photo = image("photo.png", 300, true);
        Recorder cb = new Recorder();
        // The stand-in's object requests wait on this lock, so the upload is still running when cancelled.
        synchronized (OssRoutes.class) {
            OssUploadManager.getInstance().uploadTaskImage(photo.getPath(), cb);
            // The key is only known once onStart fires, and cancelUpload needs that key.
            AppTestSupport.waitFor(() -> cb.started != null);
            OssUploadManager.getInstance().cancelUpload(cb.started);
        }
        // The SDK stops at the end of the request in flight.
        assertNull(cb.await().key);
        assertTrue(cb.error, cb.error.contains("cancel"));
        // Nothing may be stored under the cancelled key.
        assertNull(stored(cb.started));
    }

    @Test
    public void loadedUrlLandsInTheViewAndAFailingOneShowsThePlaceholder() {
        FrameLayout root = new FrameLayout(activity);
        ImageView shown = new ImageView(activity);
        ImageView failed = new ImageView(activity);
        // Both views get a fixed 40×40 size and are put in the content view, so the loader has a
        // laid-out target to fill.
        root.addView(shown, new ViewGroup.LayoutParams(40, 40));
        root.addView(failed, new ViewGroup.LayoutParams(40, 40));
        activity.setContentView(root);
        ImageLoadUtils.load(activity, server.baseUrl() + "/avatar/7.png", shown);
        // This path has no object on the server, so this load fails.
        ImageLoadUtils.load(activity, server.baseUrl() + "/user_task_img/none.png", failed);
        // The wait needs both outcomes: the bitmap in the first view, and the server having seen
        // the failing request. Otherwise the placeholder check could run too early.
        AppTestSupport.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && server.last("user_task_img/none.png") != null);
        // The stand-in's avatar n is one colour from the hash of its path.
        assertEquals(0xff404040 | "avatar/7.png".hashCode() & 0xbfbfbf, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 7));
        // The failed load must leave the default_bg drawable resource in the view.
        assertEquals(R.drawable.default_bg, shadowOf(failed.getDrawable()).getCreatedFromResId());
    }
}
