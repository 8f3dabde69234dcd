/*
 * Holds a row view without looking up children or binding data, so the row shows its inflated
 * layout as is.
 */
package com.ixdemex.shangtaojin.home.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * recycle item.
 */

public class PlainHolder extends RecyclerView.ViewHolder {

    public PlainHolder(@NonNull View itemView) {
        super(itemView);
    }
}
