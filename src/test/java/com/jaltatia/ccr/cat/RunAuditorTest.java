/*
 * Checks that an unknown option makes the program print the unrecognized-option message and exit
 * with status 1. Creating a RunAuditor in setUp runs its static write-permission check in the test
 * JVM; running the program separately keeps its System.exit from ending the test JVM.
 */
package com.jaltatia.ccr.cat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class RunAuditorTest {

	RunAuditor auditor = null;

	@Before
	public void setUp() throws Exception {
		auditor = new RunAuditor();
	}

	@After
	public void tearDown() throws Exception {
		auditor = null;
	}

	@Test
	public final void testMain() throws Exception {
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		System.setOut(new PrintStream(res));
		FileWriter tmp;
		try {
			// -r is not among the options RunAuditor defines, so parsing fails before the file is
			// read.
			tmp = new FileWriter("codecoveragetest");
			tmp.append("4\n1\nq\n\n");
			tmp.close();
			new File("codecoveragetest").deleteOnExit();
			Assert.assertTrue(new File("codecoveragetest").exists());
			// in a JVM of its own: a refused option ends the program with status 1
			Run run = Run.run("", "-m", "unattended", "-r", "codecoveragetest");
			Assert.assertTrue(run.out.contains("Unrecognized Option") && run.status == 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
