/*
 * Holds two public, mutable strings, code and message, with no methods.
 */
package com.ixdemex.shangtaojin.common.utils.eventbus;

public class PayWxEvent {
    public String code;
    public String message;
}
