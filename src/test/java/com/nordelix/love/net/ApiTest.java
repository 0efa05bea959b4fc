/*
 * Calls the HttpApi-based requests against a Backend started fresh for each test, with one account
 * whose cid becomes Utils.userAccount. Reply records the callback's JSON or exception, and await
 * pumps the main looper until one of them arrives, failing on an exception. Each test sets fields
 * on the account and then parses the reply into a bean.
 */
package com.nordelix.love.net;

import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nordelix.love.TestSupport;
import com.nordelix.love.bean.NetFlowBean;
import com.nordelix.love.bean.UserInfoBean;
import com.nordelix.love.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	private Backend backend;
	private Backend.Account account;

	/** Keeps what a request hands back. */
	static class Reply implements HttpApi.DataUpdater {
		/**
		 * Both fields are volatile because a callback may set them from another thread while await
		 * polls on the test thread.
		 */
		volatile String json;
		volatile Exception error;

		@Override
		public void onResult(String jsonString) {
			json = jsonString;
		}

		@Override
		public void onException(Exception e) {
			error = e;
		}

		String await() throws Exception {
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return json != null || error != null;
				}
			});
			// An exception fails the test here instead of letting await return a null json.
			assertNull(error);
			return json;
		}
	}

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		account = backend.addAccount("13900000006", "1", "2030-01-01");
		Utils.userAccount = account.cid;
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void getCountHandsBackTheAccountsCounters() throws Exception {
		// The counters are held as strings on the account and come back as strings.
		account.sms = "12";
		account.net = "300";
		account.allnet = "2048";
		Reply reply = new Reply();
		GetCountApi.getCount(RuntimeEnvironment.getApplication(), reply);
		NetFlowBean bean = HttpApi.jsonParse(reply.await(), NetFlowBean.class);
		assertEquals("12", bean.getSms());
		assertEquals("300", bean.getNet());
		assertEquals("2048", bean.getAllnet());
	}

	@Test
	public void getUserInfoHandsBackTheProfile() throws Exception {
		account.profile.put("cusname", "孙七");
		account.profile.put("relationphone2", "13600000000");
		Reply reply = new Reply();
		UserInfoApi.getUserInfo(RuntimeEnvironment.getApplication(), reply);
		UserInfoBean bean = HttpApi.jsonParse(reply.await(), UserInfoBean.class);
		assertEquals("success", bean.getResult());
		assertEquals("孙七", bean.getCusname());
		assertEquals("13600000000", bean.getRelationphone2());
		// phone comes from the mobile number given to addAccount in setUp.
		assertEquals("13900000006", bean.getPhone());
	}

	@Test
	public void callReachesTheServerWithAPlainGet() throws Exception {
		Reply reply = new Reply();
		CallApi.call(RuntimeEnvironment.getApplication(), reply);
		// The reply is compared as raw JSON text, character for character.
		assertEquals("{\"result\":\"nouser\"}", reply.await());
	}

	@Test
	public void jsonParseGivesNullForAnEmptyReply() {
		// An empty reply gives null rather than an empty bean.
		assertNull(HttpApi.jsonParse("", NetFlowBean.class));
	}
}
