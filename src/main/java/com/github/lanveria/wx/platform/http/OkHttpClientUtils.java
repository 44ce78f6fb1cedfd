/*
 * Runs a blocking GET through one shared OkHttp client and returns the whole response body as a
 * string.
 */
package com.github.lanveria.wx.platform.http;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 客户端工具类.
 */
public class OkHttpClientUtils {

    /**
     * Created once when the class loads and shared by all callers, so its connection pool and TLS
     * setup are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * 发送 GET 请求.
     *
     * @param url 请求地址
     * @return 响应内容
     * @throws IOException 连接异常
     */
    public static String get(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // The status code is not checked, so an error page also comes back as text;
        // try-with-resources closes the response after the body is read.
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
