/*
 * Draws a repeating text watermark over its whole visible area, in rows that alternate between the
 * app name and a fixed line2 string, each row repeating its text across the width. init runs from
 * every constructor: it converts the spacing fields to pixels and sets up the single Paint that
 * onDraw reuses to measure and draw.
 */
package com.pribevel.wechatrestore.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.ScreenUtil;

public class PayShadeLayer extends View {
    // 起始点
    private int startx = 10;
    private int starty = 10; // 默认 10 个单位

    // 每行首间距,行间距
    private int linespace = 20;

    private int horizontalSpace = 30;

    private Paint paint = new Paint();

    private int textColor = Color.BLACK;

    private String line1 = "聊天记录恢复";
    // 第二排的显示内容
    private String line2 = "付费后可导出无水印图片";

    public PayShadeLayer(Context context) {
        super(context);
        init(context);
    }

    public PayShadeLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayShadeLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PayShadeLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(ScreenUtil.dp2px(context, 14));
        paint.setShadowLayer(2, 2, 2, Color.GRAY);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Replaces the field defaults with pixel values from ScreenUtil.dp2px, so every position
        // and gap in onDraw is in pixels.
        startx = ScreenUtil.dp2px(context, 10);
        starty = ScreenUtil.dp2px(context, 10);

        linespace = ScreenUtil.dp2px(context, 15);

        horizontalSpace = ScreenUtil.dp2px(context, 30);
        // line1 is overwritten with the app name, so its field initializer is never drawn.
        line1 = PublicUtil.getAppName();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 设置透明
        canvas.drawColor(Color.TRANSPARENT);
        // Both loops stop at the clip bounds' right and bottom edges, so only the area being
        // redrawn gets tiled.
        Rect targetRect = canvas.getClipBounds();

        int y = starty;
        int i = 0;
        while (y < targetRect.bottom) {
            // Even rows show line1 and odd rows show line2.
            String text = (i % 2 == 0) ? line1 : line2;
            Rect bound = new Rect();//存放测量文本的时候文本的边界
            paint.getTextBounds(text, 0, text.length(), bound);
            int x = startx;
            while (x < targetRect.right) {
                canvas.drawText(text, x, y, paint);
                // Each copy advances by its measured width plus horizontalSpace. For example,
                // startx 20, width 100 and spacing 60 put copies at x = 20, 180 and 340.
                x += bound.width() + horizontalSpace;
            }
            // y is the text baseline. Each row steps by its own text's height plus linespace, so
            // rows of the two texts can be spaced unevenly.
            y += bound.height() + linespace;
            i++;
        }
    }
}
