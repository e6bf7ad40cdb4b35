/*
 * Feeds hand-written JSON answers to the response parsers and checks what each one keeps. The
 * status goes to result, and a refusal keeps only its message. Null or absent text fields become
 * empty strings, while a null data object leaves the parsed entity null. Each test uses a fresh
 * parser and one parse call, so nothing is shared between tests.
 */
package com.evdatra.android.parser;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first commit's parsers on answers shaped as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	@Test
	public void refusalKeepsOnlyTheMessage() throws Exception {
		CalendarPreviewJsonData parser = new CalendarPreviewJsonData();
		// Status 3 with server_time 7 is a refusal. result and severTime are kept, but data is
		// null, so no preview object is built.
		parser.parse(new JSONObject("{\"status\":3,\"server_time\":7,\"error_message\":\"密码错误\",\"data\":null}"));
		assertEquals(3, parser.result);
		assertEquals(7, parser.severTime);
		assertNull(parser.mPreviewData);
	}

	@Test
	public void previewReadsCalendarAndNullPlace() throws Exception {
		CalendarPreviewJsonData parser = new CalendarPreviewJsonData();
		// place is JSON null here and must come out as an empty placename. category is an array
		// read by index, and user is a nested object.
		parser.parse(new JSONObject("{\"status\":0,\"data\":{\"id\":5,\"name\":\"读书会\",\"place\":null,"
				+ "\"category\":[{\"id\":\"2\",\"name\":\"文化\"}],\"user\":{\"id\":\"9\",\"nick\":\"小王\"}}}"));
		assertEquals(0, parser.result);
		assertEquals(5, parser.mPreviewData.serverid);
		assertEquals("读书会", parser.mPreviewData.name);
		assertEquals("", parser.mPreviewData.placename);
		assertEquals("文化", parser.mPreviewData.mCategory.get(0).name);
		assertEquals("小王", parser.mPreviewData.mUserInfo.nick);
	}
	@Test
	public void nullDataLeavesAdviseEmpty() throws Exception {
		AdviseJsonData parser = new AdviseJsonData();
		// data is null, so result is 0 yet url stays null.
		parser.parse(new JSONObject("{\"status\":0,\"data\":null}"));
		assertEquals(0, parser.result);
		assertNull(parser.url);
	}

	@Test
	public void messageListTurnsNullTextIntoEmpty() throws Exception {
		MessageJsonData parser = new MessageJsonData();
		// The first item has a null title and unread true. The second has no unread key at all,
		// which must read as false.
		parser.parse(new JSONObject("{\"status\":0,\"data\":[{\"id\":4,\"title\":null,\"unread\":true},{\"id\":5,\"title\":\"新粉丝\"}]}"));
		assertEquals(2, parser.mMessageList.size());
		assertEquals("", parser.mMessageList.get(0).title);
		assertTrue(parser.mMessageList.get(0).unread);
		assertEquals("新粉丝", parser.mMessageList.get(1).title);
		assertFalse(parser.mMessageList.get(1).unread);
	}

	@Test
	public void profileRefusalAlsoFillsError() throws Exception {
		MyInfoJsonData parser = new MyInfoJsonData();
		// With no data key at all, the message lands in error and userInfoEntity stays null.
		parser.parse(new JSONObject("{\"status\":1,\"error_message\":\"请先登录\"}"));
		assertEquals("请先登录", parser.error);
		assertNull(parser.userInfoEntity);
	}

	@Test
	public void userRowsWithoutEventShowEmptyPlace() throws Exception {
		MyFansOrAttationJsonData parser = new MyFansOrAttationJsonData();
		// The first user has no event key but still gets an event entity whose name is empty. The
		// second user's event name is filled.
		parser.parse(new JSONObject("{\"status\":0,\"data\":[{\"id\":\"3\",\"nick\":\"阿明\",\"followedbyme\":true},"
				+ "{\"id\":\"4\",\"nick\":\"小红\",\"event\":{\"name\":\"爬山\",\"time\":\"05-10\"}}]}"));
		assertEquals("阿明", parser.entityList.get(0).nickname);
		assertTrue(parser.entityList.get(0).followedbyme);
		assertEquals("", parser.entityList.get(0).mEventInfoEntity.name);
		assertEquals("爬山", parser.entityList.get(1).mEventInfoEntity.name);
	}
}
