/*
 * Operations a downloader offers for download tasks: initialising, starting one or many tasks,
 * pausing, resuming, deleting, installing and launching. Several come in two forms, one taking an
 * Activity and one without it.
 */
package com.ixdemex.shangtaojin.common.download;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public interface IDownload {

    void init(Context context);

    void startDownload(DownloadTaskInfo entity);

    void startDownload(List<DownloadTaskInfo> list);

    void startDownload(Activity activity, DownloadTaskInfo entity);

    void resume(Activity activity, DownloadTaskInfo entity);

    void pause(DownloadTaskInfo entity);

    void delete(Activity activity, DownloadTaskInfo entity);

    void delete(DownloadTaskInfo entity);

    int install(Activity activity, DownloadTaskInfo info);

    int install(DownloadTaskInfo info);

    void resume(DownloadTaskInfo entity);

    void launchApp(DownloadTaskInfo entity);
}
