/*
 * Mutable bean holding one include entry's asset path; the path is null until setFile is called.
 */
package com.melsabex.assistant.sqlmap;

/**
 * One include entry of the top mapper file: the asset path of a mapper file.
 */
public class SqlInclude {
	private String file;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
