/*
 * Lazily created singleton holding a DbSession in the inherited session field; only the session
 * passed on the first getInstance call is stored, and later arguments are ignored.
 */
package com.melsabex.assistant.sqlmap;

public class SessionManager extends SessionHolder
{
  private static SessionManager instance;

  private SessionManager(DbSession session)
  {
    this.session = session;
  }

  public static SessionManager getInstance(DbSession session) {
    if (instance == null) {
      instance = new SessionManager(session);
    }
    return instance;
  }

  @Override
  public DbSession getSession()
  {
    return super.getSession();
  }
}
