/*
 * Tests WxLogin end to end by routing its HTTPS calls through a MockWebServer that acts as a
 * CONNECT proxy and impersonates api.weixin.qq.com. start() builds the server, a trust store for
 * its certificate and the JVM proxy properties, then boots Spring once with fixed credentials.
 * Each test sets the canned reply, calls one WxLogin method and checks both the parsed result and
 * the request path the server recorded last. Because the tests share static state, they assume
 * they run one at a time.
 */
package com.github.lanveria.wx.platform.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.github.lanveria.wx.platform.EnableWxPlatform;
import com.github.lanveria.wx.platform.exception.WxLoginException;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import okhttp3.mockwebserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;

/**
 * 微信登录测试, MockWebServer 作为 HTTPS 代理.
 */
class WxLoginTest {

    @EnableWxPlatform
    static class App {
    }

    /**
     * These are written by the tests and read on MockWebServer threads, hence volatile; sent ends
     * up holding the tunnelled GET, because that request is recorded after the CONNECT.
     */
    private static volatile MockResponse reply;
    private static volatile RecordedRequest sent;
    private static WxLogin wxLogin;

    @BeforeAll
    static void start() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("api.weixin.qq.com").build();
        MockWebServer server = new MockWebServer();
        // The true argument makes the server accept a plain CONNECT first and then switch to TLS
        // inside the tunnel, which the UPGRADE_TO_SSL_AT_END reply below triggers.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        MockResponse tunnel = new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                sent = request;
                return request.getMethod().equals("CONNECT") ? tunnel : reply;
            }

            @Override
            public MockResponse peek() {
                return tunnel;
            }
        });
        server.start();
        // An in-memory PKCS12 store holding only the test certificate, written to a temp file so
        // the JVM default trust store can point at it; it replaces the normal trusted roots rather
        // than adding to them.
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("wx", certificate.certificate());
        Path file = Files.createTempFile("trust", ".p12");
        try (OutputStream out = Files.newOutputStream(file)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        // These must be set before the JVM first creates a TLS context and before the
        // OkHttpClientUtils client is built, which is why Spring starts only afterwards.
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", "" + server.getPort());
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        wxLogin = SpringApplication.run(App.class, "--wx.platform.app-id=APPID", "--wx.platform.app-secret=SECRET")
                .getBean(WxLogin.class);
    }

    private static void reply(String body) {
        reply = new MockResponse().setBody(body);
    }

    @Test
    void getAccessToken() throws Exception {
        reply("{\"access_token\":\"TOKEN\"}");
        assertEquals("TOKEN", wxLogin.getAccessToken("CODE").get("access_token"));
        // The expected path fixes the order of the query parameters as well as their values.
        assertEquals("/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code",
                sent.getPath());
    }

    @Test
    void refreshAccessToken() throws Exception {
        reply("{\"access_token\":\"NEW\"}");
        assertEquals("NEW", wxLogin.refreshAccessToken("REFRESH").get("access_token"));
        assertEquals("/sns/oauth2/refresh_token?appid=APPID&grant_type=refresh_token&refresh_token=REFRESH",
                sent.getPath());
    }

    @Test
    void checkAccessToken() throws Exception {
        reply("{\"errcode\":0,\"errmsg\":\"ok\"}");
        assertEquals("ok", wxLogin.checkAccessToken("TOKEN", "OPENID").get("errmsg"));
        assertEquals("/sns/auth?access_token=TOKEN&openid=OPENID", sent.getPath());
    }

    @Test
    void getUserInfo() throws Exception {
        reply("{\"nickname\":\"NAME\"}");
        assertEquals("NAME", wxLogin.getUserInfo("TOKEN", "OPENID").get("nickname"));
        assertEquals("/sns/userinfo?access_token=TOKEN&openid=OPENID", sent.getPath());
    }

    @Test
    void errors() {
        reply("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
        assertEquals("invalid code", error());
        reply("<html>");
        assertEquals("解析响应数据失败", error());
        reply = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        assertEquals("建立连接失败", error());
    }

    private static String error() {
        return assertThrows(WxLoginException.class, () -> wxLogin.getAccessToken("CODE")).getMessage();
    }
}
