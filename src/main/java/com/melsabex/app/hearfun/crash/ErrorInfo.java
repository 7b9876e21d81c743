/*
 * Pairs an error id with its stack text; toString puts the id on its own CRLF-ended line before
 * the stack.
 */
package com.melsabex.app.hearfun.crash;

/**
 * An error report: the error id and its stack text.
 */
public class ErrorInfo {
	public String id;
	public String stack;

	public ErrorInfo(String id, String stack) {
		this.id = id;
		this.stack = stack;
	}

	@Override
	public String toString() {
		return id + "\r\n" + stack;
	}
}
