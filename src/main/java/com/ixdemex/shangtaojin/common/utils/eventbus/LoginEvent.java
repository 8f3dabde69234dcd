/*
 * Holds two public, mutable strings, code and result, with no behavior.
 */
package com.ixdemex.shangtaojin.common.utils.eventbus;

public class LoginEvent {
    public String code;
    public String result;
}
