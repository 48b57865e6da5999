/*
 * Builds tree objects from designs kept in properties files, and renders node lists as HTML
 * tables. A design is loaded into the inner design class either from a classpath properties file
 * named after a class or from a given file. Its setInfo copies the map's values into fields and
 * puts the stored context in front of path-like values. When loading fails, the packaged default
 * properties are used instead; for the classpath case an empty file falls back to them too.
 * getDIYOSXTree joins a file design with the packaged default script and a tree instance created
 * by reflection, while the static rangeOSXTreeNodeList works on its own.
 */
package org.privivex.mine.osxtree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.privivex.mine.InputStreamTool;
import org.privivex.mine.StringTool;
import org.privivex.mine.osxtree.impl.OSXTreeImpl;

/**
 * <h1 class="firstHeading">Tree Plugin</h1>
 * <p>
 * 此类主要是创建树和创建OSXTree设计对象
 * </p>
 */
public class OSXTreePlug{
	
	/**
	 * Holds the single instance that getInstance creates on first use; it is public and not final,
	 * so any code can replace or clear it.
	 */
	public static OSXTreePlug plug = null;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private OSXTreePlug(){
		super();
	}
	
	/**
	 * 获取单例对象
	 * @return 零件对象
	 */
	public static synchronized OSXTreePlug getInstance(){
		// Because the method is synchronized, concurrent first calls create only one instance.
		if(plug == null){
			plug = new OSXTreePlug();
		}
		return plug;
	}
	
