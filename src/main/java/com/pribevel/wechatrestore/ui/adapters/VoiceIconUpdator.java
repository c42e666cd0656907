/*
 * Animates a voice icon on the main thread by having updateTask cycle through three drawables
 * every 400 ms, and sets R.drawable.v9 again when the animation stops or moves. start hands the
 * animation to a new ImageView and resets the previous one; stop ends the loop. Both reset index,
 * so each run begins at the first frame.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.R;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class VoiceIconUpdator{
    private final int[] imgArr = {
            R.drawable.v_,
            R.drawable.va,
            R.drawable.vb,
    };
    private AtomicReference<ImageView> ivVoiceIcon = new AtomicReference<>();
    private AtomicBoolean stop = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so every image change runs on the UI thread whichever thread calls
     * start or stop.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    public void start(ImageView ivVoiceIcon){
        stop.set(false);
        index = 0;
        ImageView oldIcon = this.ivVoiceIcon.get();
        if(oldIcon!=null){
            mHandler.post(()->{
                oldIcon.setImageResource(R.drawable.v9);
            });
        }
        this.ivVoiceIcon.set(ivVoiceIcon);
        // A loop still queued from an earlier start is removed, so only one loop advances index.
        mHandler.removeCallbacks(updateTask);
        mHandler.post(updateTask);

    }
    public void stop(){
        stop.set(true);
        index = 0;
        mHandler.removeCallbacks(updateTask);
        ImageView iv = ivVoiceIcon.get();
        if(iv != null){
            mHandler.post(()->{
                iv.setImageResource(R.drawable.v9);
            });
        }
    }

    public ImageView getVoiceIcon(){
        return ivVoiceIcon.get();
    }
    private int index;
    Runnable updateTask = new Runnable() {
        private int[] imgArr = {
                R.drawable.v_,
                R.drawable.va,
                R.drawable.vb,
        };
        @Override
        public void run() {
            ImageView iv = ivVoiceIcon.get();
            boolean stopped = stop.get();
            if(iv != null){
                // A run already queued when stop is set draws the rest image instead of a frame
                // and does not post again.
                if(stopped){
                    iv.setImageResource(R.drawable.v9);
                }else{
                    // index%3 cycles through frames 0, 1 and 2; the fifth run, with index 4, shows
                    // frame 1.
                    iv.setImageResource(imgArr[index%3]);
                }
            }
            index++;
            if(!stop.get()){
                mHandler.postDelayed(this,400);
            }
        }
    };
}
