package org.privivex.mine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Writes dom4j documents to files and escapes text for XML.
 */
public class XMLTool {

	/**
	 * Overwrites the file with the document, in the format's encoding.
	 */
	public static void writeXML(File file, Document document, OutputFormat format) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(document);
			writer.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Replaces the five characters that XML reserves with their entities.
	 */
	public static String xmlEscape(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
