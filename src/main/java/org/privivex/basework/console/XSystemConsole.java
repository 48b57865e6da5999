/*
 * Runs the database work bound to a servlet path: execute finds the registered ServletProcess,
 * picks one of its commands by a request parameter, and processing steps through that command's
 * processes in order. Each process saves, updates, deletes or remixes its bean on the caller's
 * connection through one SingleBeanProcessor, either for a single bean or for each bean listed
 * under SimpleBean.KEY. Results gathered in a shared map feed foreign-key values into the beans of
 * later processes via initializeNextProcess. The four public RUN2 methods differ only in the
 * operation code they pass down.
 */
package org.privivex.basework.console;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.privivex.basework.Column;
import org.privivex.basework.Command;
import org.privivex.basework.ServletProcess;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.SimpleBeanMachining;
import org.privivex.basework.SimpleBeanProcessor;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.ServletRegisterCenter;
import org.privivex.basework.impl.CommonBean4HSQ;
import org.privivex.basework.processor.SingleBeanProcessor;
import org.privivex.mine.StringTool;

/**
 * 1. break away command-servlet-url, and excute a series of opreation for the
 * task. 2. including processes deliverring, and post beans bundled to table.
 * 3. auto save, auto update, auto delete, auto remix the table.
 */
public final class XSystemConsole {
	/**
	 * Operation codes chosen by the public entry points and passed to processing and to each
	 * process's machining step.
	 */
	private static final int INSERT = 0;
	private static final int UPDATE = 1;
	private static final int DELETE = 2;
	private static final int REMIX = 3;

	public Object RUN2REMIX(HttpServletRequest request, Connection conn) throws XSystemConsoleRunException {
		return this.execute(request, conn, REMIX);
	}

	public Object RUN2SAVE(HttpServletRequest request, Connection conn) throws XSystemConsoleRunException {
		return this.execute(request, conn, INSERT);
	}

	public Object RUN2UPDATE(HttpServletRequest request, Connection conn) throws XSystemConsoleRunException {
		return this.execute(request, conn, UPDATE);
	}

	public Object RUN2DELETE(HttpServletRequest request, Connection conn) throws XSystemConsoleRunException {
		return this.execute(request, conn, DELETE);
	}

	/**
	 * Prepares the bean of the process at index. For later processes, every process from index to
	 * the end gets its foreign-key form fields filled from resultMap, using columns that reference
	 * the previous process's table, and only the bean at index is returned. Example: previous
	 * table orders, current table items with column order_id referencing id and form name orderId,
	 * resultMap holding id=42, puts orderId=42 into the items bean.
	 */
	private SimpleBean initializeNextProcess(List list, int index, Map resultMap) {
		SimpleBean bean = null;

		if (index == 0) {// the first process uses its bean as it is
			org.privivex.basework.Process process = (org.privivex.basework.Process) list.get(index);
			return process.processSimpleBean();
		}

		org.privivex.basework.Process previousProcess = (org.privivex.basework.Process) list.get(index - 1);
		Table previousTable = previousProcess.processTable();

		for (int i = index; i < list.size(); i++) {
			org.privivex.basework.Process process = (org.privivex.basework.Process) list.get(i);
			Table table = process.processTable();
			SimpleBean temp = process.processSimpleBean();

			// Single mode writes into the process bean itself; multi mode writes the same value
			// into every child bean listed under SimpleBean.KEY.
			if ("single".equals(process.processMode())) {
				// table.associate decides whether this table refers to the previous one; unrelated
				// processes keep their bean unchanged.
				if (table.associate(previousTable.getName())) {
					List colsList = table.foreignKeyColumn(previousTable.getName());

					Iterator iter = colsList.iterator();
					while (iter.hasNext()) {
						Column column = (Column) iter.next();
						// Only keys already present in resultMap are copied, so a referenced
						// column that no earlier process returned leaves the form field as it was.
						if (resultMap.containsKey(column.getForeignColumn())) {
							Object value = resultMap.get(column.getForeignColumn());
							temp.getResource().put(column.getFormName(), value);
						}
					}
				}
			} else if ("multi".equals(process.processMode())) {
				if (table.associate(previousTable.getName())
						&& temp.getResource().containsKey(SimpleBean.KEY)) {
					List beanList = (List) temp.getResource().get(SimpleBean.KEY);
					List colsList = table.foreignKeyColumn(previousTable.getName());
					for (int j = 0; j < beanList.size(); j++) {
						Iterator iter = colsList.iterator();
						while (iter.hasNext()) {
							Column column = (Column) iter.next();
							if (resultMap.containsKey(column.getForeignColumn())) {
								Object value = resultMap.get(column.getForeignColumn());
								((SimpleBean) beanList.get(j)).getResource().put(column.getFormName(), value);
							}
						}
					}
				}
			}

			// Later processes are filled now as well, but only the bean at index is handed back;
			// processing calls this method again for each of them on its own turn.
			if (i == index) {
				bean = temp;
			}
		}

		return bean;
	}

