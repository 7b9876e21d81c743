/*
 * Writes a rules file of four properties and one method, creates the spider, then serves small
 * pages from the local site and checks what parse returns. tearDown deletes the file so no other
 * test reads these rules. As the assertions expect, status 1 carries the extracted JSON, 2 a
 * page's script text, and 3 answers a method the rules lack.
 */
package com.melsabex.app.hearfun.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.util.FileWriters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** The spider cuts values out of pages from the local site by the rules of a downloaded rules file. */
@RunWith(RobolectricTestRunner.class)
public class PageSpiderTest {

	final File rules = new File(AppConstants.DirPaths.internalDir + RemoteConfig.spiderRulesFile);
	PageSpider spider;

	@Before
	public void setUp() throws Exception {
		Host.setup();
		// Property n takes the text between b tags. list, first and tail each cut a region between
		// their limit tags and then take items from that region, and method m runs list, first and
		// tail in turn.
		assertTrue(FileWriters.write(rules.getPath(), "{\"properties\":{"
				+ "\"n\":{\"name\":\"n\",\"startTag\":\"<b>\",\"endTag\":\"</b>\",\"direction\":\"forward\"},"
				+ "\"list\":{\"name\":\"list\",\"limitStart\":\"<ul>\",\"limitEnd\":\"</ul>\",\"startTag\":\"<li>\",\"endTag\":\"</li>\",\"format\":\"[{n}]\"},"
				+ "\"first\":{\"name\":\"first\",\"limitStart\":\"<ol>\",\"limitEnd\":\"</ol>\",\"startTag\":\"<li>\",\"endTag\":\"</li>\",\"format\":\"1[{n}]\"},"
				+ "\"tail\":{\"name\":\"tail\",\"limitStart\":\"<p>\",\"limitEnd\":\"</p>\",\"startTag\":\"<i>\",\"endTag\":\"</i>\",\"direction\":\"forward\"}},"
				+ "\"methods\":{\"m\":[\"list\",\"first\",\"tail\"]}}", false));
		// Created after the file exists so it reads these rules.
		spider = PageSpider.getInstance(true);
	}

	@After
	public void tearDown() {
		rules.delete();
	}

	static String page(String path, String html) {
		// Serves the page as US-ASCII bytes and returns the URL it is served at, which parse then
		// fetches.
		return Host.serve(path, html.getBytes(StandardCharsets.US_ASCII));
	}

	/** A limit at the very start, a one-element array and a limit whose end is missing still give their values as JSON. */
	@Test
	public void limitsAndCountsGiveValidJson() {
		// The ul starts the page and gives a and b; the 1[{n}] format keeps only c from the ol;
		// the p region never closes yet still yields e.
		String url = page("/limits.html", "<ul><li><b>a</b></li><li><b>b</b></li></ul><ol><li><b>c</b></li><li><b>d</b></li></ol><p><i>e</i>");
		PageSpider.SpiderResult result = spider.parse(url, "m", null);
		assertEquals(1, result.status);
		assertEquals("{\"list\":[{\"n\":\"a\"},{\"n\":\"b\"}],\"first\":[{\"n\":\"c\"}],\"tail\":\"e\"}", result.content);
	}

	/** A script page in upper case or left unclosed answers its script; a method without rules answers an error. */
	@Test
	public void scriptPagesAndUnknownMethodsAnswerWithoutCrashing() {
		PageSpider.SpiderResult result = spider.parse(page("/upper.html", "<html><SCRIPT>eval(f(1))</SCRIPT></html>"), "m", null);
		assertEquals(2, result.status);
		assertEquals("eval(f(1))", result.content);
		result = spider.parse(page("/open.html", "<html><script>eval(g(2))"), "m", null);
		assertEquals(2, result.status);
		assertEquals("eval(g(2))", result.content);
		result = spider.parse(page("/plain.html", "<p><i>e</i></p>"), "none", null);
		assertEquals(3, result.status);
	}
}
