/*
 * Exercises LaifuConnective.getServiceHttpData when the server cannot answer. A closed port must
 * give a negative code, the no-network prompt and no parsed rows. A profile fetched once must
 * still come back after the test server stops, but only from the call that differs in its sixth
 * argument. The list field collects parsed results across calls within a test.
 */
package com.evdatra.android.net;

import static org.junit.Assert.*;

import com.evdatra.android.JobsTestSupport;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyInfoJsonData;
import com.evdatra.android.tool.Constant;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LaifuConnective's error paths: no server, and the disk cache answering when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class LaifuConnectiveTest extends JobsTestSupport {

	private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();

	@Test
	public void unreachableServerGivesNegativeCodeAndPrompt() throws Exception {
		// Port 0 lets the system pick a free port, and closing the socket leaves a port nothing
		// listens on.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		int code = LaifuConnective.getServiceHttpData(ctx, "http://localhost:" + port + "/news/index",
				new HashMap<String, String>(), new MyInfoJsonData(), list, false, false, "get");
		assertTrue(code < 0);
		assertEquals("网络不可用,请检查网络连接!", LaifuConnective.getPromptMsg(code));
		assertTrue(list.isEmpty());
	}

	@Test
	public void diskCacheAnswersTheRetryWhenTheServerIsDown() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", register("sd@example.com", "卡").getString("token"));
		map.put("id", "");
		String url = Constant.URL_PREFIX + "user/profile";
		assertEquals(1, LaifuConnective.getServiceHttpData(ctx, url, map, new MyInfoJsonData(), list, false, false, "get"));
		server.stop();

		// With the server down, the plain request fails. The next call differs only in its sixth
		// argument being true, and it returns 1 with the earlier profile parsed into the list.
		assertTrue(LaifuConnective.getServiceHttpData(ctx, url, map, new MyInfoJsonData(), list, false, false, "get") < 0);
		assertEquals(1, LaifuConnective.getServiceHttpData(ctx, url, map, new MyInfoJsonData(), list, false, true, "get"));
		assertEquals("卡", ((MyInfoJsonData) list.get(0)).userInfoEntity.nick);
	}
}
