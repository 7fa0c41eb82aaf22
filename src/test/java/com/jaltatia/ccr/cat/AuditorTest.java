/*
 * JUnit tests for Auditor. setUp installs a fresh AuditorConstants in unattended mode as the
 * shared instance and builds an Auditor with base name "spec", so spec.xml and spec.xsd must be
 * found in the working directory or on the classpath.
 */
package com.jaltatia.ccr.cat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class AuditorTest {
    
    private Auditor auditor = null;
    private AuditorConstants auditorConstants = null;

    @Before
    public void setUp() throws Exception {
        auditorConstants = new AuditorConstants();
        auditorConstants.setMODE("unattended");
        AuditorConstants.instance = auditorConstants;
        auditor = new Auditor("spec");
    }

    @After
    public void tearDown() throws Exception {
        auditorConstants = null;
        auditor = null;
    }
    
    @Test
    public final void testGetSchema() {
        Assert.assertTrue(Auditor.getSchema("spec") != null);
    }

    @Test
    public final void testGetSpec() {
        Assert.assertTrue(Auditor.getSpec("spec") != null);
    }

    @Test
    public final void testValidate() {
        Assert.assertTrue(auditor.validate() != null);
    }

    @Test
    public final void testMain() {
        ByteArrayOutputStream res = new ByteArrayOutputStream(); 
        PrintStream out = System.out;
        System.setOut(new PrintStream(res));
        try {
            // The scripted input is "q" followed by an empty line, fed to main as the Input
            // source.
            FileWriter tmp = new FileWriter("codecoveragetest");
            tmp.append("q\n\n");
            tmp.close();
            
            List<String> argsList = new ArrayList<String>();
            argsList.add("codecoveragetest");
            // In unattended mode this second argument is the spec base name, so unless en_US.xml
            // and en_US.xsd exist in the working directory, the classpath spec is used.
            argsList.add("en_US");
            Auditor.main(argsList);
            new File("codecoveragetest").delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Standard output is restored even when writing the input file fails; the test checks
            // no result and fails only when main throws.
            System.setOut(out);
        }
    }
}
