package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.activities.WxBackup.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecoverMainActivityTest {

    /**
     * This formats in the default locale and time zone, as the screens under test do.
     */
    private static String time(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    @Test
    public void conversationTabListsTheChatsAndOneOpensWithEveryKindOfRow() throws Exception {
        WxBackup.openAccount();
        RecoverMainActivity main = Robolectric.buildActivity(RecoverMainActivity.class).setup().get();
        // Idling runs the posted list load before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView conversations = main.findViewById(R.id.lvConverstion);
        String day = time(WxBackup.T, "yyyy/MM/dd");
        // Each conversation shows three texts: name, date and last-message preview.
        assertEquals(Arrays.asList("家人群", day, "A*************", "鲍勃", day, "在*"), texts(conversations));

        row(conversations, 1).performClick();
        Intent open = nextStarted(main);
        assertEquals(ChatMessageActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ChatMessageActivity> controller = Robolectric.buildActivity(ChatMessageActivity.class, open).setup();
        ChatMessageActivity chat = controller.get();
        RecyclerView messages = chat.findViewById(R.id.rvMessage);
        // Messages load in the background.
        waitFor(() -> messages.getAdapter().getItemCount() > 0);
        assertEquals("鲍勃", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.llTopTip).getVisibility());

        // time rows before the first message and after a gap over 30 s; own messages end in 1
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < messages.getAdapter().getItemCount(); i++) {
            types.add(messages.getAdapter().getItemViewType(i));
        }
        assertEquals(Arrays.asList(1000000, 1000, 1001, 1000000, 2000, 2001, 3000, 4000, 5001, 6000, 7000, 8001,
                9000, 10000, 11000, 900000), types);
        // A null entry skips the text check for that row; {} expects a row with no text at all.
        String[][] rows = {{time(WxBackup.T, "yyyy-MM-dd HH:mm")}, {"你**************点**"}, {"好*"},
                {time(WxBackup.T + 60000, "yyyy-MM-dd HH:mm")}, {}, {}, {"3''"}, {}, null, {"周末去哪儿", "推荐路线"},
                {"计划.docx", "12KB"}, {"天安门", "北京市东城区"}, {"Carl", "个人名片"}, {"大吉大利", "领取红包"},
                {"群聊的聊天记录", "Ann: 晚饭吃什么"}, {"Bob拍了拍你"}};
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                assertEquals("row " + i, Arrays.asList(rows[i]), texts(row(messages, i)));
            }
        }

        // voice and video wait behind the buy tip, files open without the right to recover
        row(messages, 6).findViewById(R.id.llVoice).performClick();
        assertEquals("购买会员后才能进行操作", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        View shade = row(messages, 8).findViewById(R.id.shaderLayer);
        assertEquals(View.VISIBLE, shade.getVisibility());
        shade.performClick();
        assertEquals("购买会员后才能查看视频。", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        row(messages, 10).findViewById(R.id.ll_file_container).performClick();
        Intent file = nextStarted(chat);
        assertEquals(FileViewActivity.class.getName(), file.getComponent().getClassName());
        assertFalse(file.getBooleanExtra("ARG_CAN_RECOVER_FILE", true));
        // Destroying the controller stops the chat screen's work before the test ends.
        controller.destroy();
    }

    @Test
    public void addressBookColoursContactsOpensOneAndSearchFiltersByName() throws Exception {
        WxBackup.openAccount();
        RecoverMainActivity main = Robolectric.buildActivity(RecoverMainActivity.class).setup().get();
        main.findViewById(R.id.tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView contacts = main.findViewById(R.id.lvContact);
        assertEquals(Arrays.asList("Ann", "鲍勃"), texts(contacts));
        TextView ann = row(contacts, 0).findViewById(R.id.tvContactName);
        TextView bob = row(contacts, 1).findViewById(R.id.tvContactName);
        assertEquals(main.getColor(R.color.color_red), ann.getCurrentTextColor());
        assertEquals(main.getColor(R.color.color_text_normal), bob.getCurrentTextColor());

        row(contacts, 1).performClick();
        Intent info = nextStarted(main);
        assertEquals("wxid_bob", info.getStringExtra("username"));
        ContactInfoActivity contact = Robolectric.buildActivity(ContactInfoActivity.class, info).setup().get();
        assertEquals(Arrays.asList("联系人信息", "鲍勃", "昵称：Bob", "备注：鲍勃", "微信号：bo****"),
                texts(contact.getWindow().getDecorView()));

        main.findViewById(R.id.tvbtnSearch).performClick();
        SearchContactActivity search = Robolectric.buildActivity(SearchContactActivity.class, nextStarted(main)).setup().get();
        RecyclerView found = search.findViewById(R.id.rvContact);
        EditText keyword = search.findViewById(R.id.etKeyWord);
        // The filter ignores case: "ANN" finds "Ann".
        keyword.setText("ANN");
        // Idling lets the text watcher's filtering run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Ann"), texts(found));
        keyword.setText("鲍");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("鲍勃"), texts(found));
        // Clearing the keyword restores the full list.
        search.findViewById(R.id.ivClearKeyword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Ann", "鲍勃"), texts(found));

        main.findViewById(R.id.tab3).performClick();
        // The third tab starts another screen instead of switching in place.
        assertEquals(ImageListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
