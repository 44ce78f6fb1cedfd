package com.github.lanveria.wx.platform.login;

import com.github.lanveria.wx.platform.exception.WxLoginException;

import java.util.Map;

/**
 * 微信登录接口.
 */
public interface WxLogin {

    /**
     * 获取 access_token 接口.
     *
     * @param code 前端授权登陆后返回的 code
     * @return 获取 access_token 结果
     * @throws WxLoginException 登录异常
     */
    Map<String, Object> getAccessToken(String code) throws WxLoginException;

    /**
     * 刷新或续期 access_token 使用接口.
     *
     * @param refreshToken 用于刷新 access_token 的刷新令牌
     * @return 刷新 access_token 结果
     * @throws WxLoginException 登录异常
     */
    Map<String, Object> refreshAccessToken(String refreshToken) throws WxLoginException;

    /**
     * 检验授权凭证（access_token）是否有效接口.
     *
     * @param accessToken 接口调用凭证
     * @param openId      用户唯一标识
     * @return 检验 access_token 结果
     * @throws WxLoginException 登录异常
     */
    Map<String, Object> checkAccessToken(String accessToken, String openId) throws WxLoginException;

    /**
     * 获取用户个人信息接口.
     *
     * @param accessToken 接口调用凭证
     * @param openId      用户唯一标识
     * @return 用户个人信息
     * @throws WxLoginException 登录异常
     */
    Map<String, Object> getUserInfo(String accessToken, String openId) throws WxLoginException;
}
