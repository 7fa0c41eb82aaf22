/*
 * JUnit 4 test that checks LinDiskSpace returns some result. Before each test it builds an
 * Auditor, obtains a ComponentFactory for the running OS name, and sets the shared message factory
 * to the US locale. The test asserts only that getInfo is non-null.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.MessageResourceFactory;

import java.util.Locale;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * The Class LinDiskSpaceTest.
 */
public class LinDiskSpaceTest {
	    
    /** The component factory. */
    ComponentFactory componentFactory;
    
    /** The auditor. */
    Auditor auditor;
    
    /**
     * Setup.
     * 
     * @throws Exception
     *             the exception
     */
    @Before
    public void setUp() throws Exception {
        auditor = new Auditor("spec");
        componentFactory
                = ComponentFactory.instance(System.getProperty("os.name"),
                        auditor.validate());
        // Components read this static factory when their classes load, for example for their menu
        // strings, so it must be set before any component class is first used.
        ComponentFactory.messageResourceFactory=MessageResourceFactory.getInstance(Locale.US);
    }

    /**
     * Tear down.
     * 
     * @throws Exception
     *             the exception
     */
    @After
    public void tearDown() throws Exception {
        auditor = null;
        // Clears the references so that each test gets fresh instances from setUp.
        componentFactory = null;
    }

    /**
     * Test get info.
     */
    @Test
    public final void testGetInfo() {
        LinDiskSpace linDiskSpace = new LinDiskSpace("/tmp", "2 GB", "NoLess");
        // Only non-null is asserted, so the test passes whether the disk-space check itself
        // succeeds or fails.
        Assert.assertTrue(linDiskSpace.getInfo() != null);
    }

}
