/*
 * Decides whether a notification rule expression holds for the running app. parseExpression turns
 * text such as "V:B_10&&C:E_abc" into postfix tokens on the rules stack, with the first token on
 * top. isMatch evaluates a copy of that stack and resolves each operand through isRuleMatched,
 * which checks it against MyApplication's version code or channel. Parsing runs when setExpression
 * receives new non-empty text. Otherwise it runs on the first isMatch, for example after the
 * constructor or Gson filled expression.
 */
package com.melsabex.app.hearfun.domain.notification;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.assistant.sqlmap.Column;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.Stack;

import org.ixrotor.util.ParseUtils;

public class Condition implements NotConfuseInterface{

	@SerializedName("expression")
	@Column
	private String expression;
	/**
	 * Postfix token stack. Null means not parsed yet. Empty means there is no expression, which
	 * isMatch treats as matched.
	 */
	private Stack<RuleToken> rules;
	
	private static final String RULE_HEADER_VERSION = "V:";
	
	private static final String RULE_HEADER_CHANNEL = "C:";
	
	public Condition(){};
	
	public Condition(String expression){
		this.expression = expression;
	};
	
	public void setExpression(String expression){
		boolean needsParse = false;
		// Only new, non-empty text triggers a parse; setting the same text again keeps the current
		// rules.
		if(StringUtils2.isNotEmpty(expression)&&!expression.equals(this.expression)){
			needsParse = true;
		}
		this.expression = expression;
		if(needsParse){
			parseExpression();
		}
	}
	//利用标准的计算式解析方式来解析
	private void parseExpression(){
		// The loop consumes a copy of the expression with substring, so the field keeps its text.
		String expression = this.expression;
		if(rules==null){
			rules = new Stack<RuleToken>();
		}
		rules.clear();
		if(StringUtils2.isEmpty(expression)){
			return;
		}
		Stack<RuleToken> operators = new Stack<RuleToken>();
		Stack<RuleToken> opQueue = new Stack<RuleToken>();
		StringBuilder sb = new StringBuilder();
		// Marks whether characters were read since the last operator, so an operand is emitted
		// only when a run of operand characters ends.
		int lastTokenType = 0;
		// Each pass consumes one operator of one or two characters, or one operand character.
		// Spaces inside operands are dropped, so "V:B_10 && C:E_x" yields "V:B_10" and "C:E_x".
		while(expression.length()>0){
			if(isOperatorStart(expression)){
				if(lastTokenType==RuleToken.KIND_OPERAND&&sb.length()>0){
					RuleToken operand = new RuleToken(sb.toString(),RuleToken.KIND_OPERAND);
					opQueue.push(operand);
					sb.delete(0, sb.length());
				}
				if(expression.startsWith(L_B)){
					expression = expression.substring(1);
					RuleToken operator = new RuleToken(L_B,RuleToken.KIND_OPERATOR);
					operators.push(operator);
				}else if(expression.startsWith(R_B)){//右括号，先把操作符队列顶出，并放入结果队列中，直到遇到（
					expression = expression.substring(1);
					// A ")" without a matching "(" empties operators, and pop then throws
					// EmptyStackException.
					RuleToken rToken = operators.pop();
					while(!L_B.equals(rToken.value)){
						opQueue.push(rToken);
						rToken = operators.pop();
					}
				}else if(expression.startsWith(OR)){
					// Operators are only pushed here. They leave the stack at a ")" or after the
					// loop, last in first out, so "a||b&&c" becomes a b c && ||.
					expression = expression.substring(OR.length());
					RuleToken operator = new RuleToken(OR,RuleToken.KIND_OPERATOR);
					operators.push(operator);
				}else if(expression.startsWith(AND)){
					expression = expression.substring(AND.length());
					RuleToken operator = new RuleToken(AND,RuleToken.KIND_OPERATOR);
					operators.push(operator);
				}
				lastTokenType = RuleToken.KIND_OPERATOR;
			}else{
				char cur = expression.charAt(0);
				if(cur!=' '){
					sb.append(cur);
				}
				expression = expression.substring(1);
				lastTokenType = RuleToken.KIND_OPERAND;
			}
		}
		// an operand at the end of the expression is not followed by an operator
		if(sb.length()>0){
			opQueue.push(new RuleToken(sb.toString(),RuleToken.KIND_OPERAND));
		}
		while(!operators.empty()){
			opQueue.push(operators.pop());
		}
		// opQueue holds the postfix order with the last token on top. Popping it into rules
		// reverses that, so rules.pop yields the first token: for "A&&B", opQueue is [A, B, &&]
		// and A ends up on top of rules.
		while(!opQueue.empty()){
			rules.push(opQueue.pop());
		}
	}
	
	private static final String L_B = "(";
	private static final String R_B = ")";
	private static final String AND = "&&";
	private static final String OR = "||";
	
