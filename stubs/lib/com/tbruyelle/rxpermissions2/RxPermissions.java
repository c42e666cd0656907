// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), not served on Maven Central: only what this app calls.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Runtime permissions as an RxJava 2 Observable, asked through a headless fragment added to the
 * activity (or to the fragment's child fragments) on the first request.
 */
public class RxPermissions {
    private static final String TAG = RxPermissions.class.getSimpleName();

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public boolean isGranted(String permission) {
        FragmentActivity host = activity != null ? activity : fragment.requireActivity();
        return ContextCompat.checkSelfPermission(host, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for all permissions at once and emits one combined {@link Permission} when answered:
     * granted only if every one is. Nothing is prompted when all are granted already, and no
     * permissions at all count as all granted.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> {
            List<Permission> granted = new ArrayList<>();
            List<String> unasked = new ArrayList<>();
            for (String permission : permissions) {
                if (isGranted(permission)) {
                    granted.add(new Permission(true, false));
                } else {
                    unasked.add(permission);
                }
            }
            if (unasked.isEmpty()) {
                emitter.onNext(new Permission(granted));
                emitter.onComplete();
                return;
            }
            getFragment().request(granted, unasked.toArray(new String[0]), emitter);
        });
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        RxPermissionsFragment rxFragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (rxFragment == null) {
            rxFragment = new RxPermissionsFragment();
            fm.beginTransaction().add(rxFragment, TAG).commitNow();
        }
        return rxFragment;
    }
}
