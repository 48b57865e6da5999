/*
 * Holds a command's method name and value plus an ordered list of ProcessWrap steps.
 * analyzeHttpServletRequest builds a SimpleBean from the request for each step, using that step's
 * mode and table, and attaches the bean to the step.
 */
package org.privivex.basework.impl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.privivex.basework.CommandWrap;
import org.privivex.basework.ProcessWrap;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.SimpleBeanAnalyzer;
import org.privivex.basework.analyzer.SimpleBeanAnalyzer4HSQ;

public class CommandImpl implements CommandWrap {
	private String name;
	private String value;
	@SuppressWarnings("rawtypes")
	private List list = new ArrayList();

	@Override
	public void setMethodName(String name) {
		this.name = name;
	}

	@Override
	public void setMethodValue(String value) {
		this.value = value;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setProcessList(ProcessWrap processWrap) {
		// Appends in call order, which is also the order used during analysis; adding the same
		// step twice is allowed.
		list.add(processWrap);
	}

	@Override
	public String methodName() {
		return name;
	}

	@Override
	public String methodValue() {
		return value;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List processList() {
		return list;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void analyzeHttpServletRequest(HttpServletRequest request) {
		if (!list.isEmpty()) {
			SimpleBeanAnalyzer analyzer = new SimpleBeanAnalyzer4HSQ(request);

			ProcessWrap processWrap;
			Table table;
			for (int i = 0; i < list.size(); i++) {
				processWrap = (ProcessWrap) list.get(i);
				table = processWrap.processTable();

				SimpleBean bean = null;
				if ("single".equals(processWrap.processMode())) {
					bean = analyzer.createSingleBean(table);
				} else if ("multi".equals(processWrap.processMode())) {
					bean = analyzer.createMultiBean(table,
							processWrap.counterName());
				}
				processWrap.setSimpleBean(bean);
				// Stores the same reference back at index i; the bean is already attached by
				// setSimpleBean.
				list.set(i, processWrap);
			}
		}
	}
}
