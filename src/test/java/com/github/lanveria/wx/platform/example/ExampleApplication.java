/*
 * Starts the Spring context, takes the WxLogin bean and walks the login flow once: exchange a code
 * for tokens, refresh them, check the new access token, then read the user info, printing each
 * result or the WxLoginException message.
 */
package com.github.lanveria.wx.platform.example;

import com.github.lanveria.wx.platform.EnableWxPlatform;
import com.github.lanveria.wx.platform.exception.WxLoginException;
import com.github.lanveria.wx.platform.login.WxLogin;

import java.util.Map;

import org.springframework.boot.SpringApplication;

/**
 * 示例: 调用方的应用, 以最后一个参数为 code 依次调用 WxLogin 的四个方法并打印结果.
 */
@EnableWxPlatform
public class ExampleApplication {

    public static void main(String[] args) {
        WxLogin wxLogin = SpringApplication.run(ExampleApplication.class, args).getBean(WxLogin.class);
        try {
            // The code is the last argument; with no arguments this throws
            // ArrayIndexOutOfBoundsException before any request is sent.
            Map<String, Object> token = wxLogin.getAccessToken(args[args.length - 1]);
            System.out.println(token);
            // The later calls use this refreshed map, so access_token and openid come from the
            // refresh response, not the first one.
            token = wxLogin.refreshAccessToken((String) token.get("refresh_token"));
            System.out.println(token);
            String accessToken = (String) token.get("access_token");
            String openId = (String) token.get("openid");
            System.out.println(wxLogin.checkAccessToken(accessToken, openId));
            System.out.println(wxLogin.getUserInfo(accessToken, openId));
        } catch (WxLoginException e) {
            System.out.println(e.getMessage());
        }
    }
}
