/*
 * Holds the app ID and secret that Spring Boot binds from properties under wx.platform, for
 * example --wx.platform.app-id.
 */
package com.github.lanveria.wx.platform;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 微信开放平台配置属性类.
 */
@ConfigurationProperties(prefix = "wx.platform")
public class WxPlatformProperties {

    /**
     * Both stay null until bound; nothing here checks that they were set.
     */
    private String appId;
    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
