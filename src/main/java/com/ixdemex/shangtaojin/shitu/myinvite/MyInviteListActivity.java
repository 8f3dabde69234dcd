/*
 * Shows a paged, pull-to-refresh list of invitees for the category passed to start(), filled by
 * PupilApi.loadRewardPupils. initListeners needs the views that initView looks up. It creates the
 * adapter over the shared inviteList, reads the category, builds sort options and ends with a
 * delayed refresh. Refresh resets page to 1 and load-more reuses the current page; both go through
 * loadInvites, whose callback fills inviteList and advances page.
 */
package com.ixdemex.shangtaojin.shitu.myinvite;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.http.UrlBuilder;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.view.FilterView;
import com.ixdemex.shangtaojin.shitu.pupil.PupilApi;
import com.ixdemex.shangtaojin.taskhall.entity.SortInfo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class MyInviteListActivity extends BaseSwipeBackActivity {
    private static final String EXTRA_CATEGORY_KEY = "category";
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private InviteAdapter adapter;
    private FilterView filterView;
    private View filterTitleLayout;
    private ImageView filterArrow;
    private TextView filterText;
    private List<SortInfo> sortList = new ArrayList<>();
    /**
     * Next page to request. It starts at 1, is reset to 1 on refresh and only advances after a
     * non-empty page arrives, so a failed or empty load-more asks for the same page again.
     */
    private int page = 1;
    private List<InviteInfo> inviteList = new ArrayList<>();
    private String category;
    private TextView thirdTitleLabel;

    /**
     * Null for every category except my_friends, where it defaults to the register_time option;
     * null is sent as an empty sortType.
     */
    private SortInfo selectedSort;
    private TextView rightText;
    private View menuLayout;

    public static void start(Context context, String category) {
        Intent intent = new Intent(context, MyInviteListActivity.class);
        // NEW_TASK lets callers start this from a non-Activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_CATEGORY_KEY, category);
        context.startActivity(intent);
    }

    private void loadInvites() {
        // The callback ends whichever of refresh or load-more started this request.
        new PupilApi().loadRewardPupils(page, category, selectedSort == null ?
                        "" : selectedSort.getSortType(),
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (ResponseParser.isSuccess(result)) {

                            menuLayout.setVisibility(View.VISIBLE);
                            // The list is cleared here, not when the refresh starts, so old rows
                            // stay visible until page 1 arrives. Example: refresh sets page to 1;
                            // a reply with 20 rows clears the list, adds them and moves page to 2.
                            if (page == 1) {
                                inviteList.clear();
                            }
                            String apprentList = ResponseParser.getData(result).optString
                                    ("apprentList");
                            List<InviteInfo> inviteInfos = ResponseParser
                                    .fromJson(apprentList,
                                            new TypeToken<List<InviteInfo>>() {
                                            }.getType());
                            if (inviteInfos != null && inviteInfos.size() > 0) {
                                page++;
                                inviteList.addAll(inviteInfos);
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                showToast("没有更多数据了");
                            }
                        } else {
                            // A non-success reply leaves the list and page unchanged.
                            showErrorToast(result);
                        }
                        // Judges emptiness on the whole list, not this reply, so an empty later
                        // page keeps earlier rows on screen.
                        if (inviteList.size() > 0) {
                            hideEmptyView();
                        } else {
                            showEmpty();
                        }
                        adapter.notifyDataSetChanged();
                        // Both are finished because loadInvites serves refresh and load-more
                        // alike.
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        showExceptionToast(throwable);
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        if (inviteList.size() > 0) {
                            hideEmptyView();
                        } else {
                            showEmpty();
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.shitu_my_invite_list_layout;
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        filterView = findViewById(R.id.filter_view);
        filterTitleLayout = findViewById(R.id.filter_title_layout);
        filterText = findViewById(R.id.filter_tv);
        filterArrow = findViewById(R.id.filter_arrow_iv);
        thirdTitleLabel = findViewById(R.id.third_title_label);
        menuLayout = findViewById(R.id.menu_layout);
        rightText = findViewById(R.id.right_tv);
    }

    @Override
    public void initListeners() {
        adapter = new InviteAdapter(this, inviteList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.setEnableAutoLoadMore(true);

        category = getIntent().getStringExtra(EXTRA_CATEGORY_KEY);


        rightText.setText("说明");
        rightText.setVisibility(View.VISIBLE);
        // my_friends gets two sort options with register_time selected; other categories keep
        // selectedSort null and hide the arrow.
        if ("my_friends".equals(category)) {
            thirdTitleLabel.setText("累计奖励");


            SortInfo registerTime = new SortInfo();
            registerTime.setSortType("register_time");
            registerTime.setText("注册时间");
            sortList.add(registerTime);
            selectedSort = registerTime;
            filterText.setText("注册时间");

            SortInfo totalHigh = new SortInfo();
            totalHigh.setSortType("total_high");
            totalHigh.setText("累计最高");
            sortList.add(totalHigh);

        } else {
            filterText.setText("奖励时间");
            filterArrow.setVisibility(View.GONE);

        }


        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens rule/list.html with user parameters appended, routed through SchemeRouter.
                SchemeRouter.handleUrl(getActivity(), UrlBuilder.appendUserParams
                        ("rule/list.html"));
            }
        });


        filterTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the current visibility; the arrow turns 180 degrees while the filter
                // is open and back when it closes.
                if (filterView.getVisibility() == View.GONE) {
                    filterView.setSortInfoList(sortList);
                    filterView.show();
                    filterArrow.setRotation(180f);
                } else {
                    filterView.hide();
                    filterArrow.setRotation(0f);
                }
            }
        });

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterView.hide();
                filterArrow.setRotation(0f);
            }
        });


        filterView.setOnItemClickListener(new FilterView.OnSortSelectListener() {
            @Override
            public void onSortSelected(int position, SortInfo sortInfo) {
                // The choice is stored before autoRefresh() is called, so any request that follows uses the
                // new sortType.
                selectedSort = sortInfo;
                filterArrow.setRotation(0f);
                refreshLayout.autoRefresh();
                filterText.setText(selectedSort.getText());
            }
        });

        // Goes through the same refresh path, so onRefresh resets page to 1.
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh();
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Uses the outer field because the parameter shadows it; clears an earlier
                // end-of-data state so load-more works again.
                MyInviteListActivity.this.refreshLayout.resetNoMoreData();
                page = 1;
                loadInvites();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadInvites();
            }
        });
        // The first load triggers onRefresh after a 200 ms delay, so it also starts from page 1.
        refreshLayout.autoRefresh(200);
    }


    @Override
    public String getTitleText() {
        // Any other value, including a null category before initListeners sets it, gets the last
        // title.
        if ("my_friends".equals(category)) {
            return "我的好友";
        }
        if ("today_invite".equals(category)) {
            return "今日邀请";
        }
        return "already".equals(category) ? "已得奖励" : "待入账";
    }
}
