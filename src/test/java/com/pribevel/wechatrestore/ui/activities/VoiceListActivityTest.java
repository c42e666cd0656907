package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.activities.MediaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.VoicePlayCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceListActivityTest {

    /** Robolectric's player plays only the files it is told about. */
    private static File playable(File file) {
        // MediaInfo(2000, 0) is a 2000 ms duration with no preparation delay. Files not registered
        // here fail in the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        return file;
    }

    private static int plays(File file) {
        return VoicePlayCounter.getInstance().getPlayCount(file.getAbsolutePath());
    }

    @Test
    public void findsSelectsPlaysThreeTimesFreeAndRecoversChatVoices() throws Exception {
        File voice = playable(file("tencent/MicroMsg/0a1b2c/voice2/ab/cd/msg_1712345678.mp3", 2048));
        // The 100-byte voice is not listed.
        file("tencent/MicroMsg/0a1b2c/voice2/ab/cd/msg_short.mp3", 100);
        VoiceListActivity list = open(VoiceListActivity.class, null);
        RecyclerView grid = grid(list);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("全部语音(1个)", text(list, R.id.toolbar_title));
        assertTrue(texts(grid).contains(FileUtil.formatFileSize(2048)));

        list.findViewById(R.id.tvbtnSelectAll).performClick();
        assertEquals("全不选", text(list, R.id.tvbtnSelectAll));
        list.findViewById(R.id.tvbtnSelectAll).performClick();
        list.findViewById(R.id.tvbtnRecover).performClick();
        assertEquals("请选择要恢复的语音。", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(0).performClick();
        list.findViewById(R.id.tvbtnRecover).performClick();
        Intent buy = nextStarted(list);
        assertEquals(BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(ProductTypeEnum.TYPE_VOICE_RECOVER.getTypeno(), buy.getIntExtra("producttypeno", -1));

        // A non-member gets three free plays of each voice. The fourth long press shows the tip
        // dialog and is not counted.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(0).performLongClick();
        }
        assertEquals(3, plays(voice));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        grid.getChildAt(0).performLongClick();
        assertEquals(3, plays(voice));
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.getContentView().getText().toString().startsWith("非会员用户每个音频只能免费试听三次"));
        // The tip's positive button leads to the buy screen for the voice product.
        tip.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(ProductTypeEnum.TYPE_VOICE_RECOVER.getTypeno(), nextStarted(list).getIntExtra("producttypeno", -1));

        charging(false);
        list.findViewById(R.id.tvbtnRecover).performClick();
        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] recovered = new File(PathUtil.getRecoveredVoiceDir()).listFiles();
        assertEquals(1, recovered.length);
        // The recovered file is registered too so the click in the recovered grid can play it.
        // Unlike videos, its name keeps only the .mp3 extension after the 32 hex characters.
        assertTrue(playable(recovered[0]).getName().matches("[0-9a-f]{32}\\.mp3"));

        list.findViewById(R.id.tvbtnRecoveredImage).performClick();
        RecoveredVoiceActivity done = open(RecoveredVoiceActivity.class, nextStarted(list));
        assertEquals(1, grid(done).getAdapter().getItemCount());
        grid(done).getChildAt(0).performClick();
        // Plays of a recovered voice are counted against its own path.
        assertEquals(1, plays(recovered[0]));
    }

    @Test
    public void anAmrPlaysOnlyThroughItsDecodedMp3AndFailedPlaysAreFree() throws Exception {
        // The amr itself is registered playable yet never played. Four presses count nothing and
        // show no tip, because plays that fail are free.
        File amr = playable(file("tencent/MicroMsg/0a1b2c/voice2/ab/cd/msg_1712340000.amr", 1024));
        VoiceListActivity list = open(VoiceListActivity.class, null);
        for (int i = 0; i < 4; i++) {
            grid(list).getChildAt(0).performLongClick();
        }
        assertEquals(0, plays(amr));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once a decoded file named after the amr plus ".mp3" exists in the unzip folder, playing
        // works and counts against the amr's path.
        playable(file(PathUtil.getVoiceFileUnzipDir() + "/" + amr.getName() + ".mp3", 1024));
        grid(list).getChildAt(0).performLongClick();
        assertEquals(1, plays(amr));
    }

    @Test
    public void foundVoicesAreInsertedAndAHeldRowPlaysWithoutBeingSelected() throws Exception {
        File voice = playable(file("tencent/MicroMsg/0a1b2c/voice2/ab/cd/msg_1712345678.mp3", 2048));
        int[] inserted = {0};
        VoiceListActivity list = open(VoiceListActivity.class, null, inserted);
        // One voice found, one insert notification.
        assertEquals(1, inserted[0]);

        View row = grid(list).getChildAt(0);
        // A real held touch: down, then time advanced to twice the long-press timeout so the long
        // press fires, then up. The row must play, and the up must not also select it, so recovery
        // still reports nothing selected.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, plays(voice));
        list.findViewById(R.id.tvbtnRecover).performClick();
        assertEquals("请选择要恢复的语音。", ShadowToast.getTextOfLatestToast());
    }
}
