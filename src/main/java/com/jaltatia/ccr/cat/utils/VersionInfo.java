/*
 * Logs every main attribute of the manifest in the jar that holds this class, returning true once
 * the manifest has been read and false when any step throws.
 */
package com.jaltatia.ccr.cat.utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

public class VersionInfo {
    private static final String CLASS_NAME = VersionInfo.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    public static boolean printVersion() {
        try {
            // The code source location is the jar's URL; prefixing "jar:" and appending the entry
            // path addresses the manifest inside it. If that location is not a jar, reading the
            // entry throws and the method returns false.
            String jarLocation =
                VersionInfo.class.getProtectionDomain().getCodeSource().getLocation().toString();
            URL jarUrl = new URL("jar:" + jarLocation + "!/META-INF/MANIFEST.MF");
            if (null != jarUrl) {
                URLConnection connection = jarUrl.openConnection();
                connection.setUseCaches(false); // closing the stream closes the jar
                Manifest m;
                try (InputStream in = connection.getInputStream()) {
                    m = new Manifest(in);
                }
                Map manifestEntries = m.getMainAttributes();
                for (Object key : manifestEntries.keySet()) {
                    logger.info(key + ":" + manifestEntries.get(key));
                }
                return true;
            }
        } catch (Exception e) {
            logger.error(e, e);
        }
        return false;
    }
}
