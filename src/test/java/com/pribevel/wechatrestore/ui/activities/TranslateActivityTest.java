package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import localapi.PayApi;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {

    /** The 文字识别 tab of the main screen, storage allowed. */
    static DocMainActivity ocrTab() {
        // Granted before the activity is built, so the main screen is set up with both storage
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DocMainActivity doc = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        ((ViewGroup) doc.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
        // The tab switch is handled through the main looper. Idling runs it before the caller
        // looks up the tab's views.
        shadowOf(Looper.getMainLooper()).idle();
        return doc;
    }

    /** Starts the activity the given one started last. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // The start may be recorded from a background callback, so wait until one is there before
        // taking it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = nextStarted(from);
        // Fails at once if the click opened some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a language in a spinner, as the user's tap reports it once laid out. */
    static void choose(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Spinner selection callbacks are posted, not called directly. Idling delivers them so the
        // next translation uses the new language.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String translate(TranslateActivity screen, String text) {
        // Both the toast and the output are cleared so the wait below ends only on this request's
        // own toast or result. A leftover from the last call cannot end it. The result is "" when
        // the request ended with a toast only.
        ShadowToast.reset();
        ((TextView) screen.findViewById(R.id.etTranlatedText)).setText("");
        ((TextView) screen.findViewById(R.id.etSourceText)).setText(text);
        screen.findViewById(R.id.tvTranslate).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || !text(screen, R.id.etTranlatedText).isEmpty());
        return text(screen, R.id.etTranlatedText);
    }

    @Test
    public void translatesTypedTextBetweenTheChosenLanguages_andCopiesIt() throws Exception {
        loggedInUser();
        DocMainActivity doc = ocrTab();
        doc.findViewById(R.id.vbtnTranslate).performClick();
        TranslateActivity screen = follow(doc, TranslateActivity.class);
        assertEquals("翻译", text(screen, R.id.toolbar_title));

        // With no source text the click shows only a toast.
        screen.findViewById(R.id.tvTranslate).performClick();
        assertEquals("请输入要翻译的文字", ShadowToast.getTextOfLatestToast());
        // Results read "[code] text". The default target gives en, and position 4 of the target
        // spinner gives ko.
        assertEquals("[en] 你好,世界", translate(screen, "你好,世界"));
        choose(screen, R.id.spinTarget, 4);
        assertEquals("[ko] 你好,世界", translate(screen, "你好,世界"));
        screen.findViewById(R.id.tvCopyText).performClick();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[ko] 你好,世界", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withTheTranslationServiceDown_theServerTranslates_andItsFailuresShowTheCodesMessages() throws Exception {
        String gt = System.getProperty("gt.url");
        // Nothing listens on port 1 of loopback, so the direct translation request fails and the
        // server path is taken. The old value is put back in the finally block.
        System.setProperty("gt.url", "http://127.0.0.1:1/translate");
        try {
            loggedInUser();
            TranslateActivity screen = Robolectric.buildActivity(TranslateActivity.class).setup().get();
            // 100: not a member of 文字识别 → the message and the buy screen
            assertEquals("", translate(screen, "你好"));
            assertEquals("翻译为文字识别会员功能,请先购买会员", ShadowToast.getTextOfLatestToast());
            Intent buy = nextStarted(screen);
            assertEquals(BuyVipActivity.class.getName(), buy.getComponent().getClassName());
            // The buy screen is opened for the 文字识别 product.
            assertEquals(ProductTypeEnum.TYPE_OCR_COMMON.getTypeno(), buy.getIntExtra("producttypeno", 0));

            // Paying an order and marking it paid makes the user a member, so the next request
            // goes through.
            PayApi.markPaid(HttpManager.pay("ocr_month", "13800001111", PayEnum.ALIPAY, "").getData().getPayorderno());
            assertEquals("[en] 你好", translate(screen, "你好"));
            // 101: the message only
            choose(screen, R.id.spinTarget, 1);
            assertEquals("", translate(screen, "你好"));
            assertEquals("源语言和目标语言相同,请重新选择", ShadowToast.getTextOfLatestToast());
            // Unlike code 100, no buy screen follows.
            assertNull(nextStarted(screen));
            // any other code: the retry hint
            CacheUtil.logout();
            assertEquals("", translate(screen, "你好"));
            assertEquals("翻译失败,请选择语言重试.", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted(screen));
        } finally {
            System.setProperty("gt.url", gt);
        }
    }
}
