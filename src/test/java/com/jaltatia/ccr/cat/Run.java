package com.jaltatia.ccr.cat;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the program as its users do: RunAuditor in a JVM of its own, in a directory of the test's,
 * with typed answers on its standard input.
 */
public class Run {
	/**
	 * The child JVM's exit status.
	 */
	public final int status;
	public final String out;
	public final File dir;

	private Run(int status, String out, File dir) {
		this.status = status;
		this.out = out;
		this.dir = dir;
	}

	public static File newDir() throws Exception {
		return Files.createTempDirectory("cat").toFile();
	}

	/** @param path a folder put first on PATH, or null */
	public static Run run(File dir, String input, String path, String... args) throws Exception {
		return run(dir, input, path, new String[0], args);
	}

	/** @param options the JVM's options, such as -Dname=value */
	public static Run run(File dir, String input, String path, String[] options, String... args) throws Exception {
		// The same java and class path as the test, so the child runs the classes under test.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java"));
		cmd.addAll(Arrays.asList(options));
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), RunAuditor.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into the output, so error messages can be asserted on too.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		if (path != null)
			pb.environment().put("PATH", path + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		// Closing the stream gives the program end of input once the answers run out, instead of
		// leaving it waiting.
		try (OutputStream in = p.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			// the program may end before it reads all the answers
		}
		// All output is read before waitFor; a child blocked on a full pipe would otherwise never
		// exit.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(p.waitFor(), out, dir);
	}

	public static Run run(String input, String... args) throws Exception {
		return run(newDir(), input, null, args);
	}

	/** @return the text of a file the run left, "" when there is none */
	public String file(String name) throws Exception {
		// Names starting with "/" are absolute, others are taken in the run's directory.
		File file = name.startsWith("/") ? new File(name) : new File(dir, name);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** @return the text of the audit_result file the run left */
	public String result() throws Exception {
		// The first file named audit_result*; with several, listFiles order decides which one.
		for (File f : dir.listFiles())
			if (f.getName().startsWith("audit_result"))
				return file(f.getName());
		return "";
	}
}
