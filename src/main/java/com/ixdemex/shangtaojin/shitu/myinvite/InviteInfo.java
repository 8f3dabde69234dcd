/*
 * Data holder for one invitee row: added award, a day string, avatar URL, nickname and username.
 * MyInviteListActivity builds lists of it from the apprentList JSON through a Gson TypeToken, and
 * InviteAdapter shows every field except username.
 */
package com.ixdemex.shangtaojin.shitu.myinvite;

import android.support.annotation.Keep;

@Keep
public class InviteInfo {
    private String addAward;
    private String apprentDay;
    private String headimgurl;
    private String nickname;
    private String username;

    public String getAddAward() {
        return addAward;
    }

    public String getApprentDay() {
        return apprentDay;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setAddAward(String addAward) {
        this.addAward = addAward;
    }

    public void setApprentDay(String apprentDay) {
        this.apprentDay = apprentDay;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
