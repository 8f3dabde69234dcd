/*
 * Shows one task the current user has published, loaded from the server by the id passed in the
 * start intent. It also offers the actions that the task's state allows: pay, edit, remove, pause
 * or restart, add quantity, view results, end, and republish. initView looks up the widgets, and
 * initListeners reads the id and calls loadDetail. On success, loadDetail stores the parsed
 * RewardInfo and calls bindReward, which fills the views and hands the buttons to showActions.
 * State changes go through updateTaskState, which edits the stored RewardInfo and binds it again.
 * loadUnreadCount fills the red badge with the number of unreviewed works, both after loading and
 * on every onResume.
 */
package com.ixdemex.shangtaojin.mine.myreward;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.MoneyUtils;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.utils.pay.PayActivity;
import com.ixdemex.shangtaojin.common.view.MyGridView;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.myreward.adapter.RewardImgAdapter;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.publish.PublishManager;
import com.ixdemex.shangtaojin.mine.publish.PublishTaskActivity1;
import com.ixdemex.shangtaojin.mine.publish.entity.StepInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务 详情 控制器
 */
public class MyRewardDetailActivity extends BaseSwipeBackActivity {

    /**
     * Header lines for the task number, creation time, end date and online time; bindReward fills
     * them and showActions hides onlineTimeText for states that are not yet online.
     */
    private TextView rewardNoText;
    private TextView createTimeText;
    private TextView overDateText;
    private TextView onlineTimeText;

    //佣金审核&批量加量
    private View onlineReviewLayout;
    /**
     * Row that opens the add-quantity records; like onlineReviewLayout, its handler uses rewardId
     * from the intent, so it works before the detail has loaded.
     */
    private View addNumListLayout;

    /**
     * wordLayout holds wordsText and is hidden when the explanation is empty; every state branch
     * of showActions makes statusLayout visible.
     */
    private View wordLayout;
    private View statusLayout;
    private TextView statusTipsText;
    /**
     * Badge for the unreviewed-work count; only loadUnreadCount changes its text or visibility.
     */
    private TextView rightRedText;

    @Override
    public int getLayoutId() {
        return R.layout.my_reward_detail_activity;
    }

