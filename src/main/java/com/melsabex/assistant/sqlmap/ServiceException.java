/*
 * Checked exception from DomainService that carries either a message for an unknown statement or
 * the SQLException as its cause.
 */
package com.melsabex.assistant.sqlmap;

/**
 * A DomainService statement that is unknown or failed in the database.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
