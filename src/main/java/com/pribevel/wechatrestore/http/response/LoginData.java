package com.pribevel.wechatrestore.http.response;

import java.util.List;
import java.util.Map;

/**
 * Login result: the token (a JWT whose payload has "exp" in seconds), the server configs, the
 * user's products and the file size limits in MB.
 */
public class LoginData {
    /**
     * "exp" is in seconds, so compare it with System.currentTimeMillis() / 1000, not with the
     * milliseconds.
     */
    private String token;
    private String username;
    private Map<String, String> configs;
    private List<UserProduct> userProducts;
    private PackageConfig packageConfig;
    private int maxFileSize;
    private int noVipMaxFileSize;

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public Map<String, String> getConfigs() {
        return configs;
    }

    /**
     * Setters exist only for configs and userProducts, so only these two can be replaced after
     * parsing.
     */
    public void setConfigs(Map<String, String> configs) {
        this.configs = configs;
    }

    public List<UserProduct> getUserProducts() {
        return userProducts;
    }

    public void setUserProducts(List<UserProduct> userProducts) {
        this.userProducts = userProducts;
    }

    public PackageConfig getPackageConfig() {
        return packageConfig;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public int getNoVipMaxFileSize() {
        return noVipMaxFileSize;
    }
}
