package com.pribevel.wechatrestore.activityforresult;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Starts an activity for a result and hands the result to a callback instead of the caller's
 * onActivityResult. A view-less fragment added to the activity starts the intent, receives the
 * result and then removes itself.
 */
public class StartActivityForResultHelper {
    private static final String TAG = "StartActivityForResultHelper";

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static void startActivityForResult(FragmentActivity activity, Intent intent, Callback callback) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putParcelable(ResultFragment.ARG_INTENT, intent);
        fragment.setArguments(args);
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Public with a no-argument constructor so the system can recreate it; a recreated one has
     * lost its callback and just removes itself when the result comes.
     */
    public static class ResultFragment extends Fragment {
        static final String ARG_INTENT = "intent";
        private static final int REQUEST_CODE = 1;
        Callback callback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Started once, on first creation; after recreation the started activity is still
            // running and its result arrives here.
            if (savedInstanceState == null) {
                Intent intent = requireArguments().getParcelable(ARG_INTENT);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
