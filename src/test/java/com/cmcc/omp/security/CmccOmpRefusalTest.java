/*
 * Checks that each security entry point these tests call refuses after init: checks return false,
 * subscribe and unsubscribe calls return 5053, and map results carry "5053" under errorCode. setUp
 * initializes the library with the Robolectric application before each test. nothingStored checks
 * after each test that no pid was saved.
 */
package com.cmcc.omp.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CmccOmpRefusalTest {
	private static final String URL = "http://127.0.0.1:8080/omp";
	private static final String APP_ID = "300000000000000001";
	private static final String POINT_ID = "03000000000000000001";

	@Before
	public void setUp() {
		CmccOmpInit.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Runs after every test, so any call that stored a pid fails the test that made it.
	 */
	@After
	public void nothingStored() {
		assertNull(CmccOmpSharedPreferences.getPid());
	}

	@Test
	public void productCheckRefuses() {
		assertFalse(CmccOmpProductCheck.checkProduct(APP_ID));
		assertFalse(CmccOmpProductCheck.checkProductStrict(APP_ID));
	}

	@Test
	public void productQueryRefuses() {
		// The simple and the full query forms must both refuse in the same way.
		assertEquals("5053", CmccOmpProductQuery.queryProductListSimple(URL, APP_ID).get("errorCode"));
		assertEquals("5053", CmccOmpProductQuery.queryProductList(URL, APP_ID).get("errorCode"));
	}

	@Test
	public void subscribeRefuses() {
		assertEquals(5053, CmccOmpProductSub.subscribeProduct(URL, APP_ID, POINT_ID));
		assertEquals(5053, CmccOmpProductSub.subscribeProductWithVericode(URL, APP_ID, POINT_ID, "1234"));
		// The three subscribe forms must all refuse: with a verification code, without a billing
		// check, and the plain form. The verification URL request must refuse too.
		assertEquals(5053, CmccOmpProductSub.subscribeProductWithoutBillingCheck(URL, APP_ID, POINT_ID));
		assertEquals("5053", CmccOmpProductSub.getSubVerificationUrl(URL, APP_ID, POINT_ID).get("errorCode"));
	}

	@Test
	public void unsubscribeRefuses() {
		assertEquals(5053, CmccOmpProductUnsub.unsubscribeProduct(URL, APP_ID));
	}

	@Test
	public void terminalSubscriptionQueryRefuses() {
		assertEquals("5053", CmccOmpTerProductSubQuery.queryTerProductSubscription(URL, APP_ID).get("errorCode"));
		assertEquals("5053", CmccOmpTerProductSubQuery.querySimpleTerProductSubscription(URL, APP_ID).get("errorCode"));
	}

	@Test
	public void enableCallingRefuses() {
		// A one-byte body and an empty header table are enough input; the call must still refuse.
		assertEquals("5053", CmccOmpEnableCalling.enableCalling(URL, APP_ID, "POST", new Hashtable(), new byte[1]).get("errorCode"));
	}
}
