package com.pribevel.wechatrestore.ui;

import static com.pribevel.wechatrestore.TestSupport.texts;
import static org.junit.Assert.assertEquals;

import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocMainActivityTest {

    private static List<String> tabs(boolean showDoc, boolean showOcr) {
        CacheUtil.setLoginData(GsonUtil.fromJson("{\"token\":\"\",\"packageConfig\":{\"showDoc\":" + showDoc
                + ",\"showOcr\":" + showOcr + "}}", LoginData.class));
        DocMainActivity activity = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        return texts(activity.findViewById(R.id.bottom_tab));
    }

    @Test
    public void tabsFollowThePackageConfigAndKeepOneOfDocAndOcr() {
        assertEquals(Arrays.asList("文字识别", "我的任务", "我的"), tabs(false, true));
        assertEquals(Arrays.asList("文档转换", "我的任务", "我的"), tabs(true, false));
        assertEquals(Arrays.asList("文档转换", "我的任务", "我的"), tabs(false, false));
    }
}
