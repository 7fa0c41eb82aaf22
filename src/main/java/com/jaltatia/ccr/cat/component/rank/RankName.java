package com.jaltatia.ccr.cat.component.rank;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RankName {
	private String componentClass;
	private String pattern;
	
	RankName(String componentClass) {
		this.componentClass = componentClass;
		this.pattern = "";
	}
	
	void appendPath(String subPath) {
		this.componentClass += 
			"".equals(this.componentClass) ? subPath : "." + subPath;
	}
	
	void setPattern(String pattern) {
		this.pattern = pattern;
	}
	
	boolean match(String componentClass, String value) {
		if(!this.componentClass.equals(componentClass))
			return false;
		
		Pattern p = Pattern.compile(this.pattern);
		Matcher m = p.matcher(value);
		return m.matches();
	}
	
	boolean match(RankName rankName) {
		if(this.componentClass.equals(rankName.componentClass))
			return true;
		return false;
	}
	
	String getPath() {
		return this.componentClass;
	}
}
