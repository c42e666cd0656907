/*
 * Hosts a DirectoryFragment for browsing folders and returns one chosen file path to the caller as
 * an activity result. onCreate passes the EXTRA_FILE_TYPE string into the fragment's arguments. It
 * installs a delegate that sets RESULT_OK with the selected path and finishes, and that lets the
 * fragment rename the toolbar as it navigates. Back presses and destruction go to the fragment
 * first.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.fragments.DirectoryFragment;

import java.util.ArrayList;

public class FileChooserActivity extends AppCompatActivity {

    public static final String RESULT_FILE_PATH = "RESULT_FILE_PATH";
    /**
     * The key string equals FileByExtensionListActivity.EXTRA_CONVERT_TYPE, so a caller can pass a
     * type name under the same key to either screen.
     */
    public static final String EXTRA_FILE_TYPE = "EXTRA_CONVERT_TYPE";

    private Toolbar toolbar;
    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;

    private DirectoryFragment mDirectoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_chooser);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Directory");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        mDirectoryFragment = new DirectoryFragment();

        // The type name is passed on as is and may be null if the caller sent none.
        String typeName = getIntent().getStringExtra(FileChooserActivity.EXTRA_FILE_TYPE);

        Bundle bundle = new Bundle();
        bundle.putString(FileChooserActivity.EXTRA_FILE_TYPE, typeName);
        mDirectoryFragment.setArguments(bundle);
        mDirectoryFragment.setDelegate(new DirectoryFragment.DocumentSelectActivityDelegate() {
            @Override
            public void didSelectFiles(DirectoryFragment fragment, ArrayList<String> files) {
                Intent intent = new Intent();
                // Only the first selected path is returned, under RESULT_FILE_PATH.
                intent.putExtra(RESULT_FILE_PATH, files.get(0));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void startDocumentSelectActivity() {

            }

            @Override
            public void updateToolBarName(String name) {
                toolbar.setTitle(name);
            }
        });
        // The fragment's toString is used as its tag. Replace drops a fragment restored after a
        // rotation, which has no delegate.
        fragmentTransaction.replace(R.id.fragment_container, mDirectoryFragment, "" + mDirectoryFragment.toString());
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        // The fragment cleans up before the activity's own destroy runs.
        mDirectoryFragment.onFragmentDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The fragment decides here. If onBackPressed_ returns false, the press is consumed and
        // the activity stays open.
        if (mDirectoryFragment.onBackPressed_()) {
            super.onBackPressed();
        }
    }

}
