/*
 * Masks usernames and message text unless viewing is allowed. The allowed flag is read from
 * CacheUtil at construction and can be replaced through setCanViewText. Masked messages are cached
 * by hash in a map shared by all instances.
 */
package com.pribevel.wechatrestore.core.services;

import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FixedSizeHashMap;

import java.util.Map;

public class VipTextProcessor implements TextProcessor {

    /**
     * Static, so every instance reads and fills the same cache of masked strings, keyed by the
     * message's hashCode.
     */
    static Map<Integer,String> strMap = new FixedSizeHashMap<>(50);
    private boolean canview;

    public VipTextProcessor(){
        canview = CacheUtil.canViewChat();
    }
    @Override
    public void setCanViewText(boolean canView) {
        this.canview = canView;
    }

    @Override
    public String processUsername(String name) {
        if (!canview && name != null && name.length() > 2) {
            // For example, "Alexander" becomes "Al****"; names of two characters or fewer pass
            // through unmasked.
            return name.substring(0, 2) + "****";
        }
        return name;
    }

    @Override
    public String processMessage(String msg) {
        if (!canview && msg != null) {
            int msgHash = msg.hashCode();
            // The lookup checks only the hash, so a cached masked result is returned without
            // rebuilding it.
            if (strMap.containsKey(msgHash)) {
                return strMap.get(msgHash);
            }
            // Keep every 15th character and line breaks, mask the rest
            StringBuffer strb = new StringBuffer();
            for (int i = 0; i < msg.length(); i++) {
                char ch = msg.charAt(i);
                // With "Hello\nworld" this gives "H****\n*****": index 0 is kept, index 5 is a
                // line break, and every other character becomes '*'.
                if (i % 15 == 0) {
                    strb.append(ch);
                }
                else if (ch == '\n') {
                    strb.append(ch);
                } else {
                    strb.append('*');
                }
            }
            strMap.put(msgHash, strb.toString());
            return strb.toString();
        }
        return msg;
    }

}
