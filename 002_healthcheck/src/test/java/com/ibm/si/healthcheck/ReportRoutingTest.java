/*
 * Sends three findings and one tool error through PdfScanResults to three reports: an unfiltered
 * one, one filtered to SEVERE, and one whose filter has no operator. It checks each report's
 * findings, errors and the merged summaries.
 */
package com.ibm.si.healthcheck;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Findings and tool errors go to each report whose filter keeps them. */
public class ReportRoutingTest {

	@Test
	public void eachReportKeepsWhatItsFilterSelects() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("reports").toFile();
		PdfScanResults results = new PdfScanResults(new File(dir, "Report.pdf").getPath());
		Report all = new Report(results.getFileName(), "", "");
		Report severe = new Report(results.getFileName(), "_Severe", "Severity=SEVERE");
		// "Severity SEVERE" has no operator; creating this report does not throw, and the test
		// expects it to keep nothing.
		Report broken = new Report(results.getFileName(), "_Broken", "Severity SEVERE");
		results.setOutputReports(new ArrayList<Report>(Arrays.asList(all, severe, broken)));

		Health a = new Health();
		// Severity 3 reads as SEVERE and 2 as ERROR, so a and c pass the SEVERE filter and b does
		// not.
		a.setSeverity(3);
		a.setSubTestName("Expired Certificates Check");
		Health b = new Health();
		b.setSeverity(2);
		b.setSubTestName("Expired Certificates Check");
		Health c = new Health();
		c.setSeverity(3);
		c.setSubTestName("Expired Certificates Check");
		List<Health> found = new ArrayList<Health>(Arrays.asList(a, b, c));
		// printToFile also sets each finding's test name to the scanner name, as checked below.
		results.printToFile(found, "Config Scanner");
		Health timeout = new Health();
		timeout.setSeverity(1);
		results.addErrors(Arrays.asList(timeout));

		assertEquals(3, all.getReports().size());
		assertEquals(2, severe.getReports().size());
		assertEquals(0, broken.getReports().size());
		// The error reaches only the unfiltered report.
		assertEquals(1, all.getErrors().size());
		assertEquals(0, severe.getErrors().size());
		// summaries merge equal findings: (SEVERE, check) twice, (ERROR, check) once
		assertEquals(2, results.getSummaries().size());
		assertEquals("Config Scanner", a.getTestName());
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}
}
