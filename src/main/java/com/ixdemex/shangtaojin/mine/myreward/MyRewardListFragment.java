/*
 * Shows one list of the user's posted reward tasks, page by page, filtered by stateKey inside a
 * pull-to-refresh layout. A refresh sets pageIndex back to 1, and loadRewards replaces the list
 * when the response succeeds. A load-more asks for the next page and appends it. Each non-empty
 * page then calls loadRedCounts, which asks for unchecked-work counts for that page's missions and
 * writes them onto the same RewardInfo objects. Row actions from RewardAdapter either open other
 * screens or, after a confirm dialog, call MissionApi and patch the local list; stateKey survives
 * recreation through the saved state.
 */
package com.ixdemex.shangtaojin.mine.myreward;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.pay.PayActivity;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.myreward.adapter.RewardAdapter;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.publish.PublishClassifyActivity;
import com.ixdemex.shangtaojin.mine.publish.PublishTaskActivity1;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的悬赏
 */

public class MyRewardListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RewardAdapter rewardAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Next page to request, starting at 1; it moves on only after a non-empty page arrives, and a
     * value of 1 also tells the response handler to clear the list first.
     */
    private int pageIndex = 1;
    /**
     * Mission state passed to loadMissions; the tab activity sets it before the fragment is
     * attached, and a filter choice changes it through setStateKey.
     */
    public String stateKey;
    /**
     * Rows shown by the adapter; they change only inside response callbacks, and each change is
     * followed by a notify call.
     */
    private List<RewardInfo> rewards = new ArrayList<>();

    /**
     * Asks the server to change the mission's state with the given action code. On success the row
     * is marked APPROVE locally and the whole list is redrawn, with no reload from the server.
     * Here only onStartClick calls it, and it passes action 2.
     */
    private void openTask(final RewardInfo info, final int action) {
        MissionApi api = new MissionApi();
        api.stopOrStartMission(info.getMissionId(), action, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (ResponseParser.isSuccess(response)) {
                    showToast("任务开启");
                    info.setStateKey("APPROVE");
                    rewardAdapter.notifyDataSetChanged();
                } else {
                    showMessageToast(response);
                }
            }

            @Override
            public void onFailure(Throwable error, boolean isOnCallback) {
                showExceptionToast(error);
            }
        });
    }

    /**
     * Fetches unchecked-work counts for one page of missions in a single request, with the mission
     * ids as keys. A null or empty page sends no request.
     */
    private void loadRedCounts(final List<RewardInfo> items) {
        if (items != null && !items.isEmpty()) {
            List<String> ids = new ArrayList<>();

            for (RewardInfo info : items) {
                ids.add(info.getMissionId());
            }

            MissionApi missionApi = new MissionApi();
            missionApi.loadUncheckedWorks(ids, new ResultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (ResponseParser.isSuccess(response)) {
                            JSONObject json = ResponseParser.getDataJson(response);

                            // The data object maps each mission id to its count, and optInt gives
                            // 0 for an id the server leaves out. These items are the same objects
                            // that loadRewards added to rewards, so the adapter shows the new
                            // counts after the notify.
                            for (RewardInfo item : items) {
                                item.setRedCount(json.optInt(item.getMissionId()));
                            }

                            rewardAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, boolean isOnCallback) {

                }
            });
        }
    }

    /**
     * Loads page pageIndex for the current stateKey. Example: a refresh sets pageIndex to 1, and a
     * first page of 10 items clears the old rows, adds the 10 and moves pageIndex to 2. A later
     * load-more that returns nothing leaves pageIndex at 2 and marks the layout as having no more
     * data.
     */
    private void loadRewards() {
        MissionApi missionApi = new MissionApi();
        missionApi.loadMissions(stateKey, pageIndex, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The refresh spinner stops first, so it also ends when the server returns an
                // error response.
                refreshLayout.finishRefresh();

                // The list is cleared here and not when the refresh starts, so old rows stay
                // visible until the answer arrives; an error response for page 1 also empties the
                // list.
                if (pageIndex == 1) {
                    rewards.clear();
                }

                if (ResponseParser.isSuccess(response)) {
                    final JSONObject jsonObject = ResponseParser.getDataJson(response);
                    String json = jsonObject.optString("questlist");
                    List<RewardInfo> items = ResponseParser.fromJson(json, new TypeToken<List<RewardInfo>>() {
                    }.getType());
                    // A null or empty first page is not treated as no-more-data; it falls through
                    // to the empty view below.
                    if (items != null && items.size() > 0) {
                        pageIndex++;
                        rewards.addAll(items);
                        loadRedCounts(items);
                    } else if (pageIndex > 1) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        showToast("没有更多数据了");
                    }
                } else {
                    showMessageToast(response);
                }

                rewardAdapter.notifyDataSetChanged();

                // With no rows the empty message is shown and its button text becomes the publish
                // label; that button's handler is set at the end of initView.
                if (rewards.size() == 0) {
                    showEmptyMessage("暂无任务记录");
                    setRefreshText("发布任务");
                } else {
                    hideEmptyView();
                }

                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Throwable error, boolean isOnCallback) {
                // A failed request leaves the list as it was and pageIndex unchanged, so the next
                // load asks for the same page again. The error state replaces the list only when
                // nothing is loaded yet.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (rewards.size() == 0) {
                    showExceptionState(error);
                } else {
                    hideEmptyView();
                }

                showExceptionToast(error);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_reward_list_fragment;
    }

    @Override
    public void initView() {
        recyclerView = findView(R.id.recycler_view);
        refreshLayout = findView(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);

        // Pulling down first clears the no-more-data flag set by an empty load-more, then restarts
        // at page 1.
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                layout.resetNoMoreData();
                pageIndex = 1;
                loadRewards();
            }
        });

        // Load-more asks for pageIndex as the last non-empty page left it.
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadRewards();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares the rewards list itself, so any change to rewards shows only after a
        // notify call. Its stateKey follows this one here and in setStateKey.
        rewardAdapter = new RewardAdapter(getActivity(), rewards);
        rewardAdapter.stateKey = stateKey;
        recyclerView.setAdapter(rewardAdapter);
        rewardAdapter.setListener(new RewardAdapter.RewardActionListener() {
            @Override
            public void onRemoveClick(final int position, final RewardInfo info) {
                TwoButtonDialog.show(getActivity(),
                        "确认移除该任务？",
                        "确定",
                        "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MissionApi missionApi = new MissionApi();
                                missionApi.deleteQuest(info.getMissionId(), new ResultCallback<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        if (ResponseParser.isSuccess(response)) {
                                            showToast("任务移除");
                                            // position is the index captured when the remove
                                            // button was tapped; the row is removed only after the
                                            // server confirms the delete.
                                            rewards.remove(position);
                                            rewardAdapter.notifyItemRemoved(position);
                                            // Each row after the removed one moves up one place,
                                            // so every remaining row is rebound and not only the
                                            // removed slot.
                                            rewardAdapter.notifyItemRangeChanged(0, rewards.size());
                                        } else {
                                            showMessageToast(response);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, boolean isOnCallback) {
                                        showExceptionToast(error);
                                    }
                                });
                            }
                        },
                        null);
            }

            @Override
            public void onItemClick(RewardInfo info) {
                MyRewardDetailActivity.start(getActivity(), info.getMissionId());
            }

            @Override
            public void onEditClick(RewardInfo info) {
                // Edit opens the publish screen for this mission with mode 1; republish below
                // opens the same screen with mode 2 after a confirmation.
                PublishTaskActivity1.startWithId(getActivity(), info.getMissionId(), 1);
            }

            @Override
            public void onAddClick(RewardInfo info) {
                // 1 appends places and 2 in onPayClick pays the unpaid order, as on the detail
                // screen.
                PayActivity.startForReward(getActivity(), 1, info);
            }

            @Override
            public void onPayClick(RewardInfo info) {
                PayActivity.startForReward(getActivity(), 2, info);
            }

            @Override
            public void onStatsClick(RewardInfo info) {
                CheckManagerTabActivity.start(getActivity(), info.getMissionId());
            }

            @Override
            public void onStartClick(final RewardInfo info) {
                TwoButtonDialog.show(getActivity(),
                        "确认开启任务？",
                        "确定",
                        "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs only after the user confirms; it sends action 2 through
                                // openTask.
                                openTask(info, 2);
                            }
                        },
                        null);
            }

            @Override
            public void onRepublishClick(final RewardInfo info) {
                TwoButtonDialog.show(getActivity(),
                        "将会生成新的任务记录，请在未上线栏查看任务审核情况",
                        "确定",
                        "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PublishTaskActivity1.startWithId(getActivity(), info.getMissionId(), 2);
                            }
                        }, null);
            }
        });

        // Handler for the base fragment's empty-view button: when isEmptyShowing returns false it
        // opens the publish screen, otherwise it starts a pull-down refresh.
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEmptyShowing()) {
                    PublishClassifyActivity.start(getActivity());
                } else {
                    refreshLayout.autoRefresh();
                }
            }
        });
    }

    /**
     * Does not reload by itself. Callers follow it with refresh. Before initView the adapter is
     * null, and its stateKey is then copied from the fragment in initView.
     */
    public void setStateKey(String stateKey) {
        this.stateKey = stateKey;

        if (rewardAdapter != null) {
            rewardAdapter.stateKey = stateKey;
        }
    }

    /**
     * Starts the pull-down refresh, which runs the onRefresh listener and reloads from page 1. It
     * needs initView to have run, because refreshLayout is assigned there.
     */
    public void refresh() {
        refreshLayout.autoRefresh();
    }

    /**
     * A fragment that the pager restores after the activity is recreated keeps its stateKey.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            stateKey = savedInstanceState.getString("stateKey");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putString("stateKey", stateKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 each time the fragment resumes, for example after the detail, edit
        // or pay screens, so the list follows the server's current state.
        refresh();
    }
}
