/*
 * Pairs a connection-string key and a user key with values set later, and renders both as two
 * key=value lines.
 */
package com.jaltatia.ccr.cat.subscriber;

public class ConnectionStr {
	private String connectionStrKey;
	private String connectionStr;
	private String userKey;
	private String user;

	public ConnectionStr(String connKey, String userKey){
		this.connectionStrKey = connKey;
		this.userKey = userKey;
	}
	public void setConnectionStr(String conn){
		connectionStr = conn;
	}

	public void setUser(String user){
		this.user = user;
	}

	public String toString(){
		// The user line comes first; an unset value renders as "null", e.g. "u=null".
		return userKey + "=" + user + "\n" + connectionStrKey + "=" + connectionStr;
	}
}
