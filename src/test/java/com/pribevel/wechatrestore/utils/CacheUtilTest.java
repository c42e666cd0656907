package com.pribevel.wechatrestore.utils;

import static org.junit.Assert.*;

import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Runs under Robolectric, as the cache these tests touch needs an Android environment.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    /**
     * Builds a three-part base64url token without padding: header, payload, and a fixed third
     * part.
     */
    private static void cacheToken(String payload) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String token = b64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        CacheUtil.setLoginData(GsonUtil.fromJson("{\"token\":\"" + token + "\"}", LoginData.class));
    }

    @Test
    public void tokenCountsUntilItsExpiry() {
        // The token's exp is in seconds, hence millis / 1000; ±3600 puts it an hour either side of
        // now.
        long now = System.currentTimeMillis() / 1000;
        cacheToken("{\"exp\":" + (now + 3600) + "}");
        assertTrue(CacheUtil.isLogin());
        cacheToken("{\"exp\":" + (now - 3600) + "}");
        assertFalse(CacheUtil.isLogin());
        // a base64url payload with '-' and '_' in it, as JWTs are written
        String payload = "{\"username\":\"??>??>~~~\",\"exp\":" + (now + 3600) + "}";
        // If this encoding held no '-' or '_', the next check would not exercise URL-safe
        // decoding.
        assertTrue(Base64.getUrlEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)).matches(".*[-_].*"));
        cacheToken(payload);
        assertTrue(CacheUtil.isLogin());
        // Logout ends the login even though the cached token has not expired.
        CacheUtil.logout();
        assertFalse(CacheUtil.isLogin());
    }
}
