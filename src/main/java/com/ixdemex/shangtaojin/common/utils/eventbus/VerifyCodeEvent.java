/*
 * Holds three public strings, a phone number, a verification code and a scene, with no behavior.
 */
package com.ixdemex.shangtaojin.common.utils.eventbus;

public class VerifyCodeEvent {
    public String phoneNum;
    public String verifyCode;
    public String scene;
}
