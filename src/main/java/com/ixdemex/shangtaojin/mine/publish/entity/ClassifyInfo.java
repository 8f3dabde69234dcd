/*
 * Holds one task category's publishing settings: its name, icon and ID, a money limit, a quantity
 * limit, a fee rate, the submit and review cycle options, and two int flags. It is a plain
 * Serializable bean whose setters store every value as given, with no range or null checks. @Keep
 * tells the Android build's shrinker to leave the class and its members as they are.
 */
package com.ixdemex.shangtaojin.mine.publish.entity;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务类型信息
 */
@Keep
public class ClassifyInfo implements Serializable{

    /**
     * Fixed serial version ID: changing it makes earlier serialized instances fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 7314914272211882946L;

    /**
     * 分类名称
     */
    private String categoryName;

    /**
     * 分类图标
     */
    private String categoryIcon;

    /**
     * 分类ID
     */
    private String categoryId;

    /**
     * 金额上限
     */
    private double moneyLimit;

    /**
     * 数量上限
     */
    private int quotaLimit;

    /**
     * 费率
     */
    private float rate;

    /**
     * 提交周期
     */
    private ArrayList<String> submitCycle;

    /**
     * 审核周期
     */
    private ArrayList<String> reviewCycle;

    private int isWordInfo;

    /**
     * 是否需要填写下载地址
     */
    private int isdownloadurl;

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getIsWordInfo() {
        return isWordInfo;
    }

    public int getIsdownloadurl() {
        return isdownloadurl;
    }

    public double getMoneyLimit() {
        return moneyLimit;
    }

    public int getQuotaLimit() {
        return quotaLimit;
    }

    public float getRate() {
        return rate;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this object;
     * it is null until a setter or deserialization fills it.
     */
    public ArrayList<String> getReviewCycle() {
        return reviewCycle;
    }

    public ArrayList<String> getSubmitCycle() {
        return submitCycle;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setIsWordInfo(int isWordInfo) {
        this.isWordInfo = isWordInfo;
    }

    public void setIsdownloadurl(int isdownloadurl) {
        this.isdownloadurl = isdownloadurl;
    }

    public void setMoneyLimit(double moneyLimit) {
        this.moneyLimit = moneyLimit;
    }

    public void setQuotaLimit(int quotaLimit) {
        this.quotaLimit = quotaLimit;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here too.
     */
    public void setReviewCycle(ArrayList<String> reviewCycle) {
        this.reviewCycle = reviewCycle;
    }

    /**
     * Same as setReviewCycle: the reference is stored directly and null is accepted.
     */
    public void setSubmitCycle(ArrayList<String> submitCycle) {
        this.submitCycle = submitCycle;
    }
}
