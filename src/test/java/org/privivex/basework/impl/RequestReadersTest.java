/*
 * Checks the readers that turn an HTTP request into bean contents. CommonBean4HSQ merges
 * parameters, attributes, session values and uploads, and ByteBean4HSQ keeps raw bytes.
 * SimpleBean2Easy reads one row, or a suffixed row, by form name. SimpleBean4TableImpl renders its
 * columns as XML. Requests are built with Spring's mock request or TestDB.multipart. Only the
 * BW_READ description is written, with form names that differ from the column names; no test here
 * connects to the database, so the table is not rebuilt.
 */
package org.privivex.basework.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.SimpleBean4Table;
import org.privivex.basework.analyzer.SimpleBeanAnalyzer4Map;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.basework.tools.BaseworkUtil;
import org.privivex.mine.annex.AnnexItem;
import org.springframework.mock.web.MockHttpServletRequest;

public class RequestReadersTest {

	@BeforeClass
	public static void tables() throws Exception {
		TestDB.write(new File(TestDB.home(), "table/reader.table"), "<annotate><table name=\"BW_READ\">"
				+ "<column><name>ID</name><form-name>id</form-name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>TITLE</name><form-name>title</form-name><type>varchar</type></column>"
				+ "<column><name>PIC</name><form-name>pic</form-name><type>blob</type></column></table></annotate>");
	}

