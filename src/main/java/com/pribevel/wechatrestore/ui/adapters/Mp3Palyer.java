/*
 * Plays one audio file at a time with MediaPlayer and animates a voice icon through a
 * VoiceIconUpdator while it plays. playMp3 first stops and releases any current player, then
 * creates and starts the new one; completion or stop releases the player, nulls the field and
 * stops the icon animation. Callers can also store the SpeakMessageHolder that is playing.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.viewholder.message.SpeakMessageHolder;

import java.io.File;

public class Mp3Palyer {
    /**
     * Null when nothing is loaded; playMp3 sets it, completion and stop clear it.
     */
    private MediaPlayer mediaPlayer = null;

    VoiceIconUpdator voiceIconUpdator = new VoiceIconUpdator();

    /**
     * Stored only for callers; playback itself never reads it.
     */
    SpeakMessageHolder currenViewHolder ;


    public SpeakMessageHolder getCurrenViewHolder() {
        return currenViewHolder;
    }

    public Mp3Palyer setCurrenViewHolder(SpeakMessageHolder currenViewHolder) {
        this.currenViewHolder = currenViewHolder;
        return this;
    }

    public void playMp3(Context context, String mp3File, ImageView voiceIcon) {
        this.stop();
        // create returns an already prepared player, so start can follow directly.
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(mp3File)));
        mediaPlayer.start();

        // 媒体播放完毕触发器
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.release();
                // Nulling the field keeps a later stop from touching the released player.
                mediaPlayer = null;
                voiceIconUpdator.stop();

            }

        });
        voiceIconUpdator.stop();
        voiceIconUpdator.start(voiceIcon);
    }

    public void stop() {
        if(mediaPlayer!=null){
            try {
                // 检查是否在播放，如果正在播放就停止
                if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
                    mediaPlayer.stop();
                }
                // 释放资源
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The icon animation is stopped even when no player exists.
        voiceIconUpdator.stop();


    }

    public interface OnPlayMp3CompleteListener {
        void onComplete();
    }

}
