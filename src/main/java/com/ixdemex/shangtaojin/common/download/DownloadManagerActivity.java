/*
 * Screen that lists download tasks in an in-progress section and a completed section, each under
 * its own title row. refreshList reloads every task from the database, sorts it by status, adds
 * the headers and fills the adapter's shared list in place. Download events come in through
 * EventBus on the main thread: a delete or success reloads the whole list, while any other status
 * copies progress fields onto the matching row. The list is also reloaded shortly after each
 * resume.
 */
package com.ixdemex.shangtaojin.common.download;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.db.DownloadDbManager;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.MainThreadPoster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadManagerActivity extends BaseSwipeBackActivity {
    private RecyclerView recyclerView;
    private DownloadListAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled, never replaced.
     */
    private List<DownloadTaskInfo> downloadList = new ArrayList<>();
    /**
     * The same placeholder objects are reused on each refresh, with only their itemType set, to
     * act as section titles.
     */
    private DownloadTaskInfo inProgressHeader = new DownloadTaskInfo();
    private DownloadTaskInfo completedHeader = new DownloadTaskInfo();
    private FrameLayout stickyContainer;
    private MainThreadPoster taskScheduler = new MainThreadPoster();

    @Override
    public int getLayoutId() {
        return R.layout.download_manager_activity;
    }

    @Override
    public void initView() {
        // The register call is guarded so that a second initView on the same instance does not
        // register twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recyclerView = findViewById(R.id.recycler_view);
        stickyContainer = findViewById(R.id.sticky_container_layout);
        adapter = new DownloadListAdapter(this, downloadList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.addItemDecoration(new me.a.a.a.b(stickyContainer));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public String getTitleText() {
        return "下载管理";
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadTaskInfo info) {
        // Both statuses move a task to another section or out of the list, so the whole list is
        // rebuilt from the database.
        if (info.getDownloadStatus() == DownloadStatus.DELETE || info.getDownloadStatus() == DownloadStatus
                .ON_SUCCESS) {
            refreshList();
        } else {
            boolean isRefresh = false;
            for (int i = 0; i < downloadList.size(); i++) {
                DownloadTaskInfo temp = downloadList.get(i);
                // Tasks are matched by id; an event with an empty id matches nothing and changes
                // no row.
                if (!TextUtils.isEmpty(info.getTaskInfoId()) && info.getTaskInfoId().equals(temp.getTaskInfoId())) {
                    temp.setDownloadStatus(info.getDownloadStatus());
                    temp.setCurrentLength(info.getCurrentLength());
                    temp.setTotalLength(info.getTotalLength());
                    temp.setSpeed(info.getSpeed());
                    isRefresh = true;
                }
            }
            if (isRefresh) {
                // The adapter is only notified when some row matched, so events for tasks not
                // shown cost no redraw.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        taskScheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        }, 100);
    }

    private void refreshList() {
        List<DownloadTaskInfo> list = DownloadDbManager.getInstance().queryAll();
        // A failed query leaves the list on screen as it was.
        if (list == null) {
            return;
        }
        List<DownloadTaskInfo> dones = new ArrayList<>();
        List<DownloadTaskInfo> inProgress = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            DownloadTaskInfo temp = list.get(i);
            if (temp.getDownloadStatus() == DownloadStatus.ON_SUCCESS || temp.getDownloadStatus() == DownloadStatus
                    .LAUNCH) {
                // A finished task whose package is already installed becomes launchable; the new
                // status is set on the loaded object and not written back here.
                if (DeviceUtils.isPackageInstalled(getActivity(), temp.getPackageName())) {
                    temp.setDownloadStatus(DownloadStatus.LAUNCH);
                    // Installed, so the APK may go now (the installer reads it after installApk returns).
                    if (ConfigPrefs.getBoolean("setting_install_success_del_apk", true)) {
                        new File(DownloadManager.getInstance().getApkPath(temp, ".apk")).delete();
                    }
                }
                dones.add(temp);
            } else {
                inProgress.add(temp);
            }
        }
        // A title row is added only to a non-empty section, so an empty section shows no header.
        if (inProgress.size() > 0) {
            inProgressHeader.itemType = DownloadListAdapter.IN_PROGRESS_LIST_TITLE_VIEW_TYPE;
            inProgress.add(0, inProgressHeader);
        }
        if (dones.size() > 0) {
            completedHeader.itemType = DownloadListAdapter.COMPLETED_LIST_TITLE_VIEW_TYPE;
            dones.add(0, completedHeader);
        }
        downloadList.clear();
        downloadList.addAll(inProgress);
        downloadList.addAll(dones);
        // The section lists include their title items, which the adapter subtracts when it shows
        // the counts.
        adapter.setCompletedList(dones);
        adapter.setInProgressList(inProgress);
        adapter.notifyDataSetChanged();
    }
}