	/**
	 * 获取设计对象
	 * @param className 设计类名称
	 * @return 构造好的设计对象
	 */
	public OSXTreeDesign getOSXTreeDesign(String className){
		OSXTreeDesignImpl design = new OSXTreeDesignImpl();
		InputStream inf = null;
		String filePath = "";
		String name = null;
		try{
			// Every token except the last becomes a folder. For "a.b.Tree" the loop runs twice
			// (countTokens 3 down to 2), giving filePath "a/b/", and name becomes "Tree", so the
			// resource looked up is "/a/b/Tree.properties". A name without a dot gives an empty
			// filePath.
			StringTokenizer token = new StringTokenizer(className , ".");
			for(int i = token.countTokens() ; i > 1 ; i--){
				filePath += token.nextToken() + "/";
			}
			if(StringTool.checkString(className).indexOf(".") != -1){
				name = className.substring(className.lastIndexOf(".") + 1);
			}else{
				name = className;
			}
			//设计file path
			design.setDesignFilePath(filePath);
			// A missing resource gives a null stream, which makes Properties.load throw, so the
			// catch below treats an absent file the same as an unreadable one and falls back to
			// the default design.
			inf = getClass().getResourceAsStream("/" + filePath + name + ".properties");
			Properties prp = new Properties();
			prp.load(inf);
			// A file that exists but holds no entries also falls back to the packaged defaults.
			if(!prp.isEmpty()){
				design.setInfo(prp);
			}else{
				initDefaultOSXTreeDesign(design);
			}
		}catch(Exception ex){
			System.err.println("File '" + name + ".properties" + "' not found in class folder /" + filePath);
			initDefaultOSXTreeDesign(design);
		}finally{
			// The stream is closed in every outcome; errors while closing are only printed.
			if(inf != null){
				try{
					inf.close();
				}catch(IOException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
		return design;
	}
	
	/**
	 * 获取树设计
	 * @param file 设计文件对象
	 * @param context Web容器路径
	 * @param filePath 设计文件路径
	 * @return 构造好的树设计
	 */
	private OSXTreeDesign getOSXTreeDIYDesign(File file ,String context ,String filePath){
		OSXTreeDesignImpl design = new OSXTreeDesignImpl();
		InputStream inf = null;
		try{
			inf = new FileInputStream(file);
			//设计file path
			design.setDesignFilePath(filePath);
			Properties prp = new Properties();
			prp.load(inf);
			// The context is set before setInfo because setInfo puts it in front of icon, CSS,
			// script and tree paths as it copies them. An empty file leaves the design with its
			// empty map and unset fields, without the defaults.
			if(!prp.isEmpty()){
				design.setContext(context);
				design.setInfo(prp);
			}
		}catch(Exception ex){
			System.err.println("file '" + file.getAbsolutePath() + "' not found");
			// On a read failure the context stays empty, so the default paths are built without
			// the web application prefix.
			initDefaultOSXTreeDesign(design);
		}finally{
			if(inf != null){
				try{
					inf.close();
				}catch(IOException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
		return design;
	}

	/**
	 * 构造新树及一些辅助对象
	 * @param file 配置文件对象
	 * @param context Web应用主体容器路径
	 * @param filePath 配置文件的完整路径
	 * @return 新的树
	 */
	public OSXTree getDIYOSXTree(File file ,String context ,String filePath){
		OSXTreeDesign designer = getOSXTreeDIYDesign(file, context, filePath);
		// A design without a tree name is rejected before the script is read or the tree is built.
		if(StringTool.checkString(designer.getTreeName()).equals("")){
			throw new IllegalArgumentException("tree name is invalid,please reset it.");
		}
		// The script is read again on each call and is null if the packaged script cannot be read.
		Object treeScript = getOSXTreeScript();
		OSXTree tree = initTree(designer.getTreeClassName());
		tree.setOSXTreeDesign(designer);
		tree.setOSXTreeScript(treeScript);
		return tree;
	}
	
	/**
	 * 构造新树对象的具体实现
	 * @param className 树类名称
	 * @return 新的树对象
	 */
	private OSXTree initTree(String className){
		OSXTree tree = null;
		// An empty class name selects OSXTreeImpl directly.
		if(className.equals("")){
			tree = new OSXTreeImpl();
		}else{
			try{
				// Reflection needs an accessible no-argument constructor. A missing class, a
				// failed construction or a class that is not an OSXTree all fall back to
				// OSXTreeImpl.
				tree = (OSXTree) Class.forName(className).newInstance();
			}catch(Exception ex){
				tree = new OSXTreeImpl();
				System.err.println("init tree '" + className + "' error,use default tree OSXTreeImpl.");
			}
		}
		
		return tree;
	}
	
	/**
	 * 初始化树默认设计结构
	 * @param design 树的设计对象
	 */
	private void initDefaultOSXTreeDesign(OSXTreeDesignImpl design){
		InputStream inf = null;
		String filePath = null;
		try{
			// The path is built from this class's package, for example
			// "/org/privivex/mine/osxtree/defaultOSXTreeDesign.properties".
			filePath = "/" + getClass().getPackage().getName().replace('.' ,'/') + "/defaultOSXTreeDesign.properties";
			inf = getClass().getResourceAsStream(filePath);
			Properties prp = new Properties();
			prp.load(inf);
			// Unlike the callers, this applies the default file even when it is empty; if it
			// cannot be read, the design keeps whatever info and fields it already had.
			design.setInfo(prp);
		}catch(Exception ex){
			System.err.println("defaultOSXTreeDesign.properties '" + filePath + "' not found");
		}finally{
			if(inf != null){
				try{
					inf.close();
				}catch(IOException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
	}
	
	/**
	 * 初始化树默认脚本
	 * @return 树脚本对象
	 */
	public Object getOSXTreeScript(){
		InputStream inf = null;
		String filePath = null;
		String result = null;
		try{
			filePath = "/" + getClass().getPackage().getName().replace('.' ,'/') + "/defaultOSXTreeScript.js";
			inf = getClass().getResourceAsStream(filePath);
			// The stream is read to its end, whatever available() reports of it.
			byte[] b = InputStreamTool.input2byte(inf);
			// Decoded as GB2312, so the script resource must be stored in that encoding for any
			// non-ASCII text to come through intact.
			result = new String(b , "GB2312");
		}catch(Exception ex){
			System.err.println("OSXTree Script '" + filePath + "' not found");
		}finally{
			if(inf != null){
				try{
					inf.close();
				}catch(IOException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 把一个list<OSXTreeNode>对象转换成分块字符串，主要功能就是分成N块
	 * @param list 树节点列表
	 * @param param 参数，如:id:id;name:name;type:radio;title:节点;
	 * @return 分块字符串
	 */
	public static String rangeOSXTreeNodeList(List list , String param){
		StringBuffer result = new StringBuffer();
		// Each ;-separated entry is split at its last colon. "size:3" gives key "size" and value
		// "3", while "title:a:b" gives key "title:a" and matches nothing. Entries without a colon
		// and unknown keys are ignored, and the cid value becomes the prefix of every element id.
		String[] temps = StringTool.checkString(param).split(";");
		String idColumn = "";
		String nameColumn = "";
		String title = "";
		String inputType = "";
		String name = "";
		int divNum = 5;
		for(int i = 0 ; i < temps.length ; i++){
			String temp = StringTool.checkString(temps[i]);
			if(!temp.equals("") && temp.lastIndexOf(":") != -1 && temp.lastIndexOf(":") < temp.length()){
				if(temp.substring(0 ,temp.lastIndexOf(":")).equals("id")){
					idColumn = temp.substring(temp.lastIndexOf(":") + 1 ,temp.length());
				}else if(temp.substring(0 ,temp.lastIndexOf(":")).equals("name")){
					nameColumn = temp.substring(temp.lastIndexOf(":") + 1 ,temp.length());
				}else if(temp.substring(0 ,temp.lastIndexOf(":")).equals("title")){
					title = temp.substring(temp.lastIndexOf(":") + 1 ,temp.length());
				}else if(temp.substring(0 ,temp.lastIndexOf(":")).equals("type")){
					inputType = temp.substring(temp.lastIndexOf(":") + 1 ,temp.length());
				}else if(temp.substring(0 ,temp.lastIndexOf(":")).equals("cid")){
					name = temp.substring(temp.lastIndexOf(":") + 1 ,temp.length());
				}else if(temp.substring(0 ,temp.lastIndexOf(":")).equals("size")){
					try{
						// A value that is not an integer keeps the earlier size, and zero or a
						// negative size resets it to 5.
						divNum = Integer.parseInt(temp.substring(temp.lastIndexOf(":") + 1 ,temp.length()));
					}catch(Exception ex){
						System.err.println("Parameter 'size' must be Integer.");
					}
					if(divNum <=0){
						divNum = 5;
					}
				}
			}
		}
		// A null or empty list yields an empty string, not an empty table.
		if(list != null && !list.isEmpty()){
			result.append("<table class=intable title=" + title + ">");
			// The row count rounds up. 12 nodes with size 5 give 12/5 = 2, plus 1 for the
			// remainder of 2, so 3 rows.
			int num = (list.size() % divNum > 0 ? list.size() / divNum + 1 :list.size() / divNum);
			for(int i = 0 ; i < num ; i++){
				result.append("<tr class=intr>");
				// j is the node's index in the whole list, so ids such as cid_chk_7 stay unique
				// across rows. In the last row of the 12-node example j runs from 10 to 14, and
				// indexes 12 to 14 become blank cells.
				for(int j = i * divNum ; j < (i * divNum + divNum) ; j++){
					if(j < list.size()){
						// Each element must be an OSXTreeNode, and the id and name columns are
						// read from its info map as strings.
						Map map = (((OSXTreeNode)list.get(j)).getAllInfo());
						String id = (String)map.get(idColumn);
						String nam = (String)map.get(nameColumn);
						result.append("<td class=intd valign=top>");
						result.append("<label for=" + name + "_chk_" + j + " accesskey=D>");
						// The checkbox or radio value is the list index j, and the hidden inputs
						// with the same index carry the node's id and name, so a submitted value
						// can be matched back to them.
						result.append("<input type=" + inputType + " class=chk id=" + name + "_chk_" + j + " " + "name=" + name + "_chk value=" + j + " onclick=javascript:try{handleThizz(this);}catch(err){}>");
						result.append(escapeHtml(nam));
						result.append("<input type=hidden id=" + name + "_id_" + j + " name=" + name + "_id_" + j + " value=\"" + escapeHtml(id) + "\">");
						result.append("<input type=hidden id=" + name + "_name_" + j + " name=" + name + "_name_" + j + " value=\"" + escapeHtml(nam) + "\">");
						result.append("</td>");
					}else{
						result.append("<td class=intd>");
						result.append("&nbsp;");
						result.append("</td>");
					}
				}
				result.append("</tr>");
			}
			result.append("</table>");
		}
		
		return result.toString();
	}
	
	private static String escapeHtml(String s){
		// Null passes through unchanged.
		if(s == null){
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0 ; i < s.length() ; i++){
			char c = s.charAt(i);
			// Each of the five characters that are special in HTML text and quoted attributes is
			// replaced by its entity, so "a<b" becomes "a&lt;b"; all other characters are copied
			// as they are.
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 树设计具体实现类
	 */
	class OSXTreeDesignImpl implements OSXTreeDesign{

		/**
		 * Holds the raw design properties. setInfo replaces the whole map, and the map also backs
		 * the per-type lookups and assistantObject, which returns this same map.
		 */
		private Map info = new HashMap();
		
		private String expandArrowIcon;
		
		private String shrinkArrowIcon;
		
		private String expandFolderIcon;
		
		private String shrinkFolderIcon;
		
		private boolean defaultRootClose;
		
		private boolean loadChildrenRefresh;
		
		private String nodeCore;
		
		private String nodeType;
		
		private boolean displayRoot;
		
		private String className;
		
		private String treeName;
		
		private String rootName;
		
		private String names;
		
		private String ids;
		
		private String types;
		
		private String state;
		
		private String filePath;
		
		/**
		 * Starts empty, so paths built before setContext have no prefix. setContext must come
		 * before setInfo for the prefix to apply, because a later call does not update paths
		 * already built.
		 */
		private String context = "";
		
		private String url;
		
		private String spaceIcon;
		
		private String spaceString;
		
		private String viewPath;
		
		/**
		 * Lowercase markers that getSelectType searches for in a select value.
		 */
		private String ck = "checkbox";
		
		private String rd = "radio";
		
		private String defaultCssFilePath;
		
		private String defaultScriptFilePath;
		
		private String userid;
		
		private boolean seriation;
		
		private boolean checkIdentity;
		
		@Override
		public void setSessionUserID(String sessionKey){
			userid = sessionKey;
		}
		
		@Override
		public String getSessionUserID(){
			return userid;
		}
		
		@Override
		public Object expandArrowIcon(){
			return expandArrowIcon;
		}

		@Override
		public Object shrinkArrowIcon(){
			return shrinkArrowIcon;
		}

		@Override
		public Map assistantObject(){
			return info;
		}

		@Override
		public boolean defaultRootClose(){
			return defaultRootClose;
		}

		@Override
		public boolean loadChildrenRefresh(){
			return loadChildrenRefresh;
		}

		@Override
		public String getRootName(){
			return rootName;
		}

		@Override
		public String getNodeIcon(String nodeName){
			// Uses the context at call time and adds a slash when the configured value lacks one.
			// With context "/app", both "img/a.gif" and "/img/a.gif" become "/app/img/a.gif"; an
			// unset icon stays empty.
			String result = StringTool.checkString(info.get(nodeName + "icon"));
			if(!result.equals("")){
				if(result.indexOf("/") == 0){
					result = context + result;
				}else{
					result = context + "/" + result;
				}
			}
			return result;
		}

		@Override
		public String getDisplayColumnName(String type){
			// The per-type lookups build the key from the type; for example, type "dept" reads the
			// key "deptDisColumnName".
			return StringTool.checkString(info.get(type + "DisColumnName"));
		}

		@Override
		public String getKeyColumnName(String type){
			return StringTool.checkString(info.get(type + "KeyColumnName"));
		}

		@Override
		public String getObjectName(String type){
			return StringTool.checkString(info.get(type + "TableName"));
		}

		public void setInfo(Map info){
			// A null map is ignored, and the current fields stay as they were.
			if(info != null){
				this.info = info;
				defaultCssFilePath = StringTool.checkString(info.get("defaultCss"));
				if(!defaultCssFilePath.equals("")){
					if(defaultCssFilePath.indexOf("/") == 0){
						defaultCssFilePath = context	+ defaultCssFilePath;
					}else{
						defaultCssFilePath = context + "/" + defaultCssFilePath;
					}
				}
				defaultScriptFilePath = StringTool.checkString(info.get("defaultScript"));
				if(!defaultScriptFilePath.equals("")){
					if(defaultScriptFilePath.indexOf("/") == 0){
						defaultScriptFilePath = context + defaultScriptFilePath;
					}else{
						defaultScriptFilePath = context + "/" + defaultScriptFilePath;
					}
				}

				// Flags are true only for the exact, case-sensitive text "true"; "TRUE" or "yes"
				// reads as false.
				defaultRootClose = StringTool.checkString(info.get("defaultRootClosing")).equals("true") ? true : false;
				
				loadChildrenRefresh = StringTool.checkString(info.get("loadChildrenRefresh")).equals("true") ? true : false;

				expandArrowIcon = StringTool.checkString(info.get("expandArrowIcon"));
				if(!expandArrowIcon.equals("")){
					if(expandArrowIcon.indexOf("/") == 0){
						expandArrowIcon = context	+ expandArrowIcon;
					}else{
						expandArrowIcon = context + "/" + expandArrowIcon;
					}
				}

				shrinkArrowIcon = StringTool.checkString(info.get("shrinkArrowIcon"));
				if(!shrinkArrowIcon.equals("")){
					if(shrinkArrowIcon.indexOf("/") == 0){
						shrinkArrowIcon = context + shrinkArrowIcon;
					}else{
						shrinkArrowIcon = context + "/" + shrinkArrowIcon;
					}
				}

				displayRoot = StringTool.checkString(info.get("displayRoot")).equals("true") ? true : false;
				
				nodeType = StringTool.checkString(info.get("nodeType"));
				
				treeName = StringTool.checkString(info.get("treeName"));
				
				className = StringTool.checkString(info.get("className"));
				
				spaceIcon = StringTool.checkString(info.get("spaceIcon"));
				if(!spaceIcon.equals("")){
					if(spaceIcon.indexOf("/") == 0){
						spaceIcon = context + spaceIcon;
					}else{
						spaceIcon = context + "/" + spaceIcon;
					}
				}
				
				spaceString = StringTool.checkString(info.get("spaceString"));
				
				// The tree URL comes from the treePath key and gets the same context prefix as the
				// icon paths.
				url = StringTool.checkString(info.get("treePath"));
				if(!url.equals("")){
					if(url.indexOf("/") == 0){
						url = context + url;
					}else{
						url = context + "/" + url;
					}
				}
				viewPath = StringTool.checkString(info.get("viewPath"));
				
				rootName = StringTool.checkString(info.get("rootName"));
				
				state = StringTool.checkString(info.get("nodeState"));
				
				checkIdentity = StringTool.checkString(info.get("checkIdentity")).equals("true") ? true : false;
				
				nodeCore = StringTool.checkString(info.get("nodeCore"));
				
				types = StringTool.checkString(info.get("types"));
				
				names = StringTool.checkString(info.get("names"));
				
				ids = StringTool.checkString(info.get("ids"));
				
				seriation = StringTool.checkString(info.get("seriation")).equals("true") ? true : false;
			}
		}
		

		@Override
		public String getNodeType(){
			return nodeType;
		}
		
		@Override
		public boolean displayRoot(){
			return displayRoot;
		}

		@Override
		public String getOSXTreeNodeCore(){
			return nodeCore;
		}

		@Override
		public String getTreeName(){
			return treeName;
		}

		@Override
		public String getTreeClassName(){
			return className;
		}

		@Override
		public String getDesignFilePath(){
			return filePath;
		}

		/**
		 * For a classpath design this is the folder part, such as "a/b/"; for a file design it is
		 * the path the caller passed.
		 */
		public void setDesignFilePath(String filePath){
			this.filePath = filePath;
		}

		@Override
		public String getTreeURL(){
			return url;
		}

		@Override
		public String getSpaceIcon(){
			return spaceIcon;
		}

		@Override
		public String getSpaceString(){
			return spaceString;
		}
		
		@Override
		public String types(){
			return types;
		}
		
		@Override
		public String names(){
			return names;
		}
		
		@Override
		public String ids(){
			return ids;
		}

		@Override
		public boolean canSelect(String type){
			// Matching ignores case and only needs the text to contain "true", so a value such as
			// "TRUE,checkbox" allows selection.
			String result = StringTool.checkString(info.get(type + "select"));
			if(result.toLowerCase().indexOf("true") > -1){
				return true;
			}else{
				return false;
			}
		}

		@Override
		public String getSelectType(String type){
			if(canSelect(type)){
				String result = StringTool.checkString(info.get(type + "select"));
				// Checkbox is tested before radio, so a value naming both yields the checkbox. The
				// match is cut from the original text, so "true,CheckBox" returns "CheckBox".
				if(result.toLowerCase().indexOf(ck) > -1){
					int i = result.toLowerCase().indexOf(ck);
					int j = ck.length();
					return result.substring(i,i + j);
				}else if(result.toLowerCase().indexOf(rd) > -1){
					int i = result.toLowerCase().indexOf(rd);
					int j = rd.length();
					return result.substring(i,i + j);
				}else{
					return "";
				}
			}else{
				return "";
			}
		}

		@Override
		public String getViewPath(){
			return viewPath;
		}

		@Override
		public String getContext(){
			return context;
		}

		public void setContext(String cont){
			context = cont;
		}

		@Override
		public String getDefaultCSSFilePath(){
			return defaultCssFilePath;
		}

		@Override
		public String getDefaultScriptFilePath(){
			return defaultScriptFilePath;
		}

		@Override
		public boolean checkIdentity(){
			return checkIdentity;
		}

		@Override
		public String displayNodeState(){
			return state;
		}

		@Override
		public boolean seriation(){
			return seriation;
		}
		
	}
}
