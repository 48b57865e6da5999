/*
 * Collects one request's data into a string map from these sources in order: multipart fields, the
 * uploaded-file item, request parameters, request attributes and session attributes. A later
 * source overwrites an earlier entry with the same name. The target charset comes from the
 * argument or the XSYSTEM_CHARSETNAME setting, defaulting to UTF-8. The request charset comes from
 * the Content-Type header or XSYSTEM_REQUESTCHARSETNAME, defaulting to ISO-8859-1. Parameters are
 * re-decoded when the two charsets differ. Upload folders and per-file repositories are taken from
 * fields named ANNEXREPOSITORY and fileField + "_" + ANNEXREPOSITORY.
 */
package org.privivex.basework.impl;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.console.XSystemConfig;
import org.privivex.mine.StringTool;
import org.privivex.mine.annex.AnnexException;
import org.privivex.mine.annex.AnnexFilter;
import org.privivex.mine.annex.AnnexItem;
import org.privivex.mine.annex.AttFileItem;
import org.privivex.mine.annex.AttFileItemImpl;
import org.privivex.mine.annex.CommonAnnexFilter;

public class CommonBean4HSQ implements SimpleBean {
	private String encoding;
	private String requestEncoding;
	private HttpServletRequest request;
	@SuppressWarnings("rawtypes")
	private Map info = new HashMap();
	/**
	 * Never assigned after its declaration, so the annex block in init always runs for multipart
	 * requests.
	 */
	private boolean simple = false;

	public CommonBean4HSQ(HttpServletRequest _request)
			throws UnsupportedEncodingException, AnnexException {
		request = _request;
		encoding = StringTool.checkString(XSystemConfig.config().getProperty(
				"XSYSTEM_CHARSETNAME"), "UTF-8");

		init();
	}

	public CommonBean4HSQ(HttpServletRequest _request, String charsetName)
			throws UnsupportedEncodingException, AnnexException {
		request = _request;
		encoding = StringTool.checkString(charsetName, "UTF-8");

		init();
	}

