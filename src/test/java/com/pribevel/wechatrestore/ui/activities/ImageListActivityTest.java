package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.activities.MediaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

// the image viewer decodes its file through ImageDecoder, which the legacy graphics shadows cannot
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageListActivityTest {

    @Test
    public void findsSelectsPreviewsAndRecoversChatImages() throws Exception {
        File photo = image("tencent/MicroMsg/0a1b2c/image2/ab/cd/photo.jpg", Bitmap.CompressFormat.JPEG);
        // thumbnails have no extension: their header tells them
        File thumb = image("tencent/MicroMsg/0a1b2c/image2/ef/01/th_ef01aa", Bitmap.CompressFormat.PNG);
        // A 5-byte file named .jpg is not listed, so the count stays 2.
        file("tencent/MicroMsg/0a1b2c/image2/ab/cd/tiny.jpg", 5);
        ImageListActivity list = open(ImageListActivity.class, null);
        RecyclerView grid = grid(list);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("全部照片(2张)", text(list, R.id.toolbar_title));
        // Each cell shows its file's formatted size.
        assertTrue(texts(grid).containsAll(Arrays.asList(FileUtil.formatFileSize(photo.length()), FileUtil.formatFileSize(thumb.length()))));

        // The first tap selects all and relabels the button. The second clears the selection and
        // restores the label.
        list.findViewById(R.id.tvbtnSelectAll).performClick();
        assertEquals("全不选", text(list, R.id.tvbtnSelectAll));
        list.findViewById(R.id.tvbtnSelectAll).performClick();
        assertEquals("全选", text(list, R.id.tvbtnSelectAll));
        list.findViewById(R.id.tvbtnRecover).performClick();
        assertEquals("请选择要恢复的图片。", ShadowToast.getTextOfLatestToast());

        grid.getChildAt(0).performClick();
        assertEquals("已选择1张", text(list, R.id.tvSelectCount));
        // Without a membership, recovering opens the image-recover buy screen and copies nothing.
        list.findViewById(R.id.tvbtnRecover).performClick();
        Intent buy = nextStarted(list);
        assertEquals(BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(ProductTypeEnum.TYPE_IMAGE_RECOVER.getTypeno(), buy.getIntExtra("producttypeno", -1));
        assertEquals(0, new File(PathUtil.getRecoveredImageDir()).list().length);

        // A long press previews without recovering. The viewer then covers the image with the
        // shader layer.
        grid.getChildAt(0).performLongClick();
        Intent preview = nextStarted(list);
        assertFalse(preview.getBooleanExtra("isRecoverd", true));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, preview).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.shaderLayer).getVisibility());

        charging(false);
        // After charging(false), the same tap recovers the selection.
        list.findViewById(R.id.tvbtnRecover).performClick();
        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] recovered = new File(PathUtil.getRecoveredImageDir()).listFiles();
        assertEquals(1, recovered.length);
        // Which image sits at row 0 is not fixed, so the checks use the path the preview was
        // given.
        File selected = new File(preview.getStringExtra("imgpath"));
        assertArrayEquals(Files.readAllBytes(selected.toPath()), Files.readAllBytes(recovered[0].toPath()));
        // The extension follows the content: the .jpg stays .jpg, and the headerless PNG thumbnail
        // becomes .png.
        assertEquals(selected.equals(photo) ? ".jpg" : ".png", FileUtil.getFileExtension(recovered[0].getPath()));
        // The recovered copy is also inserted into the gallery under its file name.
        List<ShadowContentResolver.InsertStatement> gallery = shadowOf(list.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.get(0).getUri());
        assertEquals(recovered[0].getName(), gallery.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        list.findViewById(R.id.tvbtnRecoveredImage).performClick();
        RecoveredImageActivity done = open(RecoveredImageActivity.class, nextStarted(list));
        assertEquals(1, grid(done).getAdapter().getItemCount());
        grid(done).getChildAt(0).performClick();
        viewer = Robolectric.buildActivity(ImageViewActivity.class, nextStarted(done)).setup().get();
        // A recovered image is shown without the shader layer.
        assertEquals(View.GONE, viewer.findViewById(R.id.shaderLayer).getVisibility());
    }

    @Test
    public void scanSkipsStickerWalletAndCameraFoldersAndUnknownContent() throws Exception {
        // Only this image counts. Emoji, Wallet and WeiXin/DCIM folders are skipped, as is a th_
        // file whose bytes are not an image.
        image("tencent/MicroMsg/0a1b2c/image2/ab/cd/kept.png", Bitmap.CompressFormat.PNG);
        image("tencent/MicroMsg/0a1b2c/emoji/sticker.png", Bitmap.CompressFormat.PNG);
        image("tencent/MicroMsg/0a1b2c/Wallet/card.png", Bitmap.CompressFormat.PNG);
        image("tencent/MicroMsg/WeiXin/DCIM/camera.png", Bitmap.CompressFormat.PNG);
        file("tencent/MicroMsg/0a1b2c/image2/ab/cd/th_not_an_image", 64);
        ImageListActivity list = open(ImageListActivity.class, null);
        assertEquals(1, grid(list).getAdapter().getItemCount());
    }
}
