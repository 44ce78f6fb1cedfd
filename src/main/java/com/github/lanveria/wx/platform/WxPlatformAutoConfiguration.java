/*
 * Registers the WxLogin bean as a WxLoginImpl built from the app id and secret in
 * WxPlatformProperties, which Spring binds and passes in through the constructor.
 */
package com.github.lanveria.wx.platform;

import com.github.lanveria.wx.platform.login.WxLogin;
import com.github.lanveria.wx.platform.login.WxLoginImpl;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 微信开放平台自动配置类.
 */
@Configuration
@EnableConfigurationProperties(WxPlatformProperties.class)
public class WxPlatformAutoConfiguration {

    private WxPlatformProperties wxPlatformProperties;

    public WxPlatformAutoConfiguration(WxPlatformProperties wxPlatformProperties) {
        this.wxPlatformProperties = wxPlatformProperties;
    }

    /**
     * 微信登陆 Bean.
     *
     * @return 微信登陆实现
     */
    @Bean
    public WxLogin wxLogin() {
        // The id and secret are read once when the bean is created, so later changes to the
        // properties object do not reach this WxLoginImpl.
        return new WxLoginImpl(wxPlatformProperties.getAppId(), wxPlatformProperties.getAppSecret());
    }
}
