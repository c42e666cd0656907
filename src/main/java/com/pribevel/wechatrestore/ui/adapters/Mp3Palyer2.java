/*
 * Plays one audio file at a time for the voice list and animates the row's voice icon while it
 * plays. playMp3 stops any current playback, then creates and starts a new MediaPlayer; completion
 * or stop releases it, nulls the field and halts the icon animation. Callers can store the
 * VoiceListAdapter holder that is playing.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

public class Mp3Palyer2 {
    /**
     * Null when idle; set by playMp3 and cleared by completion or stop.
     */
    private MediaPlayer mediaPlayer = null;

    VoiceIconUpdator voiceIconUpdator = new VoiceIconUpdator();

    /**
     * Kept for callers; playback logic does not read it.
     */
    VoiceListAdapter.VoiceListItemHolder currenViewHolder ;


    public VoiceListAdapter.VoiceListItemHolder getCurrenViewHolder() {
        return currenViewHolder;
    }

    public Mp3Palyer2 setCurrenViewHolder(VoiceListAdapter.VoiceListItemHolder currenViewHolder) {
        this.currenViewHolder = currenViewHolder;
        return this;
    }

    public void playMp3(Context context, String mp3File, ImageView voiceIcon) {
        this.stop();
        // The player comes back prepared from create, so no prepare call precedes start.
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(mp3File)));
        mediaPlayer.start();

        // 媒体播放完毕触发器
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.release();
                // Clearing the reference prevents stop from calling into a released player.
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
        // Runs regardless of player state, so the icon never keeps animating after stop.
        voiceIconUpdator.stop();


    }

    public interface OnPlayMp3CompleteListener {
        void onComplete();
    }

}
