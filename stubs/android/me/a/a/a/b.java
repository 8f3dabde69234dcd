// Stand-in for the sticky-header RecyclerView decoration (short name): shows the current header pinned in a container.
package me.a.a.a;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

public class b extends RecyclerView.ItemDecoration {
    private final FrameLayout container;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.ViewHolder holder;
    private int boundPosition = -1;

    public b(FrameLayout container) {
        this.container = container;
    }

    private boolean isHeader(int position) {
        return position >= 0 && position < adapter.getItemCount() && ((a_2) adapter).a(adapter.getItemViewType(position));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, final RecyclerView parent, RecyclerView.State state) {
        if (recyclerView != parent) {
            recyclerView = parent;
            parent.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    update(parent);
                }
            });
            parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    update(parent);
                }
            });
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        update(parent);
    }

    private void update(RecyclerView parent) {
        if (parent.getAdapter() != adapter) {
            adapter = parent.getAdapter();
            holder = null;
            boundPosition = -1;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        boundPosition = -1;
                    }
                });
            }
        }
        int header = parent.getChildCount() == 0 ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(parent.getChildAt(0));
        while (adapter instanceof a_2 && header >= 0 && !isHeader(header)) {
            header--;
        }
        if (!(adapter instanceof a_2) || header < 0) {
            container.setVisibility(View.INVISIBLE);
            return;
        }
        int type = adapter.getItemViewType(header);
        if (holder == null || holder.getItemViewType() != type) {
            holder = adapter.createViewHolder(container, type);
            container.removeAllViews();
            container.addView(holder.itemView);
            boundPosition = -1;
        }
        if (boundPosition != header) {
            adapter.bindViewHolder(holder, header);
            boundPosition = header;
        }
        container.setVisibility(View.VISIBLE);
        float offset = 0;
        for (int k = 1; k < parent.getChildCount(); k++) {
            View child = parent.getChildAt(k);
            if (isHeader(parent.getChildAdapterPosition(child))) {
                offset = Math.min(0, child.getTop() - container.getHeight());
                break;
            }
        }
        container.setTranslationY(offset);
    }
}
