package com.pribevel.wechatrestore.ui.activities;

import android.os.Build;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.WxData;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.utils.TextUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarOutputStream;

/**
 * Builds a small chat backup on the fly: one account (uin UIN, device id IMEI) whose EnMicroMsg.db
 * is encrypted through willena's SQLCipher (legacy format) with the key the messaging app uses,
 * its pref files and CompatibleInfo.cfg; as the unpacked folder, or inside a Huawei backup
 * container where the Huawei finder looks.
 */
public class WxBackup {
    /**
     * Both values feed the database key and the account folder name below.
     */
    static final String UIN = "-123456789";
    static final String IMEI = "867530912345678";
    /** Time of the first message (ms). */
    static final long T = 1600000000000L;

    /**
     * Lowercase because the key and the folder name are built from lowercase hex.
     */
    static String md5(String s) {
        try {
            return TextUtil.md5(s).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the phone maker the backup finder factory reads. */
    static void maker(String manufacturer) {
        // MANUFACTURER is a static final field, so it can only be changed by reflection.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    static File sd(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** The row at the position, after laying the whole list out at once. */
    static View row(RecyclerView list, int position) {
        // 40000 px is tall enough to lay out every row. Rows outside the laid-out area have no
        // view holder, and the lookup would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Reads the backup with WxData, as the backup screens do, and picks its one account. */
    static UserData openAccount() throws Exception {
        // A new temporary folder on each call, filled as the unpacked app data folder.
        File dir = Files.createTempDirectory("wxunpack").toFile();
        for (Map.Entry<String, byte[]> file : files().entrySet()) {
            File dest = new File(dir, file.getKey());
            dest.getParentFile().mkdirs();
            Files.write(dest.toPath(), file.getValue());
        }
        WxData wxData = new WxData(RuntimeEnvironment.getApplication(), dir.getAbsolutePath());
        AppData.setWxData(wxData);
        // The backup holds exactly one account, hence index 0.
        AppData.setCurrentUserData(wxData.getUserdatas().get(0));
        return AppData.getCurrentUserData();
    }

    /**
     * A Huawei backup container (plain SQLite: apk_file_info paths, apk_file_data chunks, stored
     * last chunk first) holding the account's files; at the given path under external storage.
     */
    static File huaweiBackup(String path) throws Exception {
        File db = sd(path);
        db.getParentFile().mkdirs();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
             Statement s = c.createStatement()) {
            s.execute("create table apk_file_info(file_path text, file_index int)");
            s.execute("create table apk_file_data(file_index int, data_index int, file_data blob, file_length int)");
            int index = 0;
            for (Map.Entry<String, byte[]> file : files().entrySet()) {
                // File indices start at 1 and follow the map's insertion order.
                index++;
                exec(c, "insert into apk_file_info values(?,?)", "/data/data/com.tencent.mm/" + file.getKey(), index);
                byte[] data = file.getValue();
                // Chunks are 4096 bytes, written last first, with data_index giving their true
                // order. A 10000-byte file gives chunks 2, 1, 0 of 1808, 4096 and 4096 bytes. An
                // empty file still gives one chunk 0 of zero bytes, since (0 - 1) / 4096 is 0 in
                // Java.
                for (int chunk = (data.length - 1) / 4096; chunk >= 0; chunk--) {
                    byte[] part = Arrays.copyOfRange(data, chunk * 4096, Math.min(data.length, chunk * 4096 + 4096));
                    exec(c, "insert into apk_file_data values(?,?,?,?)", index, chunk, part, part.length);
                }
            }
        }
        return db;
    }

    /**
     * A MIUI .bak holding the account's files: header lines, then an Android backup stream of a
     * deflated tar; at the given path under external storage.
     */
    static File miuiBackup(String path) throws Exception {
        File bak = sd(path);
        bak.getParentFile().mkdirs();
        File tmp = Files.createTempDirectory("miui").toFile();
        try (OutputStream out = new FileOutputStream(bak)) {
            // The text ends with an Android backup header: format version 5, compressed 1,
            // encryption none. A deflate stream must follow.
            out.write("MIUI BACKUP\n2\ncom.tencent.mm 微信\n-1\n0\nANDROID BACKUP\n5\n1\nnone\n".getBytes("UTF-8"));
            // Closing the tar also finishes the deflate stream before the file is closed.
            try (TarOutputStream tar = new TarOutputStream(new DeflaterOutputStream(out))) {
                for (Map.Entry<String, byte[]> file : files().entrySet()) {
                    // TarEntry(File, name) takes the size from the file, so the bytes are written
                    // to a flat temporary file first. The entry name keeps the real path under
                    // apps/com.tencent.mm/.
                    File f = new File(tmp, file.getKey().replace('/', '_'));
                    Files.write(f.toPath(), file.getValue());
                    tar.putNextEntry(new TarEntry(f, "apps/com.tencent.mm/" + file.getKey()));
                    tar.write(file.getValue());
                }
            }
        }
        return bak;
    }

    /** The files of the messaging app's data folder, by path. */
    private static Map<String, byte[]> files() throws Exception {
        // Insertion order fixes the container indices: the prefs, then the cfg, then the database.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("shared_prefs/system_config_prefs.xml", ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map>\n    <int name=\"default_uin\" value=\"" + UIN + "\" />\n</map>\n").getBytes("UTF-8"));
        files.put("shared_prefs/com.tencent.mm_preferences.xml", ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map>\n    <string name=\"login_weixin_username\">wxid_me</string>\n</map>\n").getBytes("UTF-8"));
        // A Java-serialized HashMap holding the device id under 258.
        HashMap<Integer, Object> cfg = new HashMap<>();
        cfg.put(258, IMEI);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cfg);
        }
        files.put("MicroMsg/CompatibleInfo.cfg", bytes.toByteArray());
        // Only a unique path is wanted. The empty file is removed so the driver creates the
        // database itself.
        File db = File.createTempFile("EnMicroMsg", ".db");
        db.delete();
        // The key is the first 7 hex characters of md5 of "867530912345678-123456789", IMEI then
        // UIN.
        makeDb(db, md5(IMEI + UIN).substring(0, 7));
        // The account folder is the full 32-character md5 of "mm-123456789".
        files.put("MicroMsg/" + md5("mm" + UIN) + "/EnMicroMsg.db", Files.readAllBytes(db.toPath()));
        return files;
    }

