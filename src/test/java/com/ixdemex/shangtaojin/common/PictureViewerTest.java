/*
 * Drives PictureViewerActivity the way a list opens it: start() records an intent on the host, and
 * the viewer is built from that intent. page() then polls, advancing the main looper and drawing
 * the window, until the pager's visible page has finished loading. Synthetic touch helpers produce
 * swipes, double taps and drags. The tests cover paging and its dot indicator, zoom,
 * drag-to-close, screenshot blocking and the watermark, and a long-press dialog whose QR actions
 * are checked against a generated QR picture and the server's solid-colour avatars.
 */
package com.ixdemex.shangtaojin.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixdemex.shangtaojin.AppTestSupport;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.view.dialog.RecognizeDialog;
import com.ixdemex.shangtaojin.common.view.pictureviewer.PictureViewerActivity;
import com.ixdemex.shangtaojin.common.view.pictureviewer.helper.SubsamplingScaleImageViewDragClose;
import com.ixdemex.shangtaojin.common.view.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: the picture viewer (PictureViewerActivity, its zoom and drag-to-close views, the QR long press). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureViewerTest {

    private StubServer server;
    private Activity host;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the viewer as a list does when one of its images is tapped. */
    private PictureViewerActivity open(int position, boolean noScreenShot, boolean watermark, String... images) {
        // The third flag is always false in these tests. The new activity is built from the intent
        // the host's shadow recorded as started.
        PictureViewerActivity.start(host, new ArrayList<>(Arrays.asList(images)), position, false, noScreenShot, watermark);
        return Robolectric.buildActivity(PictureViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The page on screen once the pager has settled and its image is shown (in the given colour, when given). */
    private View page(PictureViewerActivity viewer, Integer color) {
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // A one-element array carries the found page out of the lambda, which can only capture
        // effectively final locals.
        View[] page = new View[1];
        View root = viewer.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        AppTestSupport.waitFor(() -> {
            // Each round advances the main looper 20 ms and draws the whole window into an
            // offscreen frame, so layout, loading and drawing can move forward between checks.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            root.draw(frame);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // The visible page is the child with a width whose left edge equals the pager's
                // scroll offset, and whose progress view is GONE because loading has finished.
                if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX() && child.findViewById(R.id.progress_view).getVisibility() == View.GONE
                        && (color == null || shown(child).getPixel(10, 10) == color)) {
                    page[0] = child;
                    return true;
                }
            }
            return false;
        });
        return page[0];
    }

    private static Bitmap shown(View page) {
        // Reading the bitmap assumes photo_view holds a BitmapDrawable by this point, which page()
        // waits for.
        return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
    }

    private String avatar(int n) {
        return server.baseUrl() + "/avatar/" + n + ".png";
    }

    /** The colour the stand-in paints avatar n in. */
    private static int avatarColor(int n) {
        // This is the same formula the image loading test checks: channels forced between 0x40 and
        // 0xff, alpha 0xff.
        return 0xff404040 | ("avatar/" + n + ".png").hashCode() & 0xbfbfbf;
    }

    private static void touch(View view, long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        // The event is recycled right after it is dispatched, because the view handles it
        // synchronously.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's way from (x0, y0) to (x1, y1) in 5 moves, 20 ms apart. */
    private static void swipe(View view, float x0, float y0, float x1, float y1, View root) {
        // The timing is: down at t, moves at t+20 to t+100, up at t+120. For 280 to 40, x moves in
        // steps of 48: 232, 184, 136, 88, 40.
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 5; i++) {
            touch(view, t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        // When a root is given, its background must be partly transparent before the finger lifts:
        // the drag dims the screen while it is in progress.
        if (root != null) {
            assertTrue(Color.alpha(((ColorDrawable) root.getBackground()).getColor()) < 255);
        }
        touch(view, t, t + 120, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // Two taps 150 ms apart at (100, 100), each one held down for 50 ms.
            touch(view, t + 150 * i, t + 150 * i, MotionEvent.ACTION_DOWN, 100, 100);
            touch(view, t + 150 * i, t + 150 * i + 50, MotionEvent.ACTION_UP, 100, 100);
        }
    }

    private File qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // The matrix is filled row by row: i % 300 is the column and i / 300 is the row, for
            // example i = 301 is (1, 1).
            pixels[i] = matrix.get(i % 300, i / 300) ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
        // Naming the file after the text's hash gives different texts different files, so the two
        // QR pictures do not overwrite each other.
        File file = new File(host.getFilesDir(), "qr" + text.hashCode() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void opensOnTheTappedImagePagesZoomsAndDragsToClose() {
        // Opening on index 1 of three images means avatar 2 is shown first.
        PictureViewerActivity viewer = open(1, false, false, avatar(1), avatar(2), avatar(3));
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(avatarColor(2), shown(page(viewer, null)).getPixel(10, 10));
        ViewGroup dots = viewer.findViewById(R.id.dots_indicator);
        assertEquals(3, dots.getChildCount());
        // The current dot is twice as wide as the others: here dot 1 is current and dot 0 is not.
        assertEquals(2 * dots.getChildAt(0).getLayoutParams().width, dots.getChildAt(1).getLayoutParams().width);

        // A 240-pixel leftward swipe with no root check turns one page forward.
        swipe(pager, 280, 100, 40, 100, null);
        // Waiting for avatar 3's colour makes sure the pager has settled on the new page.
        View page = page(viewer, avatarColor(3));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2 * dots.getChildAt(0).getLayoutParams().width, dots.getChildAt(2).getLayoutParams().width);

        // A double tap zooms in, a second one fits the image again; a drag down closes.
        SubsamplingScaleImageViewDragClose photo = page.findViewById(R.id.photo_view);
        // The first double tap must zoom in and the second must return to fit.
        doubleTap(photo);
        assertTrue(photo.isZoomedIn());
        doubleTap(photo);
        assertFalse(photo.isZoomedIn());
        // A 200-pixel downward drag on the pager, with the root's dimming checked mid-drag, must
        // finish the viewer.
        swipe(pager, 100, 100, 100, 300, viewer.findViewById(R.id.root_view));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void watermarkAndScreenshotBlockWhereAsked() {
        PictureViewerActivity viewer = open(0, true, true, avatar(4));
        // noScreenShot = true must set FLAG_SECURE on the window.
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // With a single image, the dot indicator is hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.dots_indicator).getVisibility());
        Bitmap bitmap = shown(page(viewer, null));
        int[] pixels = new int[96 * 96];
        bitmap.getPixels(pixels, 0, 96, 0, 0, 96, 96);
        assertEquals(avatarColor(4), pixels[0]);
        // The avatar is one colour, so more than 100 differing pixels in the top-left 96×96 block
        // can only come from the watermark. The corner pixel itself stays the avatar colour.
        assertTrue(Arrays.stream(pixels).filter(p -> p != avatarColor(4)).count() > 100);
    }

    private RecognizeDialog longPress(PictureViewerActivity viewer) {
        // The latest dialog is remembered first so the wait needs a new one. The same viewer is
        // long-pressed several times, and an older dialog must not satisfy the check.
        Dialog before = ShadowDialog.getLatestDialog();
        page(viewer, null).findViewById(R.id.photo_view).performLongClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (RecognizeDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressOnAQrCodeOffersSaveRecogniseAndShare() throws Exception {
        String link = server.baseUrl() + "/invite.html?code=123";
        PictureViewerActivity viewer = open(0, false, false, qr(link).getPath(), avatar(5));

        RecognizeDialog dialog = longPress(viewer);
        // The QR row is shown because the pressed picture contains a code.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.quick_code_layout).getVisibility());
        dialog.findViewById(R.id.save_photo_tv).performClick();
        AppTestSupport.waitFor(() -> "保存相册成功".equals(ShadowToast.getTextOfLatestToast()));
        // Saving must go through an insert into MediaStore's external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(host.getContentResolver()).getInsertStatements().get(0).getUri());

        dialog = longPress(viewer);
        dialog.findViewById(R.id.share_to_wechat_tv).performClick();
        // Sharing closes the dialog and logs the WEIXIN platform under the ShareAction tag.
        assertFalse(dialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.contains("WEIXIN"));

        longPress(viewer).findViewById(R.id.quick_code_tv).performClick();
        Intent web = shadowOf(viewer).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // A code that holds a link opens WebViewActivity with that exact URL, and the viewer
        // closes.
        assertEquals(link, web.getStringExtra("url"));
        assertTrue(viewer.isFinishing());

        viewer = open(0, false, false, qr("上淘金邀请码123").getPath(), avatar(5));
        longPress(viewer).findViewById(R.id.quick_code_tv).performClick();
        // A code whose text is not a link ends in a failure toast, and the viewer still closes.
        assertEquals("识别失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());

        // Opening on the avatar at index 1 means the long-pressed page has no code, so the QR row
        // is GONE.
        viewer = open(1, false, false, qr(link).getPath(), avatar(5));
        assertEquals(View.GONE, longPress(viewer).findViewById(R.id.quick_code_layout).getVisibility());
    }
}
