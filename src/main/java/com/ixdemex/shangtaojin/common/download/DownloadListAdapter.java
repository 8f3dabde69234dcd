/*
 * Adapter for the download manager screen, showing one flat list of title rows and task rows. Each
 * item's itemType chooses the row kind: 0 gives a task row with icon, sizes, progress button and
 * delete action, and the title types give a header with a count. The flat list and the two
 * per-section lists are set by the activity, which puts a title item first in each non-empty
 * section. Clicks on rows go straight to the DownloadManager singleton, which changes task state,
 * and the refreshed data is handed back in by the activity.
 */
package com.ixdemex.shangtaojin.common.download;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blanke.downloadprogress.DownloadProgressButton;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.TimeUtils;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;

import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements me.a.a.a.a_2 {
    /**
     * Values of DownloadTaskInfo.itemType; a task row keeps the default 0.
     */
    public static final int COMPLETED_LIST_TITLE_VIEW_TYPE = 2;
    public static final int IN_PROGRESS_LIST_TITLE_VIEW_TYPE = 1;
    /**
     * The same list object the activity fills, so a refresh only needs notifyDataSetChanged and no
     * new list.
     */
    private List<DownloadTaskInfo> items;
    /**
     * Holds the in-progress section with its title item at index 0, as built by the activity's
     * refresh.
     */
    private List<DownloadTaskInfo> inProgressList;
    /**
     * Same layout as the in-progress list: title item first, then finished or launchable tasks.
     */
    private List<DownloadTaskInfo> completedList;
    private Activity activity;
    private LayoutInflater inflater;

    public DownloadListAdapter(Activity activity, List<DownloadTaskInfo> items) {
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(this.activity);
    }

    public void setCompletedList(List<DownloadTaskInfo> completedList) {
        this.completedList = completedList;
    }

    // Title rows are the sticky headers
    @Override
    public boolean a(int itemViewType) {
        return itemViewType == IN_PROGRESS_LIST_TITLE_VIEW_TYPE || itemViewType == COMPLETED_LIST_TITLE_VIEW_TYPE;
    }

    public void setInProgressList(List<DownloadTaskInfo> inProgressList) {
        this.inProgressList = inProgressList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.download_manager_listview_item, parent, false);
            return new TaskViewHolder(view);
        } else if (viewType == IN_PROGRESS_LIST_TITLE_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.download_manager_listview_title_item, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.download_manager_listview_title_item, parent, false);
            return new TitleViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind lives on the data item, so title placeholders and tasks can share one list.
        return items.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadTaskInfo info = items.get(position);
        if (holder instanceof TaskViewHolder) {
            ((TaskViewHolder) holder).bind(info);
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bind(info);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView leftTextView;
        private TextView rightTextView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            leftTextView = itemView.findViewById(R.id.left_tv);
            rightTextView = itemView.findViewById(R.id.right_tv);
        }

        public void bind(DownloadTaskInfo info) {
            // Each list starts with its own title item, which is not counted
            if (info.itemType == IN_PROGRESS_LIST_TITLE_VIEW_TYPE) {
                // The count drops the title item: a section of one title and three tasks has size
                // 4 and shows 3.
                int num = inProgressList == null ? 0 : inProgressList.size();
                leftTextView.setText("进行中(" + (num - 1) + ")");
                // Only the in-progress header shows the start-all action; the completed branch
                // hides the view again, because holders are reused across both titles.
                rightTextView.setText("一键下载");
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts the in-progress tasks, title item skipped, as at the last refresh.
                        DownloadManager.getInstance().startDownload(inProgressList.subList(1, inProgressList.size()));
                    }
                });
            } else {
                int num = completedList == null ? 0 : completedList.size();
                leftTextView.setText("下载完成(" + (num - 1) + ")");
                rightTextView.setVisibility(View.GONE);
            }
        }
    }

    class TaskViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView speedView;
        private TextView lengthView;
        private DownloadProgressButton downloadButton;
        private TextView deleteView;

        public TaskViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_iv);
            nameView = itemView.findViewById(R.id.name_tv);
            speedView = itemView.findViewById(R.id.speed_tv);
            lengthView = itemView.findViewById(R.id.length_tv);
            downloadButton = itemView.findViewById(R.id.download_btn);
            deleteView = itemView.findViewById(R.id.delete_tv);
        }

        public void bind(final DownloadTaskInfo info) {
            ImageLoadUtils.load(activity, info.getIconUrl(), iconView);
            nameView.setText(info.getName());
            // Sizes are formatted for display, for example 524288 of 2097152 bytes shows roughly
            // 512 KB/2.0 MB.
            String currentLen = Formatter.formatFileSize(activity, info.getCurrentLength());
            String totalLen = Formatter.formatFileSize(activity, info.getTotalLength());
            lengthView.setText(currentLen + "/" + totalLen);
            float percent = 0;
            // Guards against dividing by zero before the total size is known; the bar then stays
            // at 0.
            if (info.getTotalLength() > 0) {
                // Multiplying by the float 100.0F keeps the fraction, so 512 of 2048 gives 25.0
                // and not 0.
                percent = info.getCurrentLength() * 100.0F / info.getTotalLength();
            }
            String speedString;
            // Each status sets the button state and the text under the name. Only paused, failed,
            // loading and waiting rows update the progress.
            if (info.getDownloadStatus() == DownloadStatus.ON_CANCELLED) {
                downloadButton.setState(3);
                downloadButton.setProgress(percent);
                speedString = "已暂停";
            } else if (info.getDownloadStatus() == DownloadStatus.ON_ERROR) {
                downloadButton.setState(3);
                downloadButton.setProgress(percent);
                speedString = "下载失败，请重试";
            } else if (info.getDownloadStatus() == DownloadStatus.ON_LOADING) {
                downloadButton.setState(2);
                downloadButton.setProgress(percent);
                speedString = info.getSpeed();
            } else if (info.getDownloadStatus() == DownloadStatus.ON_SUCCESS) {
                downloadButton.setState(4);
                speedString = TimeUtils.getFriendlyTime(info.getUpdateTime());
            } else if (info.getDownloadStatus() == DownloadStatus.ON_WAITING) {
                downloadButton.setState(0);
                downloadButton.setProgress(percent);
                speedString = "等待中";
            } else if (info.getDownloadStatus() == DownloadStatus.LAUNCH) {
                downloadButton.setState(5);
                speedString = TimeUtils.getFriendlyTime(info.getUpdateTime());
            } else {
                downloadButton.setState(3);
                speedString = "已暂停";
            }
            speedView.setText(speedString);
            // Finished and launchable tasks need no byte counts, so that line is hidden for them
            // and shown again for any other status, since holders are reused.
            if (info.getDownloadStatus() == DownloadStatus.ON_SUCCESS || info.getDownloadStatus() == DownloadStatus
                    .LAUNCH) {
                lengthView.setVisibility(View.GONE);
            } else {
                lengthView.setVisibility(View.VISIBLE);
            }

            // The button's five callbacks start, pause, resume, install and launch this row's task
            // in that order; info is final so the anonymous class can capture it.
            downloadButton.setOnDownLoadClickListener(new DownloadProgressButton.a_2() {
                @Override
                public void a() {
                    DownloadManager.getInstance().startDownload(activity, info);
                }

                @Override
                public void b() {
                    DownloadManager.getInstance().pause(info);
                }

                @Override
                public void c() {
                    DownloadManager.getInstance().resume(activity, info);
                }

                @Override
                public void d() {
                    DownloadManager.getInstance().install(activity, info);
                }

                @Override
                public void e() {
                    DownloadManager.getInstance().launchApp(info);
                }
            });
            // Deleting goes through DownloadManager with the activity; the list changes when a
            // delete status event comes back to the screen.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadManager.getInstance().delete(activity, info);
                }
            });
        }
    }
}
