/*
 * Integer codes for a download task's state, compared against DownloadTaskInfo's status.
 */
package com.ixdemex.shangtaojin.common.download;

import android.support.annotation.Keep;

@Keep
public interface DownloadStatus {
    int ON_STARTED = 0;
    int ON_WAITING = 1;
    int ON_FINISHED = 2;
    int ON_LOADING = 3;
    int ON_ERROR = 4;
    int ON_CANCELLED = 5;
    int ON_SUCCESS = 6;
    int LAUNCH = 7;
    int DELETE = 8;
}
