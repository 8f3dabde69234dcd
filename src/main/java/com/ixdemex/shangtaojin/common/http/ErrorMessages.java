/*
 * Turns a request failure into a short message and a code held as a string. describe joins the two
 * as "(code = X) message". errorCode and describeCause test the same exception types in the same
 * order, so each type gets a matching code and text. Any other type falls back to the exception's
 * own message and code -100.
 */
package com.ixdemex.shangtaojin.common.http;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

import org.xutils.ex.HttpException;

/**
 * Centralized access to exception descriptions and error codes returned
 * from network requests.
 */
public class ErrorMessages {

    public static String describe(Throwable ex) {
        if (ex == null) {
            return "其他错误";
        }
        // For example, an UnknownHostException yields "(code = 701) " followed by the no-network
        // text. A null exception returns only the generic text, with no code.
        return "(code = " + errorCode(ex)+ ") " + describeCause(ex);
    }

    /**
     * Obtains HTTP specific error descriptions.
     *
     * @param e http exception
     * @return human readable description
     */
    private static String describeHttp(HttpException e) {
        if (e == null) {
            return "其他错误";
        }

        try {
            int code = e.getCode();
            // Codes of 200 or below, and codes from 201 to 299, skip every branch and return the
            // exception's message. A 503 lands in the last branch and gets the server-error text.
            if (code > 200) {
                if (code >= 300 && code < 400) {
                    return "服务器重定向";
                } else if (code >= 400 && code < 500) {
                    return "找不到请求404";
                } else if (code >= 500) {
                    return "服务器内部错误";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return e.getMessage();
    }

    public static String describeCause(Throwable ex) {
        if (ex == null) {
            return "其他错误";
        }
        if (ex instanceof HttpException) {
            return describeHttp((HttpException) ex);
        } else if (ex instanceof UnknownHostException) {
            return "当前网络不可用";
        } else if (ex instanceof UnknownServiceException) {
            return "服务器不存在";
        } else if (ex instanceof NullPointerException) {
            return "空指针";
        } else if (ex instanceof TimeoutException) {
            return "连接超时";
        } else if (ex instanceof ConnectException) {
            return "链接失败，请检查网络";
        } else {
            return ex.getMessage();
        }
    }

    public static String errorCode(Throwable ex) {
        String errCode = "-100";
        if (ex == null) {
            return errCode;
        }
        if (ex instanceof HttpException) {
            // For HTTP failures the status itself is the code, so a real 504 response and a
            // ConnectException report the same code.
            errCode = ((HttpException) ex).getCode() + "";
        } else if (ex instanceof UnknownHostException) {
            errCode = "701";
        } else if (ex instanceof UnknownServiceException) {
            errCode = "702";
        } else if (ex instanceof NullPointerException) {
            errCode = "703";
        } else if (ex instanceof TimeoutException) {
            errCode = "704";
        } else if (ex instanceof ConnectException) {
            errCode = "504";
        } else {
            errCode = "-100";
        }
        return errCode;
    }
}
