/*
 * One token of a parsed Condition: operand text or operator, tagged by kind. The boolean
 * constructor wraps an evaluated result as a "true"/"false" operand.
 */
package com.melsabex.app.hearfun.domain.notification;

public class RuleToken {
	
	public static int KIND_OPERAND = 1;
	public static int KIND_OPERATOR = 2;
	
	public static String VALUE_TRUE = "true";
	public static String VALUE_FALSE = "false";
	
	public String value;
	public int kind;
	
	public RuleToken(){};
	
	public RuleToken(String value,int kind){
		this.value = value;
		this.kind = kind;
	}
	
	public RuleToken(boolean result){
		if(result){
			this.value = VALUE_TRUE;
		}else{
			this.value = VALUE_FALSE;
		}
		this.kind = KIND_OPERAND;
	}
}
