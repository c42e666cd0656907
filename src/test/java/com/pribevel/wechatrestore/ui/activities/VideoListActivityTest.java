package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.activities.MediaTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    /**
     * The shade is VISIBLE when playing from the found list and GONE when playing a recovered
     * video, as the two calls below show. The player is only checked up to preparing; nothing is
     * played.
     */
    private static void assertPlaysUnderShade(Intent intent, String path, int shade) {
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        JZVideoPlayerStandard video = player.findViewById(R.id.videoplayer);
        assertEquals(path, video.getCurrentUrl());
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, video.currentState);
        assertEquals(shade, player.findViewById(R.id.shaderLayer).getVisibility());
    }

    @Test
    public void findsSelectsPlaysAndRecoversChatVideos() throws Exception {
        File video = file("tencent/MicroMsg/0a1b2c/video/1712345678.mp4", 4096);
        // The 100-byte file is not listed; only the 4096-byte one counts.
        file("tencent/MicroMsg/0a1b2c/video/broken.mp4", 100);
        VideoListActivity list = open(VideoListActivity.class, null);
        RecyclerView grid = grid(list);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("全部视频(1个)", text(list, R.id.toolbar_title));
        assertTrue(texts(grid).contains(FileUtil.formatFileSize(4096)));

        // Select all flips the label to 全不选. The second click clears the selection, so recovering
        // with nothing selected gives the toast.
        list.findViewById(R.id.tvbtnSelectAll).performClick();
        assertEquals("全不选", text(list, R.id.tvbtnSelectAll));
        list.findViewById(R.id.tvbtnSelectAll).performClick();
        list.findViewById(R.id.tvbtnRecover).performClick();
        assertEquals("请选择要恢复的视频。", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(0).performClick();
        assertEquals("已选择1个", text(list, R.id.tvSelectCount));
        // Recovering without membership opens the buy screen for the video product instead.
        list.findViewById(R.id.tvbtnRecover).performClick();
        Intent buy = nextStarted(list);
        assertEquals(BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(ProductTypeEnum.TYPE_VIDEO_RECOVER.getTypeno(), buy.getIntExtra("producttypeno", -1));

        grid.getChildAt(0).performLongClick();
        assertPlaysUnderShade(nextStarted(list), video.getAbsolutePath(), View.VISIBLE);

        charging(false);
        list.findViewById(R.id.tvbtnRecover).performClick();
        // Recovery finishes off the main thread, so wait for its success toast.
        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] recovered = new File(PathUtil.getRecoveredVideoDir()).listFiles();
        assertEquals(1, recovered.length);
        // The name is 32 lowercase hex characters followed by the original name. The bytes must be
        // copied unchanged.
        assertTrue(recovered[0].getName().matches("[0-9a-f]{32}1712345678\\.mp4"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(recovered[0].toPath()));

        list.findViewById(R.id.tvbtnRecoveredImage).performClick();
        RecoveredVideoActivity done = open(RecoveredVideoActivity.class, nextStarted(list));
        assertEquals(1, grid(done).getAdapter().getItemCount());
        grid(done).getChildAt(0).performClick();
        assertPlaysUnderShade(nextStarted(done), recovered[0].getAbsolutePath(), View.GONE);
    }

    @Test
    public void scanAllLooksBeyondTheChatFoldersButNotIntoCameraOrRecoveredOnes() throws Exception {
        file("tencent/MicroMsg/0a1b2c/video/chat.mp4", 2048);
        file("Movies/holiday.mp4", 2048);
        file("DCIM/Camera/camera.mp4", 2048);
        file(PathUtil.getRecoveredVideoDir() + "/old.mp4", 2048);
        // By default only the chat folders are scanned. Scan-all adds Movies but still skips
        // DCIM/Camera and the recovered folder, so 1 becomes 2.
        assertEquals(1, grid(open(VideoListActivity.class, null)).getAdapter().getItemCount());
        Intent all = new Intent().putExtra(VideoListActivity.EXTRA_SCAN_ALL, "extra_scan_all");
        assertEquals(2, grid(open(VideoListActivity.class, all)).getAdapter().getItemCount());
    }

    @Test
    public void foundVideosReachTheGridAsInsertedRows() throws Exception {
        file("tencent/MicroMsg/0a1b2c/video/1712345678.mp4", 4096);
        file("tencent/MicroMsg/0a1b2c/video/1712345679.mp4", 4096);
        // Counts the adapter's insert notifications. Each found video must arrive as its own
        // inserted row, not through one full refresh.
        int[] inserted = {0};
        assertEquals(2, grid(open(VideoListActivity.class, null, inserted)).getAdapter().getItemCount());
        assertEquals(2, inserted[0]);
    }
}
