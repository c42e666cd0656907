// Stand-in for SQLCipher for Android's API (net.sqlcipher), whose native library cannot load here: only what this app calls.
package net.sqlcipher;

/**
 * The cursor type SQLCipher queries return; an ordinary android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
