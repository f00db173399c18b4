package com.jaltatia.mobile.hybridframework.framework.Manager.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.mobile.hybridframework.engine.RDCloudScript;
import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the page: the database and cursor objects are the texts that open and selectSql return, and
 * each of their functions is followed to the exec call it makes.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
	private PageBridge page;
	private String db;

	/** dataBase: open, executeSql, selectSql with its cursor, selectAll, a committed transaction, close. */
	@Test
	public void openWriteQueryAndClose() throws Exception {
		open("jobs.db");
		assertEquals(String.valueOf(page.plugin(dataBase.class).getId()), field(db, "hostId"));
		assertEquals("1", call("executeSql", "create table t(id integer primary key, name text)"));
		assertEquals("1", call("executeSql", "insert into t(name) values('a')"));
		assertEquals("1", call("beginTransaction"));
		assertEquals("1", call("executeSql", "insert into t(name) values('b')"));
		assertEquals("1", call("commit"));

		String cur = call("selectSql", "select id, name from t order by id");
		assertEquals("2", cursor(cur, "getCount"));
		assertEquals("1", cursor(cur, "moveToFirst"));
		assertEquals("a", cursor(cur, "get", "1"));
		assertEquals("{'id':1,'name':'a'}", cursor(cur, "getAll"));
		assertEquals("[{'id':1,'name':'a'},{'id':2,'name':'b'}]", call("selectAll", "select * from t"));
		assertEquals("1", call("close"));
		assertNull(call("selectAll", "select * from t"));
	}

	/** Rollback keeps no row, moves stop at the cursor's ends, and a deleted database is not open. */
	@Test
	public void rollbackCursorEndsAndDelete() throws Exception {
		open("rules.db");
		call("executeSql", "create table t(name text)");
		call("beginTransaction");
		call("executeSql", "insert into t values('gone')");
		assertEquals("1", call("rollback"));
		assertEquals("[]", call("selectAll", "select * from t"));

		call("executeSql", "insert into t values('only')");
		String cur = call("selectSql", "select * from t");
		assertEquals("0", cursor(cur, "moveToPrevious"));
		assertEquals("1", cursor(cur, "moveToLast"));
		assertEquals("0", cursor(cur, "moveToNext"));
		cursor(cur, "close");
		assertNull(cursor(cur, "getCount"));

		assertTrue(page.app.getDatabasePath("rules.db").exists());
		assertEquals("1", call("deleteDataBase"));
		assertFalse(page.app.getDatabasePath("rules.db").exists());
		assertEquals("new Error('database is not opened.')", call("executeSql", "select 1"));
	}

	/** A text with a quote, an integer beyond 32 bits and a column named by an expression come back whole. */
	@Test
	public void quotedTextAndLongInteger() throws Exception {
		open("values.db");
		call("executeSql", "create table t(n text, v integer)");
		call("executeSql", "insert into t values('it''s', 1700000000000)");
		assertEquals("[{'n':'it\\'s','v':1700000000000}]", call("selectAll", "select * from t"));
		assertEquals("[{'count(*)':1}]", call("selectAll", "select count(*) from t"));
	}

	private void open(String name) throws Exception {
		page = new PageBridge();
		db = page.exec(dataBase.class, "open", name);
	}

	/** db.name(args): the exec url and argument list that the function in the open() text builds. */
	private String call(String name, String... args) {
		Matcher m = find(db, "\\b" + name + ":function\\(\\)\\{[^}]*?exec\\('([^']+)'\\+this\\.hostId, \\['(\\w+)',this\\.id");
		List<String> list = new ArrayList<String>(Arrays.asList(m.group(2), field(db, "id")));
		list.addAll(Arrays.asList(args));
		return page.exec(m.group(1) + field(db, "hostId"), list.toArray(new String[0]));
	}

	/** cursor.name(args): through window.DatabaseManager_.cursorCall of the page script. */
	private String cursor(String cur, String name, String... args) {
		Matcher m = find(cur, "\\b" + name + ":function\\(\\)\\{[^}]*?cursorCall\\((\\d+), '(\\w+)', (\\d+)");
		String url = find(RDCloudScript.RDScript, "cursorCall:function\\(d,m,c,a\\)\\{return exec\\(\\s*'([^']+)'").group(1);
		List<String> list = new ArrayList<String>(Arrays.asList(m.group(1), m.group(2), m.group(3)));
		list.addAll(Arrays.asList(args));
		return page.exec(url, list.toArray(new String[0]));
	}

	private static String field(String obj, String name) {
		return find(obj, "\\b" + name + ":(\\d+)").group(1);
	}

	private static Matcher find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(regex + " in " + text, m.find());
		return m;
	}
}
