/*
 * Checked exception for a process file that cannot be parsed or breaks its rules.
 */
package org.privivex.basework.analyzer;

public class ServletAnalyzerException extends Exception {

	public ServletAnalyzerException() {
	}

	public ServletAnalyzerException(String msg) {
		super(msg);
	}

	public ServletAnalyzerException(String msg, Throwable error) {
		super(msg, error);
	}

}
