// Stand-in for SQLCipher for Android's API (net.sqlcipher), whose native library cannot load here: only what this app calls.
package net.sqlcipher.database;

import android.database.MatrixCursor;

import net.sqlcipher.Cursor;

/**
 * A query's rows, read in full and held in memory; blobs are byte[].
 */
final class RowCursor extends MatrixCursor implements Cursor {

    RowCursor(String[] columnNames) {
        super(columnNames);
    }
}
