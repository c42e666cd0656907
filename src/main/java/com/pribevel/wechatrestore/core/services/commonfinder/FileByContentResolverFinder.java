/*
 * Searches the external MediaStore files table for rows whose MIME type belongs to the given file
 * category, optionally narrowed by a title substring, and reports each hit and the final list to a
 * listener on the UI thread. startFindByName moves the query to a background executor; find builds
 * the selection, walks the cursor into ContentResolveFile records and posts the callbacks. Context
 * and listener are held weakly, so the finder keeps neither alive, and the listener must be set
 * before a search starts.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pribevel.wechatrestore.constants.FileTypeEnum;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.ListUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FileByContentResolverFinder {
    private WeakReference<Context> contextWeakReference;
    private FileTypeEnum fileType;
    private WeakReference<FileFindListener> fileFindListenerWeakReference;
    private List<ContentResolveFile> files = new ArrayList<>();

    public FileByContentResolverFinder(FileTypeEnum fileType, Context context) {
        this.fileType = fileType;
        this.contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Returns at once; results arrive only through the listener. An empty or null name searches
     * the whole category.
     */
    public void startFindByName(final String name) {
        AppExecutors.runOnMulti(() -> find(name));
    }

    public FileByContentResolverFinder setFileFinderListener(FileFindListener fileFindListener) {
        fileFindListenerWeakReference = new WeakReference<>(fileFindListener);
        return this;
    }

    private void find(String name) {

        // Each search reports only its own results.
        List<ContentResolveFile> files = new ArrayList<>();
        Context context = contextWeakReference.get();
        // If the context has been collected the search ends with no callbacks at all.
        if (context == null)
            return;
        ContentResolver mContentResolver = context.getContentResolver();
        Uri tableUri = MediaStore.Files.getContentUri("external");
        String selectionName = MediaStore.Files.FileColumns.TITLE;
        String selectionSize = MediaStore.Files.FileColumns.SIZE;
        String selectionLastModifyTime = MediaStore.Files.FileColumns.DATE_MODIFIED;
        // The row _ID, used below to build each file's content Uri.
        String selectionId = MediaStore.Files.FileColumns._ID;
        String selectionMIMEType = MediaStore.Files.FileColumns.MIME_TYPE;
        String selectionMediaFile = MediaStore.Files.FileColumns.DATA;

        String[] columns = new String[]{selectionName, selectionSize, selectionLastModifyTime, selectionId, selectionMIMEType, selectionMediaFile};

        // One placeholder per extension: with three extensions the clause becomes "mime_type IN
        // (?,?,?)".
        String selection = "mime_type IN (";
        for (int i = 0; i < fileType.getFileExtensions().size(); i++) {
            if (i > 0) {
                selection += ",?";
            } else {
                selection += "?";
            }
        }
        selection += ")";
        List<String> selectionOfUris = new ArrayList<>();

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // Arguments are added in placeholder order: all MIME types first, then the title pattern
        // appended below.
        for (String extension : fileType.getFileExtensions()) {
            selectionOfUris.add(mimeTypeMap.getMimeTypeFromExtension(extension));
        }

        if (!TextUtils.isEmpty(name)){
            // For name "abc" the clause gains " and title like ?" bound to "%abc%", a substring
            // match on the title column.
            selection += " and title like ?";
            selectionOfUris.add("%"+name+"%");
        }
        //uri表
        Cursor mCursor = mContentResolver.query(tableUri, columns, selection, ListUtil.toArray(selectionOfUris), null);
        while (mCursor != null && mCursor.moveToNext()) {
            final String fileName = mCursor.getString(mCursor.getColumnIndex(selectionName));
            final long fileSize = mCursor.getLong(mCursor.getColumnIndex(selectionSize));
            final long fileTime = mCursor.getLong(mCursor.getColumnIndex(selectionLastModifyTime));
            final int id = mCursor.getInt(mCursor.getColumnIndex(selectionId));
            Uri fileUri = MediaStore.Files.getContentUri("external", id);
            final String MIMEType = mCursor.getString(mCursor.getColumnIndex(selectionMIMEType));
            // The map returns the extension without its dot, e.g. "pdf" for application/pdf, so a
            // dot is prepended when the record is built.
            String fileExtension = mimeTypeMap.getExtensionFromMimeType(MIMEType);
            final String filePath = mCursor.getString(mCursor.getColumnIndex(selectionMediaFile));

            final ContentResolveFile file = new ContentResolveFile()
                    .setFileName(fileName)
                    .setFilePath(filePath)
                    .setFileSize(fileSize)
                    .setFileTime(fileTime)
                    .setUri(fileUri)
                    .setFileExtension("." + fileExtension);
            files.add(file);

            // The listener is looked up per row, so one collected mid-search stops the remaining
            // per-file callbacks.
            FileFindListener fileFindListener = fileFindListenerWeakReference.get();
            if (fileFindListener != null) {
                AppExecutors.runOnUi(() -> fileFindListener.onFileFind(file));
            }
        }
        if (mCursor != null)
            mCursor.close();
        FileFindListener fileFindListener = fileFindListenerWeakReference.get();
        if (fileFindListener != null) {
            // The completion callback receives this search's own list.
            AppExecutors.runOnUi(() -> fileFindListener.onFindComplete(files));
        }
    }

    /**
     * Callbacks for this finder; both are invoked through AppExecutors.runOnUi.
     */
    public interface FileFindListener {
        void onFileFind(ContentResolveFile file);

        void onFindComplete(List<ContentResolveFile> files);
    }
}
