/*
 * Turns an HTTP request's fields into a map of raw bytes, all built in the constructor. For
 * multipart requests, it stores each form field's bytes from the annex filter, plus the
 * uploaded-file item under AnnexItem.ANNEX. Otherwise it stores each request parameter's string
 * encoded as ISO-8859-1. getResource returns the live map and reload swaps it out.
 */
package org.privivex.basework.impl;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.privivex.basework.SimpleBean;
import org.privivex.mine.StringTool;
import org.privivex.mine.annex.AnnexException;
import org.privivex.mine.annex.AnnexFilter;
import org.privivex.mine.annex.AnnexItem;
import org.privivex.mine.annex.CommonAnnexFilter;

public class ByteBean4HSQ implements SimpleBean {
	private HttpServletRequest request;
	@SuppressWarnings("rawtypes")
	private Map info = new HashMap();

	public ByteBean4HSQ(HttpServletRequest _request) {
		request = _request;

		init();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		AnnexFilter filter = new CommonAnnexFilter(request);

		if (filter.isMultipartContent()) {
			try {
				filter.filterAnnex();

				for (Iterator iter = filter.getRequestFiledInfo().keySet()
						.iterator(); iter.hasNext();) {
					String para = (String) iter.next();

					byte[] temp = filter.getRequestFieldValue(para);
					
					// A field with no bytes is stored as an empty array, so map values are never
					// null.
					temp = temp == null ? new byte[0] : temp;

					info.put(para, temp);
				}

				AnnexItem annexItem = filter.getAnnexInfo();
				// The upload item is added only when at least one file was received.
				if (!annexItem.isEmpty())
					info.put(AnnexItem.ANNEX, annexItem);
			} catch (AnnexException ex) {
				// Rethrown as an Error, so construction fails without a checked exception.
				throw new ExceptionInInitializerError(ex);
			}
		} else {
			Enumeration enumer = request.getParameterNames();
			while (enumer.hasMoreElements()) {
				String para = (String) enumer.nextElement();
				String value = StringTool.checkString(request
						.getParameter(para));
				
				try {
					// ISO-8859-1 gives one byte per character for code points 0–255; characters
					// outside that range become '?'. Only the first value of a repeated parameter
					// is kept.
					info.put(para, value.getBytes("ISO-8859-1"));
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace(System.out);
				}
			}
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Map getResource() {
		return info;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void reload(Map map) {
		info = map;
	}
}
