package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.activities.WxBackup.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.services.WxUtil;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.viewholder.message.EmojiMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.VideoMessageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageActivityTest {

    /**
     * Opens a chat and waits until the adapter holds messages. Callers must destroy the returned
     * controller.
     */
    private static ActivityController<ChatMessageActivity> openChat(String talker) {
        ActivityController<ChatMessageActivity> controller = Robolectric.buildActivity(ChatMessageActivity.class,
                new Intent().putExtra("talker", talker)).setup();
        RecyclerView messages = controller.get().findViewById(R.id.rvMessage);
        waitFor(() -> messages.getAdapter().getItemCount() > 0);
        return controller;
    }

    /**
     * Tapping the row must start WebViewActivity, whose toolbar shows the title and whose WebView
     * loads the exact URL.
     */
    private static void assertOpensPage(ChatMessageActivity chat, RecyclerView messages, int position, String title, String url) {
        row(messages, position).performClick();
        Intent web = nextStarted(chat);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void linkAndLocationMessagesOpenTheirPage() throws Exception {
        WxBackup.openAccount();
        ActivityController<ChatMessageActivity> controller = openChat("wxid_bob");
        ChatMessageActivity chat = controller.get();
        RecyclerView messages = chat.findViewById(R.id.rvMessage);
        // The "&" in the query must arrive unescaped in the loaded URL.
        assertOpensPage(chat, messages, 9, "周末去哪儿", "http://example.com/a?b=1&c=2");
        assertOpensPage(chat, messages, 11, "天安门", "http://maps.example/x");
        controller.destroy();
    }

    @Test
    public void groupSendersComeFromTheContentAndVideoThumbnailsKeepTheirShape() throws Exception {
        UserData me = WxBackup.openAccount();
        String video = WxUtil.getVideoPath(me.getUserDirName(), "video01");
        // The metadata is registered before the chat opens, so the holder reads a 320×180 video.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        ActivityController<ChatMessageActivity> controller = openChat("wxid_bob");
        RecyclerView bob = controller.get().findViewById(R.id.rvMessage);
        VideoMessageHolder holder = (VideoMessageHolder) bob.getChildViewHolder(row(bob, 8));
        // The player thumbnail and the shader layer must both be requested at the video's own
        // 320×180 size.
        for (ImageView thumb : new ImageView[]{holder.videoplayer.thumbImageView, holder.shaderLayerVideoImg}) {
            // A fresh target on the same view returns the Glide request already attached to that
            // view.
            Object request = new DrawableImageViewTarget(thumb).getRequest();
            assertEquals(320, (int) ReflectionHelpers.getField(request, "overrideWidth"));
            assertEquals(180, (int) ReflectionHelpers.getField(request, "overrideHeight"));
        }
        Object emoji = new DrawableImageViewTarget(((EmojiMessageHolder) bob.getChildViewHolder(row(bob, 7))).ivImage).getRequest();
        assertEquals("http://127.0.0.1:1/e0f1d2.gif", ReflectionHelpers.getField(emoji, "model"));
        // The emoji is requested at width 60 whatever size the GIF has.
        assertEquals(60, (int) ReflectionHelpers.getField(emoji, "overrideWidth"));
        controller.destroy();

        // "sender:\n" prefix names a member; own messages are the account's; no prefix means the room owner
        controller = openChat("1001@chatroom");
        ChatMessageActivity chat = controller.get();
        RecyclerView messages = chat.findViewById(R.id.rvMessage);
        // The member's display name is masked after its first character.
        assertEquals(Arrays.asList("大**"), texts(row(messages, 1).findViewById(R.id.tvMessage)));
        assertEquals(1001, messages.getAdapter().getItemViewType(2));
        // One entry per message row 1 to 4, in the order the group rules above produce.
        String[] senders = {"wxid_ann", "wxid_me", "wxid_bob", "wxid_me"};
        for (int i = 0; i < senders.length; i++) {
            // Tapping the avatar starts a screen for that sender's username.
            row(messages, i + 1).findViewById(R.id.ivContactPic).performClick();
            assertEquals(senders[i], nextStarted(chat).getStringExtra("username"));
        }
        controller.destroy();
    }
}
