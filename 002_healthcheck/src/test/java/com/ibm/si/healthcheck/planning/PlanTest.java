/*
 * Checks how HealthGrouper sorts findings into groups and how PathChooser picks a starting
 * finding, the hub, and a path through the rest. The shared fixture has five findings with
 * severities 1 to 3, three of them at jdbc.properties, so that file is the busiest location. The
 * grouping tests count the members of each group; the path tests check which finding starts the
 * path, how long it is and that no finding repeats.
 */
package com.ibm.si.healthcheck.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.si.healthcheck.Health;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The suggested plan of action: grouping of findings and the path through them. */
public class PlanTest {

	private static Health health(String name, int severity, String location) {
		Health h = new Health();
		h.setName(name);
		h.setSeverity(severity);
		h.setLocation(location);
		return h;
	}

	/**
	 * Severity 1 lands in the WARNING group, 2 in ERROR and 3 in SEVERE, as the counts in the
	 * first test show; jdbc.properties holds three of the five findings.
	 */
	private final Health warnLog = health("w", 1, "/opt/logs/a.log");
	private final Health severeA = health("sa", 3, "/var/data/archive/noapp.properties");
	private final Health severeB = health("sb", 3, "/opt/properties/jdbc.properties");
	private final Health severeC = health("sc", 3, "/opt/properties/jdbc.properties");
	private final Health error = health("e", 2, "/opt/properties/jdbc.properties");
	private final List<Health> reports = Arrays.asList(warnLog, severeA, severeB, severeC, error);

	@Test
	public void groupsBySeverityWithoutLosingFindings() {
		Map<String, List<Health>> groups = HealthGrouper.groupBy(reports, HealthGrouper.GroupBy.Severity);
		assertEquals(3, groups.get(Health.SEVERE).size());
		assertEquals(1, groups.get(Health.ERROR).size());
		assertEquals(1, groups.get(Health.WARNING).size());
		// A null list of findings gives a null map, not an empty one.
		assertNull(HealthGrouper.groupBy(null, HealthGrouper.GroupBy.Name));
	}

	@Test
	public void groupsReportsAtTheUnknownLocationWithoutLosingAny() {
		List<Health> unknown = Arrays.asList(health("u1", 3, Health.UNKNOWN), health("u2", 3, Health.UNKNOWN), health("u3", 3, Health.UNKNOWN));
		Map<String, List<Health>> groups = HealthGrouper.groupBy(unknown, HealthGrouper.GroupBy.RelativeLocation);
		assertEquals(unknown, groups.get(Health.UNKNOWN));
	}

	@Test
	public void hubIsTheMostSevereFindingAtTheBusiestLocation() {
		// severeB and severeC tie on severity and on location, and the hub is severeB, the earlier
		// of the two; with only warnLog and error, error wins because 2 outranks 1.
		assertSame(severeB, PathChooser.findCentralHub(reports));
		assertSame(error, PathChooser.findCentralHub(Arrays.asList(warnLog, error)));
		assertNull(PathChooser.findCentralHub(new ArrayList<Health>()));
	}

	@Test
	public void findingWithoutSeverityDoesNotStopTheHub() {
		// A Health built with no setters has neither severity nor location, yet error is still
		// chosen and the path still covers both findings.
		assertSame(error, PathChooser.findCentralHub(Arrays.asList(new Health(), error)));
		assertEquals(2, new PathChooser(Arrays.asList(new Health(), error)).choose().getPathLength());
	}

	@Test
	public void planStartsAtTheHubAndVisitsEachFindingOnce() {
		// The first argument caps the path at three findings of the five; the full path is
		// getPath(), the nodes before, followed by the last node itself.
		PathNode last = new PathChooser(3, reports).choose();
		List<String> path = new ArrayList<String>();
		for (PathNode p : last.getPath()) {
			path.add(p.getReport().getName());
		}
		path.add(last.getReport().getName());
		assertEquals("sb", path.get(0));
		assertEquals(3, path.size());
		assertEquals(3, new HashSet<String>(path).size());
		// A cap of 10 is limited by the five findings there are.
		assertTrue(new PathChooser(10, reports).choose().getPathLength() <= reports.size());
	}
}
