/*
 * Loads SQL statement definitions from XML asset files into one in-memory map keyed by statement
 * id. load first reads an index file for its namespace flag and include entries, then parses each
 * included file. Each insert, select, delete, update or script element becomes a MappedStatement,
 * and the element's text becomes its SQL. The namespaced field is set while reading the index and
 * read later by parseMapper and parseStatement, so readIncludes must run first.
 */
package com.melsabex.assistant.sqlmap;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ixrotor.util.LogUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 定义对象关系注册
 */
public class SqlMapRegistry
{
	private static SqlMapRegistry instance;
	
	private static final byte[] lock = new byte[1];
        
    /**
     * Keyed by statement id, prefixed with the namespace when namespacing is on; a later statement
     * with the same id replaces the earlier one.
     */
    private Map<String,MappedStatement> statements;
    
    private boolean namespaced; 

    private SqlMapRegistry()
    {
        statements = new HashMap<String,MappedStatement>();
    }
    
    /**
     * Double-checked creation: the outer null test skips locking once the registry exists, and the
     * inner one stops two threads that both passed the outer test from building two registries.
     */
    public static SqlMapRegistry getInstance()
    {
    	if(instance == null){
    		
    		synchronized(lock)
    		{
    			if(instance == null)
    			{
    			   instance = new SqlMapRegistry();	
    			}
    		}
    	}
    	return instance;
    }
    
    private String parseStatement(String namespace,XmlPullParser parser,int type)
    {
    	MappedStatement statement = new MappedStatement();
    	statement.setType(type);
    	
    	// With namespacing on and namespace "orders", method "find" gives the id "orders.find"; a
    	// null namespace adds no prefix, so the id is just "find".
    	if (namespaced) {
            String id = parser.getAttributeValue(null, "method");
            statement.setStatementId(SqlMapRegistry.namespacePrefix(namespace) + id);
        }else {
            String id = parser.getAttributeValue(null, "method");
            statement.setStatementId(id);
        }
    	
    	String paramClzName = parser.getAttributeValue(null, "parameterClass");
        statement.setParameterClass(paramClzName);
        String resultMapName = parser.getAttributeValue(null, "returnClass");
        statement.setReturnClass(resultMapName);
        String cacheName = parser.getAttributeValue(null, "cacheRefreshs");
        statement.setSplit(parser.getAttributeValue(null, "split"));
        if (cacheName != null){
            statement.setCacheRefresh(cacheName);
        }
        cacheName = parser.getAttributeValue(null, "cached");
        if (cacheName != null){
        	// The comparison ignores case, so "TRUE" or "True" turn caching on; any other value,
        	// or a missing attribute, leaves it off.
        	statement.setCached(cacheName.toLowerCase(Locale.US).equals("true") ? Boolean.TRUE : Boolean.FALSE);
        }else{
        	statement.setCached(Boolean.FALSE);
        }
        
        // The statement is registered before its text is read; parseMapper finds it again through
        // the returned id when the text event arrives.
        statements.put(statement.getStatementId(), statement);
        
        return statement.getStatementId();
    }
    
    private static String namespacePrefix(String namespace) {
        if (namespace == null) {
            return "";
        }
        return namespace + ".";
    }
    
    private List<SqlInclude> readIncludes(Context context, String assets) throws IOException, XmlPullParserException
    {
    	List<SqlInclude> includes = new ArrayList<SqlInclude>();
    	InputStream is = context.getAssets().open(assets);
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // to create a new XmlPullParser
        XmlPullParser parser = factory.newPullParser();
        // set the input stream
        parser.setInput(is, null);
        
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	if(eventType == XmlPullParser.START_TAG){
        		String name = parser.getName();
	            if ("sqlfile".equals(name)) {
	            	String namespaceValue = parser.getAttributeValue(null, "namespace");
	            	// Only the value from the last sqlfile element counts, and it applies to every
	            	// included file parsed afterwards.
	            	namespaced = namespaceValue != null && "true".equals(namespaceValue.toLowerCase(Locale.US)) ? Boolean.TRUE : Boolean.FALSE;
	            } else if ("include".equals(name)) {
	            	SqlInclude si = new SqlInclude();
	            	// Include paths are resolved under the ahiber asset folder, so file "a.xml"
	            	// opens "ahiber/a.xml".
	            	si.setFile("ahiber/"+parser.getAttributeValue(null,"file"));
	            	includes.add(si);
	            }
        	}
        	
        	eventType = parser.next();
        }
        
        return includes;
    }
    
    private void parseMapper(Context context, String assets) throws IOException, XmlPullParserException{
    	InputStream is = context.getAssets().open(assets);
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // to create a new XmlPullParser
        XmlPullParser parser = factory.newPullParser();
        // set the input stream
        parser.setInput(is, null);
        
    	String namespace = null;
        String statementId = "";
        int eventType = parser.getEventType();
        // statement type codes: 3 insert, 6 select, 4 delete, 5 update, 9 script
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	if(eventType == XmlPullParser.START_TAG){
        		String name = parser.getName();

	            // The mapers element sets the namespace for the statements that follow it; with
	            // namespacing off it is cleared to null, so their ids stay unprefixed.
	            if ("mapers".equals(name)) {
	                if (namespaced) {
	                    namespace = parser.getAttributeValue(null, "namespace");
	                }else{
	                	namespace = null;
	                }
	            } else if ("insert".equals(name)) {
	                statementId = parseStatement(namespace, parser, 3);
	            } else if ("select".equals(name)) {
	                statementId = parseStatement(namespace, parser, 6);
	            } else if ("delete".equals(name)) {
	                statementId = parseStatement(namespace, parser, 4);
	            } else if ("update".equals(name)) {
	                statementId = parseStatement(namespace, parser, 5);
	            } else if ("script".equals(name)) { 
                    statementId = parseStatement(namespace, parser, 9); 
                } 
        	}else if(eventType == XmlPullParser.TEXT){
        		// Only the first text event after a statement tag becomes its SQL. Clearing the id
        		// afterwards keeps later text, such as whitespace between elements, from
        		// overwriting it.
        		MappedStatement statement = statements.get(statementId);
        		if(statement != null){
        			statement.setSql(parser.getText().trim()); 
        			statementId="";
        		}
        	}
        	
        	eventType = parser.next();
        }    	
    }

    public MappedStatement getStatement(String name)
    {
        return statements.get(name);
    }

    /**
     * Returns a view of the map's values, so statements added by later loads show up in it.
     */
    public Collection<MappedStatement> getStatements()
    {
        return statements.values();
    }
    
    /**
     * The assets argument names the index file. An error while reading the index is logged and
     * rethrown. A parse error in one included file is logged and the loop moves on, so that file's
     * statements after the error are missing.
     */
    public void load(Context context, String assets) throws IOException, XmlPullParserException
    {    	
    	try {
    		List<SqlInclude> includes = readIncludes(context, assets);
    		for(int i=0;i<includes.size();i++){
    			SqlInclude include = includes.get(i);
    			try {
					parseMapper(context, include.getFile());
				} catch (XmlPullParserException e) {
					LogUtils.printException(e);
				} catch (IOException e) {
					LogUtils.printException(e);
				}
    		}    		
    	} catch (Exception e) {
			LogUtils.printException(e);
			throw e;			
		}
    }
}
