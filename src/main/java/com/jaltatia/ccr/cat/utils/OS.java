/*
 * Represents an OS entry as arch, release, description and update tokens, and looks entries up in
 * a static list built once from a spec string. On the first call, getInstance finds the
 * ComponentDNA for this class in the inherited dnaSet and passes its requirement string to
 * initOSList, which builds two entries, one per architecture. Later calls reuse that list.
 * Equality and hashing use only arch and release.
 */
package com.jaltatia.ccr.cat.utils;

import com.jaltatia.ccr.cat.component.ComponentFactory;

import java.util.ArrayList;
import java.util.List;

public class OS extends Info {
	private String arch;
	private String release;
	private String desc;
	private String update;

	private static List<OS> osList = null;

	private static void initOSList(String info){
		if(osList != null)
			return;
		
		// the second token holds two architectures separated by '/',
		// followed by release, description and update
		String[] verInfo = info.split("\\s+");
		osList = new ArrayList<OS>();

		String[] arch = verInfo[1].split("/");

		// With a string "t a/b r d u" the two entries are "a r d u" and "b r d u"; token zero is
		// dropped.
		String ver1 = arch[0] + " " + verInfo[2] + " " + verInfo[3] + " " + verInfo[4];
		String ver2 = arch[1] + " " + verInfo[2] + " " + verInfo[3] + " " + verInfo[4];

		osList.add(new OS(ver1));
		osList.add(new OS(ver2));
	}

	public static OS getInstance(String info){
		List<ComponentFactory.ComponentDNA> dnaList;
		int idx;
		ComponentFactory.ComponentDNA dna;
		
		if(osList == null){
			dnaList = new ArrayList<ComponentFactory.ComponentDNA>(dnaSet);
			idx = dnaList.indexOf(new ComponentFactory.ComponentDNA(OS.class.getSimpleName()));
			dna = dnaList.get(idx);
			initOSList(dna.getReq());
		}

		// The probe is built from the caller's text and matches on arch and release only, so the
		// description and update in info do not affect the lookup.
		idx = osList.indexOf(new OS(info));
		return idx > -1 ? osList.get(idx) : null; // null: no such OS in the spec
	}

	private OS(String info){
		String[] contents = info.split("\\s+");

		arch = contents.length > 0 ? contents[0]: null;
		release = contents.length > 1 ? contents[1]: null;
		desc = contents.length > 2 ? contents[2]: null;
		update = contents.length > 3 ? contents[3]: null;
	}

	@Override
	protected String getHotfix() {
		return desc + " " + update;
	}

	@Override
	protected String getVersion() {
		return "Linux" + " " + arch + " " + release;
	}

	@Override
	public int hashCode(){
		return arch.hashCode() + release.hashCode();
	}


	@Override
	public boolean equals(Object o){
		if(!(o instanceof OS))
			return false;

		OS os = (OS)o;

		return arch.equals(os.arch) && release.equals(os.release);
	}
}
