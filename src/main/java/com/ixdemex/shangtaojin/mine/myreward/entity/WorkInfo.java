/*
 * Holds one work order's timing, verdicts, screenshot links and state codes as plain fields with
 * getters and setters, plus a checked flag. None of the accessors validate or convert anything:
 * states and times stay Strings, while flags and the countdown stay ints. @Keep stops code
 * shrinking from removing or renaming the class.
 */
package com.ixdemex.shangtaojin.mine.myreward.entity;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class WorkInfo {
    private String endtime;//	结束时间
    private String enrollTime;//	接单时间
    private String explan;//	用户拒绝原因
    private String gettime;//	截图时间
    /**
     * Both flags are ints, so callers test against 0 or 1; an unset value reads as 0, the "no"
     * case.
     */
    private int inAccusa;//	是否申诉中0：否；1：是
    private int isReview;//	是否可以重新截图 0否 1是
    /**
     * An int of seconds, which holds about 68 years before it overflows, so minutes or hours must
     * be derived by the caller.
     */
    private int leftTime;//	倒计时剩余时间（秒）
    private String price;//	预计收入
    private String reviewVerdict;//	再验收结果
    /**
     * A list of link Strings that is null when unset; the getter returns this same list, not a
     * copy.
     */
    private ArrayList<String> screenShot;//	截图链接
    private String submitTime;//	提交时间
    private String vefityTime;//	验收时间 已结束 订单可显示
    private String verdict;//	验收结果
    private String workId;//	订单id
    /**
     * Stored as a String, so codes such as "5" or "10" must be matched with equals; the same text
     * "3" appears twice in the note above.
     */
    private String workState;//	5：已完成   payApi。 8；再审驳回  resubmitApi  7；再审通过 resubmitApi   6；拒绝  examineApi 3：提交截图  resubmitApi 3：提交截图  resubmitApi 10:已关闭
    private String workStateKey;//	Key5：已完成6：拒绝7：已通过8：再审驳回9：流程结束10：已关闭

    /**
     * The only field without a server-style comment; it defaults to false and is changed only
     * through setChecked.
     */
    private boolean checked;


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getEnrollTime() {
        return enrollTime;
    }

    public void setEnrollTime(String enrollTime) {
        this.enrollTime = enrollTime;
    }

    public String getExplan() {
        return explan;
    }

    public void setExplan(String explan) {
        this.explan = explan;
    }

    public String getGettime() {
        return gettime;
    }

    public void setGettime(String gettime) {
        this.gettime = gettime;
    }

    public int getInAccusa() {
        return inAccusa;
    }

    public void setInAccusa(int inAccusa) {
        this.inAccusa = inAccusa;
    }

    public int getIsReview() {
        return isReview;
    }

    public void setIsReview(int isReview) {
        this.isReview = isReview;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReviewVerdict() {
        return reviewVerdict;
    }

    public void setReviewVerdict(String reviewVerdict) {
        this.reviewVerdict = reviewVerdict;
    }

    public ArrayList<String> getScreenShot() {
        return screenShot;
    }

    public void setScreenShot(ArrayList<String> screenShot) {
        this.screenShot = screenShot;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getVefityTime() {
        return vefityTime;
    }

    public void setVefityTime(String vefityTime) {
        this.vefityTime = vefityTime;
    }

    public String getVerdict() {
        return verdict;
    }

    public void setVerdict(String verdict) {
        this.verdict = verdict;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getWorkState() {
        return workState;
    }

    public void setWorkState(String workState) {
        this.workState = workState;
    }

    public String getWorkStateKey() {
        return workStateKey;
    }

    public void setWorkStateKey(String workStateKey) {
        this.workStateKey = workStateKey;
    }


}
