package com.jaltatia.ccr.cat.subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * The rpm query lines of a check, written by RPMDepSubscriber.
 */
public class RPMDependency {
	private List<String> lines = new ArrayList<String>();

	public void add(String line){
		lines.add(line);
	}

	public String toString(){
		StringBuilder res = new StringBuilder();
		for(String line : lines){
			res.append(line).append("\n");
		}
		return res.toString();
	}
}
