/*
 * Plain data holder for reward and awaiting amounts, today and total pupil counts, a list of
 * BannerInfo images, and two remark texts. It does no parsing or validation: each getter returns
 * what the matching setter last stored, or null if nothing was set.
 */
package com.ixdemex.shangtaojin.shitu.entity;

import android.support.annotation.Keep;

import com.ixdemex.shangtaojin.home.entity.BannerInfo;

import java.util.List;

@Keep
public class ShituInfo {
    /**
     * Amounts and counts are held as strings, so any number formatting or arithmetic must parse
     * them first.
     */
    private String rewardsAmount;
    private String todayPupilNum;
    private String totalPupilNum;
    private String awaitAmount;

    private List<BannerInfo> imagesList;

    private String remark;

    private String rulerremark;

    public String getAwaitAmount() {
        return awaitAmount;
    }

    public List<BannerInfo> getImagesList() {
        return imagesList;
    }

    public String getRemark() {
        return remark;
    }

    public String getRewardsAmount() {
        return rewardsAmount;
    }

    public String getRulerremark() {
        return rulerremark;
    }

    public String getTodayPupilNum() {
        return todayPupilNum;
    }

    public String getTotalPupilNum() {
        return totalPupilNum;
    }

    public void setAwaitAmount(String awaitAmount) {
        this.awaitAmount = awaitAmount;
    }

    public void setImagesList(List<BannerInfo> imagesList) {
        this.imagesList = imagesList;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRewardsAmount(String rewardsAmount) {
        this.rewardsAmount = rewardsAmount;
    }

    public void setRulerremark(String rulerremark) {
        this.rulerremark = rulerremark;
    }

    public void setTodayPupilNum(String todayPupilNum) {
        this.todayPupilNum = todayPupilNum;
    }

    public void setTotalPupilNum(String totalPupilNum) {
        this.totalPupilNum = totalPupilNum;
    }
}
