/*
 * Tests the static helpers in org.privivex.mine: string and file tools, zip and stream reading,
 * HTML rendering of lists of maps, number and date formatting, sorting with Compositor, and HTTP
 * posting with ServiceTool. File tests work in a fresh temporary directory. The service test runs
 * a JDK HttpServer on a free local port that records each request's content type and body, so the
 * posting methods are checked from the server's side.
 */
package org.privivex.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UtilitiesTest {

	@Test
	public void stringTool() throws Exception {
		// checkString trims, gives an empty string for null and, given a second argument, returns
		// that default for null.
		assertEquals("", StringTool.checkString((Object) null));
		assertEquals("a", StringTool.checkString(" a "));
		assertEquals("d", StringTool.checkString((String) null, "d"));
		// substring cuts to 3 characters and adds three dots only when the text was longer.
		// bSubstring counts bytes, so its result only has to be a whole-character prefix of the
		// input.
		assertEquals("abc...", StringTool.substring("abcdef", 3));
		assertTrue("no character is cut in two", "a\u4e2d\u6587".startsWith(StringTool.bSubstring("a\u4e2d\u6587", 3)));
		assertEquals("abc", StringTool.substring("abc", 3));
		// Only the word true, in any case, counts as true.
		assertTrue(StringTool.toBoolean("TRUE"));
		assertFalse(StringTool.toBoolean("yes"));
		// Trailing zeros are stripped: 1.500 becomes 1.5.
		assertEquals("1.5", StringTool.wipeoffpostfixzero("1.500"));
		assertEquals("abab", StringTool.extend("ab", 2));
		assertEquals("decimal", StringTool.transformType("DECIMAL").toString());
		assertEquals("a&lt;b&quot;c&apos;", StringTool.xmlEscape("a<b\"c'"));
		// The stream is decoded in the given charset, so the two-byte UTF-8 character comes back
		// whole.
		assertEquals("x\u00e9", StringTool.convertToString(new ByteArrayInputStream("x\u00e9".getBytes("UTF-8")), "UTF-8"));
		assertFalse(StringTool.getUniqueString().equals(StringTool.getUniqueString()));
		try {
			// date is not among the types transformType accepts, so it must throw
			// InvalidTypeException.
			StringTool.transformType("date");
			throw new AssertionError("an unknown type was accepted");
		} catch (org.privivex.mine.types.InvalidTypeException expected) {
		}
	}

	@Test
	public void fileToolWritesListsReadsAndDeletes() throws Exception {
		File root = Files.createTempDirectory("files").toFile();
		// Creates sub and sub/skip in one call.
		FileTool.createNewFolder(new File(root, "sub/skip").getPath());
		FileTool.makeFull("first", new File(root, "a.txt").getPath(), "UTF-8");
		// The trailing true appends, giving "first second".
		FileTool.makeFull(" second", new File(root, "a.txt"), "UTF-8", true);
		FileTool.makeFull("x", new File(root, "sub/b.txt"), "UTF-8");
		FileTool.makeFull("y", new File(root, "sub/skip/c.txt"), "UTF-8");
		FileTool.makeFull("z", new File(root, "sub/d.log"), "UTF-8");
		assertEquals("first second", FileTool.readFile(new File(root, "a.txt"), "UTF-8"));
		// Writing under a path whose parent is a regular file returns false instead of throwing.
		assertFalse("a file cannot stand under a file", FileTool.makeFull("no", new File(root, "a.txt/under"), "UTF-8"));
		// listFolder descends into subfolders and filters by extension. a.txt, sub/b.txt and
		// sub/skip/c.txt make 3; with skip among the ignored folder names, 2; an empty extension
		// counts every file, d.log included, so 4.
		assertEquals(3, FileTool.listFolder(root, "txt").size());
		Map ignored = new HashMap();
		ignored.put("skip", "");
		assertEquals(2, FileTool.listFolder(root, "txt", ignored).size());
		assertEquals(4, FileTool.listFolder(root.getPath(), "").size());
		// wash turns each given separator into the platform's file separator.
		assertEquals("a" + File.separator + "b", FileTool.wash("a.b", "."));
		// deleteAllFile removes the folder itself along with its contents.
		FileTool.deleteAllFile(new File(root, "sub"));
		assertFalse(new File(root, "sub").exists());

		File zip = new File(root, "out.zip");
		FileTool.createNewFolder(new File(root, "docs"));
		FileTool.makeFull("inside", new File(root, "docs/in.txt"), "UTF-8");
		// Zip entries are named under the zipped folder's own name, so the file is read back as
		// docs/in.txt.
		new ZIPTool().createZipFile(new File(root, "docs"), zip);
		ZipFile read = new ZipFile(zip);
		assertEquals("inside", new String(InputStreamTool.input2byte(read.getInputStream(read.getEntry("docs/in.txt"))), "UTF-8"));
		read.close();
		// input2byte returns null, not the two bytes read so far, when the stream throws part way.
		assertEquals("a stream that fails part way gives no bytes", null, InputStreamTool.input2byte(new java.io.InputStream() {
			int read;

			public int read() throws java.io.IOException {
				if (read++ < 2) {
					return 1;
				}
				throw new java.io.IOException("cut");
			}
		}));

		File moved = new File(root, "moved.txt");
		// A file still under its name with .dff appended is renamed back by fileRelease, which
		// returns true; when neither name exists it returns false.
		assertTrue(new File(root, "docs/in.txt").renameTo(new File(root, "moved.txt.dff")));
		assertTrue("a file left under its temporary name comes back", FileTool.fileRelease(moved, 10));
		assertTrue(moved.exists());
		assertFalse("a missing file is not waited for", FileTool.fileRelease(new File(root, "none.txt"), 10));

		FileModifiedLog log = FileModifiedLog.getInstance();
		// Unknown names read back as 0.
		log.logFileLastModified("a.txt", 42L);
		assertEquals(42L, log.getFileLastModified("a.txt"));
		assertEquals(0L, log.getFileLastModified("none"));
	}

	@Test
	public void htmlTool() throws Exception {
		List list = new ArrayList();
		// ID is NAME's first letter, and "a<" checks escaping.
		for (String n : new String[] { "a<", "b", "c" }) {
			Map m = new HashMap();
			m.put("ID", n.substring(0, 1));
			m.put("NAME", n);
			list.add(m);
		}
		// The spec is semicolon-separated key:value pairs. Three rows with size 2 give two table
		// rows, checkbox ids join cid, _chk_ and a number, and NAME values are HTML-escaped.
		String table = HTMLTool.rangeList(list, "id:ID;name:NAME;type:checkbox;cid:k;size:2");
		assertEquals(2, table.split("<tr").length - 1);
		assertTrue(table.contains("id=\"k_chk_2\"") && table.contains("a&lt;"));
		// One hidden input per map, in list order, named by name and valued from the ID key.
		assertEquals("<input type=\"hidden\" name=\"ids\" value=\"a\"><input type=\"hidden\" name=\"ids\" value=\"b\"><input type=\"hidden\" name=\"ids\" value=\"c\">",
				HTMLTool.setHidden(list, "value:ID;name:ids"));
		String line = System.getProperty("line.separator");
		// htmlEscape turns a CR LF pair into a backslash followed by the platform line separator,
		// so the expected text is built from line.separator.
		assertEquals("&lt;b&gt; &quot;x&quot;\\" + line + "y", HTMLTool.htmlEscape("<b> \"x\"\r\ny"));
	}

	@Test
	public void numbersAndDates() throws Exception {
		// formatDouble rounds to the given number of decimals, and 0 leaves no decimal point;
		// formatFloat pads 2.5 to two decimals.
		assertEquals("3.142", FormatFigure.formatDouble(3, 3.14159));
		assertEquals("3", FormatFigure.formatDouble(0, 3.14159));
		assertEquals("2.50", FormatFigure.formatFloat(2, "2.5"));
		assertEquals(8.0, FormatFigure.runningMultiply(2, 2), 0);
		// Weekday names are looked up by Calendar constants, and the form without arguments uses
		// today.
		assertEquals("星期日", DateTrimmer.getWEEK_CHS(Calendar.SUNDAY));
		assertEquals("星期一", DateTrimmer.getWEEK_CHS(Calendar.MONDAY));
		assertEquals("星期六", DateTrimmer.getWEEK_CHS(Calendar.SATURDAY));
		assertEquals(DateTrimmer.getWEEK_CHS(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)), DateTrimmer.getWEEK_CHS());
		// Calendar months count from zero, so FEBRUARY is 1; February of a leap year has 29 days.
		assertEquals(29, DateTrimmer.getLastDayOfMonth(2024, Calendar.FEBRUARY));
		// Counting days across the end of a leap February gives 3.
		assertEquals(3L, DateTrimmer.getDateMargin("2024-02-27", "2024-03-01"));
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// On the day tested, New York clocks move forward and the day lasts 23 hours; the expected
		// 1 means such a day still counts whole. The old default zone is restored in finally so
		// later tests are not affected.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
		try {
			assertEquals("a day of 23 hours", 1L, DateTrimmer.getDateMargin("2024-03-10", "2024-03-11"));
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
		// Adding 3 crosses the end of a leap February and subtracting 3 crosses a year boundary; a
		// date not in yyyy-MM-dd form gives null.
		assertEquals("2024-03-02", DateTrimmer.getAppointDate("2024-02-28", 3));
		assertEquals("2023-12-30", DateTrimmer.getAppointDate("2024-01-02", -3));
		assertEquals(null, DateTrimmer.getAppointDate("02/28/2024", 1));
	}

	@Test
	public void compositorSortsValuesAndMaps() throws Exception {
		// Plain values are sorted by the given type and order and returned as strings; the key
		// argument may be empty or null for them.
		assertEquals(Arrays.asList("1", "2", "3"), new Compositor(Arrays.asList(3, 1, 2), "", Compositor.INTEGER, Compositor.ASC).getResult());
		assertEquals(Arrays.asList("c", "b", "a"), new Compositor(Arrays.asList("b", "c", "a"), "", Compositor.VARCHAR, Compositor.DESC).getResult());
		assertEquals(Arrays.asList("3", "2"), new Compositor(Arrays.asList(2L, 3L), null, Compositor.LONG, Compositor.DESC).getResult());
		assertEquals(Arrays.asList("0.5", "1.5"), new Compositor(Arrays.asList(1.5f, 0.5f), "", Compositor.FLOAT, Compositor.ASC).getResult());
		List maps = new ArrayList();
		for (String v : new String[] { "20", "5", "10" }) {
			maps.add(Collections.singletonMap("N", v));
		}
		// For a list of maps the second argument names the key to sort on, and INTEGER sorts the
		// text numerically: 5, 10, 20 rather than 10, 20, 5. The maps themselves are returned, and
		// asking twice gives the same list.
		Compositor compositor = new Compositor(maps, "N", Compositor.INTEGER, Compositor.ASC);
		List sorted = compositor.getResult();
		assertEquals(sorted, compositor.getResult());
		assertEquals("5", ((Map) sorted.get(0)).get("N"));
		assertEquals("20", ((Map) sorted.get(2)).get("N"));
	}

	@Test
	public void serviceToolPostsToAServer() throws Exception {
		// Port 0 lets the system pick a free port, read back below from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final List<String> seen = new ArrayList<String>();
		server.createContext("/svc", exchange -> {
			byte[] body = InputStreamTool.input2byte(exchange.getRequestBody());
			// Records the content type and the decoded body of each request, in arrival order.
			seen.add(exchange.getRequestHeaders().getFirst("Content-type") + "|" + new String(body, "UTF-8"));
			byte[] answer = ("got " + body.length).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/svc";
			Map form = new HashMap();
			form.put("name", "\u00e9");
			// Form values are URL-encoded in the given charset, so é becomes %C3%A9. The body
			// name=%C3%A9 is 5 + 6 = 11 bytes, which the server echoes as "got 11".
			assertEquals("got 11", ServiceTool.send4service(url, "UTF-8", form));
			assertTrue(seen.get(0), seen.get(0).endsWith("|name=%C3%A9"));
			// The XML and JSON senders return the HTTP status as a string and label the body as
			// text/xml or text/json in UTF-8.
			assertEquals("200", ServiceTool.sendXMLService("<a/>", url));
			assertEquals("text/xml; charset=UTF-8|<a/>", seen.get(1));
			assertEquals("200", ServiceTool.sendJSONService("{}", url));
			assertEquals("text/json; charset=UTF-8|{}", seen.get(2));
		} finally {
			server.stop(0);
		}
		// Nothing is expected to listen on port 1, and a failed connection gives "-1".
		assertEquals("-1", ServiceTool.sendXMLService("<a/>", "http://127.0.0.1:1/none"));
	}
}
