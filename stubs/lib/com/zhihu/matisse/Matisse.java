// Stand-in for Matisse (com.zhihu.matisse), not served on Maven Central: only what this app calls.
package com.zhihu.matisse;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.ui.MatisseActivity;

import java.util.List;
import java.util.Set;

/**
 * Entry point of the image picker: {@code Matisse.from(fragment).choose(...)...forResult(code)},
 * then {@link #obtainResult(Intent)} in the fragment's onActivityResult.
 */
public final class Matisse {
    private final Fragment fragment;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The picker is started from this fragment, so its onActivityResult gets the result.
     */
    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    /**
     * Starts a new selection limited to the given mime types.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /**
     * The Uris of the chosen images; null when the result has none.
     */
    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION);
    }

    Fragment getFragment() {
        return fragment;
    }
}