	/**
	 * Builds a POST from alternating name and value arguments; an odd count fails when reading the
	 * value for the last name.
	 */
	static MockHttpServletRequest plain(String... pairs) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/r.do");
		for (int i = 0; i < pairs.length; i += 2) {
			request.addParameter(pairs[i], pairs[i + 1]);
		}
		return request;
	}

	@Test
	public void commonBeanTakesParametersAttributesSessionAndFiles() throws Exception {
		MockHttpServletRequest request = plain("title", "t");
		request.setAttribute("fromAttribute", "a");
		request.getSession().setAttribute("user", "u1");
		// Parameters, request attributes and session attributes all land in one resource map under
		// their own names.
		Map info = new CommonBean4HSQ(request).getResource();
		assertEquals("t", info.get("title"));
		assertEquals("a", info.get("fromAttribute"));
		assertEquals("u1", info.get("user"));

		CommonBean4HSQ multi = new CommonBean4HSQ(TestDB.multipart("/r.do", "pic", "p.png", new byte[] { 1, 2 }, "title", "\u00fcber"));
		assertEquals("\u00fcber", multi.getResource().get("title"));
		// Text fields of a multipart request come back as the original text, while the uploaded
		// part is reached through getFileItem.
		assertArrayEquals(new byte[] { 1, 2 }, multi.getFileItem("pic").get());
	}

	@Test
	public void byteBeanKeepsRawBytes() throws Exception {
		ByteBean4HSQ plain = new ByteBean4HSQ(plain("title", "abc"));
		// Without a multipart body, the value is kept as its ISO-8859-1 bytes, so "abc" gives
		// three bytes.
		assertArrayEquals("abc".getBytes("ISO-8859-1"), (byte[]) plain.getResource().get("title"));
		ByteBean4HSQ multi = new ByteBean4HSQ(TestDB.multipart("/r.do", "pic", "p.png", new byte[] { 9 }, "title", "\u00fcber"));
		// From a multipart body, the field keeps its UTF-8 bytes, and the upload appears as an
		// AnnexItem under the class-name key.
		assertArrayEquals("\u00fcber".getBytes("UTF-8"), (byte[]) multi.getResource().get("title"));
		assertTrue(multi.getResource().get("org.privivex.mine.tools.annex.AnnexItem") instanceof AnnexItem);
	}

	@Test
	public void easyBeanReadsSingleAndIndexedRowsOfARequestWithoutCharset() throws Exception {
		// title belongs to the unsuffixed row; title_2 and pic_2 are read only when suffix "2" is
		// given.
		MockHttpServletRequest request = plain("title", "one", "title_2", "two", "pic_2", "raw");
		Map single = new SimpleBean2Easy(request, "BW_READ").getResource();
		assertEquals("one", single.get("title"));
		Map indexed = new SimpleBean2Easy(request, "BW_READ", "2").getResource();
		assertEquals("two", indexed.get("title"));
		// PIC is a blob column, so its text value is turned into bytes even in a plain request.
		assertArrayEquals("raw".getBytes(), (byte[]) indexed.get("pic"));

		Map multi = new SimpleBean2Easy(TestDB.multipart("/r.do", "file", "f.txt", new byte[] { 1 }, "title", "\u00fcber", "pic", "xy"), "BW_READ").getResource();
		assertEquals("\u00fcber", multi.get("title"));
		assertArrayEquals("xy".getBytes(), (byte[]) multi.get("pic"));
		// The uploaded part is named file, which matches no column, yet it still produces an
		// AnnexItem entry.
		assertTrue(multi.containsKey("org.privivex.mine.tools.annex.AnnexItem"));
	}

	@Test
	public void tableBeanWritesXmlWithTheBlobInBase64() throws Exception {
		SimpleBean4TableImpl bean = new SimpleBean4TableImpl("BW_READ", plain("id", "5", "title", "a<b"));
		// setColumnValue addresses PIC by column name, while the XML also carries its form name
		// pic.
		bean.setColumnValue("PIC", new byte[] { 0, (byte) 255, 16 });
		String xml = (String) bean.getDataSetObject("xml");
		// Columns appear in table order, each value inside CDATA, with the blob written as Base64
		// and the less-than sign left as is.
		assertEquals("<column name=\"ID\" formName=\"id\"><![CDATA[5]]></column>"
				+ "<column name=\"TITLE\" formName=\"title\"><![CDATA[a<b]]></column>"
				+ "<column name=\"PIC\" formName=\"pic\"><![CDATA[AP8Q]]></column>", xml);
		// Asking for "json" gives null.
		assertEquals(null, bean.getDataSetObject("json"));

		// The title contains the sequence that closes a CDATA section, and parsing the output must
		// still give back the exact text.
		SimpleBean4TableImpl closing = new SimpleBean4TableImpl("BW_READ", plain("id", "8", "title", "a]]><x/>b"));
		org.dom4j.Element title = (org.dom4j.Element) org.dom4j.DocumentHelper.parseText("<r>" + closing.getDataSetObject("xml") + "</r>")
				.getRootElement().elements().get(1);
		assertEquals("a]]><x/>b", title.getText());
	}

	@Test
	public void tableBeanWritesAnUploadedBlobAndAMissingOne() throws Exception {
		SimpleBean4TableImpl withFile = new SimpleBean4TableImpl("BW_READ", TestDB.multipart("/r.do", "pic", "p.png", new byte[] { 0, (byte) 255, 16 }, "id", "6"));
		assertTrue(((String) withFile.getDataSetObject("xml")).endsWith("<column name=\"PIC\" formName=\"pic\"><![CDATA[AP8Q]]></column>"));
		// After being written as Base64, the uploaded bytes also remain in the resource under form
		// name pic.
		assertArrayEquals("the bytes stay for a later save", new byte[] { 0, (byte) 255, 16 }, (byte[]) withFile.getResource().get("pic"));
		SimpleBean4TableImpl without = new SimpleBean4TableImpl("BW_READ", TestDB.multipart("/r.do", "other", "o.txt", new byte[] { 1 }, "id", "7"));
		// With no pic upload, the blob column is still written, with empty CDATA.
		assertTrue(((String) without.getDataSetObject("xml")).endsWith("<column name=\"PIC\" formName=\"pic\"><![CDATA[]]></column>"));
	}

	@Test
	public void analyzersReadRowsFromAMapOrACommonBean() throws Exception {
		Map source = new java.util.HashMap();
		source.put("title", "from map");
		SimpleBean one = new SimpleBeanAnalyzer4Map(source).createSingleBean(TableRegisterCenter.getInstance().findTable("BW_READ"));
		assertEquals("from map", one.getResource().get("title"));
		// The rows counter lists suffixes 1 and 2, giving two table beans, in that order, filled
		// from title_1 and title_2.
		List rows = BaseworkUtil.analyzerSimpleBean1("BW_READ", "rows", new CommonBean4HSQ(plain("rows", "1,2", "title_1", "a", "title_2", "b")));
		assertEquals("b", ((SimpleBean4Table) rows.get(1)).getResource().get("title"));
		assertEquals("BW_READ", ((SimpleBean4Table) rows.get(0)).getTable().getName());
	}
}
