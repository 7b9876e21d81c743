/*
 * SQLiteOpenHelper over sqlmap.db that runs the MappedStatements held by SqlMapRegistry. bind
 * rewrites every #name# into ? and collects the matching values in order. query passes those
 * values to rawQuery as strings, while execute binds them with their own types to a compiled
 * statement. Type 9 statements are scripts, split and run piece by piece.
 */
package com.melsabex.assistant.sqlmap;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SQLite database the mapped statements run on. A #name# in a statement's SQL is bound as a
 * parameter: the Map entry of that name, or the parameter itself when it is not a Map.
 */
public class DbSession extends SQLiteOpenHelper {
	private static final String DB_NAME = "sqlmap.db";
	private static final int DB_VERSION = 1;
	/**
	 * \w+ takes letters, digits and underscores, so #user_id# is a parameter while #user-id# stays
	 * literal in the SQL.
	 */
	private static final Pattern PARAM = Pattern.compile("#(\\w+)#");

	public DbSession(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** The script statements of the loaded mapper files create the tables. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when the database is first opened, so the registry must already be loaded;
		// DomainService loads it before creating the session.
		for (MappedStatement statement : SqlMapRegistry.getInstance().getStatements()) {
			if (statement.getType() == 9) runScript(db, statement);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns the creation scripts on the existing database, so those scripts must tolerate
		// tables that already exist.
		onCreate(db);
	}

	/** Runs a select; each row is a map of column name to value, in column order. */
	public List<Map<String, Object>> query(MappedStatement statement, Object param) {
		List<Object> args = new ArrayList<Object>();
		String sql = bind(statement.getSql(), param, args);
		String[] values = new String[args.size()];
		// rawQuery takes only strings, so a Long 5 is passed as the text 5.
		for (int i = 0; i < values.length; i++) values[i] = args.get(i) == null ? null : String.valueOf(args.get(i));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, values);
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_NULL: row.put(cursor.getColumnName(i), null); break;
					case Cursor.FIELD_TYPE_INTEGER: row.put(cursor.getColumnName(i), cursor.getLong(i)); break;
					case Cursor.FIELD_TYPE_FLOAT: row.put(cursor.getColumnName(i), cursor.getDouble(i)); break;
					case Cursor.FIELD_TYPE_BLOB: row.put(cursor.getColumnName(i), cursor.getBlob(i)); break;
					default: row.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** Runs an insert, update, delete or script; returns the rows changed (0 for a script). */
	public int execute(MappedStatement statement, Object param) {
		SQLiteDatabase db = getWritableDatabase();
		// Scripts skip bind, so a #name# inside a script reaches SQLite unchanged.
		if (statement.getType() == 9) {
			runScript(db, statement);
			return 0;
		}
		List<Object> args = new ArrayList<Object>();
		SQLiteStatement program = db.compileStatement(bind(statement.getSql(), param, args));
		try {
			// Binding is 1-based: the first #name# in the SQL goes to index 1.
			for (int i = 0; i < args.size(); i++) DatabaseUtils.bindObjectToProgram(program, i + 1, args.get(i));
			return program.executeUpdateDelete();
		} finally {
			program.close();
		}
	}

	/** A script holds several statements separated by its split string (";" when none is given). */
	private void runScript(SQLiteDatabase db, MappedStatement statement) {
		String split = statement.getSplit() == null ? ";" : statement.getSplit();
		// Pattern.quote makes the split string literal, so a separator such as $$ works; blank
		// pieces are skipped.
		for (String sql : statement.getSql().split(Pattern.quote(split))) {
			if (sql.trim().length() > 0) db.execSQL(sql);
		}
	}

	@SuppressWarnings("rawtypes")
	private static String bind(String sql, Object param, List<Object> args) {
		Matcher matcher = PARAM.matcher(sql);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			// With a Map, each placeholder takes its own key and a missing key binds null. Any
			// other param fills every placeholder, so a=#a# OR b=#b# with 7 binds 7 twice.
			args.add(param instanceof Map ? ((Map) param).get(matcher.group(1)) : param);
			matcher.appendReplacement(out, "?");
		}
		matcher.appendTail(out);
		return out.toString();
	}
}
