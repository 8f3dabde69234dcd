// Stand-in for Matisse's SelectionCreator (short names): the picker's options; only the limit, filters and listener matter here.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> types;
    private int maxSelectable = 1;
    private final List<Filter> filters = new ArrayList<>();
    private OnSelectedListener onSelectedListener;

    SelectionCreator(Matisse matisse, Set<MimeType> types) {
        this.matisse = matisse;
        this.types = types;
    }

    /**
     * This setter and the other boolean and int option setters, except the one for maxSelectable,
     * ignore their values. Matisse uses them to style and lay out its own picker.
     */
    public SelectionCreator a(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator a(int themeId) {
        return this;
    }

    public SelectionCreator b(boolean countable) {
        return this;
    }

    public SelectionCreator b(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator c(boolean capture) {
        return this;
    }

    public SelectionCreator c(int maxOriginalSize) {
        return this;
    }

    public SelectionCreator d(boolean originalEnable) {
        return this;
    }

    public SelectionCreator d(int orientation) {
        return this;
    }

    public SelectionCreator e(boolean autoHideToolbar) {
        return this;
    }

    public SelectionCreator e(int gridExpectedSize) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
        return this;
    }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) {
        return this;
    }

    /**
     * Starts the system ACTION_GET_CONTENT image picker instead of Matisse's own activity, so
     * captureStrategy and imageEngine never take effect.
     */
    public void f(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        List<String> mimeTypes = new ArrayList<>();
        for (MimeType type : types) {
            mimeTypes.add(type.mimeType);
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Matisse.pending = this;
        matisse.activity.startActivityForResult(intent, requestCode);
    }

    List<Filter> filters() {
        return filters;
    }

    int maxSelectable() {
        return maxSelectable;
    }

    OnSelectedListener onSelectedListener() {
        return onSelectedListener;
    }
}
