// Local stand-in for the vendor's account API: configs, register, login, account deletion, the
// user's products and feedback. Users live in memory; tokens are real HS256 JWTs.
package localapi;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountApi {
    /** A registered user; PayApi keeps what paid orders grant. */
    private static class User {
        final String password;

        User(String password) {
            this.password = password;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    public static final List<Map<String, String>> FEEDBACKS = new ArrayList<>();
    /** Token lifetime in seconds. */
    private static final long tokenSeconds = 7 * 24 * 3600;
    private static final byte[] SECRET = ("localapi-" + System.nanoTime()).getBytes(StandardCharsets.UTF_8);

    static void register(Map<String, ApiServer.Handler> routes) {
        routes.put("configs", r -> ApiServer.dataFile("server.json").getAsJsonObject("configs"));
        routes.put("register_byuser", r -> {
            create(r.get("username"), r.get("password"));
            return null;
        });
        routes.put("register_login", r -> {
            if (!USERS.containsKey(r.get("username"))) {
                create(r.get("username"), r.get("password"));
            }
            return login(r.get("username"), r.get("password"));
        });
        routes.put("login", r -> login(r.get("username"), r.get("password")));
        routes.put("delete_user_self", r -> {
            String username = user(r);
            if (!USERS.get(username).password.equals(r.get("password"))) {
                throw new ApiServer.Fail("1", "密码错误");
            }
            USERS.remove(username);
            // its paid orders are let go, so a new account of the same name does not inherit them
            PayApi.ORDERS.values().forEach(o -> o.holder = username.equals(o.holder) ? null : o.holder);
            return null;
        });
        routes.put("user_product", r -> PayApi.userProducts(user(r)));
        routes.put("submit_feedback", r -> {
            Map<String, String> feedback = new ConcurrentHashMap<>(r.form);
            feedback.put("username", user(r));
            synchronized (FEEDBACKS) {
                FEEDBACKS.add(feedback);
            }
            return null;
        });
    }

    private static void create(String username, String password) {
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new ApiServer.Fail("1", "账号和密码不能为空");
        }
        if (USERS.putIfAbsent(username, new User(password)) != null) {
            throw new ApiServer.Fail("1", "账号已存在");
        }
    }

    private static Object login(String username, String password) throws Exception {
        User user = username == null ? null : USERS.get(username);
        if (user == null || !user.password.equals(password)) {
            throw new ApiServer.Fail("1", "账号或密码错误");
        }
        JsonObject server = ApiServer.dataFile("server.json");
        JsonObject data = new JsonObject();
        data.addProperty("token", token(username));
        data.addProperty("username", username);
        data.add("configs", server.get("configs"));
        data.add("packageConfig", server.get("packageConfig"));
        data.add("maxFileSize", server.get("maxFileSize"));
        data.add("noVipMaxFileSize", server.get("noVipMaxFileSize"));
        data.add("userProducts", ApiServer.GSON.toJsonTree(PayApi.userProducts(username)));
        return data;
    }

    static String token(String username) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject payload = new JsonObject();
        payload.addProperty("username", username);
        payload.addProperty("exp", System.currentTimeMillis() / 1000 + tokenSeconds);
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + b64.encodeToString(sign(unsigned));
    }

    private static byte[] sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The user the request's token names; code "1000" when it is missing, forged or expired. */
    public static String user(ApiServer.Request request) throws Exception {
        String token = request.get("token");
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length == 3 && Base64.getUrlEncoder().withoutPadding()
                .encodeToString(sign(parts[0] + "." + parts[1])).equals(parts[2])) {
            JsonObject payload = ApiServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
            String username = payload.get("username").getAsString();
            if (payload.get("exp").getAsLong() * 1000 > System.currentTimeMillis() && USERS.containsKey(username)) {
                return username;
            }
        }
        throw new ApiServer.Fail("1000", "登录已过期，请重新登录");
    }
}
