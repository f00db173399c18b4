/*
 * Exposes SQLite databases to page script as a plugin. open builds a MyDatabase under a new id and
 * returns a script object, and its functions send the method name and that id back through call.
 * call dispatches to the matching MyDatabase method. cursorCall serves the cursor objects that
 * selectSql returns. mDBMap holds every database opened through open until a "close" call removes
 * it.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.database;

import android.util.SparseArray;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.PluginData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class dataBase extends InternalPluginBase {
    /**
     * 返回给 JS 的数据库对象模板，包含 id、hostId 及各方法
     */
    private static final String DB_JS = "{id:%d,hostId:%d,close:function(){var ret = exec('RDCloud://com.jaltatia.mobile.hybridframework.framework.Manager.database.dataBase/call/'+this.hostId, ['close',this.id], true, false);return parseInt(ret);}, deleteDataBase:function(){var ret = exec('RDCloud://com.jaltatia.mobile.hybridframework.framework.Manager.database.dataBase/call/'+this.hostId, ['deleteDataBase',this.id], true, false);return parseInt(ret);}, beginTransaction:function(){var ret = exec('RDCloud://com.jaltatia.mobile.hybridframework.framework.Manager.database.dataBase/call/'+this.hostId, ['beginTransaction',this.id], true, false);return ret;}, commit:function(){var ret = exec('RDCloud://com.jaltatia.mobile.hybridframework.framework.Manager.database.dataBase/call/'+this.hostId, ['commit',this.id], true, false);return parseInt(ret);}, rollback:function(){exec('RDCloud://com.jaltatia.mobile.hybridframework.framework.Manager.database.dataBase/call/'+this.hostId, ['rollback',this.id], false, false);}, executeSql:function(){if (arguments == null || arguments.length == 0)return; var ret = exec('RDCloud://com.jaltatia.mobile.hybridframework.framework.Manager.database.dataBase/call/'+this.hostId, ['executeSql',this.id,arguments[0]], true, false);return parseInt(ret);}, selectSql:function(){if (arguments == null || arguments.length == 0)return; var ret = exec('RDCloud://com.jaltatia.mobile.hybridframework.framework.Manager.database.dataBase/call/'+this.hostId, ['selectSql',this.id, arguments[0]], true, true);return ret;}, selectAll:function(){if (arguments == null || arguments.length == 0)return; var ret = exec('RDCloud://com.jaltatia.mobile.hybridframework.framework.Manager.database.dataBase/call/'+this.hostId, ['selectAll',this.id, arguments[0]], true, true);return ret;}}";
    /**
     * Database ids start at 0 and are never reused, so a closed id stays invalid.
     */
    private AtomicInteger mInteger = new AtomicInteger();
    private SparseArray<MyDatabase> mDBMap = new SparseArray<MyDatabase>();

    @JavascriptFunction
    public String open(String win, String[] params) {
        String name = params[0];
        int id = mInteger.getAndIncrement();
        // MyDatabase opens the file in its constructor, so the database is open as soon as it is
        // stored.
        MyDatabase db = new MyDatabase(id, name);

        mDBMap.put(id, db);

        return String.format(DB_JS, id, getId());
    }

    /**
     * Database.js 内容：
     * ----------------
     * id:
     * hostId:
     *
     * deleteDatabase
     * close:数据库id
     *
     * beginTransaction/commit/rollback:数据库id
     * executeSql:"数据库id", "sql语句"
     * selectSql:"数据库id", "sql语句"
     */
    @JavascriptFunction
    public String call(String win, String[] params) {
        String method = params[0];
        // A non-numeric id throws NumberFormatException; an unknown id returns null.
        int id = Integer.parseInt(params[1]);
        String ret = null;
        MyDatabase db = mDBMap.get(id);
        if (db == null) return ret;

        if ("close".equals(method)) { // 共用部分 close
            // Leaving the map before closing means later calls with this id return null instead of
            // the not-opened error.
            mDBMap.remove(id);
            ret = db.close();
        } else if ("deleteDataBase".equals(method)) {
            // Each branch other than close first checks the connection and returns an Error
            // expression as text when it is not open.
            ret = !db.isOpen() ? String.format("new Error('%s')", "database is not opened.") : db.deleteDatabase();
        } else if ("beginTransaction".equals(method)) {
            ret = !db.isOpen() ? String.format("new Error('%s')", "database is not opened.") : db.beginTransaction();
        } else if ("commit".equals(method)) {
            ret = !db.isOpen() ? String.format("new Error('%s')", "database is not opened.") : db.commit();
        } else if ("rollback".equals(method)) {
            ret = !db.isOpen() ? String.format("new Error('%s')", "database is not opened.") : db.rollback();
        } else if ("executeSql".equals(method)) {
            ret = !db.isOpen() ? String.format("new Error('%s')", "database is not opened.") : db.executeSql(params);
        } else if ("selectSql".equals(method)) {
            ret = !db.isOpen() ? String.format("new Error('%s')", "database is not opened.") : db.selectSql(params);
        } else if ("selectAll".equals(method)) {
            // selectAll returns every row at once as an array literal, with no cursor left open,
            // unlike selectSql.
            ret = !db.isOpen() ? String.format("new Error('%s')", "database is not opened.") :  db.innerSelectSql(params);
        } else {
            ret = "aaaaa";
        }
        return ret;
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
    @JavascriptFunction
    public String cursorCall(int dbId, String method, int curId, String[] params) {
        final int MAX_SIZE = 3;
        // Cursor ids belong to a database, so the database id is needed to find the right cursor
        // map.
        MyDatabase db = mDBMap.get(dbId);
        if (db == null) return null;

        List<String> list = new ArrayList<String>(Arrays.asList(params));

        for (int i=0; i<(params.length < MAX_SIZE ? params.length : MAX_SIZE); i++) {
            list.remove(0);
        }
        return db.call(method, curId, params);
    }

    @Override
    public void addMethodProp(PluginData data) {
        // The argument names given for call and cursorCall match the order those methods read
        // their leading parameters.
        data.addMethod("open", true);
        data.addMethod("call", new String[] { "method", "id" }, false, true);
        data.addMethod("cursorCall", new String[] { "dbId", "method", "curId" }, false, true);
    }

    @Override
    public PluginData.Scope getScope() {
        return PluginData.Scope.app;
    }

}
