/*
 * Status strings matched with equals against AppealInfo.getStatus in AppealAdapter, which reads
 * APPEAL_PASS, APPEAL_NO_PASS, APPEALING, CANCEL, VERB, VERB_PASS and VERB_NO_PASS; @Keep keeps
 * the class through shrinking.
 */
package com.ixdemex.shangtaojin.mine.mytask;

import android.support.annotation.Keep;

@Keep
public class WORK_STATUS {
  public static final String NORMAL = "NORMAL";
  public static final String APPLY = "APPLY";// 申请领取中
  public static final String EXPIRED = "EXPIRED";// 过期
  public static final String OVERTIME_SUBMIT = "OVERTIME_SUBMIT";// 未按时提交
  public static final String COMPLETE = "COMPLETE";// 完成
  public static final String CANCEL = "CANCEL";// 取消
  public static final String APPROVE = "APPROVE";
  public static final String APPEALING = "APPEALING";//申诉中
  public static final String APPEAL_PASS = "APPEAL_PASS";//申诉通过 仅淘金主
  public static final String APPEAL_NO_PASS = "APPEAL_NO_PASS";//申诉未通过 仅淘金主
  public static final String APPEAL_GIVE_UP = "APPEAL_GIVE_UP";//放弃申诉
  public static final String VERB = "VERB";//仲裁中
  /**
   * Comparison uses the value, which has no underscore before PASS, unlike the field name; the
   * same holds for VERB_NO_PASS.
   */
  public static final String VERB_PASS = "VERBPASS";//仲裁通过
  public static final String VERB_NO_PASS = "VERBNOPASS";//仲裁未通过
  public static final String FAIL = "FAIL";//失败 不通过
}
