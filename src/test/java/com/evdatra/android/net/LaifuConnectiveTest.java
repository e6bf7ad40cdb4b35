package com.evdatra.android.net;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.LaifuLoginJsonData;
import com.evdatra.android.parser.MyInfoJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.server.ReplacementServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** LaifuConnective against the replacement server started here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaifuConnectiveTest {

	private ReplacementServer server;
	private Context ctx;
	private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();

	@Before
	public void start() throws Exception {
		server = new ReplacementServer().start(0);
		Constant.URL_PREFIX = server.urlPrefix();
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		server.stop();
	}

	private int register(String username, String nickname) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", "secret1");
		map.put("nickname", nickname);
		map.put("category", "");
		map.put("qq_access_token", "");
		map.put("wb_access_token", "");
		return LaifuConnective.getServiceHttpData(ctx, Constant.URL_PREFIX + "auth/register2", map,
				new LaifuLoginJsonData(), list, false, false, "post");
	}

	private HashMap<String, String> tokenMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", ((LaifuLoginJsonData) list.get(0)).laifuTokenEntity.token);
		map.put("id", "");
		return map;
	}

	@Test
	public void postThenGetAreParsedIntoTheList() {
		assertEquals(1, register("tom@example.com", "小汤"));
		LaifuLoginJsonData login = (LaifuLoginJsonData) list.get(0);
		assertEquals(0, login.result);
		assertEquals("tom@example.com", login.userInfoEntity.username);
		Long.parseLong(login.laifuTokenEntity.expires);

		assertEquals(1, LaifuConnective.getServiceHttpData(ctx, Constant.URL_PREFIX + "user/profile", tokenMap(),
				new MyInfoJsonData(), list, false, false, "get"));
		MyInfoJsonData profile = (MyInfoJsonData) list.get(0);
		assertEquals(0, profile.result);
		assertEquals("小汤", profile.userInfoEntity.nick);
		assertEquals(login.laifuTokenEntity.user_id, profile.userInfoEntity.id);
	}

	@Test
	public void refusalReachesTheMessage() {
		assertEquals(1, register("ann@example.com", "安"));
		assertEquals(1, register("ann@example.com", "安"));
		LaifuLoginJsonData again = (LaifuLoginJsonData) list.get(0);
		assertNotEquals(0, again.result);
		assertFalse(again.message.isEmpty());
	}

	@Test
	public void unreachableServerGivesNegativeCodeAndPrompt() throws Exception {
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
	public void diskCacheAnswersTheRetryWhenTheServerIsDown() {
		register("sd@example.com", "卡");
		HashMap<String, String> map = tokenMap();
		String url = Constant.URL_PREFIX + "user/profile";
		assertEquals(1, LaifuConnective.getServiceHttpData(ctx, url, map, new MyInfoJsonData(), list, false, false, "get"));
		server.stop();

		assertTrue(LaifuConnective.getServiceHttpData(ctx, url, map, new MyInfoJsonData(), list, false, false, "get") < 0);
		assertEquals(1, LaifuConnective.getServiceHttpData(ctx, url, map, new MyInfoJsonData(), list, false, true, "get"));
		assertEquals("卡", ((MyInfoJsonData) list.get(0)).userInfoEntity.nick);
	}

	@Test
	public void uploadedAvatarIsServedAtTheAnsweredUrl() throws Exception {
		register("pic@example.com", "图");
		Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		HashMap<String, String> map = tokenMap();
		map.remove("id");
		String body = LaifuConnective.requestImageRecognitionApi(map, Constant.URL_PREFIX + "user/avatar", ctx, bitmap);
		MyInfoJsonData answer = new MyInfoJsonData();
		answer.parse(new JSONObject(body));
		assertEquals(0, answer.result);

		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, sent);
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		try (InputStream in = new URL(answer.userInfoEntity.avatar_large).openStream()) {
			in.transferTo(served);
		}
		assertArrayEquals(sent.toByteArray(), served.toByteArray());
	}
}
