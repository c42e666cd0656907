// Stand-in for SQLCipher for Android's API (net.sqlcipher), whose native library cannot load here: only what this app calls.
package net.sqlcipher.database;

/**
 * Runs while a database is opened: preKey before the key is applied, postKey right after, both
 * able to send cipher pragmas with {@link SQLiteDatabase#rawExecSQL(String)}.
 */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
