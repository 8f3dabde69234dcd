/*
 * Carries one task or reward record as a flat bean: every accessor below only reads or writes its
 * own field, with no checks, conversion or derived values. It extends Entry and implements
 * Serializable, so a record can be placed in a Bundle or Intent. Nested data (classifyInfo,
 * sampleList, stepInfoList) is held by reference, so a caller that changes a returned list or
 * object changes this record too. Numeric-looking values are split between String, int, long and
 * double fields, so each caller must know which type it is reading.
 */
package com.ixdemex.shangtaojin.mine.myreward.entity;

import android.support.annotation.Keep;

import com.ixdemex.shangtaojin.common.entity.Entry;
import com.ixdemex.shangtaojin.mine.publish.entity.ClassifyInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.StepInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class RewardInfo extends Entry implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay readable after fields are added; changing
     * it makes previously serialized records fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1516193934245978844L;
    /**
     * Row-type codes are 0 for a task, 1 for a quick entry and 2 for an empty row. They are not
     * final, so any assignment elsewhere would change them for every reader.
     */
    public static int ITEM_TYPE_QUICK_ENTER = 1;//快捷入口类型
    public static int ITEM_TYPE_TASK = 0;//普通台子类型
    public static int ITEM_TYPE_EMPTY = 2;

    /**
     * Flags such as isAuto and isTop are ints, not booleans, so callers compare against 0 and 1;
     * an unset field reads as 0, the off or normal case.
     */
    private int isAuto;//	0=关 1=开

    /**
     * The only boolean field; its accessor pair is isRead()/setRead() rather than the get/set
     * pattern used everywhere else in this class.
     */
    private boolean isRead;
    private int isTop;//	0=普通 1=置顶

    private String showid;
    private String extend;//生成的手机号码
    private int redCount;//	悬赏令数量

    /**
     * Amounts are stored in different types: amount, commisssion and discountprice are Strings,
     * while price is a double. Code that adds or formats them must convert the Strings first and
     * handle null.
     */
    private String amount;//	雀币
    private String creatime;
    private String updatetime;
    /**
     * state is a String, so its codes must be compared with equals on "0", "1" or "2", not as
     * ints; null means it was never set.
     */
    private String state;//	0:待审核、1:审核通过 2：审核已驳回
    private String stateKey;
    private String reason;


    private String accountTime;//	结算时间
    private double price;//	结算雀币
    /**
     * addnum is an int here but a String in AddInfo, so copying a value between the two needs a
     * conversion.
     */
    private int addnum;//	投放数量
    private String content;//	驳回理由
    private String commisssion;//	佣金
    private String questTitle;//	任务名称
    private String downloadurl;//	app下载地址
    private String appName;//	应用名称

    private String passNum;//	已通过数量
    private String enrollNum;//	已接数量
    private String commitCycle;//	执行周期
    private String auditCycle;// 审核周期
    private String explan;//	任务说明
    private String jumpUrl;//	即走任务跳转链接
    /**
     * Stored as a raw int with no range check, so a value outside 1 to 5 is kept as it is; an
     * unset field reads as 0, which is none of the listed states.
     */
    private int appealStatus;//	申诉状态 1可申诉2申诉中返回不能处理3已申诉可以申诉4申诉成功5申诉失败个人中心需要根据此字段显示
    private String places;//	任务量
    private String remainPlaces;//	剩余量
    private String overReason;//	拒绝原因
    private int checknum;

    private String logo;//	资讯类
    /**
     * A long here, while WorkInfo keeps its leftTime as an int.
     */
    private long leftTime;//	截图时间
    private String onlineTime;//	上线时间
    private String dueTime;


    private String categoryId;//大类id
    private String missionId;//小类id
    /**
     * classifyInfo, sampleList and stepInfoList must be Serializable themselves if they are
     * non-null when this record is serialized; otherwise Java throws NotSerializableException.
     */
    private ClassifyInfo classifyInfo;
    /**
     * Lists are ArrayLists so that they match the setters and stay Serializable; they are null
     * until set, not empty.
     */
    private ArrayList<TaskImgInfo> sampleList;//	示例
    private ArrayList<StepInfo> stepInfoList;//	步骤

    private String workId;
    private String workStateKey;//	分类的key


    private String discountprice;//打折后的金额


    private int isdownloadurl;//	是否显示链接地址

    public String getAccountTime() {
        return accountTime;
    }

    public int getAddnum() {
        return addnum;
    }

    public String getAmount() {
        return amount;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppealStatus() {
        return appealStatus;
    }

    public String getAuditCycle() {
        return auditCycle;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getChecknum() {
        return checknum;
    }

    public ClassifyInfo getClassifyInfo() {
        return classifyInfo;
    }

    public String getCommisssion() {
        return commisssion;
    }

    public String getCommitCycle() {
        return commitCycle;
    }

    public String getContent() {
        return content;
    }

    public String getCreatime() {
        return creatime;
    }

    public String getDiscountprice() {
        return discountprice;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getDueTime() {
        return dueTime;
    }

    public String getEnrollNum() {
        return enrollNum;
    }

    public String getExplan() {
        return explan;
    }

    public int getIsAuto() {
        return isAuto;
    }

    public int getIsTop() {
        return isTop;
    }

    public int getIsdownloadurl() {
        return isdownloadurl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public String getLogo() {
        return logo;
    }

    public String getMissionId() {
        return missionId;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public String getOverReason() {
        return overReason;
    }

    public String getPassNum() {
        return passNum;
    }

    public String getPlaces() {
        return places;
    }

    public double getPrice() {
        return price;
    }

    public String getQuestTitle() {
        return questTitle;
    }

    public String getReason() {
        return reason;
    }

    public int getRedCount() {
        return redCount;
    }

    public String getRemainPlaces() {
        return remainPlaces;
    }

    /**
     * Returns the stored ArrayList itself, typed as List, so callers can read it but the setter
     * still requires an ArrayList; the result may be null.
     */
    public List<TaskImgInfo> getSampleList() {
        return sampleList;
    }

    public String getShowid() {
        return showid;
    }

    public String getState() {
        return state;
    }

    public String getStateKey() {
        return stateKey;
    }

    /**
     * Like getSampleList, this hands out the live list, so edits made by a caller show up in this
     * record.
     */
    public List<StepInfo> getStepInfoList() {
        return stepInfoList;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getWorkId() {
        return workId;
    }

    public String getWorkStateKey() {
        return workStateKey;
    }


    public void setAccountTime(String accountTime) {
        this.accountTime = accountTime;
    }

    public void setAddnum(int addnum) {
        this.addnum = addnum;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppealStatus(int appealStatus) {
        this.appealStatus = appealStatus;
    }

    public void setAuditCycle(String auditCycle) {
        this.auditCycle = auditCycle;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChecknum(int checknum) {
        this.checknum = checknum;
    }

    public void setClassifyInfo(ClassifyInfo classifyInfo) {
        this.classifyInfo = classifyInfo;
    }

    public void setCommisssion(String commisssion) {
        this.commisssion = commisssion;
    }

    public void setCommitCycle(String commitCycle) {
        this.commitCycle = commitCycle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatime(String creatime) {
        this.creatime = creatime;
    }

    public void setDiscountprice(String discountprice) {
        this.discountprice = discountprice;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public void setDueTime(String dueTime) {
        this.dueTime = dueTime;
    }

    public void setEnrollNum(String enrollNum) {
        this.enrollNum = enrollNum;
    }

    public void setExplan(String explan) {
        this.explan = explan;
    }

    public void setIsAuto(int isAuto) {
        this.isAuto = isAuto;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setIsdownloadurl(int isdownloadurl) {
        this.isdownloadurl = isdownloadurl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public void setOverReason(String overReason) {
        this.overReason = overReason;
    }

    public void setPassNum(String passNum) {
        this.passNum = passNum;
    }

    public void setPlaces(String places) {
        this.places = places;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuestTitle(String questTitle) {
        this.questTitle = questTitle;
    }

    /**
     * Defaults to false until setRead is called.
     */
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRedCount(int redCount) {
        this.redCount = redCount;
    }

    public void setRemainPlaces(String remainPlaces) {
        this.remainPlaces = remainPlaces;
    }

    /**
     * Stores the caller's list without copying, so later edits to that list affect this record.
     */
    public void setSampleList(ArrayList<TaskImgInfo> sampleList) {
        this.sampleList = sampleList;
    }

    public void setShowid(String showid) {
        this.showid = showid;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateKey(String stateKey) {
        this.stateKey = stateKey;
    }

    public void setStepInfoList(ArrayList<StepInfo> stepInfoList) {
        this.stepInfoList = stepInfoList;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public void setWorkStateKey(String workStateKey) {
        this.workStateKey = workStateKey;
    }
}
