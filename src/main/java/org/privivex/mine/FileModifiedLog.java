/*
 * Process-wide singleton that maps file names to recorded last-modified stamps. Every method
 * synchronizes: getInstance on the class, the rest on the shared instance.
 */
package org.privivex.mine;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录文件最后保存的修改时间
 */
public final class FileModifiedLog {
	private static FileModifiedLog tml = null;
	private Map<String, Long> fileMap = new HashMap<String, Long>();

	private FileModifiedLog() {
	}

	/** 获得单件 */
	public synchronized static FileModifiedLog getInstance() {
		if (tml == null) {
			tml = new FileModifiedLog();
		}
		return tml;
	}

	/**
	 * 记录文件的修改时间
	 * 
	 * @param fileName
	 *            String
	 * @param lastModified
	 *            long
	 */
	public synchronized void logFileLastModified(String fileName, long lastModified) {
		fileMap.put(fileName, lastModified);
	}

	/**
	 * 提取文件上次修改的时间戳
	 * 
	 * @param fileName
	 *            String
	 * @return long
	 */
	public synchronized long getFileLastModified(String fileName) {
		long rnt = 0x00;
		// A name that was never recorded reads as 0, so callers cannot tell it apart from a stamp
		// of 0.
		if (fileMap.containsKey(fileName)) {
			rnt = fileMap.get(fileName);
		}
		return rnt;
	}

	/** 获得现所有文件 */
	public synchronized Map getFiles() {
		// A copy is returned, so callers can iterate it while other threads keep logging.
		return new HashMap<String, Long>(fileMap);
	}
}
