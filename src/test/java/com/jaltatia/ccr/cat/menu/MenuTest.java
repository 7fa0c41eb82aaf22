/*
 * Drives the menu dialogs from one answers file read line by line through Input. Both tests
 * consume the same file in sequence, so NAME_ASCENDING keeps a_ before b_, and each test relies on
 * the lines the previous one used. setUp validates the spec, builds the component factory and the
 * top menu from it, and switches to interactive mode.
 */
package com.jaltatia.ccr.cat.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.AuditorConstants;
import com.jaltatia.ccr.cat.Input;
import com.jaltatia.ccr.cat.MessageResourceFactory;
import com.jaltatia.ccr.cat.Run;
import com.jaltatia.ccr.cat.component.ComponentFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Node;

/**
 * The dialogs and the Individual group's choices, answered line by line from one input file.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	private static TopMenu top;

	@BeforeClass
	public static void setUp() throws Exception {
		File answers = new File(Run.newDir(), "answers");
		try (FileWriter writer = new FileWriter(answers)) {
			// The test expects "x" and "9" to be rejected, giving two error messages, before "3"
			// is accepted. The empty line lets the host dialog return its default "db1", and the
			// remaining lines serve b_individualChoices in order.
			writer.write("x\n9\n3\n\n0\n1 3\nall\nb\nq\n");
		}
		Input.instance(answers.getPath());
		AuditorConstants.instance.setMODE("interactive");
		ComponentFactory.messageResourceFactory = MessageResourceFactory.getInstance(Locale.US);
		Node spec = new Auditor("spec").validate();
		ComponentFactory.instance(System.getProperty("os.name"), spec);
		top = TopMenu.instance(spec);
		top.setInteractiveMode(true);
	}

	@Test
	public void a_checkedDialogAsksAgain() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			assertEquals("3", new CheckedDialog("pick: ", 0, 1, 5).getInput());
			assertEquals("db1", new CheckedDialog("host: ", 0, "\\w+").getInput("db1"));
		} finally {
			System.setOut(stdout);
		}
		// The limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
		// count of messages even when one ends the output.
		assertEquals(2, out.toString().split("input error, try again.", -1).length - 1);
	}

	@Test
	public void b_individualChoices() {
		IndividualGroup group = IndividualGroup.instance(top, "Individual");
		assertEquals(Menu.ACTION.EXEC, group.select());
		List<String> picked = new ArrayList<String>();
		for (ComponentFactory.ComponentDNA dna : group.getDNASet())
			picked.add(dna.getComponentName());
		// The order follows the iteration order of getDNASet.
		assertEquals(List.of("RAM", "OS"), picked);

		assertEquals(Menu.ACTION.EXEC, group.select());
		// Choosing "all" yields 20 components.
		assertEquals(20, group.getDNASet().size());
		assertEquals(Menu.ACTION.SKIP, group.select());
		// "b" returns to the top menu, while "q" leaves no next menu.
		assertSame(top, group.nextMenu());
		assertEquals(Menu.ACTION.SKIP, group.select());
		assertNull(group.nextMenu());
	}
}
