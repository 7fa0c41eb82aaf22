package com.jaltatia.ccr.cat.utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.jar.Manifest;

public class ManifestUtil {

	/**
	 * Reads the Manifest of the specified jar and returns a boolean
	 * based on whether the specified property is found in the Manifest
	 * with the specified value.
	 * @param jarPath The complete jar path
	 * @param manifestKey The property
	 * @param expectedValue The value
	 * @return boolean
	 */
	public static boolean isManifestPropertyValid(
		String jarPath,
		String manifestKey,
		String expectedValue)
	{
		try {
			URL jarUrl = new URL("jar:file://" + jarPath + "!/META-INF/MANIFEST.MF");
			if (null != jarUrl) {
				URLConnection connection = jarUrl.openConnection();
				connection.setUseCaches(false); // closing the stream closes the jar
				Manifest m;
				try (InputStream in = connection.getInputStream()) {
					m = new Manifest(in);
				}
				Map manifestEntries = m.getMainAttributes();
				// Key names are compared as case-sensitive strings, and only the main section is
				// searched.
				for (Object key : manifestEntries.keySet()) {
					if (key.toString().equals(manifestKey) &&
						manifestEntries.get(key).toString().equals(expectedValue))
					{
						return true;
					}
				}
			}
		} catch (Exception ex) {
		}
		// Any failure returns false, the same as a missing key or a mismatched value. This
		// includes a bad path, a missing jar or a missing manifest.
		return false;
	}
}
