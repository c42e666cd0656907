package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFinderFactory;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupFilesActivityTest {

    /**
     * The adapter's items are plain Strings; another item type fails this cast.
     */
    private static String itemText(ListView list, int position) {
        return (String) list.getAdapter().getItem(position);
    }

    @Test
    public void huaweiBackupIsListedUnpackedReadAndItsAccountOpened() throws Exception {
        // The maker picks which backup folder layout is searched, as the folder table in the last
        // test shows.
        WxBackup.maker("HUAWEI");
        String bak = WxBackup.huaweiBackup("Huawei/Backup/backupFiles/20240501_0930/com.tencent.mm.db").getAbsolutePath();
        ActivityController<BackupFilesActivity> controller = Robolectric.buildActivity(BackupFilesActivity.class).setup();
        BackupFilesActivity backups = controller.get();
        ListView list = backups.findViewById(R.id.lvBackupFiles);
        assertEquals(1, list.getAdapter().getCount());
        // A backup is listed by its timestamp folder, not by its file name.
        assertEquals("20240501_0930", itemText(list, 0));
        // The manual pick button is hidden while backups are found.
        assertEquals(View.GONE, backups.findViewById(R.id.tvbtnManualSelectBakFile).getVisibility());

        shadowOf(list).performItemClick(0);
        Intent scan = nextStarted(backups);
        assertEquals(DoScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(bak, scan.getStringExtra("bakfilePath"));
        // One click starts exactly one scan.
        assertNull("started once", nextStarted(backups));
        // Destroyed before the next screen is built, as leaving the screen would.
        controller.destroy();

        DoScanActivity doScan = Robolectric.buildActivity(DoScanActivity.class, scan).setup().get();
        // DoScanActivity finishes by itself once the backup is read, after starting the user list.
        waitFor(doScan::isFinishing);
        Intent users = nextStarted(doScan);
        assertEquals(WxUserListActivity.class.getName(), users.getComponent().getClassName());

        WxUserListActivity userList = Robolectric.buildActivity(WxUserListActivity.class, users).setup().get();
        ListView accounts = userList.findViewById(R.id.lvBackupFiles);
        assertEquals(1, accounts.getAdapter().getCount());
        assertEquals("我自己的昵称(微信号：wx****)", itemText(accounts, 0));
        shadowOf(accounts).performItemClick(0);
        assertEquals(RecoverMainActivity.class.getName(), nextStarted(userList).getComponent().getClassName());
        // Clicking an account makes it the current user.
        assertEquals("wxid_me", AppData.getCurrentUserData().getUsername());
    }

    @Test
    public void miuiBackupIsUnpackedFromItsBakFile() throws Exception {
        WxBackup.maker("Xiaomi");
        WxBackup.miuiBackup("MIUI/backup/AllBackup/20240601_120000/微信(com.tencent.mm).bak");
        BackupFilesActivity backups = Robolectric.buildActivity(BackupFilesActivity.class).setup().get();
        shadowOf((ListView) backups.findViewById(R.id.lvBackupFiles)).performItemClick(0);
        DoScanActivity doScan = Robolectric.buildActivity(DoScanActivity.class, nextStarted(backups)).setup().get();
        waitFor(doScan::isFinishing);
        assertEquals(WxUserListActivity.class.getName(), nextStarted(doScan).getComponent().getClassName());
        assertEquals("wxid_me", AppData.getWxData().getUserdatas().get(0).getUsername());

        // each maker's finder names a help page that ships in the assets
        for (String maker : new String[]{"HUAWEI", "Xiaomi", "Meizu"}) {
            WxBackup.maker(maker);
            doScan.getAssets().open(BackupFinderFactory.getBackupFinder().getHelpIndexPath().replace("file:///android_asset/", "")).close();
        }
    }

    @Test
    public void withoutBackupsAFileIsPickedByHandAndAnythingElseFails() throws Exception {
        WxBackup.maker("HUAWEI");
        // Without the maker's backup folder nothing is listed.
        FileUtil.deleteFile(WxBackup.sd("Huawei"));
        // A backup outside the backup folder, reachable only by picking it by hand.
        WxBackup.huaweiBackup("Download/wx.db");
        Files.write(WxBackup.sd("Download/note.txt").toPath(), "not a backup".getBytes());
        ActivityController<BackupFilesActivity> controller = Robolectric.buildActivity(BackupFilesActivity.class).setup();
        BackupFilesActivity backups = controller.get();
        assertEquals(0, ((ListView) backups.findViewById(R.id.lvBackupFiles)).getAdapter().getCount());
        assertEquals(View.GONE, backups.findViewById(R.id.tvTopTip).getVisibility());
        TextView manual = backups.findViewById(R.id.tvbtnManualSelectBakFile);
        assertEquals(View.VISIBLE, manual.getVisibility());
        assertTrue(manual.getText().toString().contains("手动选择"));

        // A file that is not a backup only gets a toast.
        pick(backups, "Download/", "note.txt");
        waitFor(() -> "无法处理文件".equals(ShadowToast.getTextOfLatestToast()));

        pick(backups, "Download/", "wx.db");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "微信账号".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        MaterialDialog accounts = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("我自己的昵称(微信号：wx****)", accounts.getItems().get(0).toString());
        // With nothing selected the positive button starts nothing.
        accounts.getActionButton(DialogAction.POSITIVE).performClick();
        assertNull("no account chosen yet", nextStarted(backups));
        accounts.setSelectedIndex(0);
        accounts.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(RecoverMainActivity.class.getName(), nextStarted(backups).getComponent().getClassName());
        controller.destroy();

        // Given a non-backup directly, DoScanActivity stays open and shows the failure.
        Intent scan = new Intent().putExtra("bakfilePath", WxBackup.sd("Download/note.txt").getAbsolutePath());
        DoScanActivity doScan = Robolectric.buildActivity(DoScanActivity.class, scan).setup().get();
        waitFor(() -> "无法处理文件".equals(((TextView) doScan.findViewById(R.id.tvScanStatus)).getText().toString()));
        assertFalse(doScan.isFinishing());
    }

    /** Walks the chooser from external storage through the folders to the file. */
    private static void pick(BackupFilesActivity backups, String... names) {
        backups.findViewById(R.id.tvbtnManualSelectBakFile).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        for (String name : names) {
            ListView entries = (ListView) shadowOf(chooser).getView();
            for (int i = 0; i < entries.getAdapter().getCount(); i++) {
                if (name.equals(entries.getAdapter().getItem(i))) {
                    shadowOf(entries).performItemClick(i);
                    break;
                }
            }
        }
    }

    @Test
    public void aFileWhereTheBackupFolderShouldBeListsNoBackups() throws Exception {
        // Each maker with its backup root; a plain file is written where the folder should be.
        String[][] folders = {{"HUAWEI", "Huawei/Backup/backupFiles"}, {"Xiaomi", "MIUI/backup/AllBackup"}, {"Meizu", "backup"}};
        for (String[] folder : folders) {
            WxBackup.maker(folder[0]);
            // Files.write needs the parent folders to exist.
            WxBackup.sd(folder[1]).getParentFile().mkdirs();
            Files.write(WxBackup.sd(folder[1]).toPath(), "not a folder".getBytes());
            BackupFilesActivity backups = Robolectric.buildActivity(BackupFilesActivity.class).setup().get();
            // The maker is the assertion's message, so a failure says which layout broke.
            assertEquals(folder[0], View.VISIBLE, backups.findViewById(R.id.tvbtnManualSelectBakFile).getVisibility());
        }
    }
}
