/*
 * Bundles profile fields with modifyType, an int whose named values 0 to 5 are the MODIFY_*,
 * BIND_PHONE and WITH_DRAW constants.
 */
package com.ixdemex.shangtaojin.common.utils.eventbus;

public class UserInfoEvent {

    /**
     * Any int is accepted here; the constants below only name values.
     */
    public int modifyType;

    public String avatarUrl;
    public String nickname;
    public int gender;
    public String phoneNum;

    public static final int MODIFY_ALL = 0;
    public static final int MODIFY_NICKNAME = 1;
    public static final int MODIFY_GENDER = 2;
    public static final int MODIFY_AVATAR = 3;
    public static final int BIND_PHONE = 4;
    public static final int WITH_DRAW = 5;
}