	// runs the first command matching the request; null when none matches
	private Map execute(HttpServletRequest request, Connection conn, int type) throws XSystemConsoleRunException {
		// The servlet path, not the full request URI, is the lookup key in ServletRegisterCenter.
		String servletName = request.getServletPath();

		ServletRegisterCenter srCenter = ServletRegisterCenter.getInstance();
		ServletProcess sProcess = srCenter.findServletProcess(servletName);

		// An unregistered path is an error for every operation type, while a registered path whose
		// commands all fail to match returns null.
		if (sProcess == null) {
			throw new XSystemConsoleRunException("XSystemConsole.RUN2SAVE Booboo.");
		}

		Map result = null;

		List list = sProcess.commandList();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Command command = (Command) list.get(i);

				String methodName = StringTool.checkString(command.methodName());

				if (methodName.equals("")) { // if method key-name is "", it
												// means that do directly

					command.analyzeHttpServletRequest(request);
					result = processing(command.processList(), conn, request, type);
					break;
				} else {
					// Both sides go through checkString, e.g. methodName op with methodValue add
					// matches a request carrying op=add; commands are tried in list order.
					String methodValue = StringTool.checkString(command.methodValue());
					String _value = StringTool.checkString(request.getParameter(methodName));
					if (_value.equals(methodValue)) {
						// The command reads the request before its process list is taken, in both
						// branches.
						command.analyzeHttpServletRequest(request);

						result = processing(command.processList(), conn, request, type);

						break;
					}
				}
			}
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private Map processing(List list, Connection conn, HttpServletRequest request, int type)
			throws XSystemConsoleRunException {
		// A null process list yields null instead of an empty map.
		if (list != null) {
			CommonBean4HSQ cbh = null;
			try {
				// Built once from the request and shared by every machining call in this run; if
				// building fails, the run stops before any database work.
				cbh = new CommonBean4HSQ(request);
			} catch (Exception ex) {
				throw new XSystemConsoleRunException("XSystemConsole Processing Booboo.", ex);
			}

			// Accumulates results across processes: single-mode maps are merged with putAll, so a
			// later process overwrites an earlier one's keys, and each multi-mode run adds one
			// list of per-item maps under its table name.
			Map resultMap = new HashMap();
			// One processor on the caller's connection serves every process; this method neither
			// commits nor rolls back, so steps done before a failing one are not undone here.
			SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
			for (int i = 0; i < list.size(); i++) {
				org.privivex.basework.Process process = (org.privivex.basework.Process) list.get(i);
				Table table = process.processTable();
				String mode = process.processMode();

				// Runs before the operation so foreign-key values returned by earlier processes
				// are already in the bean.
				SimpleBean bean = this.initializeNextProcess(list, i, resultMap);
				try {
					SimpleBeanMachining machining = process.processMachining();
					// Machining may replace the bean before the operation; with no machining the
					// prepared bean is used as is.
					if ("single".equals(mode)) {
						if (machining != null) {
							bean = machining.machining(bean, table, cbh, conn, type);
						}

						Map temp = null;
						if (type == INSERT) {
							temp = (Map) singleProcessor.doSave(bean, table);
						} else if (UPDATE == type) {
							temp = (Map) singleProcessor.doUpdate(bean, table);
						} else if (DELETE == type) {
							temp = (Map) singleProcessor.doDelete(bean, table);
						} else if (REMIX == type) {
							temp = (Map) singleProcessor.doRemix(bean, table);
						}

						// A null result, as with an operation code outside the four constants,
						// adds nothing to resultMap.
						if (temp != null) {
							resultMap.putAll(temp);
						}
					} else if ("multi".equals(mode)) {
						Map info = bean.getResource();
						// A multi-mode bean without the KEY entry is skipped and records nothing
						// under its table name.
						if (info.containsKey(SimpleBean.KEY)) {
							List resultList = new ArrayList();
							Iterator iter = ((List) info.get(SimpleBean.KEY)).iterator();
							while (iter.hasNext()) {
								SimpleBean itemBean = (SimpleBean) iter.next();

								if (machining != null) {
									itemBean = machining.machining(itemBean, table, cbh, conn, type);
								}

								Map temp = null;
								if (type == INSERT) {
									temp = (Map) singleProcessor.doSave(itemBean, table);
								} else if (UPDATE == type) {
									temp = (Map) singleProcessor.doUpdate(itemBean, table);
								} else if (DELETE == type) {
									temp = (Map) singleProcessor.doDelete(itemBean, table);
								} else if (REMIX == type) {
									temp = (Map) singleProcessor.doRemix(itemBean, table);
								}
								if (temp != null) {
									resultList.add(temp);
								}
							}
							resultMap.put(table.getName(), resultList);
						}
					}
				} catch (Exception ex) {
					// Any exception from machining or the processor stops the remaining processes
					// and is wrapped with its cause attached.
					throw new XSystemConsoleRunException("XSystemConsole Processing Booboo.", ex);
				}
			}
			return resultMap;
		} else {
			return null;
		}
	}
}
