package com.pribevel.wechatrestore.core.beans;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pribevel.wechatrestore.core.beans.tables.ChatRoom;
import com.pribevel.wechatrestore.core.beans.tables.CursorMapper;
import com.pribevel.wechatrestore.core.beans.tables.EmojiInfo;
import com.pribevel.wechatrestore.core.beans.tables.ImgInfo2;
import com.pribevel.wechatrestore.core.beans.tables.RContact;
import com.pribevel.wechatrestore.core.beans.tables.RConversation;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.beans.tables.VideoInfo2;
import com.pribevel.wechatrestore.core.services.messages.MessageContentParser;
import com.pribevel.wechatrestore.utils.SqlChipherDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One account of a backup: its contacts, group chats, conversations and media tables, read from
 * its EnMicroMsg.db when created. Messages are read per chat on demand.
 */
public class UserData {

    private String dbPath;
    private String dbPassword;
    /**
     * Folder of this account under tencent/MicroMsg on the SD card: MD5("mm" + uin), lowercase.
     */
    private String userDirName;

    private String username;
    private String nickname;

    private Map<String, RContact> rContacts = new LinkedHashMap<>();
    private Map<String, ChatRoom> chatRooms = new HashMap<>();
    private List<RConversation> rConversations = new ArrayList<>();
    private List<EmojiInfo> emojiInfos = new ArrayList<>();
    private List<ImgInfo2> imgInfo2s = new ArrayList<>();
    private List<VideoInfo2> videoInfo2s = new ArrayList<>();
    /**
     * Avatar URL per username, from the img_flag table.
     */
    private Map<String, String> thumbImgUrls = new HashMap<>();

    /**
     * Opens the database with the password and reads the tables; throws when it cannot be opened
     * or read, as with a wrong password. rcontact, chatroom and rconversation must exist, the other
     * tables are read when present. prefs (the messaging app's shared prefs) give the own username
     * and nickname when the userinfo table lacks them.
     */
    UserData(Context context, String dbPath, String dbPassword, String userDirName, Map<String, String> prefs) {
        this.dbPath = dbPath;
        this.dbPassword = dbPassword;
        this.userDirName = userDirName;

        SqlChipherDb db = new SqlChipherDb(context, dbPath, dbPassword);
        if (!db.open()) {
            throw new IllegalStateException("cannot open " + dbPath);
        }
        try {
            for (RContact contact : withoutNulls(db.query("rcontact", RContact.class, "pyInitial asc"))) {
                rContacts.put(contact.getUsername(), contact);
            }
            for (ChatRoom room : withoutNulls(db.query("chatroom", ChatRoom.class))) {
                chatRooms.put(room.getChatroomname(), room);
            }
            rConversations = withoutNulls(db.query("rconversation", RConversation.class, "conversationTime desc"));

            readUserInfo(db);
            emojiInfos = queryIfPresent(db, "EmojiInfo", EmojiInfo.class);
            imgInfo2s = queryIfPresent(db, "ImgInfo2", ImgInfo2.class);
            videoInfo2s = queryIfPresent(db, "videoinfo2", VideoInfo2.class);
            readThumbImgUrls(db);
        } finally {
            db.close();
        }
        if (TextUtils.isEmpty(username)) {
            username = prefs.get("login_weixin_username");
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = prefs.get("last_login_nick_name");
        }
        if (username == null) {
            username = "";
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = getContactName(username);
        }
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public Map<String, RContact> getrContacts() {
        return rContacts;
    }

    /**
     * Keyed by chatroom name ("...@chatroom").
     */
    public Map<String, ChatRoom> getChatRooms() {
        return chatRooms;
    }

    /**
     * Newest first.
     */
    public List<RConversation> getrConversations() {
        return rConversations;
    }

    public List<EmojiInfo> getEmojiInfos() {
        return emojiInfos;
    }

    public List<ImgInfo2> getImgInfo2s() {
        return imgInfo2s;
    }

    public List<VideoInfo2> getVideoInfo2s() {
        return videoInfo2s;
    }

    public String getUserDirName() {
        return userDirName;
    }

    /**
     * Name to show for a username: the contact's display name, else the group chat's name, else
     * the own nickname for the own username, else the username itself.
     */
    public String getContactName(String username) {
        RContact contact = rContacts.get(username);
        if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())
                && !contact.getDisplayName().equals(username)) {
            return contact.getDisplayName();
        }
        ChatRoom room = chatRooms.get(username);
        if (room != null && !TextUtils.isEmpty(room.getContactName())) {
            return room.getContactName();
        }
        if (username != null && username.equals(this.username) && !TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return username;
    }

    /**
     * The avatar URL the messaging app stored for the username, or null when it has none.
     */
    public String getUserThumImgUrl(String username) {
        return thumbImgUrls.get(username);
    }

    /**
     * Messages of one chat, oldest first, each with its parsed content. Never null: if the
     * database cannot be read, the messages read so far (maybe none) are returned.
     */
    public List<RMessage> getChatMessage(Context context, String talker) {
        List<RMessage> messages = new ArrayList<>();
        SqlChipherDb db = new SqlChipherDb(context, dbPath, dbPassword);
        if (talker == null || !db.open()) {
            return messages;
        }
        try {
            messages = withoutNulls(db.query("message", RMessage.class, "talker=?", new String[]{talker},
                    "createTime asc, rowid asc"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        MessageContentParser parser = new MessageContentParser(this);
        for (RMessage message : messages) {
            message.setMessageContent(parser.parseContent(message));
        }
        return messages;
    }

    /**
     * userinfo rows: id 2 holds the own username, id 4 the nickname.
     */
    private void readUserInfo(SqlChipherDb db) {
        Cursor cursor = null;
        try {
            cursor = db.query("userinfo", new String[]{"id", "value"}, "id=? or id=?", new String[]{"2", "4"},
                    null, null, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String value = cursor.getString(1);
                if (id == 2) {
                    username = value;
                } else if (id == 4) {
                    nickname = value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * img_flag rows: reserved2 holds the small avatar URL, reserved1 the large one.
     */
    private void readThumbImgUrls(SqlChipherDb db) {
        Cursor cursor = null;
        try {
            cursor = db.query("img_flag", new String[]{"username", "reserved1", "reserved2"}, null, null,
                    null, null, null);
            while (cursor.moveToNext()) {
                String url = cursor.getString(2);
                if (TextUtils.isEmpty(url)) {
                    url = cursor.getString(1);
                }
                if (!TextUtils.isEmpty(url)) {
                    thumbImgUrls.put(cursor.getString(0), url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static <T extends CursorMapper> List<T> queryIfPresent(SqlChipherDb db, String table, Class<T> clz) {
        try {
            return withoutNulls(db.query(table, clz));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * DbUtil gives null for a row it cannot map; such rows are dropped.
     */
    private static <T> List<T> withoutNulls(List<T> list) {
        List<T> ans = new ArrayList<>();
        for (T t : list) {
            if (t != null) {
                ans.add(t);
            }
        }
        return ans;
    }
}
