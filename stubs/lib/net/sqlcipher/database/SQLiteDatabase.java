// Stand-in for SQLCipher for Android's API (net.sqlcipher), whose native library cannot load here: only what this app calls.
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import net.sqlcipher.Cursor;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteOpenMode;
import org.sqlite.mc.SQLiteMCSqlCipherConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * An SQLCipher (or, with an empty password, plain SQLite) database file opened through the
 * sqlite-jdbc driver with SQLite3 Multiple Ciphers (io.github.willena:sqlite-jdbc).
 *
 * <p>The cipher pragmas a {@link SQLiteDatabaseHook} sends before the connection exists choose how
 * the file is read: {@code PRAGMA cipher_use_hmac = OFF} reads pages without HMAC, and
 * {@code PRAGMA cipher_migrate} accepts the older SQLCipher formats too, trying the current (4)
 * and then the 3.x, 2.x and 1.x settings (1.x: no HMAC, 4000 KDF iterations, 1024-byte pages)
 * until one reads the schema. The file itself is read as it is, not rewritten to the new format.</p>
 */
public class SQLiteDatabase {
    /** Android's flag for skipping the localized collators; this driver never installs them. */
    public static final int NO_LOCALIZED_COLLATORS = 0x10;

    private final String path;
    private final String password;
    private boolean cipherMigrate;
    private boolean cipherUseHmac = true;
    private Connection connection;

    private SQLiteDatabase(String path, String password) {
        this.path = path;
        this.password = password;
    }

    /**
     * Loads the JDBC driver (and with it the native SQLite library it carries).
     */
    public static void loadLibs(Context context) {
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new UnsatisfiedLinkError("sqlite-jdbc not found: " + e);
        }
    }

    /**
     * Opens the existing file with the password, running the hook around the keying; the flags
     * are accepted as they are (NO_LOCALIZED_COLLATORS needs nothing here, and a missing file is
     * never created).
     *
     * @throws SQLiteException when the file cannot be opened or read with this password
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
                                              SQLiteDatabaseHook hook) {
        SQLiteDatabase database = new SQLiteDatabase(path, password == null ? "" : password);
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        database.connect();
        return database;
    }

    /**
     * Takes the cipher pragmas the hook sends before the connection opens as open settings; the
     * app sends nothing else.
     */
    public void rawExecSQL(String sql) {
        String pragma = sql.trim().replaceAll(";+$", "").toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        if (pragma.equals("pragma cipher_migrate")) {
            cipherMigrate = true;
        } else if (pragma.startsWith("pragma cipher_use_hmac")) {
            String value = pragma.substring(pragma.indexOf('=') + 1).trim();
            cipherUseHmac = !(value.equals("off") || value.equals("0") || value.equals("false") || value.equals("no"));
        }
    }

    /**
     * Runs the SELECT built from the arguments (as SQLiteDatabase.query does) and returns all its
     * rows in a cursor.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        String sql = SQLiteQueryBuilder.buildQueryString(false, table, columns, selection, groupBy, having, orderBy, null);
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            if (selectionArgs != null) {
                for (int i = 0; i < selectionArgs.length; i++) {
                    statement.setString(i + 1, selectionArgs[i]);
                }
            }
            try (ResultSet rs = statement.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                String[] names = new String[meta.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = meta.getColumnLabel(i + 1);
                }
                RowCursor cursor = new RowCursor(names);
                while (rs.next()) {
                    Object[] row = new Object[names.length];
                    for (int i = 0; i < names.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    cursor.addRow(row);
                }
                return cursor;
            }
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ignored) {
            }
            connection = null;
        }
    }

    private void connect() {
        String url = "jdbc:sqlite:" + path;
        if (password.isEmpty()) {
            connection = tryOpen(new SQLiteConfig(), url);
        } else {
            int[] versions = cipherMigrate ? new int[]{4, 3, 2, 1} : new int[]{4};
            for (int i = 0; i < versions.length && connection == null; i++) {
                SQLiteMCSqlCipherConfig config = defaultsOf(versions[i]);
                if (!cipherUseHmac) {
                    config.setHmacUse(false);
                }
                config.withKey(password);
                connection = tryOpen(config.build(), url);
            }
        }
        if (connection == null) {
            throw new SQLiteException("file is not a database or the password is wrong: " + path);
        }
    }

    private static SQLiteMCSqlCipherConfig defaultsOf(int version) {
        switch (version) {
            case 1:
                return SQLiteMCSqlCipherConfig.getV1Defaults();
            case 2:
                return SQLiteMCSqlCipherConfig.getV2Defaults();
            case 3:
                return SQLiteMCSqlCipherConfig.getV3Defaults();
            default:
                return SQLiteMCSqlCipherConfig.getV4Defaults();
        }
    }

    /**
     * A connection to the existing file that could read the schema, or null.
     */
    private static Connection tryOpen(SQLiteConfig config, String url) {
        Connection c = null;
        config.resetOpenMode(SQLiteOpenMode.CREATE);
        try {
            c = config.createConnection(url);
            try (Statement statement = c.createStatement();
                 ResultSet rs = statement.executeQuery("SELECT count(*) FROM sqlite_master")) {
                rs.next();
            }
            return c;
        } catch (SQLException e) {
            if (c != null) {
                try {
                    c.close();
                } catch (SQLException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Makes cursors of its own type; queries here ignore it.
     */
    public interface CursorFactory {
    }
}
