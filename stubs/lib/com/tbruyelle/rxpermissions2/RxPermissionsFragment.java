// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), not served on Maven Central: only what this app calls.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;

/**
 * Headless fragment that runs the framework's permission request and hands each answer to the
 * request's emitter.
 */
public class RxPermissionsFragment extends Fragment {
    private static final int PERMISSIONS_REQUEST_CODE = 42;

    private final List<Permission> answered = new ArrayList<>();
    private ObservableEmitter<Permission> pending;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    /**
     * Prompts for the not yet granted permissions; granted ones are passed in as already answered.
     */
    void request(List<Permission> alreadyGranted, String[] permissions, ObservableEmitter<Permission> emitter) {
        answered.clear();
        answered.addAll(alreadyGranted);
        pending = emitter;
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE || pending == null) {
            return;
        }
        // An interrupted request comes back with empty arrays, which reads as denied.
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            answered.add(new Permission(granted, shouldShowRequestPermissionRationale(permissions[i])));
        }
        ObservableEmitter<Permission> emitter = pending;
        pending = null;
        emitter.onNext(new Permission(new ArrayList<>(answered)));
        emitter.onComplete();
    }
}
