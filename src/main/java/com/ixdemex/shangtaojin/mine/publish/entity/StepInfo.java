/*
 * Describes one task step: its rank, description text, the example images attached to it, and
 * whether the UI should show its delete button. The constructor starts the image list empty, so
 * addTaskImgInfo works on a new object.
 */
package com.ixdemex.shangtaojin.mine.publish.entity;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务步骤信息
 */
@Keep
public class StepInfo implements Serializable {

    /**
     * Fixed serial version ID: changing it breaks reading back earlier serialized instances.
     */
    private static final long serialVersionUID = 4458878938024129879L;

    /**
     * 步骤排序
     */
    private String stepRank;

    /**
     * 步骤描述
     */
    private String stepDescription;

    /**
     * 当前这一步所对应的任务示意图列表
     */
    private ArrayList<TaskImgInfo> taskImgInfoList;

    /**
     * 是否显示删除按钮
     */
    private boolean isShowDelete;

    public StepInfo() {
        this.taskImgInfoList = new ArrayList<>();
    }

    /**
     * Appends to the current list. If setTaskImgInfoList stored null, this throws
     * NullPointerException.
     */
    public void addTaskImgInfo(TaskImgInfo taskImgInfo) {
        this.taskImgInfoList.add(taskImgInfo);
    }

    public String getStepDescription() {
        return stepDescription;
    }

    public String getStepRank() {
        return stepRank;
    }

    /**
     * Returns the live list, so changes made by callers change this step.
     */
    public ArrayList<TaskImgInfo> getTaskImgInfoList() {
        return taskImgInfoList;
    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    public void setShowDelete(boolean showDelete) {
        isShowDelete = showDelete;
    }

    public void setStepDescription(String stepDescription) {
        this.stepDescription = stepDescription;
    }

    public void setStepRank(String stepRank) {
        this.stepRank = stepRank;
    }

    /**
     * Replaces the list with the caller's reference; null is accepted.
     */
    public void setTaskImgInfoList(ArrayList<TaskImgInfo> taskImgInfoList) {
        this.taskImgInfoList = taskImgInfoList;
    }
}