	@SuppressWarnings("unchecked")
	private void init() throws UnsupportedEncodingException, AnnexException {
		if (request != null) {
			String contentType = StringTool.checkString(request.getHeader("Content-Type"));

			// For "text/html; charset=UTF-8", splitting on ";" yields " charset=UTF-8" and the
			// text after "=" gives "UTF-8"; it is kept as is, without trimming or removing quotes.
			if (contentType.indexOf("charset=") > -1) {
				String[] parts = contentType.split(";");
				for (int i = 0; i < parts.length; i++) {
					if (parts[i].indexOf("charset=") > -1) {
						requestEncoding = parts[i].substring(parts[i]
								.indexOf("=") + 1);
						break;
					}
				}
			} else {
				requestEncoding = StringTool.checkString(XSystemConfig.config()
						.getProperty("XSYSTEM_REQUESTCHARSETNAME"),
						"ISO-8859-1");
			}
			
			AnnexFilter filter = new CommonAnnexFilter(request);
			
			if (filter.isMultipartContent()) {
				filter.filterAnnex();
				
				for (Iterator iter = filter.getRequestFiledInfo().keySet().iterator(); iter.hasNext();) {
					String para = (String) iter.next();
					
					byte[] temp = filter.getRequestFieldValue(para);
					
					temp = temp == null ? new byte[0] : temp;
					
					// Multipart field bytes are decoded directly with the target charset, not the
					// request charset.
					info.put(para, new String(temp, encoding));
				}
				
				if (!simple) {
					// Reads the repository from the multipart fields just stored, which is why
					// this must come after the field loop.
					String repository = info.containsKey(SimpleBean.ANNEXREPOSITORY) ? StringTool.checkString(info.get(SimpleBean.ANNEXREPOSITORY)) : "";
					
					AnnexItem annexItem = filter.getAnnexInfo();
					if (!repository.equals("")) {
						annexItem.setAnnexFolder(repository);
					}
					if (!annexItem.isEmpty())
						info.put(AnnexItem.ANNEX, annexItem);
				}
			}
			
			Enumeration enumer = request.getParameterNames();
			String para;
			String value;
			while (enumer.hasMoreElements()) {
				para = (String) enumer.nextElement();
				value = StringTool.checkString(request.getParameter(para));

				// Reverses a decode done with the request charset. With ISO-8859-1 as the request
				// charset and UTF-8 as the target, "Ã©" becomes the bytes C3 A9 and is read back
				// as "é". An unknown charset name makes the constructor throw
				// UnsupportedEncodingException.
				if (!encoding.equals("") && !requestEncoding.equals(encoding)) {
					info.put(para, new String(value.getBytes(requestEncoding),
							encoding));
				}  else if (encoding.equals("") || requestEncoding.equals(encoding)) {
					info.put(para, value);
				}
			}

			// Request attributes are converted with checkString and replace any parameter of the
			// same name.
			enumer = request.getAttributeNames();
			while (enumer.hasMoreElements()) {
				para = (String) enumer.nextElement();
				value = StringTool.checkString(request.getAttribute(para));

				info.put(para, value);
			}

			// getSession() creates a session if none exists, and session values override both
			// parameters and attributes.
			HttpSession session = request.getSession();
			enumer = session.getAttributeNames();
			while (enumer.hasMoreElements()) {
				para = (String) enumer.nextElement();
				value = StringTool
						.checkString(session.getAttribute(para));

				info.put(para, value);
			}
			
			if (info.containsKey(AnnexItem.ANNEX)) {
				Map annexItems = (Map)((AnnexItem)info.get(AnnexItem.ANNEX)).getResource().get(AnnexItem.ANNEX);
				
				String repository;
				for(Iterator keys = annexItems.keySet().iterator(); keys.hasNext();) {
					String key = (String)keys.next();
					
					Object annexObj = annexItems.get(key);
					
					repository = StringTool.checkString(info.get(key + "_" + SimpleBean.ANNEXREPOSITORY));
					
					// Matches exact class names: a single AttFileItemImpl or an AttFileItem array.
					// For file field "photo", the repository comes from the entry "photo_" +
					// ANNEXREPOSITORY, and items of any other type are left as they are.
					if (annexObj.getClass().getName().equals("org.privivex.mine.annex.AttFileItemImpl")) {
						((AttFileItemImpl)annexObj).setFileRepository(repository);
					} else if (annexObj.getClass().getName().equals("[Lorg.privivex.mine.annex.AttFileItem;")) {
						AttFileItem[] temp = (AttFileItem[])annexObj;
						
						for(int i = 0; i < temp.length; i++) {
							((AttFileItemImpl)temp[i]).setFileRepository(repository);
						}
					}
				}
			}
		}
	}

	/**
	 * Null when the request carried no uploaded file.
	 */
	public AnnexItem getAnnexItem() {
		AnnexItem annexItem = (AnnexItem) info.get(AnnexItem.ANNEX);

		return annexItem;
	}
	
	/**
	 * Returns null when there is no upload item; otherwise the item looks up the named field.
	 */
	public FileItem getFileItem(String fileFieldName) {
		AnnexItem annexItem = (AnnexItem) info.get(AnnexItem.ANNEX);
		
		FileItem fileItem = null;
		if (annexItem != null) {
			fileItem = annexItem.getFileItem(fileFieldName);
		}
		
		return fileItem;
	}
	
	/**
	 * Same lookup as getFileItem but returns the annex wrapper carrying the repository set in
	 * init.
	 */
	public AttFileItem getAnnextFileItem(String fileFieldName) {
		AnnexItem annexItem = (AnnexItem) info.get(AnnexItem.ANNEX);
		
		AttFileItem fileItem = null;
		if (annexItem != null) {
			fileItem = annexItem.getAnnexFile(fileFieldName);
		}
		
		return fileItem;
	}
	
	public HttpServletRequest getRequest() {
		return request;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Map getResource() {
		// Returns the live map, so callers' changes show up in later reads.
		return info;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void reload(Map map) {
		// Replaces the whole map; entries gathered from the request are discarded.
		info = map;
	}
}
