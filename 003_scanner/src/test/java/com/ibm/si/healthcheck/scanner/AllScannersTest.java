/*
 * Runs the command line in separate JVMs, with every scanner and database check on the class path,
 * against a temporary copy of the sample host, then checks the printed output and the text of the
 * full PDF report. host() makes the copy the first time a test needs it, run starts a JVM pointed
 * at the copy, reportText reads back the full report, and deleteHost removes the copy after each
 * test. Two tests instead drive OracleCheck and SystemProcessScanner inside this JVM, giving them
 * query rows set in Manager's healthCheckDatabase group.
 */
package com.ibm.si.healthcheck.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckCL;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.scanner.database.DatabaseScanner;
import com.ibm.si.healthcheck.scanner.database.oracle.OracleCheck;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sterlingcommerce.woodstock.util.frame.Manager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

/**
 * The command line with all nine scanners (and the database check classes) on the class path,
 * against a copy of the sample host (stubs/host/sample).
 */
public class AllScannersTest {

	/**
	 * Root of the copy; null until host() runs, and fresh for each test because JUnit makes a new
	 * instance for each test method.
	 */
	private Path home;
	/**
	 * Standard output and error of the last run, combined.
	 */
	private String output;

	/** The copy of the sample host, made on first use. */
	private Path host() throws Exception {
		if (home == null) {
			// The sample.host system property can point elsewhere; otherwise the path is relative
			// to the working directory.
			Path sample = new File(System.getProperty("sample.host", "../stubs/host/sample")).toPath();
			home = Files.createTempDirectory("sample-host");
			try (Stream<Path> files = Files.walk(sample)) {
				for (Path p : (Iterable<Path>) files::iterator) {
					// Each path is made relative to the sample and resolved under the new root, so
					// sample/properties/a lands at home/properties/a.
					Path to = home.resolve(sample.relativize(p).toString());
					// Files.walk yields a directory before its contents, so each directory exists
					// before files are copied into it.
					if (Files.isDirectory(p)) {
						Files.createDirectories(to);
					} else {
						Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		return home;
	}

	/** Runs the command line on the copy of the sample host in a JVM of its own, as healthCheck.sh does. */
	private int run(String... args) throws Exception {
		host();
		// The child JVM uses this JVM's java binary and class path, and the host.* system
		// properties point it at the copy, its properties folder and the passphrase.
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Xmx256m", "-cp", System.getProperty("java.class.path"), "-Dhost.home=" + home,
				"-Dhost.config.dir=" + home.resolve("properties"), "-Dhost.passphrase=sample", HealthCheckCL.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// The output file sits inside the copy, so it is deleted along with the host.
		File out = home.resolve("run.txt").toFile();
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		// waitFor returns false if 300 seconds pass first, failing the test before exitValue is
		// read.
		assertTrue(p.waitFor(300, TimeUnit.SECONDS));
		output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		return p.exitValue();
	}

	/** The text of the full report (not the severe one) of the last run, on one line. */
	private String reportText() throws Exception {
		File report = null;
		// Any file not named Report_Severe counts as the full report; if several match, the last
		// one listed is kept.
		for (File f : home.resolve("reports/healthcheck").toFile().listFiles()) {
			if (!f.getName().startsWith("Report_Severe")) {
				report = f;
			}
		}
		PdfReader reader = new PdfReader(report.getPath());
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1, so the loop runs from 1 through getNumberOfPages
		// inclusive.
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(i)).append('\n');
		}
		// A phrase wrapped at a line break still matches contains, provided the break took the
		// place of a space.
		return text.toString().replace('\n', ' ');
	}

	@After
	public void deleteHost() throws Exception {
		if (home != null) {
			try (Stream<Path> files = Files.walk(home)) {
				// Reverse order puts children before their parents, so each directory is already
				// empty when it is deleted.
				for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(p);
				}
			}
		}
	}

	@Test
	public void databaseTestsListedByHelpAreAcceptedAndEndAsToolErrorHere() throws Exception {
		assertEquals(0, run("-h"));
		assertTrue(output, output.contains("DBS.oracle.settings"));
		assertTrue(output, output.contains("SS.mailbox"));
		// A three-part test name listed by help is accepted and run as one test, and the run exits
		// 0.
		assertEquals(0, run("-T", "DBS.oracle.settings"));
		assertTrue(output, output.contains("Database Scanner:1/1"));
		assertFalse(output, output.contains("not formatted correctly"));
	}

	@Test
	public void cpuUsedAndProcessesWaitingAreReadFromVmstat() throws Exception {
		// The test is skipped, not failed, on machines without vmstat.
		assumeTrue(new File("/usr/bin/vmstat").canExecute());
		// Limits of -1 are below any reading, so both findings appear whatever the machine's load.
		Files.write(host().resolve("properties/healthCheck.properties"), Arrays.asList("HostSystemScanner.CPUUsed.maxPercentCPUUsed=-1",
				"HostSystemScanner.processes.maxProcessesWaiting=-1"), StandardOpenOption.APPEND);
		assertEquals(output, 0, run("-T", "HSS.CPUUsed", "HSS.processes"));
		String text = reportText();
		assertTrue(text, text.contains("CPU is using more than -1%"));
		assertTrue(text, text.contains("There are more than -1 processes waiting"));
	}

	@Test
	public void oracleSettingsAreReadFromTheirRows() throws Exception {
		// on 11 and later, sga_target and pga_aggregate_target are read from their rows and
		// compared with their targets, 0 by default
		List<String> messages = oracleSettingsMessages("0");
		// With pga_aggregate_target at 0 no pga message appears; with 536870912 bytes it is
		// reported as 536870912 / 1048576 = 512 MB, and sga_target's 4294967296 bytes as 4096 MB.
		assertFalse(messages.toString(), messages.contains("The pga_aggregate_target parameter is currently set to 0 MB."));
		messages = oracleSettingsMessages("536870912");
		assertTrue(messages.toString(), messages.contains("The sga_target parameter is currently set to 4096 MB."));
		assertTrue(messages.toString(), messages.contains("The pga_aggregate_target parameter is currently set to 512 MB."));
	}

	private List<String> oracleSettingsMessages(String pgaAggregateTarget) throws Exception {
		// The checks find the host through these system properties; no child JVM runs here, so
		// they are set in this one.
		System.setProperty("host.home", host().toString());
		System.setProperty("host.config.dir", home.resolve("properties").toString());
		// stand-in catalog rows: the host's pool is Derby, so the checks read the .derby queries;
		// set in the loaded group, which the host keeps once read, so each call reads its own rows
		Manager.setProperty("healthCheckDatabase", "database_Version.derby", "SELECT * FROM (VALUES '19.3.0.0') AS V(VERSION)");
		Manager.setProperty("healthCheckDatabase", "database_Parameters.derby",
				"SELECT RTRIM(N) AS NAME, RTRIM(V) AS VALUE FROM (VALUES ('processes', '5000'), "
						+ "('memory_target', '1073741824'), ('memory_max_target', '2147483648'), "
						+ "('sga_target', '4294967296'), ('pga_aggregate_target', '" + pgaAggregateTarget + "')) AS P(N, V)");
		// The check gets a manager and a parent scanner before executeChecks is called.
		OracleCheck check = new OracleCheck();
		check.setHealthCheckManager(new HealthCheckManager());
		check.setParent(new DatabaseScanner());
		List<String> messages = new ArrayList<String>();
		for (Health h : check.executeChecks("60")) {
			// Every finding must carry a message, and the processes row raises no Oracle Processes
			// Check finding.
			assertNotNull(h.getSubTestName(), h.getMessage());
			assertFalse(h.getMessage(), h.getSubTestName().equals("Oracle Processes Check"));
			messages.add(h.getMessage());
		}
		return messages;
	}

	@Test
	public void overlapIsFoundAfterALongRunAndAFailure() throws Exception {
		System.setProperty("host.home", host().toString());
		System.setProperty("host.config.dir", home.resolve("properties").toString());
		// a long run and a failure first, then two runs that overlap
		Manager.setProperty("healthCheckDatabase", "SystemProcessScanner_pastCompletion.derby",
				"SELECT TIMESTAMP(S), TIMESTAMP(E), T FROM (VALUES ('2024-03-01 00:00:00', '2024-03-01 01:00:00', '0'), "
						+ "('2024-03-01 01:10:00', '2024-03-01 01:11:00', '1'), ('2024-03-01 02:10:00', '2024-03-01 02:15:00', '0'), "
						+ "('2024-03-01 02:00:00', '2024-03-01 02:20:00', '0')) AS R(S, E, T)");
		HealthCheckManager manager = new HealthCheckManager();
		// The rows give run one 00:00 to 01:00, run two flagged 1 at 01:10, and run three from
		// 02:10 to 02:15 lying inside run four from 02:00 to 02:20, so three and four overlap.
		manager.setProperty("SystemProcessScanner.processList", "Schedule_PurgeService:PurgeService:10");
		// The other checks are switched off, so Results holds only pastCompletion's findings.
		manager.setProperty("SystemProcessScanner.active", "false");
		manager.setProperty("SystemProcessScanner.schedule", "false");
		manager.setProperty("SystemProcessScanner.properties", "false");
		manager.setProperty("SystemProcessScanner.pastCompletion.failureAmount", "1");
		manager.setProperty("SystemProcessScanner.pastCompletion.overlapAmount", "1");
		SystemProcessScanner scanner = new SystemProcessScanner();
		scanner.setHealthCheckManager(manager);
		scanner.Execute();
		List<String> messages = new ArrayList<String>();
		for (Health h : scanner.Results()) {
			messages.add(h.getMessage());
		}
		assertEquals(messages.toString(), 3, messages.size());
		// The expected message is built from the scanner's own format with the schedule name, so
		// it follows that format's wording.
		assertTrue(messages.toString(), messages.contains(String.format(SystemProcessScanner.spscanner_PCompletion_OverlapMessage, "Schedule_PurgeService")));
	}

	@Test
	public void everyScannerReportsTheSampleHostsFindings() throws Exception {
		// -ALL runs all nine scanners in one child JVM; "Log Scanner:9/9" is the log scanner's
		// progress reaching nine of nine.
		int code = run("-ALL");
		assertEquals(output, 0, code);
		assertTrue(output, output.contains("Log Scanner:9/9"));

		String text = reportText();
		// BPS: the BPML of InvoiceRouting; SPS: the disabled process and the purge settings
		assertTrue(text, text.contains("Replace SYNC with INLINE"));
		assertTrue(text, text.contains("Schedule_IndexBusinessProcessService is not running"));
		assertTrue(text, text.contains("purge_maxPoolSize should be set to 30. Currently at: 60."));
		// SS: the disabled schedule; DTDS: the halted instance; HSS: the dump file
		assertTrue(text, text.contains("Enable the schedule for AssociateBPsToDocs"));
		assertTrue(text, text.contains("The number of halted processes is: 1"));
		assertTrue(text, text.contains("Java Core and Heap Dump Files Check"));
	}
}
