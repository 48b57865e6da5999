/*
 * Tests spunk handler lookup and the activity log through a LogHandler that is registered by name
 * in the test resources. ApplicationHandlerSearch builds handlers from .application files and
 * gives a new instance for each lookup. A handler then takes a connection and its target details
 * before log, list or clean touch the XSYSTEM_SYSLOG table.
 */
package org.privivex.spunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.mine.DataTrimmer;
import org.privivex.mine.Label;
import org.privivex.spunk.search.ApplicationHandlerSearch;
import org.privivex.spunk.search.HanlderContainerLoadingException;
import org.privivex.spunk.search.impl.HandlerContainerImpl;

public class ApplicationHandlerTest {

	/** A caller's handler, named in src/test/resources/spunk/shop.application. */
	public static class LogHandler extends ApplicationHandlerAbstract {
		/**
		 * log writes the id, name and operation set here, and clean matches rows on the same
		 * target id.
		 */
		void target(String id, String name) {
			initTargetInfo(TARGET_ID, id);
			initTargetInfo(TARGET_NAME, name);
			initTargetInfo(TARGET_OPER, "save");
		}
	}

	@BeforeClass
	public static void table() throws Exception {
		TestDB.home();
		// The log table is rebuilt once per class, so the counts below start from an empty log.
		TestDB.rebuild("XSYSTEM_SYSLOG");
	}

	@Test
	public void findsAFreshHandlerWithItsLogFlag() throws Exception {
		ApplicationHandlerSearch search = ApplicationHandlerSearch.getInstance();
		ApplicationHandler logged = search.findHandler("logged");
		assertTrue(logged instanceof LogHandler);
		// Each lookup builds a new handler, so two callers never share one instance.
		assertNotSame(logged, search.findHandler("logged"));
		assertNull(search.findHandler("nothing"));
		assertEquals("target/test-classes/spunk", MySpunK.init().spunk());
		assertEquals("target/annex", MySpunK.init().annexFolder());

		LogHandler silent = (LogHandler) search.findHandler("silent");
		Connection conn = TestDB.connect();
		try {
			silent.setConnection(conn);
			silent.target("s1", "silent");
			try {
				// The silent registration lacks log=true, so log throws instead of writing.
				silent.log();
				throw new AssertionError("a handler without log=true logged");
			} catch (ApplicationHandlerException expected) {
			}
		} finally {
			conn.close();
		}
	}

	@Test
	public void logListAndCleanTheActivityLog() throws Exception {
		Connection conn = TestDB.connect();
		try {
			DataTrimmer trimmer = new DataTrimmer(conn);
			for (int i = 1; i <= 3; i++) {
				LogHandler handler = (LogHandler) ApplicationHandlerSearch.getInstance().findHandler("logged");
				handler.setConnection(conn);
				handler.target("t" + i, "name" + i);
				handler.log();
			}
			assertEquals("name2", trimmer.searchSingleData("SELECT TARGET_NAME FROM XSYSTEM_SYSLOG WHERE TARGET_ID = 't2'").get("TARGET_NAME"));

			LogHandler handler = (LogHandler) ApplicationHandlerSearch.getInstance().findHandler("logged");
			handler.setConnection(conn);
			ListParameter para = handler.initListParameter();
			para.setSql1("SELECT COUNT(*) FROM XSYSTEM_SYSLOG");
			para.setSql2("SELECT * FROM XSYSTEM_SYSLOG ORDER BY TARGET_ID");
			// At two rows per page, page 2 of the three logged rows holds only t3, and the label
			// reports 3 rows and page 2 of 2.
			para.setCount("2");
			para.setPageNO("2");
			para.setLink("log.do");
			Object[] result = (Object[]) handler.list(para);
			List rows = (List) result[0];
			assertEquals(1, rows.size());
			assertEquals("t3", ((Map) rows.get(0)).get("TARGET_ID"));
			assertEquals("共3条数据，第2/2页", ((Label) result[1]).displayLabel());
			assertEquals("2", result[3]);

			handler.target("t2", "name2");
			// clean deletes the log rows for the handler's current target id.
			handler.clean();
			assertFalse(trimmer.haveMoreData("SELECT * FROM XSYSTEM_SYSLOG WHERE TARGET_ID = 't2'"));
		} finally {
			conn.rollback();
			conn.close();
		}
	}

	@Test
	public void registrationsThatFailedToLoadAreLoadedAgain() throws Exception {
		// Clearing the static singleton forces a fresh load, and moving the resource folder away
		// leaves that load with no registrations.
		java.lang.reflect.Field search = ApplicationHandlerSearch.class.getDeclaredField("search");
		search.setAccessible(true);
		search.set(null, null);
		File folder = new File("target/test-classes/spunk");
		File away = new File("target/test-classes/spunk-away");
		assertTrue(folder.renameTo(away));
		try {
			assertNull(ApplicationHandlerSearch.getInstance().findHandler("logged"));
		} finally {
			// Once the folder is back, a later lookup loads the registrations again rather than
			// keeping the failed, empty result.
			assertTrue(away.renameTo(folder));
		}
		assertTrue(ApplicationHandlerSearch.getInstance().findHandler("logged") instanceof LogHandler);
	}

	@Test(expected = HanlderContainerLoadingException.class)
	public void aKeyTwiceAcrossFilesIsRefused() throws Exception {
		File folder = Files.createTempDirectory("spunk").toFile();
		// Both files register the key same, which the container refuses while loading.
		TestDB.write(new File(folder, "a.application"), "name=a\nsame=" + LogHandler.class.getName());
		TestDB.write(new File(folder, "b.application"), "name=b\nsame=" + LogHandler.class.getName());
		new HandlerContainerImpl(folder.getPath()).loading();
	}
}
