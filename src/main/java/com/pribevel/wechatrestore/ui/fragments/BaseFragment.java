/*
 * Base for the app's fragments. It owns a SafeHandler created in onCreate, registers that handler
 * with the fragment lifecycle, and passes itself as the handler's UIMessageCallback. The
 * postUIMessage overloads queue Messages to that handler, and subclasses override processUIMessage
 * to react to them. The remaining helpers forward titles, toasts and navigation to the host
 * BaseActivity only while the fragment is added and has an activity, so calls made after detaching
 * are dropped.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pribevel.wechatrestore.core.beans.tables.RContact;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.SafeHandler;

public abstract class BaseFragment extends Fragment implements SafeHandler.UIMessageCallback {

    /**
     * Null until onCreate runs, so postUIMessage must not be called before that. Message.obtain
     * would get no target, and sendToTarget would then fail.
     */
    protected SafeHandler uiHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new SafeHandler(this);
        // Registered as a lifecycle observer so the handler can follow this fragment's lifecycle
        // state.
        getLifecycle().addObserver(uiHandler);
    }


    public void postUIMessage(int msgWhat) {
        // Message.obtain reuses a pooled Message already targeted at uiHandler, and sendToTarget
        // enqueues it there.
        Message msg = Message.obtain(uiHandler);
        msg.what = msgWhat;
        msg.sendToTarget();
    }

    public void postUIMessage(int msgWhat, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain(uiHandler);
        msg.what = msgWhat;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * The Bundle is attached with setData, so the receiver reads it with getData rather than from
     * obj.
     */
    public void postUIMessage(int msgWhat, Bundle data) {
        Message msg = Message.obtain(uiHandler);
        msg.what = msgWhat;
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Does nothing by default. Subclasses override it to act on the message codes they post.
     */
    @Override
    public void processUIMessage(Message msg) {

    }

    public void setToolbarTitle(String title) {
        if (isAdded()) {
            // The cast assumes the host is a BaseActivity. Any other host activity would throw
            // ClassCastException here.
            BaseActivity a = (BaseActivity) getActivity();
            if (a != null) {
                a.setToolbarTitle(title);
            }
        }
    }


    protected void goActivity(Class<? extends Activity> _class) {
        if (isAdded()) {
            BaseActivity a = (BaseActivity) getActivity();
            if (a != null) {
                a.goActivity(_class);
            }
        }
    }

    protected void goActivity(Class<? extends Activity> _class, Bundle bundle) {
        if (isAdded()) {
            BaseActivity a = (BaseActivity) getActivity();
            if (a != null) {
                a.goActivity(_class, bundle, false);
            }
        }
    }

    public void goContactInfoActivity(String contactKey) {
        if (isAdded()) {
            BaseActivity a = (BaseActivity) getActivity();
            if (a != null) {
                a.goContactInfoActivity(contactKey, false);
            }
        }
    }


    public void goChatMessageActivity(String contactKey) {
        if (isAdded()) {
            BaseActivity a = (BaseActivity) getActivity();
            if (a != null) {
                a.goChatMessageActivity(contactKey, false);
            }
        }
    }

    public void goPayActivity(RContact contact, boolean finishBack) {


    }

    public void goImageViewActivity(String filePath, boolean isRecoverd, long fileTime) {
        if (isAdded()) {
            BaseActivity a = (BaseActivity) getActivity();
            if (a != null) {
                a.goImageViewActivity(filePath, isRecoverd, false);
            }
        }
    }

    public void showToast(String text) {
        if (isAdded()) {
            BaseActivity a = (BaseActivity) getActivity();
            if (a != null) {
                a.showToast(text);
            }
        }
    }



}
