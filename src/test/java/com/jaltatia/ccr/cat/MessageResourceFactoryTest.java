/*
 * Tests message lookup. setUp validates the spec and builds ComponentFactory before installing a
 * US-locale message factory. The extension test loads a second copy of MessageResourceFactory in
 * an isolated class loader, so its static singleton starts empty and loads its bundles afresh.
 */
package com.jaltatia.ccr.cat;

import com.jaltatia.ccr.cat.component.ComponentFactory;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MessageResourceFactoryTest {
    ComponentFactory componentFactory;
    private MessageResourceFactory messageResourceFactory;
    Auditor auditor;
        
    @Before
    public void setUp() throws Exception {
        auditor = new Auditor("spec");
        componentFactory =ComponentFactory.instance(System.getProperty("os.name"), auditor.validate());
        messageResourceFactory = MessageResourceFactory.getInstance(Locale.US);
        ComponentFactory.messageResourceFactory = messageResourceFactory;
    }

    @After
    public void tearDown() throws Exception {
        auditor = null;
        componentFactory = null;
    }
    
    @Test
    public final void testGetInstance() {
        Assert.assertTrue(messageResourceFactory != null);
    }
    
    @Test
    public final void testGetMessage() {
        Assert.assertTrue(messageResourceFactory.getMessage("caf.title") != null);
    }

    @Test
    public final void testExtensionBundleAddsToTheMainBundle() throws Exception {
        File dir = Run.newDir();
        try (FileWriter writer = new FileWriter(new File(dir, "MessageResources-ext.properties"))) {
            writer.write("caf.title=Extended Audit Tool\n");
        }
        List<URL> urls = new ArrayList<URL>();
        urls.add(dir.toURI().toURL());
        // The temporary directory comes before the classpath entries, so its
        // MessageResources-ext.properties is the one found. A null parent keeps the loader from
        // delegating to the application class loader, which already holds a factory.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            urls.add(new File(entry).toURI().toURL());
        // the factory as loaded beside an extension jar
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), null)) {
            Class<?> c = loader.loadClass(MessageResourceFactory.class.getName());
            Object factory = c.getMethod("getInstance", Locale.class).invoke(null, Locale.US);
            Method getMessage = c.getMethod("getMessage", String.class);
            // caf.title comes from the extension bundle, while caf.audit.txt, which that file does
            // not define, falls back to the main bundle and must match the outer factory's value.
            Assert.assertEquals("Extended Audit Tool", getMessage.invoke(factory, "caf.title"));
            Assert.assertEquals(messageResourceFactory.getMessage("caf.audit.txt"), getMessage.invoke(factory, "caf.audit.txt"));
        }
    }
}