	private static final String E = "E";
	private static final String S = "S";
	private static final String B = "B";
	private static final String A = "A";
	private static final String IN = "IN";
	
	
	private boolean isOperatorStart(String expression) {
		if(expression.startsWith(L_B)||expression.startsWith(R_B)||expression.startsWith(OR)||expression.startsWith(AND)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Empty text and operands without a known header count as true. Uppercasing lets lowercase
	 * headers such as "v:" match and lets the evaluated "true"/"false" tokens be recognised. For
	 * example, "v:be_20" becomes "BE_20", giving type BE and value 20, which is true when the
	 * version code is at least 20. Only the first two "_" parts are used.
	 */
	private boolean isRuleMatched(String rule){
		boolean result = true;
		if(StringUtils2.isNotEmpty(rule)){
			rule = rule.toUpperCase(Locale.getDefault());
			if(RuleToken.VALUE_TRUE.equalsIgnoreCase(rule)){
				result = true;
			}else if(RuleToken.VALUE_FALSE.equalsIgnoreCase(rule)){
				result = false;
			}else if(rule.startsWith(RULE_HEADER_VERSION)){
				rule = rule.replace(RULE_HEADER_VERSION, "");
				String[] tmp = rule.split("_");
				if(tmp!=null&&tmp.length>=2){
					String type = tmp[0];
					String value = tmp[1];
					MyApplication myApplication = MyApplication.getInstance();
	        		int local = myApplication.getVersionCode();
	        		result = checkVersionByRule(type, value, local);
				}
			}else if(rule.startsWith(RULE_HEADER_CHANNEL)){
				rule = rule.replace(RULE_HEADER_CHANNEL, "");
				String[] tmp = rule.split("_");
				if(tmp!=null&&tmp.length>=2){
					String type = tmp[0];
					String value = tmp[1];
					MyApplication myApplication = MyApplication.getInstance();
	        		String localChannel = myApplication.getChannel();
	        		result = checkChannelByRule(type, value, localChannel);
				}
			}
		}
		return result;
	}
	
	/**
	 * E needs an equal channel and IN an equal comma-separated entry, in any case, as the rule comes
	 * uppercased. Any other type gives false.
	 */
	private boolean checkChannelByRule(String type,String ruleChannel,
			String localChannel) {
		boolean result = false;
		if(E.equals(type)){//与具体值相等
			result = localChannel.equalsIgnoreCase(ruleChannel);
		}else if(IN.equals(type)){
			String[] sections = ruleChannel.split(",");
			if(sections==null){
				return false;
			}
			for(String s:sections){
				if(localChannel.equalsIgnoreCase(s)){
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * A is always true, and types that are not listed are false. IN is true when any
	 * comma-separated value equals the version, so "IN_5,7" matches version 5 or version 7.
	 */
	private boolean checkVersionByRule(String type,String ruleVersion,
			int localVersion){
		boolean result = true;
		if(A.equals(type)){
			result = true;
		}else if(E.equals(type)){//与具体值相等
			result = localVersion==ParseUtils.parseInt(ruleVersion, -1);
		}else if(B.equals(type)){//比某个值大
			result = localVersion>ParseUtils.parseInt(ruleVersion, -1);
		}else if(S.equals(type)){//比某个值小
			result = localVersion<ParseUtils.parseInt(ruleVersion, -1);
		}else if("BE".equals(type)||"EB".equals(type)){//大于等于某个值
			result = localVersion>=ParseUtils.parseInt(ruleVersion, -1);
		}else if("SE".equals(type)||"ES".equals(type)){//小于等于某个值
			result = localVersion<=ParseUtils.parseInt(ruleVersion, -1);
		}else if(IN.equals(type)){
			result =  false;
			String[] sections = ruleVersion.split(",");
			if(sections==null){
				return false;
			}
			for(String s:sections){
				if(localVersion==ParseUtils.parseInt(s, -1)){
					return true;
				}
			}
		}else{
			result = false;
		}
		
		return result;
	}

	/**
	 * Operands go onto tmpRules. Each operator pops the two latest tokens, resolves both and
	 * pushes the outcome as a "true"/"false" token, which is later read back as a literal. At
	 * version 12, "V:B_10||false" gives true||false, so the final token is "true". An operator
	 * with fewer than two operands below it makes pop throw EmptyStackException.
	 */
	public boolean isMatch(){
		
		if(rules==null){
			parseExpression();
		}
		if(rules.size()==0){
			return true;
		}
		Stack<RuleToken> tmpRules = new Stack<RuleToken>();
		// evaluate a copy so the parsed rules stay available for later calls
		@SuppressWarnings("unchecked")
		Stack<RuleToken> pending = (Stack<RuleToken>) rules.clone();
		RuleToken element;
		boolean isMatch = true;
		while(!pending.empty()){
			if(RuleToken.KIND_OPERAND!=(element = pending.pop()).kind){
				RuleToken first = tmpRules.pop();
				RuleToken second = tmpRules.pop();
				boolean firstMatched = isRuleMatched(first.value);
				boolean secondMatched = isRuleMatched(second.value);
				if(OR.equals(element.value)){
					isMatch = firstMatched||secondMatched;
					tmpRules.push(new RuleToken(isMatch));
				}else if(AND.equals(element.value)){
					isMatch = firstMatched&&secondMatched;
					tmpRules.push(new RuleToken(isMatch));
				}
			}else{
				tmpRules.push(element);
			}
		}
		// The single remaining token, or the only operand of a one-term expression, decides the
		// result.
		isMatch = isRuleMatched(tmpRules.peek().value);
		return isMatch;
	}
	
}
