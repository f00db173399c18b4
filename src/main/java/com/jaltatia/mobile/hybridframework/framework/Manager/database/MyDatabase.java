/*
 * Wraps one SQLite database for a script caller and hands back results as script source text. The
 * constructor opens the file, then the transaction and SQL methods act on it and report "1" or
 * "0". selectSql keeps each open Cursor in a map under a new id, and returns a script object whose
 * functions pass that id back into call until the script closes it. getAll and innerSelectSql turn
 * rows into object literals through convertColumnToJS and quote.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.SparseArray;

import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库
 */
class MyDatabase {
    /**
     * Database id built into every cursor script object, so those calls find their way back to
     * this instance.
     */
    private int mId;
    private SQLiteDatabase mDB;
    /**
     * Source of cursor ids for this database, starting at 0; ids are never reused.
     */
    private AtomicInteger mInteger = new AtomicInteger();
    /**
     * Cursors from selectSql that are still open, keyed by cursor id; an entry leaves only through
     * the "close" method.
     */
    private SparseArray<Cursor> mCursorMap = new SparseArray<Cursor>();

    public MyDatabase(int id, String dbName) {
        mId = id;
        String name = ResManager.getInstance().getPath(dbName);
        // An absolute path from ResManager opens that file directly; otherwise the raw name opens
        // in the app's private database directory.
        if (name.startsWith("/")) {
            mDB = SQLiteDatabase.openOrCreateDatabase(new File(name), null);
        } else {
            mDB = App.getInstance().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        }
    }

    public boolean isOpen() {
        return mDB != null && mDB.isOpen();
    }

    /**
     * cursor 返回的对象
     * getCount:count
     * get:columnIndex
     * getAll:
     * moveToNext
     * moveToPrevious
     * moveToFirst
     * moveToLast
     * close
     * 调用这部分代码
     */
    protected static final String CURSOR_JS = "{" +
            "getCount:function(){return parseInt(window.DatabaseManager_.cursorCall(%d, 'getCount', %d, ja2sa(arguments)));}," +
            "get:function(){return window.DatabaseManager_.cursorCall(%d, 'get', %d, ja2sa(arguments));},"+
            "getAll:function(){var ret = window.DatabaseManager_.cursorCall(%d, 'getAll', %d, ja2sa(arguments)); " +
            "try{return eval('('+ret+')');}catch(e){return ret;}}," +
            "moveToNext:function(){return window.DatabaseManager_.cursorCall(%d, 'moveToNext', %d, ja2sa(arguments))=='1';}," +
            "moveToPrevious:function(){return window.DatabaseManager_.cursorCall(%d, 'moveToPrevious', %d, ja2sa(arguments))=='1';}," +
            "moveToFirst:function(){return window.DatabaseManager_.cursorCall(%d, 'moveToFirst', %d, ja2sa(arguments))=='1';}," +
            "moveToLast:function(){return window.DatabaseManager_.cursorCall(%d, 'moveToLast', %d, ja2sa(arguments))=='1';}," +
            "close:function(){window.DatabaseManager_.cursorCall(%d, 'close', %d, ja2sa(arguments));}," +
            "}";

    /**
     * 调用方法
     */
    public String call(String method, int id, String[] params) {
        String ret = null;
        // An unknown or already closed cursor id returns null, whatever the method.
        Cursor cur = mCursorMap.get(id);
        if (cur == null) return ret;

        if ("getCount".equals(method)) {
            ret = cur.getCount() + "";
        } else if ("get".equals(method)) {
            // params[0] is a column index, read as text from the cursor's current row.
            int index = Integer.parseInt(params[0]);
            ret = cur.getString(index);
        } else if ("getAll".equals(method)) {
            ret = convertColumnToJS(cur);
        } else if ("moveToNext".equals(method)) {
            ret = cur.moveToNext() ? "1" : "0";
        } else if ("moveToPrevious".equals(method)) {
            ret = cur.moveToPrevious() ? "1" : "0";
        } else if ("moveToFirst".equals(method)) {
            ret = cur.moveToFirst() ? "1" : "0";
        } else if ("moveToLast".equals(method)) {
            ret = cur.moveToLast() ? "1" : "0";
        } else if ("close".equals(method)) {
            // Removing the entry makes later calls with this id return null.
            cur.close();
            mCursorMap.remove(id);
        }
        return ret;
    }

