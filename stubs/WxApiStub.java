/* 微信接口替身 (stand-in, 非真实服务): 本机 HTTPS 代理, 按请求计算应答, 用法见 README. */
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;

public class WxApiStub {

    private static String appId;
    private static String secret;
    /** "code/access/refresh 令牌" -> 用户名. */
    private static final Map<String, String> USERS = new HashMap<>();

    public static void main(String[] args) throws Exception {
        appId = args[1];
        secret = args[2];
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    private static void serve(Socket socket) {
        try (socket) {
            readTarget(new BufferedReader(new InputStreamReader(socket.getInputStream())));
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
            SSLSocket tls = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(socket, null, 0, false);
            tls.setUseClientMode(false);
            BufferedReader in = new BufferedReader(new InputStreamReader(tls.getInputStream()));
            for (String target = readTarget(in); target != null; target = readTarget(in)) {
                tls.getOutputStream().write(("HTTP/1.1 " + answer(target)).getBytes(UTF_8));
            }
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    private static String readTarget(BufferedReader in) throws Exception {
        String line = in.readLine();
        while (line != null && !in.readLine().isEmpty()) {
        }
        return line == null ? null : line.split(" ")[1];
    }

    private static String param(String target, String name) {
        Matcher matcher = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(target);
        return matcher.find() ? URLDecoder.decode(matcher.group(1), UTF_8) : null;
    }

    private static synchronized String answer(String target) {
        String path = target.split("\\?")[0];
        String user;
        switch (path) {
            case "/connect/qrconnect":
                String code = UUID.randomUUID().toString();
                USERS.put("code " + code, param(target, "user"));
                // Redirects at once with a code for the user named in the query, unlike the real
                // qrconnect, which shows a QR code page for a user to scan.
                return "302 Found\r\nLocation: " + param(target, "redirect_uri") + "?code=" + code + "&state="
                        + param(target, "state") + "\r\nContent-Length: 0\r\n\r\n";
            case "/sns/oauth2/access_token":
                if (!appId.equals(param(target, "appid"))) {
                    return error(40013, "invalid appid");
                }
                if (!secret.equals(param(target, "secret"))) {
                    return error(40125, "invalid appsecret");
                }
                user = USERS.remove("code " + param(target, "code"));
                return user == null ? error(40029, "invalid code") : token(user, UUID.randomUUID().toString());
            case "/sns/oauth2/refresh_token":
                // Unlike the real endpoint, this stub does not check appid here.
                String refreshToken = param(target, "refresh_token");
                user = USERS.get("refresh " + refreshToken);
                return user == null ? error(40030, "invalid refresh_token") : token(user, refreshToken);
            case "/sns/auth":
            case "/sns/userinfo":
                user = USERS.get("access " + param(target, "access_token"));
                if (user == null) {
                    return error(40001, "invalid credential");
                }
                if (!openId(user).equals(param(target, "openid"))) {
                    return error(40003, "invalid openid");
                }
                return path.equals("/sns/auth") ? error(0, "ok")
                        : json("{\"openid\":\"" + openId(user) + "\",\"nickname\":\"" + user + "\"}");
            default:
                return "404 Not Found\r\nContent-Length: 0\r\n\r\n";
        }
    }

    /** 同一用户名始终得到同一 openid. */
    private static String openId(String user) {
        return UUID.nameUUIDFromBytes(user.getBytes(UTF_8)).toString();
    }

    private static String token(String user, String refreshToken) {
        String accessToken = UUID.randomUUID().toString();
        USERS.put("access " + accessToken, user);
        USERS.put("refresh " + refreshToken, user);
        // expires_in is fixed and never enforced, so tokens stay valid until the process exits,
        // unlike real tokens, which expire.
        return json("{\"access_token\":\"" + accessToken + "\",\"expires_in\":7200,\"refresh_token\":\"" + refreshToken
                + "\",\"openid\":\"" + openId(user) + "\",\"scope\":\"snsapi_login\"}");
    }

    private static String error(int code, String message) {
        return json("{\"errcode\":" + code + ",\"errmsg\":\"" + message + "\"}");
    }

    private static String json(String body) {
        return "200 OK\r\nContent-Length: " + body.getBytes(UTF_8).length + "\r\n\r\n" + body;
    }
}
