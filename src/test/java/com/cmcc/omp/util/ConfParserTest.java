/*
 * Checks the configuration shipped with the app: getConfFile returns the raw text, which contains
 * the InAppBilling element, and getConfFileRe parses that text into a list of maps from element
 * name to text value.
 */
package com.cmcc.omp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfParserTest {
	@Test
	public void readsShippedSettings() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(ConfParser.getConfFile(context).contains("<InAppBilling>0</InAppBilling>"));
		List list = ConfParser.getConfFileRe(context);
		// Exactly one settings block is expected; the test checks its billing flag, port, host and
		// terminal query path.
		assertEquals(1, list.size());
		Map setting = (Map) list.get(0);
		assertEquals("0", setting.get("InAppBilling"));
		assertEquals("8080", setting.get("HttpPort"));
		assertEquals("127.0.0.1", setting.get("ServerHost"));
		assertEquals("/omp/terproductsubquery", setting.get("GlobalTerProductSubQuery"));
	}
}
