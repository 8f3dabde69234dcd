/*
 * Holds one task row of the home list; getItemType returns TASK, which HomeAdapter sends to its
 * default branch, giving the task item layout and a TaskHolder. Counts and amounts such as award,
 * num and remainPlaces are kept as strings and are not parsed here.
 */
package com.ixdemex.shangtaojin.home.entity;

import android.support.annotation.Keep;

import com.ixdemex.shangtaojin.common.entity.Entry;

@Keep
public class TaskInfo extends Entry {
    private String auditCycle;
    private String author;
    private String award;
    private String content;
    private String discount;
    private String id;
    /**
     * The only non-string field; it defaults to false and is read and written through isRead and
     * setRead rather than a get and set pair.
     */
    private boolean isRead;
    private String jumpUrl;
    private String logo;
    private String num;
    private String remainPlaces;
    private String title;

    public String getAuditCycle() {
        return this.auditCycle;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getAward() {
        return this.award;
    }

    public String getContent() {
        return this.content;
    }

    public String getDiscount() {
        return this.discount;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public int getItemType() {
        return MainItemType.TASK;
    }

    public String getJumpUrl() {
        return this.jumpUrl;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getNum() {
        return this.num;
    }

    public String getRemainPlaces() {
        return this.remainPlaces;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isRead() {
        return this.isRead;
    }

    public void setAuditCycle(String auditCycle) {
        this.auditCycle = auditCycle;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setRead(boolean read) {
        this.isRead = read;
    }

    public void setRemainPlaces(String remainPlaces) {
        this.remainPlaces = remainPlaces;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
