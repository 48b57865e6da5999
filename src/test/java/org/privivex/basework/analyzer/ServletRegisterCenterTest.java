/*
 * Checks that ServletRegisterCenter reads the .process files of the system home into servlet
 * processes, commands and processes, and that reset and resetAll change what it returns. The table
 * file is written first because each process names a table, which lookup resolves by name. A
 * second test feeds a bad file straight to DefaultServletAnalyzer.
 */
package org.privivex.basework.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.basework.Command;
import org.privivex.basework.Process;
import org.privivex.basework.ServletProcess;
import org.privivex.basework.impl.ServletProcessImpl;

public class ServletRegisterCenterTest {

	@Test
	public void findsTheCommandsAndProcessesOfAPath() throws Exception {
		// A fresh temporary home must exist before getInstance, so that the center loads these
		// files.
		File home = TestDB.home();
		TestDB.write(new File(home, "table/shop.table"), "<annotate><table name=\"CUSTOMER\"><column><name>ID</name><type>integer</type><primary>yes</primary></column></table>"
				+ "<table name=\"ORDERS\"><column><name>ID</name><type>integer</type><primary>yes</primary></column></table></annotate>");
		File process = TestDB.write(new File(home, "process/shop.process"), "<processes><servlet-process><servlet-name>/shop.do</servlet-name>"
				+ "<command method-name=\"act\" method-value=\"save\"><process>CUSTOMER</process>"
				+ "<process mode=\"multi\" counterName=\"rows\" machining=\"a.B\">ORDERS</process></command>"
				+ "<command method-name=\"act\" method-value=\"delete\"><process>CUSTOMER</process></command>"
				+ "</servlet-process></processes>");
		ServletRegisterCenter center = ServletRegisterCenter.getInstance();

		ServletProcess sp = center.findServletProcess("/shop.do");
		assertEquals("/shop.do", sp.servletName());
		assertEquals(2, sp.commandList().size());
		Command save = (Command) sp.commandList().get(0);
		assertEquals("act", save.methodName());
		assertEquals("save", save.methodValue());
		Process first = (Process) save.processList().get(0);
		Process second = (Process) save.processList().get(1);
		// A process without a mode attribute reads as single.
		assertEquals("single", first.processMode());
		assertEquals("CUSTOMER", first.processTable().getName());
		assertEquals("multi", second.processMode());
		assertEquals("rows", second.counterName());
		assertEquals("ORDERS", second.processTable().getName());
		assertNull(center.findServletProcess("/none.do"));
		// The count is one because the home's process folder holds only this file, and it declares
		// one servlet-process.
		assertEquals(1, center.findAll().size());

		ServletProcessImpl other = new ServletProcessImpl();
		// reset swaps in the given object, which lookup then returns as it is.
		center.reset("/shop.do", other);
		assertSame(other, center.findServletProcess("/shop.do"));
		TestDB.write(process, "<processes><servlet-process><servlet-name>/orders.do</servlet-name>"
				+ "<command method-name=\"act\" method-value=\"save\"><process>ORDERS</process></command></servlet-process></processes>");
		// resetAll rereads the rewritten file, dropping both the swapped-in object and the path
		// that the file no longer names.
		center.resetAll();
		assertEquals(1, center.findServletProcess("/orders.do").commandList().size());
		assertNull("a servlet removed from its file is gone", center.findServletProcess("/shop.do"));
	}

	@Test(expected = ServletAnalyzerException.class)
	public void multiProcessNeedsACounterName() throws Exception {
		DefaultServletAnalyzer analyzer = new DefaultServletAnalyzer();
		// A process in multi mode without counterName must make the analyser throw
		// ServletAnalyzerException.
		analyzer.initPaperFile(TestDB.write(File.createTempFile("bad", ".process"), "<processes><servlet-process><servlet-name>/x.do</servlet-name>"
				+ "<command><process mode=\"multi\">T</process></command></servlet-process></processes>"));
		analyzer.analyze();
	}
}
