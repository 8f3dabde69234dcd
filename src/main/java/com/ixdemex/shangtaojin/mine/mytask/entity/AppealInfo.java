/*
 * Holds one appeal record as private fields with a getter and setter for each and no other logic.
 * The @Keep annotation stops shrinking tools from removing or renaming the class, so its field
 * names stay as written for code that reads or fills them by reflection.
 */
package com.ixdemex.shangtaojin.mine.mytask.entity;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class AppealInfo {
    /**
     * Fields that are never set keep Java defaults: 0 for the int and long fields, and null for
     * the strings and the screenshot list.
     */
    private int appealid;
    private String creatime;
    private int days;
    private String form_uid;
    private String head_img;
    private int id;
    private String ip;
    private int ispromulgator;
    private String nickname;
    private String quest_id;
    /**
     * A list of strings here, while submitAppeal in WorkApi sends its screenshots as one string
     * under the key sceenshot.
     */
    private ArrayList<String> screenshot;
    /**
     * Stored as text, while submitAppeal sends its status as an int converted to text.
     */
    private String status;
    private String to_uid;
    private int user_id;
    private String vertResult;
    private String work_desc;
    private long leftTime;
    private long updatetime;

    public int getAppealid() {
        return appealid;
    }

    public String getCreatime() {
        return creatime;
    }

    public int getDays() {
        return days;
    }

    public String getForm_uid() {
        return form_uid;
    }

    public String getHead_img() {
        return head_img;
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public int getIspromulgator() {
        return ispromulgator;
    }

    public String getNickname() {
        return nickname;
    }

    public String getQuest_id() {
        return quest_id;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this record.
     */
    public ArrayList<String> getScreenshot() {
        return screenshot;
    }

    public String getStatus() {
        return status;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getVertResult() {
        return vertResult;
    }

    public String getWork_desc() {
        return work_desc;
    }

    public void setAppealid(int appealid) {
        this.appealid = appealid;
    }

    public void setCreatime(String creatime) {
        this.creatime = creatime;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setForm_uid(String form_uid) {
        this.form_uid = form_uid;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIspromulgator(int ispromulgator) {
        this.ispromulgator = ispromulgator;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setQuest_id(String quest_id) {
        this.quest_id = quest_id;
    }

    public void setScreenshot(ArrayList<String> screenshot) {
        this.screenshot = screenshot;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setVertResult(String vertResult) {
        this.vertResult = vertResult;
    }

    public void setWork_desc(String work_desc) {
        this.work_desc = work_desc;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }
}
