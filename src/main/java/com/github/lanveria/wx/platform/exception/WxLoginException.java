/*
 * Checked exception carrying only a message, thrown when login calls fail.
 */
package com.github.lanveria.wx.platform.exception;

/**
 * 微信登录异常类.
 */
public class WxLoginException extends Exception {

    public WxLoginException(String message) {
        super(message);
    }
}
