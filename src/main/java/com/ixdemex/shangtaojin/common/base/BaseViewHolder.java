/*
 * RecyclerView holder base whose bind hook does nothing until a subclass fills its row from an
 * item.
 */
package com.ixdemex.shangtaojin.common.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {

        super(itemView);
    }

    public void bind(T item) {

    }

}
