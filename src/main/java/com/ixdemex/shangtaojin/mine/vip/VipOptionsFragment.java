/*
 * Shows one tab's items in a three-column grid. The tab is handed in through setTabInfo, and
 * initView builds a VipListAdapter over that tab's list.
 */
package com.ixdemex.shangtaojin.mine.vip;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.mine.vip.adapter.VipListAdapter;
import com.ixdemex.shangtaojin.mine.vip.entity.VipTabInfo;

public class VipOptionsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private VipTabInfo tabInfo;
    private VipListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.vip_options_fragment;
    }

    /**
     * This must run before initView, because initView reads tabInfo.list. VipTabActivity calls it
     * right after it constructs each fragment.
     */
    public void setTabInfo(VipTabInfo tabInfo) {
        this.tabInfo = tabInfo;
    }

    @Override
    public void initView() {

        recyclerView = findView(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        adapter = new VipListAdapter(getActivity(), tabInfo.list);
        recyclerView.setAdapter(adapter);
    }
}
