/*
 * Runs plain JUnit with no Android runner, so it starts the server as a proxy itself instead of
 * inheriting AppTest's setup. It pins Change's conversions: null and "null" map to empty, times
 * become two digits, and offsets produce exact doubles. It checks that order polling sends a
 * three-part request line and that jx_xml builds its road and ad lists, which are empty when the
 * server cannot be reached.
 */
package com.example.qscx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.other.Change;
import com.other.Http;

import stubserver.VendorServer;
import xml.form;
import xml.jx_xml;

/** Change's rules and jx_xml's lists, which need no Android host. */
public class RulesTest {
	@BeforeClass
	public static void startServers() throws Exception {
		VendorServer.startAsProxy();
	}

	@Test
	public void changeTime() {
		assertEquals("00", Change.change_time(null));
		assertEquals("00", Change.change_time(""));
		// "5点" and "10分" both become two-digit numbers: 5 is padded to "05", and 10 stays "10".
		assertEquals("05", Change.change_time("5点"));
		assertEquals("10", Change.change_time("10分"));
		assertEquals("--", Change.change_time("--"));
	}

	@Test
	public void changeNull() {
		assertEquals("", Change.changeNull(null));
		assertEquals("", Change.changeNull("null"));
		assertEquals("沪A12345", Change.changeNull("沪A12345"));
	}

	@Test
	public void offsetsCutTheirDecimals() throws Exception {
		// A delta of 0 demands exact doubles. 31.2317 + 0.001941 is 31.233641, while 121.4726 −
		// 0.004728 is 121.467872, and the expected value lacks its last digit.
		assertEquals(31.233641, Change.calculateAdd(31.2317, 0.001941), 0);
		assertEquals(121.46787, Change.calculateJf(121.4726, 0.004728), 0);
	}

	@Test
	public void orderPollSendsAWellFormedRequestLine() throws Exception {
		// Every server answers "[]" and records the first line of each request it gets.
		AppTest.answering("[]", () -> Http.getorder("?t=Taxi_NeedCar&k=Transact_Id&v=1"));
		// A request line has exactly three space-separated parts: method, target and version. A
		// raw space in the query would add parts.
		assertEquals(3, AppTest.requests.get(0).split(" ").length);
	}

	@Test
	public void roadListLabelsTheBannerAndShiftsName1() throws Exception {
		// Four entries, the first being the banner, and the later entries get the road name plus a
		// suffix in name1.
		List roads = jx_xml.jx_xml();
		assertEquals(4, roads.size());
		assertEquals("广而告之", ((form) roads.get(0)).getRoad_name1());
		assertEquals("延安高架", ((form) roads.get(1)).getRoad_name());
		assertEquals("延安高架路况", ((form) roads.get(1)).getRoad_name1());
		assertEquals("内环高架路况", ((form) roads.get(3)).getRoad_name1());
		assertEquals("nhgj.png", ((form) roads.get(3)).getRoad_url());
		List ads = jx_xml.ad_xml();
		assertEquals(2, ads.size());
		assertEquals("8", ((form) ads.get(1)).getTime());
	}

	@Test
	public void listsAreEmptyWhenTheServerIsNotReached() throws Exception {
		// With the proxy on a closed port, both lists come back empty instead of throwing.
		AppTest.unreachable(() -> {
			assertTrue(jx_xml.jx_xml().isEmpty());
			assertTrue(jx_xml.ad_xml().isEmpty());
			return null;
		});
	}
}
