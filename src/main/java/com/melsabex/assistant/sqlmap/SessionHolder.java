/*
 * Base class; subclasses assign the DbSession that getSession returns, which is null until then.
 */
package com.melsabex.assistant.sqlmap;

/**
 * Holds the database session that runs the mapped statements.
 */
public abstract class SessionHolder {
	protected DbSession session;

	public DbSession getSession() {
		return session;
	}
}
