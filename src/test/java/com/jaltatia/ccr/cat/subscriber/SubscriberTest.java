/*
 * Checks the text FileSubscriber writes for each event and the pass or fail conclusion it draws
 * over all added events. setUp selects US message resources once for the class. The event helper
 * builds events with every field that format reads.
 */
package com.jaltatia.ccr.cat.subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.ccr.cat.MessageResourceFactory;
import com.jaltatia.ccr.cat.Run;
import com.jaltatia.ccr.cat.component.ComponentFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How the result files report an event and conclude an audit.
 */
public class SubscriberTest {

	@BeforeClass
	public static void setUp() {
		ComponentFactory.messageResourceFactory = MessageResourceFactory.getInstance(Locale.US);
	}

	private static Event event(String name, String component, boolean crucial, boolean passed, String req, String desc) {
		Event event = new Event(name);
		event.setComponentName(component);
		event.setCrucial(crucial);
		event.setPassed(passed);
		event.setReq(req);
		event.setDesc(desc);
		return event;
	}

	@Test
	public void format() {
		// The expected layout puts 61 blanks between "RAM:" and the verdict.
		String blanks = String.format("%61s", "");
		assertEquals("RAM:" + blanks + "PASS\n    Required: 1 GB\n    Actual:   2 GB",
				FileSubscriber.format(event("RAM", "LinRAM", true, true, "1 GB", "2 GB")));
		// A failing event gets a corrective-action line between the verdict and the values.
		assertEquals("RAM:" + blanks + "FAIL\nCorrective action: add memory to the host.\n    Required: 1 GB\n    Actual:   2 GB",
				FileSubscriber.format(event("RAM", "LinRAM", true, false, "1 GB", "2 GB")));
		// Without a requirement, the description is shown in parentheses after the verdict.
		assertTrue(FileSubscriber.format(event("Database Connectivity", "DBConnectivity", true, true, null, "jdbc:x"))
				.endsWith("PASS\n    (jdbc:x)"));
		// A non-crucial event has no verdict line.
		assertEquals("SystemInfo:\n    (vm)", FileSubscriber.format(event("SystemInfo", "SystemInfo", false, true, null, "vm")));
		// With no component name, only the event name is printed.
		assertEquals("SNMP capability", FileSubscriber.format(event("SNMP capability", null, false, true, "net-snmp", "x")));
	}

	@Test
	public void resultAndConclusion() throws Exception {
		File file = new File(Run.newDir(), "install.out");
		FileSubscriber subscriber = new FileSubscriber(file.getPath(), "Audit");
		// With no events the result is false.
		assertFalse(subscriber.result());
		subscriber.addMessage(event("RAM", "LinRAM", true, true, "1 GB", "2 GB"));
		assertTrue(subscriber.result());
		subscriber.addMessage(event("OS version", "LinOS", true, false, "7", "6"));
		// One failing crucial event turns the result to false.
		assertFalse(subscriber.result());
		// publish writes the events and the conclusion, and flush then pushes the text to the
		// file. The conclusion uses the title given to the constructor, here "Audit".
		subscriber.publish();
		subscriber.flush();
		String text = new String(Files.readAllBytes(file.toPath()));
		assertTrue(text.startsWith("RAM:") && text.contains("\nAudit, FAIL\n"));
	}
}
