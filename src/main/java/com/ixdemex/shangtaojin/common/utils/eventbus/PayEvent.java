/*
 * Pairs an integer code with a result string; SUCCESS names 1.
 */
package com.ixdemex.shangtaojin.common.utils.eventbus;

public class PayEvent {
    public int code;
    public String result;

    public static final int SUCCESS = 1;
}
