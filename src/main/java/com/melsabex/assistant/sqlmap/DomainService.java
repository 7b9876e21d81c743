/*
 * Facade that callers address by statement id. The constructor loads the mapper definitions into
 * SqlMapRegistry and takes the shared DbSession from SessionManager. Each method looks its
 * statement up, runs it on that session and wraps any SQLException in ServiceException.
 */
package com.melsabex.assistant.sqlmap;

import android.content.Context;
import android.database.SQLException;

import java.util.List;
import java.util.Map;

import org.ixrotor.util.LogUtils;

/**
 * Runs the statements of the mapper assets by id ("namespace.method") on the local database.
 */
public class DomainService {
	/** The top mapper file; the files it includes are read from assets/ahiber/. */
	private static final String SQL_MAP_FILE = "sqlmap.xml";

	private final DbSession session;

	public DomainService(Context context) {
		try {
			SqlMapRegistry.getInstance().load(context, SQL_MAP_FILE);
		} catch (Exception e) {
			// the statements stay unknown, so every call reports a ServiceException
			LogUtils.printException(e);
		}
		// The application context keeps the helper from holding on to an Activity.
		session = SessionManager.getInstance(new DbSession(context.getApplicationContext())).getSession();
	}

	public boolean isEnabled() {
		return true;
	}

	public List<Map<String, Object>> queryForList(String id) throws ServiceException {
		MappedStatement statement = getStatement(id);
		try {
			// No parameter is passed, so any #name# in the statement binds null.
			return session.query(statement, null);
		} catch (SQLException e) {
			throw new ServiceException(e);
		}
	}

	/** Runs any statement: a select gives its rows, the others the number of rows changed. */
	public Object call(String id) throws ServiceException {
		// Type 6 statements return their rows; every other type returns the changed-row count.
		return getStatement(id).getType() == 6 ? queryForList(id) : execute(id, null);
	}

	public void insert(String id, Map<String, ?> params) throws ServiceException {
		execute(id, params);
	}

	public void delete(String id, Object param) throws ServiceException {
		execute(id, param);
	}

	private int execute(String id, Object param) throws ServiceException {
		MappedStatement statement = getStatement(id);
		try {
			return session.execute(statement, param);
		} catch (SQLException e) {
			throw new ServiceException(e);
		}
	}

	private MappedStatement getStatement(String id) throws ServiceException {
		MappedStatement statement = SqlMapRegistry.getInstance().getStatement(id);
		// A statement without SQL is reported the same way as an unknown id.
		if (statement == null || statement.getSql() == null) throw new ServiceException("unknown statement " + id);
		return statement;
	}
}