    public String close() {
        mDB.close();
        return "1";
    }
    public String deleteDatabase() {
        // The file path is read first, then the database is closed and its file deleted; the
        // result is close's "1" whatever delete returns.
        File file = new File(mDB.getPath());
        String ret = close();
        file.delete();
        return ret;
    }

    public String beginTransaction() {
        mDB.beginTransaction();
        return "1";
    }
    public String commit() {
        String ret = "0";
        try {
            // Marking success before endTransaction commits; an IllegalStateException, such as
            // from having no open transaction, yields "0".
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
            ret = "1";
        } catch (IllegalStateException e) {
        }
        return ret;
    }
    public String rollback() {
        // Ending a transaction without setTransactionSuccessful rolls it back.
        mDB.endTransaction();
        return "1";
    }

    public String executeSql(String[] params) {
        // params follows the caller's layout of method name, database id, then SQL, so the SQL
        // sits at index 2.
        String sql = params[2];
        String ret = "0";

        try {
            mDB.execSQL(sql);
            ret = "1";
        } catch (RuntimeException e) {
        }

        return ret;
    }

    public String selectSql(String[] params) {
        String sql = params[2];
        String ret;
        try {
            Cursor cur = mDB.rawQuery(sql, null);
            int id = mInteger.getAndIncrement();

            mCursorMap.put(id, cur);

            // CURSOR_JS holds 8 functions with two %d each, so 8 gives 16 arguments alternating
            // mId and the cursor id; with mId 2 and cursor 5, each function calls cursorCall(2,
            // '<name>', 5, ...).
            ret = replace(CURSOR_JS, mId, id, 8);
        } catch (RuntimeException e) {
            // Failures reach the script as an Error expression carrying the quoted message.
            ret = String.format("new Error(%s)", quote(e.getMessage()));
        }

        return ret;
    }

    /**
     * Fills a format whose placeholders come in key, value pairs, number pairs in all.
     */
    private String replace(String format, Object key, Object value, int number) {
        Object[] args = new Object[number*2];
        for (int i=0; i<args.length; i+=2) {
            args[i] = key;
            args[i+1] = value;
        }
        return String.format(format, args);
    }

    /**
     * Renders only the cursor's current row; columns 'id'=1 and 'name'="a" give
     * {'id':1,'name':'a'}, and no columns give {}.
     */
    private String convertColumnToJS(Cursor cur) {
        StringBuilder sb = new StringBuilder("{");
        for (int i=0; i<cur.getColumnCount(); i++) {
            String colName = cur.getColumnName(i);
            sb.append(quote(colName)).append(':');
            // Below API 11, getType does not exist, so every value is emitted as quoted text.
            if (Build.VERSION.SDK_INT >= 11) {
                switch (cur.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        sb.append("null");
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        sb.append(cur.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        sb.append(cur.getFloat(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        sb.append(quote(cur.getString(i)));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        // Any BLOB column aborts the whole row with this exception.
                        throw new UnsupportedOperationException("blob is not supported now.");
                }
            } else {
                sb.append(quote(cur.getString(i)));
            }

            sb.append(',');
        }

        // Drops the comma after the last column.
        if(sb.charAt(sb.length()-1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * A text as a single-quoted script string.
     */
    private static String quote(String s) {
        // Backslashes are escaped first, so the backslashes added for quotes and line breaks are
        // not doubled; a null text becomes 'null'.
        return "'" + String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
    }

    String innerSelectSql(String[] params) {
        String sql = params[2];
        StringBuilder sb = new StringBuilder("[");
        // Unlike selectSql, a query error is not caught here and reaches the caller.
        Cursor cur = mDB.rawQuery(sql, null);
        try {
            while (cur.moveToNext()) {
                sb.append(convertColumnToJS(cur));
                sb.append(",");
            }
        } finally {
            // The cursor is closed even if a row fails to convert, such as on a BLOB.
            cur.close();
        }
        // With no rows the result is "[]".
        if(sb.charAt(sb.length()-1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }
}
