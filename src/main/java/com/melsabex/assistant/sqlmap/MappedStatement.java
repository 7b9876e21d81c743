/*
 * Plain data holder for one SQL statement read from a mapper file: its lookup id, parameter and
 * return class names, script separator, SQL text, cache-refresh value, cached flag and kind code,
 * all set through setters with no checks.
 */
package com.melsabex.assistant.sqlmap;

public class MappedStatement {
	private String statementId;

    private String parameterClass;

    private String returnClass;
    
    private String split;
    
    /**
     * Trimmed body text of the statement element, set after the attributes; stays null if no text
     * follows the tag.
     */
    private String sql;
    
    private String cacheRefresh;
    
    private boolean cached;
    
    /**
     * Kind code chosen by the registry from the element name; stays 0 until setType is called.
     */
    private int type;

	public String getStatementId() {
		return statementId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatementId(String id) {
		this.statementId = id;
	}
	
	public void setCached(boolean flag){
		this.cached=flag;
	}

	public String getSql() {
		return sql;
	}
	
	public void setSql(String text){
		sql = text;
	}

	public String getCacheRefresh() {
		return cacheRefresh;
	}

	public void setCacheRefresh(String flush) {
		this.cacheRefresh = flush;
	}

	public int getType() {
		return type;
	}
	
	public void setParameterClass(String cls) {
		this.parameterClass = cls;
	}

	public String getReturnClass() {
		return returnClass;
	}
	
	public void setSplit(String split) {
		this.split = split;
	}

	/** The separator of the statements in a script. */
	public String getSplit() {
		return split;
	}
	
	public void setReturnClass(String cls) {
		this.returnClass = cls;
	}

	public boolean isCached() {
		return cached;
	}
}
