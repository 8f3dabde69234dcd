/*
 * Screen where a logged-in user picks a task category before publishing. start logs an analytics
 * event and opens the screen only when the login check passes. initView wires the text views and
 * link handlers, and initListeners sets up a two-column grid over classifyList and then fires the
 * first load. loadClassifyList shows a loading dialog, fetches categories, refills the shared list
 * in place and toggles the empty view. initListeners uses recyclerView, which initView assigns, so
 * initView must run first.
 */
package com.ixdemex.shangtaojin.mine.publish;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.http.UrlBuilder;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.umeng.UmengHelper;
import com.ixdemex.shangtaojin.common.view.GridSpacingItemDecoration;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;
import com.ixdemex.shangtaojin.mine.publish.adapter.ClassifyAdapter;
import com.ixdemex.shangtaojin.mine.publish.entity.ClassifyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublishClassifyActivity extends BaseSwipeBackActivity {

    public static void start(Context context) {
        UmengHelper.logEvent("publish_task");
        Intent intent = new Intent(context, PublishClassifyActivity.class);
        // NEW_TASK lets a non-Activity context, such as an application context, start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity starts here only when isLoginWithDialog returns true; the intent is also
        // passed in, so the check receives the intended target.
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    private RecyclerView recyclerView;
    private ClassifyAdapter classifyAdapter;
    private TextView ruleTextView;
    private TextView explainTextView;
    private TextView explainBottomTextView;

    /**
     * This list instance is shared with ClassifyAdapter. It is only cleared and refilled, never
     * reassigned, so the adapter keeps seeing current data.
     */
    private List<ClassifyInfo> classifyList = new ArrayList<>();

    private void loadClassifyList() {
        LoadingDialogUtils.showLoading(getActivity());
        new MissionApi().loadCategories(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed before the success check, so it closes whichever way the
                // response goes.
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(response)) {
                    hideEmptyView();
                    JSONObject data = ResponseParser.getData(response);
                    // catelist holds a JSON array string that Gson turns into ClassifyInfo objects
                    // through the TypeToken.
                    List<ClassifyInfo> list = ResponseParser.fromJson(data.optString("catelist"), new TypeToken<List<ClassifyInfo>>(){}.getType());
                    // optString returns an empty string when cateMsg is missing, which leaves the
                    // explain text blank.
                    String cateMsg = data.optString("cateMsg");
                    explainTextView.setText(Html.fromHtml(cateMsg));
                    // Clearing and then adding replaces the contents in place, so the adapter's
                    // reference stays valid for notifyDataSetChanged.
                    classifyList.clear();
                    classifyList.addAll(list);
                    classifyAdapter.notifyDataSetChanged();
                } else {
                    showMessageToast(response);
                }
                // The empty state depends on the list after either branch. If a first load filled
                // 6 items and a reload returns an error, the 6 stay on screen and the empty view
                // stays hidden.
                if (classifyList.size() == 0) {
                    showEmpty();
                } else {
                    hideEmptyView();
                }
            }

            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(t);
                // A network failure follows the same rule, so items already shown survive the
                // failure.
                if (classifyList.size() == 0) {
                    showEmpty();
                } else {
                    hideEmptyView();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.publish_classify_activity;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        explainTextView = findViewById(R.id.explain_tv);
        explainBottomTextView = findViewById(R.id.explain_bottom_tv);
        // 发布规则
        ruleTextView = findViewById(R.id.right_tv);
        // The title bar's right text view becomes the publishing-rules link.
        ruleTextView.setText("发布规则");
        ruleTextView.setVisibility(View.VISIBLE);
        ruleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The relative rule page path goes through UrlBuilder.appendUserParams and is then
                // routed by SchemeRouter.
                SchemeRouter.handleUrl(getActivity(), UrlBuilder.appendUserParams("rule/fabuguize.html"));
            }
        });
        // 任务类型
        explainBottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchemeRouter.handleUrl(getActivity(), UrlBuilder.appendUserParams("rule/tasktype.html"));
            }
        });
        // 加载点击
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadClassifyList();
            }
        });
    }

    @Override
    public void initListeners() {
        classifyAdapter = new ClassifyAdapter(getActivity(), classifyList);
        // The column count 2 appears in both the layout manager and the spacing decoration, so
        // keep them equal when changing the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration(2, DimensionUtils.dpToPx(16.0F), true));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(classifyAdapter);
        // The first load runs after the adapter is attached, so its notifyDataSetChanged reaches a
        // bound adapter.
        loadClassifyList();
    }

    @Override
    public String getTitleText() {
        return "选择任务类型";
    }
}
