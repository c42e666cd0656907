package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.activities.MediaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileViewActivityTest {

    @Test
    public void showsTheFileAndBothViewAndRecoverLeadToTheBuyTip() throws Exception {
        // Without a purchase, both actions on this file stop at the membership tip.
        File plan = file("tencent/MicroMsg/Download/plan.docx", 100);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        NavigateUtil.goFileViewActivity(chat, plan.getAbsolutePath(), false, false);
        FileViewActivity view = Robolectric.buildActivity(FileViewActivity.class, nextStarted(chat)).setup().get();
        assertEquals("plan.docx", text(view, R.id.tvFileName));
        // A .docx gets the Word icon.
        assertEquals(R.drawable.ic_f_word, shadowOf(((ImageView) view.findViewById(R.id.vFileIcon)).getDrawable()).getCreatedFromResId());

        for (int button : new int[]{R.id.tvbtnViewFile, R.id.tvbtnRecoverFile}) {
            view.findViewById(button).performClick();
            MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("购买会员后才能进行操作", tip.getContentView().getText().toString());
            // Confirming the tip opens the file-recover buy screen and nothing else.
            tip.getActionButton(DialogAction.POSITIVE).performClick();
            Intent buy = nextStarted(view);
            assertEquals(BuyVipActivity.class.getName(), buy.getComponent().getClassName());
            assertEquals(ProductTypeEnum.TYPE_FILE_RECOVER.getTypeno(), buy.getIntExtra("producttypeno", -1));
            assertNull(nextStarted(view));
        }
        // Nothing is copied into the recover folder before a purchase.
        assertEquals(0, new File(PathUtil.getFileRecoverDir()).list().length);
    }
}
