// Stand-in for Matisse's Item: a picked file (d is its size in bytes, as the callers read it).
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
    public final String mimeType;
    public final long d;
    private final Uri uri;

    public Item(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.d = size;
    }

    public Uri getContentUri() {
        return uri;
    }
}
