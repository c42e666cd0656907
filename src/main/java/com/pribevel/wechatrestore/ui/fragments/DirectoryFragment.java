package com.pribevel.wechatrestore.ui.fragments;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

// SHELL: compile-only placeholder, to be filled by its issue.
public class DirectoryFragment extends Fragment {
    public interface DocumentSelectActivityDelegate {
        void didSelectFiles(DirectoryFragment activity, ArrayList<String> files);

        void startDocumentSelectActivity();

        void updateToolBarName(String name);
    }

    public void setDelegate(DocumentSelectActivityDelegate delegate) {
    }

    public void onFragmentDestroy() {
    }

    public boolean onBackPressed_() {
        return false;
    }
}
