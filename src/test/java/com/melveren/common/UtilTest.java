/*
 * Checks page-link HTML, request parameter and cookie reading with defaults, and length-limited
 * string cutting.
 */
package com.melveren.common;

import static org.junit.Assert.*;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class UtilTest {

	@Test
	public void pagingLinks() {
		// 10 rows at 10 per page is a single page, so no links are produced.
		assertEquals("", Paging.getPagingString(10, 10, 1, "/list?p=$"));
		// 25 rows at 10 per page makes 3 pages. On page 2, prev links to 1 and next links to 3.
		String three = Paging.getPagingString(25, 10, 2, "/list?p=$");
		assertTrue(three.contains("href=\"/list?p=1\" class=\"prev_page\""));
		assertTrue(three.contains("href=\"/list?p=3\" class=\"next_page\""));
		assertTrue(three.contains("<span class=\"current\">2</span>"));
		assertTrue(Paging.getPagingString(25, 10, 1, "/list?p=$").contains("disabled prev_page"));
		assertTrue(Paging.getPagingString(25, 10, 3, "/list?p=$").contains("disabled next_page"));
		// 20 pages with page 10 current: links appear for 1–2, a window that includes 7 and 13,
		// and 19–20, with gaps between. Pages 3 and 14 have no link.
		String twenty = Paging.getPagingString(200, 10, 10, "/list?p=$");
		assertEquals(2, twenty.split("class=\"gap\"").length - 1);
		for (int i : new int[] { 1, 2, 7, 9, 11, 13, 19, 20 })
			assertTrue(twenty.contains("p=" + i + "\">" + i + "<"));
		assertFalse(twenty.contains("p=3\""));
		assertFalse(twenty.contains("p=14\""));
	}

	@Test
	public void requestParametersAndCookies() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("name", "tom");
		request.addParameter("empty", "");
		request.addParameter("n", "42");
		request.addParameter("neg", "-1");
		request.setCookies(new Cookie("sid", "abc"));
		assertEquals("tom", ParamUtil.getString(request, "name"));
		// An empty value falls back to the default, as a missing one does.
		assertEquals("d", ParamUtil.getString(request, "empty", "d"));
		assertEquals("", ParamUtil.getString(request, "missing"));
		assertEquals(42, ParamUtil.getInt(request, "n"));
		// A negative number also falls back to the default.
		assertEquals(7, ParamUtil.getInt(request, "neg", 7));
		assertEquals(0, ParamUtil.getInt(request, "missing"));
		assertEquals("abc", ParamUtil.getCookieVal(request, "sid"));
		assertNull(ParamUtil.getCookieVal(request, "none"));
	}

	@Test
	public void limitStringCuts() {
		// With a null suffix the text is cut at exactly 6.
		assertEquals("abcdef", StringUtil.getLimitString("abcdefgh", 6, null));
		assertEquals("abc", StringUtil.getLimitString("abc", 6, "..."));
		assertTrue(StringUtil.isChinesrChar('中'));
		assertFalse(StringUtil.isChinesrChar('a'));
	}

	@Test
	public void limitStringKeepsAllThatFitsWithAppend() {
		assertEquals("abc...", StringUtil.getLimitString("abcdefgh", 6, "..."));
		// Consistent with each Chinese character counting two: 中 (2) plus "..." (3) fits in 6, but
		// 中文 (4) plus "..." would not.
		assertEquals("中...", StringUtil.getLimitString("中文字符串测试", 6, "..."));
	}
}
