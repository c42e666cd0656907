package com.solneto.xbqad.utils;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AdConfigTest {
    @Test
    public void adsAreOnUnlessTheConfigSaysOtherwise() {
        // With an empty map both ads stay on.
        AdConfig.INSTANCE.init(Collections.emptyMap());
        assertTrue(AdConfig.INSTANCE.showKaiping());
        assertTrue(AdConfig.INSTANCE.showBanner());
        Map<String, String> configs = new HashMap<>();
        configs.put("ad_show_kp", "TRUE");
        // "TRUE" leaves kaiping on, yet "1" turns the banner off, so "1" is not read as true.
        configs.put("ad_show_banner", "1");
        AdConfig.INSTANCE.init(configs);
        assertTrue(AdConfig.INSTANCE.showKaiping());
        assertFalse(AdConfig.INSTANCE.showBanner());
    }
}
