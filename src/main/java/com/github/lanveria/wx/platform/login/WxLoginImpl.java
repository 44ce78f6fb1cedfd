/*
 * Calls the WeChat open platform OAuth endpoints with HTTP GET and turns each JSON reply into a
 * map. Each public method builds its query URL from the stored app id or secret and the given code
 * or tokens. It fetches that URL through OkHttpClientUtils.get and hands the body to getResult.
 * getResult parses the body and throws WxLoginException when errcode is present and non-zero. A
 * connection or parse IOException also becomes a WxLoginException, after its stack trace is
 * printed.
 */
package com.github.lanveria.wx.platform.login;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.lanveria.wx.platform.exception.WxLoginException;
import com.github.lanveria.wx.platform.http.OkHttpClientUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 微信登录实现类.
 */
public class WxLoginImpl implements WxLogin {

    private String appId;
    private String appSecret;

    public WxLoginImpl(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public Map<String, Object> getAccessToken(String code) throws WxLoginException {
        String grantType = "authorization_code";
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret
                + "&code=" + code + "&grant_type=" + grantType;
        String json;
        try {
            json = OkHttpClientUtils.get(url);
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is not attached as the cause, so callers see only this fixed
            // message.
            throw new WxLoginException("建立连接失败");
        }
        return getResult(json);
    }

    @Override
    public Map<String, Object> refreshAccessToken(String refreshToken) throws WxLoginException {
        String grantType = "refresh_token";
        // Only the app id goes into the refresh request; the secret is not sent.
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + appId
                + "&grant_type=" + grantType + "&refresh_token=" + refreshToken;

        String json;
        try {
            json = OkHttpClientUtils.get(url);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WxLoginException("建立连接失败");
        }
        return getResult(json);
    }

    @Override
    public Map<String, Object> checkAccessToken(String accessToken, String openId) throws WxLoginException {
        String url = "https://api.weixin.qq.com/sns/auth?access_token=" + accessToken + "&openid=" + openId;
        String json;
        try {
            json = OkHttpClientUtils.get(url);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WxLoginException("建立连接失败");
        }
        return getResult(json);
    }

    @Override
    public Map<String, Object> getUserInfo(String accessToken, String openId) throws WxLoginException {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        String json;
        try {
            json = OkHttpClientUtils.get(url);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WxLoginException("建立连接失败");
        }
        return getResult(json);
    }

    private Map<String, Object> getResult(String json) throws WxLoginException {
        Map<String, Object> result;
        try {
            // The anonymous TypeReference keeps the Map<String, Object> target type, so nested
            // values come back as Jackson's default JSON types.
            result = new ObjectMapper().readValue(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
            throw new WxLoginException("解析响应数据失败");
        }
        // A missing errcode counts as success: {"openid":"x"} and {"errcode":0} are returned
        // as-is, while {"errcode":1,"errmsg":"bad"} throws with message "bad".
        Integer errCode = (Integer) result.get("errcode");
        // errcode 为 0 表示成功
        if (errCode != null && errCode != 0) {
            String errMsg = (String) result.get("errmsg");
            throw new WxLoginException(errMsg);
        }
        return result;
    }
}