    @Override
    public void initView() {
        // Only looks up views and attaches the listeners that do not depend on the task's state;
        // the state-dependent listeners are attached later in showActions.
        stepLayout = findViewById(R.id.step_layout);
        myGridView = findViewById(R.id.my_grid_view);
        statusText = findViewById(R.id.status_tv);
        iconImage = findViewById(R.id.icon_iv);
        titleText = findViewById(R.id.app_title_tv);
        awardsText = findViewById(R.id.awards_tv);

        tipsText = findViewById(R.id.tips_tv);
        wordsText = findViewById(R.id.words_tv);
        overTimeText = findViewById(R.id.over_time_tv);
        onlineTimeText = findViewById(R.id.online_time_tv);
        commitLimitText = findViewById(R.id.commit_limit_time_tv);
        checkCycleText = findViewById(R.id.check_cycle_tv);
        leftNumText = findViewById(R.id.left_num_tv);
        enrollNumText = findViewById(R.id.enroll_num_tv);
        passNumText = findViewById(R.id.pass_num_tv);

        linkedLayout = findViewById(R.id.linked_layout);
        openLinkedText = findViewById(R.id.open_linked_tv);
        copyLinkedText = findViewById(R.id.copy_linked_tv);

        modifyText = findViewById(R.id.modify_tv);
        payText = findViewById(R.id.pay_tv);
        modifyLayout = findViewById(R.id.modify_layout);
        pauseText = findViewById(R.id.pause_reward_tv);
        finishText = findViewById(R.id.finish_reward_tv);

        statusImage = findViewById(R.id.status_img_iv);
        // statusImage is hidden here, and nothing else in this class makes it visible.
        statusImage.setVisibility(View.GONE);
        statusTipsText = findViewById(R.id.status_tips_tv);
        rewardNoText = findViewById(R.id.reward_no_tv);
        createTimeText = findViewById(R.id.reward_create_time_tv);
        overDateText = findViewById(R.id.over_date_tv_2);
        reviewNumText = findViewById(R.id.review_num_tv);
        addNumText = findViewById(R.id.add_num_tv);

        onlineReviewLayout = findViewById(R.id.online_review_layout);
        addNumListLayout = findViewById(R.id.add_num_list_layout);

        wordLayout = findViewById(R.id.word_layout);
        statusLayout = findViewById(R.id.status_layout);
        rightRedText = findViewById(R.id.right_red_tv);

        openLinkedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rewardInfo is null until loadDetail succeeds, so a click before that does
                // nothing; the link row itself is shown only when the download URL is non-empty.
                if (rewardInfo != null) {
                    DeviceUtils.openBrowser(getActivity(), rewardInfo.getDownloadurl());
                }

            }
        });

        copyLinkedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardInfo != null) {
                    DeviceUtils.copyToClipboard(getActivity(), rewardInfo.getDownloadurl());
                    // The toast follows the copy call directly; no result from the copy is
                    // checked.
                    showToast("复制成功");
                }

            }
        });

        onlineReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewRecordActivity.start(getActivity(), rewardId);
            }
        });
        addNumListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNumRecordActivity.start(getActivity(), rewardId);
            }
        });
    }

    /**
     * The id is stored under the key "id", which initListeners reads back. FLAG_ACTIVITY_NEW_TASK
     * lets callers pass a Context that is not an Activity.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, MyRewardDetailActivity.class);
        intent.putExtra("id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void initListeners() {
        // rewardId must be set before loadDetail sends it and before the record rows' click
        // handlers use it.
        rewardId = getIntent().getStringExtra("id");

        loadDetail();
    }

    @Override
    public String getTitleText() {
        return "任务详情";
    }

    private LinearLayout stepLayout;
    /**
     * This field is the grid of sample images; inside bindReward's step loop, a local of the same
     * name refers to each step's own grid.
     */
    private MyGridView myGridView;
    private TextView statusText;
    private ImageView iconImage;
    private ImageView statusImage;
    private TextView titleText;
    private TextView awardsText;

    private TextView tipsText;
    private TextView wordsText;
    private TextView overTimeText;
    private TextView commitLimitText;
    private TextView checkCycleText;
    private TextView enrollNumText;
    private TextView passNumText;
    private TextView leftNumText;
    private TextView reviewNumText;
    private TextView addNumText;

    private View linkedLayout;
    private TextView openLinkedText;
    private TextView copyLinkedText;

    private TextView modifyText;
    private TextView payText;
    private View modifyLayout;
    private TextView pauseText;
    private TextView finishText;

    /**
     * Replaced with a new adapter on every bindReward call.
     */
    private RewardImgAdapter imgAdapter;
    /**
     * Null until loadDetail parses a response. After that, updateTaskState edits this same object,
     * because showActions passes the field's object into every handler.
     */
    private RewardInfo rewardInfo;
    private String rewardId;

    /**
     * Called once after loading and again after each successful state change, so every view it
     * touches is reset here rather than only appended to.
     */
    private void bindReward(final RewardInfo rewardInfo) {
        // Uses the server's state text; showActions then overwrites it for each known state key,
        // so this text remains only for an unrecognised key.
        statusText.setText(rewardInfo.getState());
        ImageLoadUtils.load(getActivity(), rewardInfo.getLogo(), iconImage);

        titleText.setText(rewardInfo.getQuestTitle());
        awardsText.setText("￥" + MoneyUtils.format(rewardInfo.getPrice()));
        // The download URL decides whether the open and copy buttons appear at all.
        if (!TextUtils.isEmpty(rewardInfo.getDownloadurl())) {
            linkedLayout.setVisibility(View.VISIBLE);
        } else {
            linkedLayout.setVisibility(View.GONE);
        }

        enrollNumText.setText(rewardInfo.getEnrollNum());
        passNumText.setText(rewardInfo.getPassNum());
        leftNumText.setText(rewardInfo.getRemainPlaces());
        // Concatenating with "" turns the value into a String, so the CharSequence overload of
        // setText is chosen whatever numeric type the getter returns.
        reviewNumText.setText("" + rewardInfo.getChecknum());
        addNumText.setText("" + rewardInfo.getAddnum());

        if (!TextUtils.isEmpty(rewardInfo.getExplan())) {
            wordsText.setText(rewardInfo.getExplan());
            wordLayout.setVisibility(View.VISIBLE);
        } else {
            wordLayout.setVisibility(View.GONE);
        }

        // Only isAuto == 1 shows the end as "finished when the quantity is complete"; any other
        // value shows getDueTime in both the summary text and the header date line.
        if (rewardInfo.getIsAuto() == 1) {
            overTimeText.setText("数量完成自动结束");
            overDateText.setText("结束时间：数量完成自动结束");
        } else {
            overTimeText.setText(rewardInfo.getDueTime());
            overDateText.setText("结束时间：" + rewardInfo.getDueTime());
        }

        // The commit and review cycles are shown with an hours suffix appended to the raw value.
        commitLimitText.setText(rewardInfo.getCommitCycle() + "小时");
        checkCycleText.setText(rewardInfo.getAuditCycle() + "小时");

        createTimeText.setText("创建时间：" + rewardInfo.getCreatime());
        rewardNoText.setText("任务编号：" + rewardInfo.getShowid());
        onlineTimeText.setText("上线时间：" + rewardInfo.getOnlineTime());

        // A null step list leaves any rows already shown; a non-null list, even an empty one,
        // clears them and rebuilds.
        List<StepInfo> stepInfoList = rewardInfo.getStepInfoList();
        if (stepInfoList != null) {
            // Clearing first stops rows from piling up when bindReward runs again after a state
            // change.
            stepLayout.removeAllViews();
            int i = 0;
            for (StepInfo item : stepInfoList) {
                // Inflating with attachToRoot false applies the parent's layout params, and the
                // row is added explicitly at the end of the loop.
                View stepView = getLayoutInflater().inflate(R.layout.my_reward_detail_step_item, stepLayout, false);
                TextView stepNoText = stepView.findViewById(R.id.step_no_tv);
                TextView stepText = stepView.findViewById(R.id.step_tv);
                MyGridView myGridView = stepView.findViewById(R.id.my_grid_view);

                // Displays a 1-based number: for the first step, i is 0, so the text is "1" and i
                // becomes 1; the second step shows "2".
                stepNoText.setText("" + (i++ + 1));
                // The step description is rendered as HTML, so markup from the server appears
                // formatted.
                stepText.setText(Html.fromHtml("" + item.getStepDescription()));
                // Each step gets its own adapter over that step's images, without the ratio set on
                // the sample grid.
                myGridView.setAdapter(new RewardImgAdapter(getActivity(), item.getTaskImgInfoList()));

                stepLayout.addView(stepView);
            }
        }

        // Sample images use a 1.25 image ratio on the top-level grid.
        imgAdapter = new RewardImgAdapter(getActivity(), rewardInfo.getSampleList());
        imgAdapter.setImageRatio(1.25F);
        myGridView.setAdapter(imgAdapter);

        // Called last so the state-specific texts in showActions replace the statusText set at the
        // top.
        showActions(rewardInfo);
    }

    /**
     * 开启或停止任务
     */
    private void updateTaskState(final RewardInfo rewardInfo, final int state) {
        // Codes used by this class: 1 pauses (local key STOP), 2 restarts (APPROVE) and 3 ends
        // (COMPLETE). On success, only the state key changes locally and the view is bound again
        // without reloading, so counts and other fields keep their earlier values.
        new MissionApi().stopOrStartMission(rewardInfo.getMissionId(), state, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (ResponseParser.isSuccess(response)) {
                    if (state== 1){
                        rewardInfo.setStateKey("STOP");
                        showToast("任务暂停");
                    }else if (state==2){
                        rewardInfo.setStateKey("APPROVE");
                        showToast("任务开启");
                    }else if (state==3){
                        showToast("任务结束");
                        rewardInfo.setStateKey("COMPLETE");
                    }
                    bindReward(rewardInfo);
                } else {
                    // A failed response leaves the state key and the view unchanged.
                    showMessageToast(response);
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                // Network or parsing failure: the state is left as it was.
                showExceptionToast(error);
            }
        });
    }

    /**
     * Chooses the status texts, the visible buttons and their handlers from the state key. Each
     * setOnClickListener replaces the previous handler, so calling this again after a state change
     * rewires the shared buttons. A key that matches none of the six branches leaves the buttons
     * however they were, apart from modifyLayout, which is made visible just below.
     */
    private void showActions(final RewardInfo rewardInfo) {
        // Made visible first so branches that keep it need no extra line; NOREVIEW and FREEZE hide
        // it again.
        modifyLayout.setVisibility(View.VISIBLE);

        if ("NOREVIEW".equals(rewardInfo.getStateKey())) {
            //审核中，只显示提示
            statusText.setText("审核中");
            statusTipsText.setText("您的任务正在审核中，请耐心等待");
            statusLayout.setVisibility(View.VISIBLE);
            modifyLayout.setVisibility(View.GONE);
            pauseText.setVisibility(View.GONE);
            finishText.setVisibility(View.GONE);
            // The online time is hidden in NOREVIEW, WAIPAY and FAIL, and shown in APPROVE,
            // FREEZE, STOP and COMPLETE.
            onlineTimeText.setVisibility(View.GONE);
        } else if ("WAIPAY".equals(rewardInfo.getStateKey())) {
            statusText.setText("待支付");
            statusTipsText.setText("您发布的任务尚未支付，请及时支付！");

            //待支付，显示【修改任务】【立即支付】
            modifyLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            pauseText.setVisibility(View.GONE);
            finishText.setVisibility(View.GONE);
            onlineTimeText.setVisibility(View.GONE);
            modifyText.setText("修改任务");
            payText.setText("立即支付");
            modifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Editing uses mode 1 here and in FAIL; republishing in COMPLETE uses mode 2.
                    PublishTaskActivity1.startWithId(getActivity(), rewardInfo.getMissionId(), 1);
                }
            });
            payText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Payment uses mode 2 here, while adding quantity uses mode 1; this screen
                    // closes right after launching payment.
                    PayActivity.startForReward(getActivity(), 2, rewardInfo);
                    finish();
                }
            });
        } else if ("FAIL".equals(rewardInfo.getStateKey())) {
            statusText.setText("审核未通过");
            // The rejection reason is rendered as HTML.
            statusTipsText.setText(Html.fromHtml("" + rewardInfo.getReason()));
            //审核未通过，显示【修改任务】【移除】
            modifyLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            pauseText.setVisibility(View.GONE);
            finishText.setVisibility(View.GONE);
            onlineTimeText.setVisibility(View.GONE);
            modifyText.setVisibility(View.VISIBLE);
            payText.setVisibility(View.VISIBLE);

            // In this state the labels are swapped compared with WAIPAY: payText edits the task
            // and modifyText removes it.
            payText.setText("修改任务");
            payText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishTaskActivity1.startWithId(getActivity(), rewardInfo.getMissionId(), 1);
                }
            });

            modifyText.setText("移除");
            modifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TwoButtonDialog.show(getActivity(), "确认移除该任务？", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletion is sent only after the user confirms; on success the screen
                            // closes, since the task no longer exists.
                            new MissionApi().deleteQuest(rewardInfo.getMissionId(), new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    if (ResponseParser.isSuccess(response)) {
                                        showToast("移除成功");
                                        finish();
                                    } else {
                                        showMessageToast(response);
                                    }
                                }

                                @Override
                                public void onError(Throwable error, boolean isOnCallback) {
                                    showExceptionToast(error);
                                }
                            });


                        }
                    }, null);
                }
            });

        } else if ("APPROVE".equals(rewardInfo.getStateKey())) {
            // APPROVE and STOP share the same set of buttons; only pauseText's label and the code
            // it sends differ.
            statusText.setText("进行中");
            statusTipsText.setText("任务正在进行中，请及时完成审核");
            //进行中，显示【暂停】【审核】
            pauseText.setVisibility(View.VISIBLE);
            finishText.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            onlineTimeText.setVisibility(View.VISIBLE);

            pauseText.setText("暂停任务");
            modifyText.setText("增加数量");
            payText.setText("效果查看");

            //暂停任务
            pauseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TwoButtonDialog.show(getActivity(), "您确定暂停任务？", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Code 1 pauses; updateTaskState then switches the key to STOP, and
                            // this branch's buttons are replaced by the STOP ones.
                            updateTaskState(rewardInfo, 1);
                        }
                    }, null);
                }
            });


            modifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding quantity goes through PayActivity in mode 1 and closes this screen.
                    PayActivity.startForReward(getActivity(), 1, rewardInfo);
                    finish();
                }
            });

            payText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The results view is opened by missionId, not by the intent's rewardId.
                    CheckManagerTabActivity.start(getActivity(), rewardInfo.getMissionId());
                }
            });
        } else if ("FREEZE".equals(rewardInfo.getStateKey())) {
            // A frozen task offers no actions: pause, end and the modify row are all hidden.
            pauseText.setVisibility(View.GONE);
            finishText.setVisibility(View.GONE);
            modifyLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            onlineTimeText.setVisibility(View.VISIBLE);

            statusText.setText("已冻结");
            statusTipsText.setText("当前任务已冻结");
        } else if ("STOP".equals(rewardInfo.getStateKey())) {
            //暂停中，显示【开启】【审核】
            pauseText.setVisibility(View.VISIBLE);
            finishText.setVisibility(View.VISIBLE);

            statusLayout.setVisibility(View.VISIBLE);
            onlineTimeText.setVisibility(View.VISIBLE);

            // The same button serves to restart here and sends code 2 through updateTaskState.
            pauseText.setText("开启任务");
            statusText.setText("已暂停");
            statusTipsText.setText("当前任务已暂停，可以重新开启");
            modifyText.setText("增加数量");
            payText.setText("效果查看");
            pauseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TwoButtonDialog.show(getActivity(), "确认开启任务？", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateTaskState(rewardInfo, 2);
                        }
                    }, null);


                }
            });

            modifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayActivity.startForReward(getActivity(), 1, rewardInfo);
                    finish();
                }
            });

            payText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckManagerTabActivity.start(getActivity(), rewardInfo.getMissionId());
                }
            });
        } else if ("COMPLETE".equals(rewardInfo.getStateKey())) {
            //已结束，显示【重新发布】【效果查看】
            pauseText.setVisibility(View.GONE);
            finishText.setVisibility(View.GONE);
            // Only FAIL and COMPLETE set modifyText and payText visible explicitly; the other
            // branches leave their visibility as it was.
            modifyText.setVisibility(View.VISIBLE);
            payText.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            onlineTimeText.setVisibility(View.VISIBLE);

            statusText.setText("已结束");
            statusTipsText.setText("当前任务已结束");

            modifyText.setText("重新发布");
            payText.setText("效果查看");
            modifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation text says a new task record will be created; mode 2 is
                    // passed only after the user confirms.
                    TwoButtonDialog.show(getActivity(),"将会生成新的任务记录请在未上线栏查看任务审核情况", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublishTaskActivity1.startWithId(getActivity(), rewardInfo.getMissionId(), 2);
                        }
                    }, null);

                }
            });
            payText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckManagerTabActivity.start(getActivity(), rewardInfo.getMissionId());
                }
            });
        }


        //结束任务
        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This listener is attached in every state, but finishText is visible only in
                // APPROVE and STOP.
                finishReward();
            }
        });
    }

    /**
     * 加载未审核数量
     */
    private void loadUnreadCount(String missionId) {
        // The API takes a list of ids, so the single id is wrapped; the response data maps each
        // mission id to its count.
        List<String> ids = new ArrayList<>();
        ids.add(missionId);
        new MissionApi().loadUncheckedWorks(ids, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // 详情尚未加载完成时无法按任务取数量
                if (ResponseParser.isSuccess(response) && rewardInfo != null) {
                    // optInt returns 0 for a missing key, so an absent id hides the badge; if the
                    // data maps this mission's id to 3, the badge shows "3".
                    int count = ResponseParser.getData(response).optInt(rewardInfo.getMissionId());
                    if (count > 0) {
                        rightRedText.setText("" + count);
                        rightRedText.setVisibility(View.VISIBLE);
                    } else {
                        rightRedText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                // On failure the badge is hidden rather than left showing an old count.
                rightRedText.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge each time the screen returns to the foreground. It passes rewardId,
        // while loadDetail passes missionId; either way, the count is looked up by rewardInfo's
        // missionId.
        loadUnreadCount(rewardId);
    }

    /**
     * 结束任务
     */
    private void finishReward() {

        // Both callbacks dismiss the loading dialog before doing anything else.
        LoadingDialogUtils.showLoading(getActivity());
        new MissionApi().checkQuest(rewardInfo.getMissionId(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialogUtils.dismissLoading();

                if (ResponseParser.isSuccess(response)) {
                    // This request only checks the task and supplies the confirmation text under
                    // the key "tipes", with a default when it is empty; the task actually ends
                    // only when the dialog is confirmed and updateTaskState is called with code 3.
                    String tips = ResponseParser.getData(response).optString("tipes");
                    if (TextUtils.isEmpty(tips)) tips = "确认结束该任务";
                    TwoButtonDialog.showWithGravity(getActivity(), tips, "确定", "取消", Gravity.CENTER,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    updateTaskState(rewardInfo, 3);
                                }
                            }, null);
                } else {
                    // Failure here shows the parsed message through ToastUtils, not through
                    // showMessageToast.
                    ToastUtils.showToast(ResponseParser.getMessage(response));
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                ToastUtils.showToast(ErrorMessages.describe(error));
            }
        });
    }

    /**
     * 加载详情
     */
    private void loadDetail() {
        LoadingDialogUtils.showLoading(getActivity());

        // The request is keyed by the intent's rewardId, and the parsed result provides the
        // missionId that the later actions use.
        new MissionApi().loadMissionDetail(rewardId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialogUtils.dismissLoading();

                if (ResponseParser.isSuccess(response)) {
                    // If parsing yields null, a toast is shown and the views keep their layout
                    // defaults.
                    rewardInfo = PublishManager.getInstance().parseRewardInfo(response);
                    if (rewardInfo != null) {
                        bindReward(rewardInfo);
                        // Requested after rewardInfo is set, so the null guard in loadUnreadCount
                        // lets this response through.
                        loadUnreadCount(rewardInfo.getMissionId());
                    } else {
                        showToast("详情数据返回为空");
                    }
                } else {
                    showMessageToast(response);
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                // The views stay unbound and rewardInfo stays null, so the null-guarded link
                // clicks do nothing.
                showExceptionToast(error);
            }
        });
    }
}
