/*
 * Runs the health-check command line against temporary sample hosts through SampleHost and checks
 * exit codes, printed output and the PDF reports each run leaves behind. Each test takes its hosts
 * from host(), which records them so deleteHosts can remove every one afterwards. run and runWith
 * hand back the same host, so calls chain, and one host can be run several times with exitCode and
 * output read after each run. The last test skips the command line and drives
 * HealthCheckController directly with a scanner that throws.
 */
package com.ibm.si.healthcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;

import com.ibm.si.healthcheck.controller.HealthCheckController;
import com.sterlingcommerce.woodstock.util.frame.Manager;

/**
 * The command line jobs against the sample host. Only the scanners of this part (CS, LS, SCS,
 * DBS) are on this part's class path; 003_scanner's test runs all nine.
 */
public class HealthCheckCLTest {

	private final List<SampleHost> hosts = new ArrayList<SampleHost>();

	private SampleHost host() throws IOException {
		SampleHost host = new SampleHost();
		hosts.add(host);
		return host;
	}

	/**
	 * JUnit runs this after each test, failed ones included, so no sample host directory outlives
	 * its test.
	 */
	@After
	public void deleteHosts() throws IOException {
		for (SampleHost host : hosts) {
			host.delete();
		}
	}

	@Test
	public void helpListsScannersAndTestsTheTestOptionAccepts() throws Exception {
		// -h prints the help and exits 0; reports().length of 0 afterwards shows that help writes
		// no report.
		SampleHost host = host().run("-h");
		assertEquals(0, host.exitCode);
		assertTrue(host.output, host.output.contains("ConfigScanner: CS"));
		assertTrue(host.output, host.output.contains("LS.dmiQueue"));
		assertTrue(host.output, host.output.contains("CS.ports"));
		assertEquals(0, host.reports().length);

		// A single Scanner.test name runs only that test: "Config Scanner:1/1" is one test done of
		// one, and two reports appear, the full one and the severe one.
		host.run("-T", "CS.ports");
		assertEquals(host.output, 0, host.exitCode);
		assertTrue(host.output, host.output.contains("Config Scanner:1/1"));
		assertEquals(2, host.reports().length);
	}

	@Test
	public void allWritesReportsWithTheSampleHostsFindings() throws Exception {
		SampleHost host = host().run("-ALL");
		assertEquals(host.output, 0, host.exitCode);
		File[] reports = host.reports();
		assertEquals(2, reports.length);
		// The two reports are told apart by name, the one starting with "Report_Severe" being the
		// severe one, so the check holds whichever order reports() returns them in.
		File full = reports[0].getName().startsWith("Report_Severe") ? reports[1] : reports[0];
		String text = SampleHost.text(full);
		// expired certificate and port clash in the host database, DMI queue in its logs
		assertTrue(text, text.contains("PartnerSigning"));
		assertTrue(text, text.contains("Both SFTPServerAdapter and FTPServerAdapter use the same port."));
		assertTrue(text, text.contains("visibility.log"));
		assertTrue(text, text.contains("noapp.properties has been changed"));
		// the sample host's Oracle server is not there: a tool error
		assertTrue(text, text.contains("pool hostPool leads to Apache Derby") || text.contains("pool hostPool\nleads to Apache Derby"));

		String severe = SampleHost.text(reports[0] == full ? reports[1] : reports[0]);
		assertTrue(severe.contains("PartnerSigning"));
		// The severe report holds the certificate finding but not AE_ExecuteCycleTime.2, which the
		// full report may list.
		assertFalse(severe.contains("AE_ExecuteCycleTime.2"));
	}

	@Test
	public void badOptionsPrintTheirMessages() throws Exception {
		SampleHost host = host();
		// Each refused option ends the run with exit code 1 and its own message: an unknown test,
		// a test name with no dot, an unknown scanner.
		host.run("-T", "CS.noSuchTest");
		assertEquals(1, host.exitCode);
		assertTrue(host.output, host.output.contains("The test associated with a -T test does not exist"));
		host.run("-T", "CS");
		assertEquals(1, host.exitCode);
		assertTrue(host.output, host.output.contains("was not formatted correctly"));
		host.run("-S", "XYZ");
		assertEquals(1, host.exitCode);
		assertTrue(host.output, host.output.contains("The Scanner associated with a -S does not exist"));
		// Lowercase -all is refused though -ALL runs; only the message is checked here, not the
		// exit code.
		host.run("-all");
		assertTrue(host.output, host.output.contains("The command line option you entered is not available"));
		// a three-part name that is a setting, not a test
		host.run("-T", "CS.jettyThreads.minimum");
		assertEquals(1, host.exitCode);
		// None of the refused runs above wrote a report.
		assertEquals(0, host.reports().length);
	}

	@Test
	public void wrongPassphraseIsRefused() throws Exception {
		// A passphrase that does not match stops the run before any report is written.
		SampleHost host = host().runWith("not-the-passphrase", "-ALL");
		assertTrue(host.output, host.output.contains("Authentication failed."));
		assertEquals(0, host.reports().length);
	}

	@Test
	public void aTestThatThrowsIsReportedAsAToolError() throws Exception {
		// The controller reads the installation directory from the si_config group, so it is
		// pointed at a sample host first.
		Manager.setProperty("si_config", "INSTALL_DIR", host().home.getPath());
		HealthCheckController controller = new HealthCheckController();
		// Execute throws at once; BeginTests is expected to catch it and record exactly one tool
		// error carrying the scanner's TestName and the exception's message, rather than let it
		// reach the test.
		controller.BeginTests(new ArrayList<Object>(Arrays.asList(new ScanInterface() {
			public void Execute() { throw new RuntimeException("no such table"); }
			public BlockingQueue<String> Progress() { return new LinkedBlockingQueue<String>(); }
			public List<Health> Results() { return null; }
			public List<Health> toolErrors() { return null; }
			public String TestName() { return "Failing Test"; }
			public Properties retrieveProperties() { return null; }
			public void setUserInfo(boolean userInfo) {}
			public void setHealthCheckManager(HealthCheckManager HCM) {}
		})));
		assertEquals(1, controller.getToolErrors().size());
		Health error = controller.getToolErrors().get(0);
		assertEquals("Failing Test", error.getTestName());
		assertTrue(error.getMessage(), error.getMessage().contains("no such table"));
	}
}
