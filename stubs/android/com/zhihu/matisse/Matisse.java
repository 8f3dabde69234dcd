// Stand-in for Matisse: hands the pick on to the system picker; a(Intent) (obtainPathResult) turns its result into local file paths.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;

public class Matisse {
    static SelectionCreator pending;
    private static Context appContext;
    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /**
     * Matisse's obtainPathResult only reads back the paths its own picker chose. Here each
     * returned uri becomes a readable file, copied into the cache dir when the provider gives no
     * path. Filters and the maxSelectable cap apply only now, so refused or extra items drop out
     * after the pick.
     */
    public static ArrayList<String> a(Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        if (data == null || appContext == null) {
            return paths;
        }
        ClipData clip = data.getClipData();
        for (int k = 0; clip != null && k < clip.getItemCount(); k++) {
            uris.add(clip.getItemAt(k).getUri());
        }
        if (clip == null && data.getData() != null) {
            uris.add(data.getData());
        }
        SelectionCreator creator = pending;
        for (int k = 0; k < uris.size() && (creator == null || paths.size() < creator.maxSelectable()); k++) {
            File file = toFile(uris.get(k), k);
            if (file == null || !accepted(creator, file)) {
                continue;
            }
            paths.add(file.getAbsolutePath());
        }
        // Matisse calls this listener on each selection change inside its picker. Here it runs
        // once per result, with all the uris but only the kept paths.
        if (creator != null && creator.onSelectedListener() != null) {
            creator.onSelectedListener().onSelected(uris, paths);
        }
        return paths;
    }

    private static File toFile(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor cursor = appContext.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).canRead()) {
                return new File(cursor.getString(0));
            }
        } catch (Exception ignored) {
        }
        String extension = "jpg";
        try {
            for (MimeType type : MimeType.values()) {
                if (type.mimeType.equals(appContext.getContentResolver().getType(uri))) {
                    extension = type.extension;
                }
            }
        } catch (Exception ignored) {
        }
        File file = new File(appContext.getCacheDir(), "matisse_" + System.currentTimeMillis() + "_" + index + "." + extension);
        try (InputStream in = appContext.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean accepted(SelectionCreator creator, File file) {
        String mimeType = "image/jpeg";
        for (MimeType type : MimeType.values()) {
            if (file.getName().toLowerCase().endsWith("." + type.extension)) {
                mimeType = type.mimeType;
            }
        }
        Item item = new Item(Uri.fromFile(file), mimeType, file.length());
        for (Filter filter : creator == null ? new ArrayList<Filter>() : creator.filters()) {
            IncapableCause cause = filter.filter(appContext, item);
            if (cause != null) {
                Toast.makeText(appContext, cause.message, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
