// Stand-in for the EasyDB library: the app's local SQLite tables, on Android's SQLiteOpenHelper.
package p32929.androideasysql_library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * One table per instance. Cursor index 0 is the integer primary key "ID"; index 1 onwards are
 * the added columns in order. Every value is bound as a parameter.
 */
public class EasyDB extends SQLiteOpenHelper {
    private static final String ID = "ID";

    private String tableName;
    private final ArrayList<Column> columns = new ArrayList<>();
    private ContentValues data = new ContentValues();

    private EasyDB(Context context, String dbName, int version) {
        super(context, dbName, null, version);
    }

    public static EasyDB init(Context context, String dbName) {
        return new EasyDB(context, dbName, 1);
    }

    public static EasyDB init(Context context, String dbName, int version) {
        return new EasyDB(context, dbName, version);
    }

    public EasyDB setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public EasyDB addColumn(Column column) {
        columns.add(column);
        return this;
    }

    /**
     * Creates the table when it is missing. A new version has dropped it first (onUpgrade).
     */
    public EasyDB doneTableColumn() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName
                + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Column column : columns) {
            sql.append(", ").append(column.name).append(" ").append(column.types);
        }
        sql.append(")");
        getWritableDatabase().execSQL(sql.toString());
        return this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // doneTableColumn creates the table.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    public EasyDB addData(String columnName, String value) {
        data.put(columnName, value);
        return this;
    }

    /**
     * False when the row was refused, for example when a unique column already holds the value.
     */
    public boolean doneDataAdding() {
        long id = getWritableDatabase().insert(tableName, null, data);
        data = new ContentValues();
        return id != -1;
    }

    public EasyDB updateData(String columnName, String value) {
        data.put(columnName, value);
        return this;
    }

    public boolean rowID(int id) {
        int rows = getWritableDatabase().update(tableName, data, ID + " = ?", new String[]{String.valueOf(id)});
        data = new ContentValues();
        return rows > 0;
    }

    public Cursor searchInColumn(int columnIndex, String value, int limit) {
        return searchInColumn(columnName(columnIndex), value, limit);
    }

    /**
     * The matching rows; empty when none matches.
     */
    public Cursor searchInColumn(String columnName, String value, int limit) {
        return getWritableDatabase().query(tableName, null, columnName + " = ?", new String[]{value},
                null, null, null, String.valueOf(limit));
    }

    public Cursor getAllDataOrderedBy(int columnIndex, boolean ascending) {
        return getWritableDatabase().query(tableName, null, null, null, null, null,
                columnName(columnIndex) + (ascending ? " ASC" : " DESC"));
    }

    public boolean deleteRow(String columnName, String value) {
        return getWritableDatabase().delete(tableName, columnName + " = ?", new String[]{value}) > 0;
    }

    public void deleteAllDataFromTable() {
        getWritableDatabase().delete(tableName, null, null);
    }

    private String columnName(int columnIndex) {
        return columnIndex == 0 ? ID : columns.get(columnIndex - 1).name;
    }
}