    private static void makeDb(File f, String key) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:file:" + f.getAbsolutePath() + "?cipher=sqlcipher&legacy=1&key=" + key);
             Statement s = c.createStatement()) {
            s.execute("create table rcontact(username text, alias text, nickname text, pyInitial text, quanPin text, conRemark text, "
                    + "conRemarkPYFull text, conRemarkPYShort text, showHead int, type int, verifyFlag int, chatroomFlag int, deleteFlag int, contactLabelIds text)");
            s.execute("insert into rcontact values('wxid_bob','bob1','Bob','BOB','','鲍勃','','',0,3,0,0,0,'')");
            s.execute("insert into rcontact values('wxid_ann','','Ann','ANN','','','','',0,0,0,0,0,'')");
            s.execute("create table chatroom(chatroomname text, addtime int, memberlist text, displayname text, chatroomnick text, roomflag int, "
                    + "roomowner text, isShowname int, selfDisplayName text, style int, chatroomdataflag int, modifytime int)");
            s.execute("insert into chatroom values('1001@chatroom',0,'wxid_me;wxid_bob;wxid_ann','我自己、Bob、Ann','家人群',0,'wxid_bob',0,'',0,0,0)");
            s.execute("create table rconversation(username text, digest text, digestUser text, conversationTime int)");
            // Bob's conversation time equals his last message, at 71 s.
            s.execute("insert into rconversation values('wxid_bob','在吗','', " + (T + 71000) + ")");
            // This digest keeps a %s placeholder, with its sender in digestUser, and a bare %
            // later in the text.
            s.execute("insert into rconversation values('1001@chatroom','%s:晚饭AA，各付50%','wxid_ann'," + (T + 200000) + ")");
            s.execute("create table userinfo(id int, type int, value text)");
            s.execute("insert into userinfo values(2,3,'wxid_me')");
            s.execute("insert into userinfo values(4,3,'我自己的昵称')");
            s.execute("create table EmojiInfo(md5 text, groupId text, name text, thumbUrl text, cdnUrl text, width int, height int)");
            s.execute("create table ImgInfo2(thumbImgPath text, bigImgPath text)");
            s.execute("create table videoinfo2(filename text, reserved4 text)");
            s.execute("create table img_flag(username text, reserved1 text, reserved2 text)");
            s.execute("create table message(msgId integer primary key, type int, isSend int, createTime int, talker text, content text, imgPath text, reserved text)");
            // msgId is assigned 1 to 18 in row order. In the group, received rows carry a
            // "wxid_…:\n" sender prefix, one row has none, and a sent row only looks like one.
            Object[][] rows = {
                    // type, isSend, seconds after T, talker, content, imgPath, reserved
                    {1, 0, 0, "wxid_bob", "你好，周末一起去爬山吗？早上八点出发", null, null},
                    {1, 1, 1, "wxid_bob", "好的", null, null},
                    {3, 0, 60, "wxid_bob", "<msg><img cdnthumbwidth=\"120\" cdnthumbheight=\"90\"/></msg>", "THUMBNAIL_DIRPATH://th_abcdef01", null},
                    {3, 1, 61, "wxid_bob", "", "", null},
                    {34, 0, 62, "wxid_bob", "wxid_bob:2500:0\n", "voice01", null},
                    {47, 0, 63, "wxid_bob", "wxid_bob:0:0:e0f1d2:<msg><emoji cdnurl=\"http://127.0.0.1:1/e0f1d2.gif\" width=\"60\" height=\"60\"/></msg>", null, null},
                    {43, 1, 64, "wxid_bob", "<msg><videomsg length=\"5\"/></msg>", "video01", null},
                    {49, 0, 65, "wxid_bob", "<msg><appmsg><title>周末去哪儿</title><des>推荐路线</des><type>5</type>"
                            + "<url>http://example.com/a?b=1&amp;c=2</url></appmsg></msg>", null, null},
                    {49, 0, 66, "wxid_bob", "<msg><appmsg><title>计划.docx</title><des>12KB</des><type>6</type>"
                            + "<appattach><fileext>docx</fileext></appattach></appmsg></msg>", null, null},
                    {48, 1, 67, "wxid_bob", "<msg><location x=\"39.9\" y=\"116.3\" scale=\"16\" label=\"北京市东城区\" maptype=\"0\" poiname=\"天安门\"/></msg>",
                            null, "http://maps.example/x"},
                    {42, 0, 68, "wxid_bob", "<msg username=\"wxid_carl@stranger\" nickname=\"Carl\"/>", null, null},
                    {436207665, 0, 69, "wxid_bob", "<msg><appmsg><type>2001</type><wcpayinfo><sendertitle>恭喜发财</sendertitle>"
                            + "<receivertitle>大吉大利</receivertitle><senderdes>查看红包</senderdes><receiverdes>领取红包</receiverdes></wcpayinfo></appmsg></msg>", null, null},
                    {49, 0, 70, "wxid_bob", "<msg><appmsg><title>群聊的聊天记录</title><des>Ann: 晚饭吃什么</des><type>19</type></appmsg></msg>", null, null},
                    {10000, 0, 71, "wxid_bob", "<_wc_custom_link_ href=\"x\">Bob</_wc_custom_link_>拍了拍你", null, null},
                    {1, 0, 100, "1001@chatroom", "wxid_ann:\n大家好", null, null},
                    {1, 1, 101, "1001@chatroom", "我来了", null, null},
                    {1, 0, 102, "1001@chatroom", "没有前缀的消息", null, null},
                    {1, 1, 103, "1001@chatroom", "bob: 收到", null, null},
            };
            for (Object[] r : rows) {
                // createTime is in ms. For example, 65 s gives 1600000065000, and the 1000L keeps
                // the sum in long.
                exec(c, "insert into message(type,isSend,createTime,talker,content,imgPath,reserved) values(?,?,?,?,?,?,?)",
                        r[0], r[1], T + (Integer) r[2] * 1000L, r[3], r[4], r[5], r[6]);
            }
        }
    }

    private static void exec(Connection c, String sql, Object... args) throws Exception {
        try (PreparedStatement p = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters count from 1, and null values are stored as SQL NULL.
                p.setObject(i + 1, args[i]);
            }
            p.execute();
        }
    }
}
