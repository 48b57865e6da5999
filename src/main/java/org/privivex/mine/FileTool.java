package org.privivex.mine;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 关于文件操作的一些常规工具
 */
public final class FileTool {

	/**
	 * 将字符串按指定编码写入文件
	 * 
	 * @param script
	 *            String
	 * @param filePath
	 *            String
	 */
	public synchronized static boolean makeFull(String script, String filePath, String charsetName, boolean append) {
		// All makeFull overloads lock on FileTool.class, so concurrent writes are serialized. An
		// IOException, including one for an unknown charset, is printed, and every overload then
		// returns false.
		File file = new File(filePath);
		OutputStreamWriter out = null;
		boolean written = true;
		try {
			out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file, append)), charsetName);
			out.write(script);
		} catch (IOException ex) {
			ex.printStackTrace(System.out);
			written = false;
		} finally {
			// close in the finally block flushes the buffered bytes, so they reach the file even
			// if write threw part way through.
			try {
				if (out != null) {
					out.flush();
					out.close();
					out = null;
				}
			} catch (IOException ex) {
				ex.printStackTrace(System.out);
				written = false;
			}
		}
		return written;
	}

	public synchronized static boolean makeFull(String script, File file, String charsetName, boolean append) {
		OutputStreamWriter out = null;
		boolean written = true;
		try {
			out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file, append)), charsetName);
			out.write(script);
		} catch (IOException ex) {
			ex.printStackTrace(System.out);
			written = false;
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
					out = null;
				}
			} catch (IOException ex) {
				ex.printStackTrace(System.out);
				written = false;
			}
		}
		return written;
	}

	public synchronized static boolean makeFull(String script, String filePath, String charsetName) {
		File file = new File(filePath);
		OutputStreamWriter out = null;
		boolean written = true;
		try {
			// Without an append flag, an existing file is overwritten.
			out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), charsetName);
			out.write(script);
		} catch (IOException ex) {
			ex.printStackTrace(System.out);
			written = false;
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
					out = null;
				}
			} catch (IOException ex) {
				ex.printStackTrace(System.out);
				written = false;
			}
		}
		return written;
	}

	public synchronized static boolean makeFull(String script, File file, String charsetName) {
		OutputStreamWriter out = null;
		boolean written = true;
		try {
			out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), charsetName);
			out.write(script);
		} catch (IOException ex) {
			ex.printStackTrace(System.out);
			written = false;
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
					out = null;
				}
			} catch (IOException ex) {
				ex.printStackTrace(System.out);
				written = false;
			}
		}
		return written;
	}

	/**
	 * 列出指定目录下所有的File
	 * 
	 * @param folderPath
	 *            String
	 * @param fileExt
	 *            String
	 * @return List
	 */
	public synchronized static List<File> listFolder(String folderPath, String fileExt) {
		File folder = new File(folderPath);
		return listFolder(folder, fileExt, null);
	}

	public synchronized static List<File> listFolder(File folder, String fileExt) {
		return listFolder(folder, fileExt, null);
	}

	/**
	 * 列出指定目录下所有的File
	 * 
	 * @param folder
	 *            File
	 * @param fileExt
	 *            String
	 * @return List
	 */
	public synchronized static List<File> listFolder(File folder, String fileExt, Map ignoredExtends) {
		List<File> list = new ArrayList<File>();
		// A missing path or a plain file yields an empty list rather than an exception.
		if (folder.exists() && folder.isDirectory()) {
			FileExtFilterTool fileFilter = new FileExtFilterTool(fileExt);
			// The matching files of each folder come before the results of its subfolders, so the
			// list is in depth-first order.
			File[] files = folder.listFiles(fileFilter);
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					list.add(files[i]);
				}
			}

			/* 不对ignoredExtends里指定的目录做进一步处理 */
			FolderFilter folderFilter = new FolderFilter(ignoredExtends);
			File[] folders = folder.listFiles(folderFilter);
			if (folders != null && folders.length > 0) {
				for (int i = 0; i < folders.length; i++) {
					List<File> tempList = listFolder(folders[i], fileExt, ignoredExtends);
					if (tempList != null && !tempList.isEmpty()) {
						list.addAll(tempList);
					}
				}
			}
		}

		return list;
	}

	public static void deleteAllFile(String path) {

		File folderorfile = new File(path);
		deleteAllFile(folderorfile);

	}

	public static void deleteAllFile(File folderorfile) {

		if (folderorfile.exists()) {

			if (folderorfile.isFile()) {

				folderorfile.delete();
			} else if (folderorfile.isDirectory()) {

				// Children are deleted first because File.delete fails on a non-empty directory.
				// The results of delete are not checked.
				File[] files = folderorfile.listFiles();

				for (int i = 0; i < files.length; i++) {

					deleteAllFile(files[i]);
				}
			}

			folderorfile.delete();
		}
	}

	/**
	 * 建立目录
	 * 
	 * @param folderpath
	 *            String
	 */
	public static void createNewFolder(String folderpath) {

		File folder = new File(folderpath);
		createNewFolder(folder);

	}

	/**
	 * 建立一个新的文件
	 * 
	 * @param filepath
	 *            String
	 * @param replaceOnExit
	 *            boolean
	 * @return boolean
	 */
	public static boolean createNewFile(String filepath, boolean replaceOnExit) {
		File file = new File(filepath);
		return createNewFile(file, replaceOnExit);
	}

	/**
	 * 建立目录
	 * 
	 * @param folder
	 *            File
	 */
	public static void createNewFolder(File folder) {

		if (!folder.exists()) {
			// mkdirs also creates any missing parent directories.
			folder.mkdirs();
		}

	}

	/**
	 * 建立一个新的文件
	 * 
	 * @param file
	 *            File
	 * @param replaceOnExit
	 *            boolean
	 * @return boolean
	 */
	public static boolean createNewFile(File file, boolean replaceOnExit) {
		// Returns true only when this call created the file. An existing file with replaceOnExit
		// false gives false.
		boolean rnt = false;
		/* 如目录不存在则做目录的处理 */
		File folder = file.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}

		if (!file.exists()) {
			try {
				rnt = file.createNewFile();
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
			}
		} else {
			if (replaceOnExit) {
				file.delete();
				try {
					rnt = file.createNewFile();
				} catch (Exception ex) {
					ex.printStackTrace(System.out);
				}
			}
		}

		return rnt;
	}

	/**
	 * 解析文件,返回作为文本文件处理的字符串
	 * 
	 * @param filePath
	 *            String
	 * @param strCoding
	 *            String
	 * @return String
	 */
	public static String readFile(String filePath, String strCoding) {
		return readFile(new File(filePath), strCoding);
	}

	/**
	 * 解析文件,返回作为文本文件处理的字符串
	 * 
	 * @param file
	 *            File
	 * @param strCoding
	 *            String
	 * @return String
	 */
	public static String readFile(File file, String strCoding) {
		StringBuffer strBuffResult = new StringBuffer();
		int i = 0;
		if (strCoding == null || strCoding.trim().length() <= 0) {
			// A null or blank coding falls back to UTF-8.
			strCoding = "UTF-8";
		}
		BufferedReader bufferedReader = null;

		try {
			if (strCoding == null || strCoding.trim().length() <= 0) {
				bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			} else {
				bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), strCoding));
			}
			// Reads one char at a time. On an error, the text read so far is returned and the
			// exception is printed.
			while ((i = bufferedReader.read()) != -1) {
				strBuffResult.append( (char) i);
			}
			bufferedReader.close();
			bufferedReader = null;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			bufferedReader = null;
		}
		return strBuffResult.toString();
	}

	public static String wash(String filePath, String symbol) {
		// Every occurrence of the symbol becomes the platform separator. For example, with "." the
		// path "org.privivex.mine" becomes "org/privivex/mine" where the separator is "/".
		String str = filePath.replace(StringTool.checkString(symbol, "."), File.separator);
		return str;
	}

	/**
	 * 列出对应文件的顶级父目录
	 * 
	 * @param file
	 *            File
	 * @return File
	 */
	public static File listFolder4Root(File file) {
		File result = null;
		// Walks getParentFile to the top. A relative "a/b/c" gives "a", and an absolute path gives
		// its root.
		if (file.getParentFile() != null) {
			result = listFolder4Root(file.getParentFile());
			return result;
		} else {
			return file;
		}
	}

	/**
	 * 通过重命名再解锁方式判断文件是否被占用
	 * 
	 * @param file
	 *            File
	 * @return boolean
	 * @param timeOut
	 *            int
	 */
	public static boolean fileRelease(File file, int timeOut) throws InterruptedException {
		// The file is renamed to name+".dff" and back. Both renames succeed only when nothing
		// holds the file.
		File temp = new File(file.getParent(), file.getName() + ".dff");
		boolean rnt = false;
		// A missing file ends the wait with false. A rename back that failed left the file under
		// the temporary name, and the next attempt moves it back first.
		while (file.exists() || temp.exists()) {
			if ((!file.exists() || file.renameTo(temp)) && temp.renameTo(file)) {
				rnt = true;
				break;
			}
			// timeOut is the pause in milliseconds between attempts, not a limit.
			Thread.sleep(timeOut);
		}
		return rnt;
	}

}
