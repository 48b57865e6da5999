/*
 * Tests the three annex transactors, which keep uploaded files in numbered or named folders with a
 * record in XSYSTEM_ANNEX, as bytes inside that record, or in folders with no connection. It also
 * tests the BaseworkUtil path that saves an upload together with its row. Setup writes definitions
 * for BW_OBJ and BW_TWO with annex-typed columns and a process mapping /obj.do to BW_OBJ, then
 * rebuilds the tables. Each test gets a new connection, rolled back and closed afterwards, plus
 * fresh temporary web and free folders. Uploads are multipart mock requests, and secondFile adds a
 * second file part.
 */
package org.privivex.mine.annex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.console.XSystemConfig;
import org.privivex.basework.impl.CommonBean4HSQ;
import org.privivex.basework.impl.SimpleBeanImpl;
import org.privivex.basework.tools.BaseworkUtil;
import org.privivex.mine.DataTrimmer;
import org.privivex.mine.annex.transactor.AnnexTransactorForCatalog;
import org.privivex.mine.annex.transactor.AnnexTransactorForDB;
import org.privivex.mine.annex.transactor.AnnexTransactorOnlyForCatalog;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AnnexTransactorTest {

	static final byte[] DOC = "document body".getBytes();

	/**
	 * Uploaded as p.png, the file the clone-on-save check looks for.
	 */
	static final byte[] PIC = { (byte) 0x89, 'P', 'N', 'G' };

	Connection conn;

	/**
	 * Web root: restricted files go under its restrict folder and clones under temp-store.
	 */
	File web;

	/**
	 * Free home, used for saves once setFreeHome(true) is set.
	 */
	File free;

	@BeforeClass
	public static void tables() throws Exception {
		File home = TestDB.home();
		TestDB.write(new File(home, "table/obj.table"), "<annotate><table name=\"BW_OBJ\">"
				+ "<column><name>ID</name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>TITLE</name><form-name>title</form-name><type>varchar</type></column>"
				+ "<column><name>DOC</name><form-name>doc</form-name><type>annex</type></column></table>"
				+ "<table name=\"BW_TWO\"><column><name>ID</name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>TITLE</name><form-name>title</form-name><type>varchar</type></column>"
				+ "<column><name>OPEN_DOC</name><form-name>open</form-name><type>freeannex</type></column>"
				+ "<column><name>SHUT_DOC</name><form-name>shut</form-name><type>restrictannex</type></column></table></annotate>");
		TestDB.write(new File(home, "process/obj.process"), "<processes><servlet-process><servlet-name>/obj.do</servlet-name>"
				+ "<command><process>BW_OBJ</process></command></servlet-process></processes>");
		TestDB.rebuild("XSYSTEM_ANNEX", "BW_OBJ", "BW_TWO");
	}

	@Before
	public void open() throws Exception {
		conn = TestDB.connect();
		web = Files.createTempDirectory("web").toFile();
		free = Files.createTempDirectory("free").toFile();
	}

	@After
	public void close() throws Exception {
		// JDBC rejects rollback on a closed connection, so it is skipped then.
		if (!conn.isClosed()) {
			conn.rollback();
			conn.close();
		}
	}

	/** The uploaded files of a multipart request, as CommonBean4HSQ hands them on. */
	static AnnexItem upload(String... repositoryField) throws Exception {
		// Field doc carries a.txt plus any extra name-value pairs passed in, and field pic carries
		// p.png. Every item belongs to object 7 of BW_OBJ, keyed by ID.
		MockHttpServletRequest request = secondFile(TestDB.multipart("/a.do", "doc", "a.txt", DOC, repositoryField), "pic", "p.png", PIC);
		AnnexItem item = new CommonBean4HSQ(request).getAnnexItem();
		item.setObjectId("7");
		item.setObjectName("BW_OBJ");
		item.setObjectKeyName("ID");
		item.setAnnexMemo("memo");
		return item;
	}

	/**
	 * Adds a file part by rewriting the body as ISO-8859-1, which maps each byte to one char and
	 * back, so binary content survives. The new part takes the place of the closing boundary and
	 * then restores it, so it relies on TestDB.multipart using the boundary ----basework.
	 */
	static MockHttpServletRequest secondFile(MockHttpServletRequest request, String field, String name, byte[] content) throws Exception {
		String body = new String(request.getContentAsByteArray(), "ISO-8859-1");
		String b = "----basework";
		body = body.replace("--" + b + "--\r\n", "--" + b + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + name + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n" + new String(content, "ISO-8859-1") + "\r\n--" + b + "--\r\n");
		request.setContent(body.getBytes("ISO-8859-1"));
		return request;
	}

	@Test
	public void catalogKeepsFilesAndRecords() throws Exception {
		AnnexTransactorForCatalog trans = new AnnexTransactorForCatalog(conn);
		trans.setHome(web.getPath(), "/restrict", free.getPath());
		AnnexItem item = upload();

		AnnexInfo doc = (AnnexInfo) trans.save(item, "doc").get(0);
		assertEquals("a.txt", doc.getFullName());
		// Files land under restrict/faa/0000000000 in the web root.
		assertTrue(doc.getPhysicalPath().startsWith(new File(web, "restrict/faa/0000000000").getPath()));
		assertArrayEquals(DOC, trans.annexConent(doc.getID()));
		assertEquals("memo", trans.select(doc.getID()).getMemo());

		// Saving the same upload again clashes on the name. The stored name gains a five-digit
		// number in brackets, the full name shown stays a.txt, and the third argument sets the
		// field used in lookups.
		AnnexInfo again = (AnnexInfo) trans.save(item, "doc", "docField").get(0);
		assertTrue("a name clash gets a number", again.getName().matches("a\\(\\d{5}\\)"));
		assertEquals("a.txt", trans.select(again.getID()).getFullName());
		assertEquals("docField", trans.select("BW_OBJ", "docField", "7").getFieldName());
		assertEquals(1, trans.selects("BW_OBJ", "docField", "7").size());

		// savebut saves every file except the named fields, here only p.png. Object 7 then has
		// three records: two of a.txt and one of p.png.
		List others = trans.savebut(item, "doc");
		assertEquals(1, others.size());
		assertEquals("p.png", ((AnnexInfo) others.get(0)).getFullName());
		assertEquals(3, trans.select("BW_OBJ", "7").size());
		assertEquals(3, trans.getAllAnnex().size());

		// The copy also takes a numbered name but keeps field doc and the full name a.txt; the
		// query tells it apart from the docField record.
		trans.copy(trans.select(doc.getID()));
		Map copied = new DataTrimmer(conn).searchSingleData("SELECT ANNEX_CNAME FROM XSYSTEM_ANNEX WHERE ANNEX_NAME LIKE 'a(%' AND ANNEX_OBJECT_FIELD = 'doc'");
		assertEquals("a.txt", copied.get("ANNEX_CNAME"));

		// delete removes both the record and the stored file.
		trans.delete(doc.getID());
		assertNull(trans.select(doc.getID()));
		assertFalse(new File(doc.getPhysicalPath()).exists());
		trans.delete("BW_OBJ", "7");
		assertEquals(0, trans.select("BW_OBJ", "7").size());
		// savebut matches whole names in its comma list: docs and picture match neither doc nor
		// pic, so both files are saved.
		assertEquals("only whole names are left out", 2, trans.savebut(item, "docs,picture").size());
	}

	/**
	 * The timeout makes the test fail rather than hang if annexConent keeps waiting for a file
	 * left under its .tmp name.
	 */
	@Test(timeout = 20000)
	public void catalogGivesUpOnASaveThatStopped() throws Exception {
		AnnexTransactorForCatalog trans = new AnnexTransactorForCatalog(conn);
		trans.setHome(web.getPath(), "/restrict", free.getPath());
		AnnexInfo doc = (AnnexInfo) trans.save(upload(), "doc").get(0);
		File file = new File(doc.getPhysicalPath());
		assertTrue(file.renameTo(new File(file.getParent(), file.getName() + ".tmp")));
		assertNull(trans.annexConent(doc.getID()));
	}

	@Test
	public void severalFilesOfOneFieldAreAllListed() throws Exception {
		// Two files under the one field doc must both be listed.
		CommonAnnexFilter filter = new CommonAnnexFilter(secondFile(TestDB.multipart("/a.do", "doc", "a.txt", DOC), "doc", "b.txt", PIC));
		filter.filterAnnex();
		assertEquals(2, filter.getAnnexInfo().getAnnexFileList().size());
	}

	@Test
	public void catalogSavesStraightFromTheUploadFilter() throws Exception {
		CommonAnnexFilter filter = new CommonAnnexFilter(TestDB.multipart("/a.do", "doc", "a.txt", DOC));
		filter.filterAnnex();
		AnnexItem item = filter.getAnnexInfo();
		item.setObjectId("8");
		item.setObjectName("BW_OBJ");
		AnnexTransactorForCatalog trans = new AnnexTransactorForCatalog(conn);
		trans.setHome(web.getPath(), "/restrict", free.getPath());
		AnnexInfo doc = (AnnexInfo) trans.save(item, "doc").get(0);
		assertArrayEquals(DOC, trans.annexConent(doc.getID()));
	}

	@Test
	public void catalogRollsToTheNextFolderAndClonesIntoTempStore() throws Exception {
		// The 2 caps the files per numbered folder. Each save stores both files, so the first two
		// saves fill 0000000000 and 0000000001, and the third save's doc goes to 0000000002.
		AnnexTransactorForCatalog trans = new AnnexTransactorForCatalog(conn, 2);
		trans.setHome(web.getPath(), "/restrict", free.getPath());
		trans.setFreeHome(true);
		trans.save(upload());
		trans.save(upload());
		AnnexInfo third = (AnnexInfo) trans.save(upload(), "doc").get(0);
		assertEquals(2, new File(free, "faa/0000000000").list().length);
		assertEquals(2, new File(free, "faa/0000000001").list().length);
		assertEquals("/faa/0000000002/", third.getPath());
		assertTrue("an image is cloned on save", new File(web, "temp-store/faa/0000000000/p.png").exists());

		// A field named doc_BASEWORK_ANNEXREPOSITORY picks the named folder docs in place of the
		// numbered ones.
		AnnexInfo inDocs = (AnnexInfo) trans.save(upload("doc_BASEWORK_ANNEXREPOSITORY", "docs"), "doc").get(0);
		assertTrue(new File(free, "docs/a.txt").exists());
		// clone copies the file under temp-store in the web root and returns a link to it.
		AnnexInfo clone = trans.clone(inDocs.getID());
		assertEquals("/temp-store/docs/a.txt", clone.getLinkString());
		assertArrayEquals(DOC, Files.readAllBytes(new File(web, "temp-store/docs/a.txt").toPath()));

		MockHttpServletResponse response = new MockHttpServletResponse();
		trans.download(inDocs.getID(), response);
		assertEquals("attachment; filename=a.txt", response.getHeader("Content-Disposition"));
		assertEquals("application/x-msdownload", response.getContentType());
		assertArrayEquals(DOC, response.getContentAsByteArray());
	}

	@Test
	public void databaseKeepsTheBytesInTheRecord() throws Exception {
		AnnexTransactorForDB trans = new AnnexTransactorForDB(conn);
		trans.setHome(web.getPath(), "/restrict", free.getPath());
		AnnexItem item = upload();
		// The bytes live in the XSYSTEM_ANNEX record, and pic is saved under the field name
		// picture.
		trans.save(item, "doc");
		trans.save(item, "pic", "picture");
		AnnexInfo doc = (AnnexInfo) trans.select("BW_OBJ", "7").get(0);
		assertEquals("a.txt", doc.getFullName());
		assertArrayEquals(DOC, trans.annexConent(doc));
		assertEquals("p", ((AnnexInfo) trans.selects("BW_OBJ", "picture", "7").get(0)).getName());
		assertEquals(2, trans.annexsPath("BW_OBJ", "7").size());

		AnnexInfo clone = trans.clone(doc.getID());
		// A record kept in the database has no folder, so its clone is written straight under
		// temp-store.
		assertEquals("temp-store//a.txt", clone.getLinkString());
		assertArrayEquals(DOC, Files.readAllBytes(new File(web, "temp-store/a.txt").toPath()));

		assertEquals("doc", doc.getFieldName());
		assertEquals("database", trans.select(doc.getID()).getLocation());
		// copy gets an info carrying the bytes. The new record keeps field doc, so object 7 then
		// has two doc records.
		doc.setContent(trans.annexConent(doc));
		trans.copy(doc);
		assertEquals(3, trans.getAllAnnex().size());
		assertEquals("the copy keeps its field", 2, trans.selects("BW_OBJ", "doc", "7").size());
		assertEquals(2, new DataTrimmer(conn).searchMultiData("SELECT * FROM XSYSTEM_ANNEX WHERE ANNEX_NAME = 'a'").size());

		// Adds p.png, making four records. Deleting doc then also removes its clone under
		// temp-store.
		trans.savebut(item, "doc");
		assertEquals(4, trans.select("BW_OBJ", "7").size());
		trans.delete(doc.getID());
		assertNull(trans.select(doc.getID()));
		assertFalse(new File(web, "temp-store/a.txt").exists());

		String last = ((AnnexInfo) trans.select("BW_OBJ", "7").get(0)).getID();
		MockHttpServletResponse response = new MockHttpServletResponse();
		trans.download(last, response);
		assertTrue(response.getHeader("Content-Disposition").startsWith("attachment; filename="));
		// download sets the content length to the length of the bytes it writes.
		assertEquals(response.getContentAsByteArray().length, response.getContentLength());

		// The transactor is given a new connection through needHelp, and an unknown id passed to
		// delete must throw AnnexTransactorException.
		conn = TestDB.connect();
		trans.needHelp(conn);
		trans.savebut(item, "docs,picture");
		assertEquals("only whole names are left out", 2, trans.select("BW_OBJ", "7").size());
		try {
			trans.delete("nothing");
			throw new AssertionError("an unknown annex was deleted");
		} catch (org.privivex.mine.annex.transactor.AnnexTransactorException expected) {
		}
	}

	@Test
	public void onlyCatalogFillsNumberedFoldersInTurn() throws Exception {
		// With a cap of 1 file per folder, doc goes to 0000000000, the save with field goes to
		// 0000000001 and savebut's p.png goes to 0000000002. Without a database, names keep their
		// extension.
		AnnexTransactorOnlyForCatalog trans = new AnnexTransactorOnlyForCatalog(1);
		trans.setHome(web.getPath(), "/restrict", free.getPath());
		trans.setFreeHome(true);
		AnnexItem item = upload();
		AnnexInfo first = (AnnexInfo) trans.save(item, "doc").get(0);
		List only = trans.save(item, "doc", "field");
		assertEquals(1, only.size());
		assertEquals("a.txt", ((AnnexInfo) only.get(0)).getName());
		assertEquals("field", ((AnnexInfo) only.get(0)).getFieldName());
		AnnexInfo third = (AnnexInfo) trans.savebut(item, "doc").get(0);
		assertEquals("p.png", third.getName());
		assertEquals("0000000000", first.getRepository());
		assertEquals("0000000001", ((AnnexInfo) only.get(0)).getRepository());
		assertEquals("0000000002", third.getRepository());
		assertArrayEquals(PIC, Files.readAllBytes(new File(new File(free, "0000000002"), third.getTrueName()).toPath()));
		// save with no field stores both files.
		assertEquals(2, trans.save(item).size());
	}

	@Test
	public void consoleSavesTheUploadWithTheRowAndDeletesBoth() throws Exception {
		// Sets the web root and the free home that the console path reads from XSystemConfig.
		XSystemConfig.config().setProperty(XSystemConfig.XSYSTEM_REALPATH, web.getPath());
		XSystemConfig.config().setProperty(XSystemConfig.XSYSTEM_ANNEX_FREEHOME, free.getPath());
		BaseworkUtil util = new BaseworkUtil();
		// The /obj.do mapping leads automaticSave to BW_OBJ. The file is recorded under field doc,
		// and README, which has no extension, is stored as README.data.
		Object id = util.automaticSave(TestDB.multipart("/obj.do", "doc", "README", DOC, "title", "with file"), conn).get("ID");
		DataTrimmer trimmer = new DataTrimmer(conn);
		Map row = trimmer.searchSingleData("SELECT * FROM XSYSTEM_ANNEX WHERE ANNEX_OBJECT = 'BW_OBJ' AND FK_ANNEX_ID = '" + id + "'");
		assertEquals("README", row.get("ANNEX_NAME"));
		assertEquals("doc", row.get("ANNEX_OBJECT_FIELD"));
		File stored = new File(web, "restrict/faa/0000000000/README.data");
		assertArrayEquals(DOC, Files.readAllBytes(stored.toPath()));

		MockHttpServletRequest delete = new MockHttpServletRequest("POST", "/obj.do");
		delete.setServletPath("/obj.do");
		delete.addParameter("ID", id.toString());
		// Deleting the row by ID also removes its annex record and the stored file.
		util.automaticDelete(delete, conn);
		assertFalse(trimmer.haveMoreData("SELECT * FROM XSYSTEM_ANNEX WHERE FK_ANNEX_ID = '" + id + "'"));
		assertFalse(stored.exists());

		File own = new File(free, "own.txt");
		Files.write(own.toPath(), PIC);
		SimpleBean bean = new SimpleBeanImpl();
		bean.getResource().put("title", "pressed");
		// Attaches a local file to field doc; the record takes the file name without its
		// extension, own.
		BaseworkUtil.pressAnnexIntoSimpleBean(bean, "doc", "upload", own);
		Object pressed = util.manualSave("BW_OBJ", bean, conn).get("ID");
		assertEquals("own", trimmer.searchSingleData("SELECT ANNEX_NAME FROM XSYSTEM_ANNEX WHERE FK_ANNEX_ID = '" + pressed + "'").get("ANNEX_NAME"));

		// BW_TWO holds a freeannex and a restrictannex column, and the file in the restrictannex
		// column is recorded with location restrict.
		Object two = util.manualSave("BW_TWO", secondFile(TestDB.multipart("/two.do", "open", "o.txt", DOC, "title", "two"), "shut", "s.txt", PIC), conn).get("ID");
		assertEquals("restrict", trimmer.searchSingleData("SELECT ANNEX_LOCATION FROM XSYSTEM_ANNEX WHERE ANNEX_OBJECT = 'BW_TWO' AND FK_ANNEX_ID = '"
				+ two + "' AND ANNEX_NAME = 's'").get("ANNEX_LOCATION"));
	}
}
