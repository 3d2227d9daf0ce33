/*
 * Copies the sample host into a temporary folder and runs HealthCheckCL against it in a separate
 * java process with the test's classpath. It records the exit code and the merged console output.
 * Callers construct it, call run or runWith, inspect reports() and text(), and call delete() at
 * the end.
 */
package com.ibm.si.healthcheck;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A fresh copy of the sample host (stubs/host/sample) and the command line run against it in a
 * JVM of its own, as healthCheck.sh starts it (HealthCheckCL ends with System.exit).
 */
public class SampleHost {

	/**
	 * The temporary copy; every run reads and writes here.
	 */
	public final File home;
	/**
	 * Set by each run; valid only after runWith returns.
	 */
	public int exitCode;
	public String output;

	public SampleHost() throws IOException {
		Path sample = new File(System.getProperty("sample.host", "../stubs/host/sample")).toPath();
		home = Files.createTempDirectory("sample-host").toFile();
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = home.toPath().resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** Runs HealthCheckCL with the arguments and the passphrase; returns this with exitCode and output. */
	public SampleHost runWith(String passphrase, String... args) throws Exception {
		// Uses the same java executable and classpath as the test JVM and points the child at the
		// copy through system properties.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx256m",
				"-cp", System.getProperty("java.class.path"),
				"-Dhost.home=" + home, "-Dhost.config.dir=" + new File(home, "properties"),
				"-Dhost.passphrase=" + passphrase, HealthCheckCL.class.getName()));
		cmd.addAll(Arrays.asList(args));
		File out = new File(home, "run.txt");
		// stderr is merged into stdout, and both go to run.txt inside the copy, so delete removes
		// it too.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		// A run still alive after 240 s is killed and fails the test.
		if (!p.waitFor(240, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("health check did not end");
		}
		exitCode = p.exitValue();
		output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		return this;
	}

	public SampleHost run(String... args) throws Exception {
		return runWith("sample", args);
	}

	/** Removes the copy. */
	public void delete() throws IOException {
		try (Stream<Path> files = Files.walk(home.toPath())) {
			// Reverse order visits children before their parent, so each directory is empty when
			// it is deleted.
			for (Path p : (Iterable<Path>) files.sorted(java.util.Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}

	/** The PDFs written under reports/healthcheck. */
	public File[] reports() {
		File[] files = new File(home, "reports/healthcheck").listFiles();
		// listFiles returns null when the folder does not exist, for example when no report was
		// written; that becomes an empty array.
		return files == null ? new File[0] : files;
	}

	public static String text(File pdf) throws IOException {
		PdfReader reader = new PdfReader(pdf.getPath());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuilder sb = new StringBuilder();
		// Pages are numbered from 1; a newline separates the text of each page.
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			sb.append(extractor.getTextFromPage(i)).append('\n');
		}
		reader.close();
		return sb.toString();
	}
}
