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
		parser.parse(new JSONObject("{\"status\":3,\"server_time\":7,\"error_message\":\"密码错误\",\"data\":null}"));
		assertEquals(3, parser.result);
		assertEquals(7, parser.severTime);
		assertNull(parser.mPreviewData);
	}

	@Test
	public void previewReadsCalendarAndNullPlace() throws Exception {
		CalendarPreviewJsonData parser = new CalendarPreviewJsonData();
		parser.parse(new JSONObject("{\"status\":0,\"data\":{\"id\":5,\"name\":\"读书会\",\"place\":null,"
				+ "\"category\":[{\"id\":\"2\",\"name\":\"文化\"}],\"user\":{\"id\":\"9\",\"nick\":\"小王\"}}}"));
		assertEquals(0, parser.result);
		assertEquals(5, parser.mPreviewData.serverid);
		assertEquals("读书会", parser.mPreviewData.name);
		assertEquals("", parser.mPreviewData.placename);
		assertEquals("文化", parser.mPreviewData.mCategory.get(0).name);
		assertEquals("小王", parser.mPreviewData.mUserInfo.nick);
	}
}
