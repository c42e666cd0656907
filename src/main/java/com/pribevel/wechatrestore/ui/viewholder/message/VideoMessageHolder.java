package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.R;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * Video row: the avatar, an inline player, and shaderLayer with the image shaderLayerVideoImg.
 */
public class VideoMessageHolder extends MessageHolder {

    public final JZVideoPlayerStandard videoplayer;
    public final View shaderLayer;
    public final ImageView shaderLayerVideoImg;

    public VideoMessageHolder(View itemView) {
        super(itemView);
        videoplayer = (JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer);
        shaderLayer = itemView.findViewById(R.id.shaderLayer);
        shaderLayerVideoImg = (ImageView) itemView.findViewById(R.id.shaderLayerVideoImg);
    }
}
