/*
 * Holds a dot-joined path and a regular expression. A path and value match only when the path
 * equals the stored path exactly and the whole value fits the pattern. Matching against another
 * RankName compares paths alone.
 */
package com.jaltatia.ccr.cat.component.rank;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RankName {
	private String path;
	private String pattern;
	
	RankName(String path) {
		this.path = path;
		this.pattern = "";
	}
	
	void appendPath(String subPath) {
		this.path += 
			"".equals(this.path) ? subPath : "." + subPath;
	}
	
	void setPattern(String pattern) {
		this.pattern = pattern;
	}
	
	boolean match(String path, String value) {
		if(!this.path.equals(path))
			return false;
		
		Pattern p = Pattern.compile(this.pattern);
		Matcher m = p.matcher(value);
		return m.matches();
	}
	
	boolean match(RankName rankName) {
		if(this.path.equals(rankName.path))
			return true;
		return false;
	}
	
	String getPath() {
		return this.path;
	}
}
