/*
 * Requests the default task list from the tasks/default path with an empty parameter map and
 * passes the string result to the given callback.
 */
package com.ixdemex.shangtaojin.home.tasks;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

public class TaskLoader {

    public void loadDefaultTasks(ResultCallback<String> callback) {
        HttpClient.getWithParams(new ArrayMap<String, String>(), "tasks/default", callback);
    }
}
