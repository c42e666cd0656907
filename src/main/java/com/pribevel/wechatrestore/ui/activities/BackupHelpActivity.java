package com.pribevel.wechatrestore.ui.activities;

/**
 * A backup help page (a finder's getHelpIndexPath) with its title, shown as WebViewActivity shows
 * a page: extras "title" and "url".
 */
public class BackupHelpActivity extends WebViewActivity {
}
