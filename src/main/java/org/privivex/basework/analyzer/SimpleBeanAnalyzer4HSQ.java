/*
 * Analyzer whose resources are the resource map of a CommonBean4HSQ built from an HTTP request.
 */
package org.privivex.basework.analyzer;

import javax.servlet.http.HttpServletRequest;

import org.privivex.basework.SimpleBean;
import org.privivex.basework.impl.CommonBean4HSQ;

public class SimpleBeanAnalyzer4HSQ extends AbstractSimpleBeanAnalyzer implements SimpleBeanAnalyzer {

	private HttpServletRequest request;

	public SimpleBeanAnalyzer4HSQ(HttpServletRequest request) {
		this.request = request;
		this.init();
	}

	private void init() {
		try {
			SimpleBean common = new CommonBean4HSQ(request);
			this.resources = common.getResource();
		} catch (Exception ex) {
			// Any failure is rethrown as ExceptionInInitializerError, which is an Error, so
			// callers catching Exception do not see it.
			throw new ExceptionInInitializerError(ex);
		}
	}

}
