/*
 * Keeps a list of task ids, stored as a JSON string array under the "task_ids" preference and
 * mirrored in memory for lookups. addTaskId writes to storage and replaces the in-memory list, and
 * loadTaskIds reads storage into memory. hasTaskId answers from memory only, so an id counts as
 * known only after one of the other two methods has run.
 */
package com.ixdemex.shangtaojin.taskhall;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;

import java.util.ArrayList;
import java.util.List;

public class TaskIdCache {
    private static TaskIdCache instance;
    private List<String> taskIds = new ArrayList<String>();

    private TaskIdCache() {
    }

    public static TaskIdCache getInstance() {
        if (instance == null) {
            instance = new TaskIdCache();
        }
        return instance;
    }

    public void addTaskId(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        try {
            String json = ConfigPrefs.getString("task_ids", null);
            // The new id goes first, ahead of the stored ones, so the list runs from newest to
            // oldest. An id that is already stored is added again rather than moved. With 300
            // stored ids plus a new one, the list reaches 301 and the cut below drops the oldest.
            List<String> toSaveList = new ArrayList<>();
            toSaveList.add(taskId);
            if (!TextUtils.isEmpty(json)) {
                List<String> storedIds = ResponseParser.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                if (storedIds != null) {
                    toSaveList.addAll(storedIds);
                }
            }
            // keep at most the 300 most recent ids
            List<String> list = new ArrayList<>();
            if (toSaveList.size() > 300) {
                list.addAll(toSaveList.subList(0, 300));
            } else {
                list.addAll(toSaveList);
            }
            Gson gson = new Gson();
            String toSave = gson.toJson(list);
            ConfigPrefs.putString("task_ids", toSave);
            taskIds.clear();
            taskIds.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadTaskIds() {
        try {
            String json = ConfigPrefs.getString("task_ids", null);
            if (!TextUtils.isEmpty(json)) {
                List<String> list = ResponseParser.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                if (list != null) {
                    // Appends to whatever the in-memory list already holds.
                    taskIds.addAll(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasTaskId(String taskId) {
        try {
            // A null or empty id is never reported as known.
            if (TextUtils.isEmpty(taskId)) {
                return false;
            }
            return taskIds.contains(taskId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
