/*
 * Loads command registrations from files in one directory and builds ApplicationHandler instances
 * by command key. loading must run before getApplicationHandler: it reads each matching file as
 * properties, and initDesc records every command key in register against the file name and stores
 * the file's entries as a description in container. getApplicationHandler follows a key to its
 * file's description, parses the entry value into a class name and a log flag, and creates a new
 * instance on every call.
 */
package org.privivex.spunk.search.impl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.privivex.mine.StringTool;
import org.privivex.spunk.ApplicationHandler;
import org.privivex.spunk.search.ApplicationHandlerNotFoundException;
import org.privivex.spunk.search.HandlerContainer;
import org.privivex.spunk.search.HanlderContainerLoadingException;
import org.privivex.spunk.search.ModuleHandlerDescription;

public class HandlerContainerImpl implements HandlerContainer {

	private static final String MODULE_NAME = "name";
	private static final String ATTRIBUTE_LOG = "log";
	/**
	 * Key under which getTokenMap stores the token that has no '=', which is the handler class
	 * name.
	 */
	private static final String ATTRIBUTE_HANDLER = "ATTRIBUTE_HANDLER";

	/**
	 * key:命令字 value:ModuleHandlerDescription的key
	 */
	private Map register = new HashMap();

	/** 命令容器 */
	private Map container = new HashMap();

	/** ApplicationHandler所在文件目录 */
	private String filePath;

	/**
	 * 用ApplicationHandler所在文件目录的初始化方法实例化容器对象
	 * 
	 * @param filePath
	 */
	public HandlerContainerImpl(String filePath) {
		this.filePath = filePath;
	}

	public boolean isEmpty() {
		return container.isEmpty();
	}

	public void loading() throws HanlderContainerLoadingException {
		File file = new File(this.filePath);
		File[] files = file.listFiles();

		// listFiles gives null when the path is not a readable directory, so a missing or empty
		// directory fails loading.
		if (files == null || files.length == 0) {
			throw new HanlderContainerLoadingException("Folder '" + filePath + "' is empty");
		}
		for (int i = 0; i < files.length; i++) {
			// Only the text after the first dot is compared: cmd.application gives application,
			// while a.b.application gives b.application and is skipped.
			String expandName = getExpandName(files[i].getName());
			if (files[i].isFile() && expandName.equals("application")) {
				Properties prop = new Properties();
				FileInputStream input = null;
				try {
					input = new FileInputStream(files[i]);
					prop.load(input);
					ModuleHandlerDescription desc = initDesc(prop, files[i].getName());
					// A file whose only key is name leaves zero handler entries and fails here;
					// this throw is caught below and wrapped like any other error.
					if (desc == null || desc.getHandlerSize() == 0) {
						throw new HanlderContainerLoadingException("No ApplicationHandler defined in file '"
								+ files[i].getName() + "'");
					} else {
						container.put(files[i].getName(), desc);
					}
				} catch (Exception ex) {
					// Any error in one file, including a repeated command key, ends loading;
					// entries put by earlier files stay in register and container.
					throw new HanlderContainerLoadingException(ex,
							"Container load ApplicationHandler register file failture");
				}finally{
					if(input != null){
						try {
							input.close();
							input = null;
						} catch (Exception e) {
						}
					}
				}
			}
		}

	}

	public ApplicationHandler getApplicationHandler(String key) throws ApplicationHandlerNotFoundException {
		// An unregistered key falls through to the not-found exception at the end.
		if (register.containsKey(key)) {
			String module = register.get(key).toString();
			ModuleHandlerDescription desc = (ModuleHandlerDescription) container.get(module);
			if (desc.getApplicationHandlers().containsKey(key)) {
				String str = desc.getApplicationHandlers().get(key).toString();
				// Example: the value com.x.MyHandler;log=true gives the handler class
				// com.x.MyHandler and log "true".
				Map tokenMap = getTokenMap(str);
				String handler = StringTool.checkString(tokenMap.get(ATTRIBUTE_HANDLER));
				String log = StringTool.checkString(tokenMap.get(ATTRIBUTE_LOG));
				ApplicationHandler temp;
				try {
					temp = (ApplicationHandler) Class.forName(handler).newInstance();
					// Only the exact text true turns logging on.
					temp.setLog(log.equals("true"));
					return temp;
				} catch (Exception ex) {
					// A class that cannot be found, is not an ApplicationHandler or cannot be
					// created by its no-argument constructor is reported with the registration
					// file name.
					throw new ApplicationHandlerNotFoundException(ex, "配置文件 '" + desc.getKey() + "' 中定义的ApplicationHandler '"
							+ key + "' 生成实例失败");
				}
			}
		}
		throw new ApplicationHandlerNotFoundException("ApplicationHandler '" + key + "' not found");
	}

	/**
	 * 取得文件后缀名
	 * 
	 * @param name
	 *            文件名称
	 * @return
	 */
	private String getExpandName(String name) {
		// A result of 0 or -1 (leading dot or no dot) gives an empty extension.
		return name.indexOf(".") <= 0 ? "" : name.substring(name.indexOf(".") + 1, name.length());
	}

	/**
	 * 初始化模块描述对象
	 * 
	 * @param prop
	 *            属性集合
	 * @param mKey
	 *            模块描述对象的key
	 * @return
	 * @throws RepetitiveApplicationHandlerNameException
	 */
	private ModuleHandlerDescription initDesc(Properties prop, String mKey)
			throws RepetitiveApplicationHandlerNameException {
		ModuleHandlerDescriptionProxy module = null;
		// Empty properties return null, which loading rejects.
		if (!prop.isEmpty()) {
			module = new ModuleHandlerDescriptionImpl();
			module.setKey(mKey);

			Enumeration enumer = prop.keys();
			while (enumer.hasMoreElements()) {
				String key = enumer.nextElement().toString();
				// The key is trimmed only for this check, so " name" counts as the module name
				// while other keys are registered as written.
				if (key.trim().equals(MODULE_NAME)) {
					module.setName(prop.getProperty(key));
					// Removing name keeps it out of the handler map and out of getHandlerSize.
					prop.remove(key);
				} else {
					// register spans every file this container loads, so a command key repeated in
					// two files fails.
					if (register.containsKey(key)) {
						throw new RepetitiveApplicationHandlerNameException(
								"Repetitive key is defined in register file '" + mKey + "',The key '" + key
										+ "' of ApplictionHandler has existed ");
					} else {
						register.put(key, mKey);
					}
				}
			}
			// The Properties object itself, now without name, becomes the handler map.
			module.setApplicationHandler(prop);
		}
		return module;
	}

	/**
	 * Token封装至map对象
	 * 
	 * @param str
	 * @return
	 */
	private Map getTokenMap(String str) {
		Map tokenMap = new HashMap();
		StringTokenizer token = new StringTokenizer(str, ";");
		String temp = "";
		while (token.hasMoreTokens()) {
			temp = token.nextToken();
			// A later token without '=' overwrites an earlier one as the class name.
			if (temp.equals("") || temp.indexOf("=") == -1) {
				tokenMap.put(ATTRIBUTE_HANDLER, temp);
			} else {
				// Splits at the first '=', so a=b=c gives key a and value b=c.
				tokenMap.put(temp.substring(0, temp.indexOf("=")), temp.substring(temp.indexOf("=") + 1));
			}
		}
		return tokenMap;
	}

}
