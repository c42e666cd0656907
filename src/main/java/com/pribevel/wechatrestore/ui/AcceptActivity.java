/*
 * Declares an activity whose persistable-state create callback only forwards both bundles to the
 * superclass, with no layout or setup of its own.
 */
package com.pribevel.wechatrestore.ui;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class AcceptActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
