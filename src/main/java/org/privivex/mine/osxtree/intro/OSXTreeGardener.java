/*
 * Renders a server-side tree model as HTML and inline JavaScript, first as a full page and then as
 * small script fragments that patch that page. cultivate builds the tree from a design file; an
 * instance wrapping that tree then produces markup through createTree and the update methods.
 * createTree emits global script variables and a hidden iframe named hiddenframe, and the later
 * fragments read these from the parent document. Each fragment finds elements by ids of the form
 * div_<id> and submenu_<id>, and all of them walk a fixed childNodes path inside the node's label
 * markup. Most fragments only change the page; removeNode, updateNode and createTree also change
 * the tree model.
 */
package org.privivex.mine.osxtree.intro;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.privivex.mine.StringTool;
import org.privivex.mine.osxtree.OSXTree;
import org.privivex.mine.osxtree.OSXTreeDesign;
import org.privivex.mine.osxtree.OSXTreeException;
import org.privivex.mine.osxtree.OSXTreeNode;
import org.privivex.mine.osxtree.OSXTreePlug;

/**
 * Builds the HTML and script fragments that render and update an OSXTree in the browser.
 */
public class OSXTreeGardener {
	
	/**
	 * Stays null when the no-argument constructor is used; every instance method dereferences it,
	 * so those methods need an instance built with the one-argument constructor.
	 */
	private OSXTree tree;
	
	/**
	 * the constructor of OSXTreeGardener.
	 * 
	 */
	public OSXTreeGardener() {
		
	}//end external constructor
	
	/**
	 * the constructor of OSXTreeGardener.
	 * 
	 * @parm OSXTree tree
	 * @OSXTreeGardenerException OSXTreeGardenerException
	 */
	public OSXTreeGardener(OSXTree tree) throws OSXTreeGardenerException {
		// Rejects a null tree at construction, so the instance methods never see a null tree set
		// through this path.
		if (tree == null)
			throw new OSXTreeGardenerException("OSXTree is invalid.");
		this.tree = tree;
	}//end internal constructor
	
	/**
	 * the default method of OSXTreeGardener.
	 * 
	 * @parm HttpServletRequest request（Http channel）
	 * @parm String designPath（path of design file）。
	 * @OSXTreeGardenerException OSXTreeGardenerException
	 * @return OSXTree tree
	 */
	public static OSXTree cultivate(HttpServletRequest request, String designPath) throws OSXTreeGardenerException {
		// Loads the tree through the shared plug instance.
		OSXTreePlug plug = OSXTreePlug.getInstance();//obtain the only hook
		// Maps the web-app-relative design path to a filesystem path through the servlet context,
		// so designPath must be relative to the application root.
		String filePath = request.getSession().getServletContext().getRealPath(designPath);
		File designFile = new File(filePath);//obtain design-file object
		//obtain the OSXTree object from the hook
		OSXTree tree = plug.getDIYOSXTree(designFile, request.getContextPath(), designPath);
		// Turns a null tree from the plug into an exception, so callers always get a non-null tree
		// or a throw.
		if (tree == null)
			throw new OSXTreeGardenerException("cultivate error.");
		return tree;
	}
	
	/**
	 * initiate the OSXTree object．
	 * 
	 * @parm String rootID root id
	 */
	public Object createTree(String rootID) throws OSXTreeException {
		// Collects the whole initial page fragment, which is returned as the StringBuffer itself
		// typed as Object.
		StringBuffer result = new StringBuffer();
		//init the root node.
		OSXTreeNode node = tree.createRoot(rootID);
		OSXTreeDesign d = tree.getOSXTreeDesign();
		Map objs = d.assistantObject();
		// Compared only with the exact string "true" below; any other value hides folders that
		// have no children.
		String hq_IsAlwaysActive = StringTool.checkString(objs.get("displayEmptyFolder"));
		StringTool.checkString(objs.get("returnValue"));
		////import basic cascade style of OSXTree
		String cssFile = d.getDefaultCSSFilePath();
		// A non-empty CSS path is linked as a stylesheet; an empty path inlines the default rules
		// instead.
		if(!cssFile.equals("")){
			result.append("<link href=\""+cssFile+"\" rel=stylesheet>\n");
		}else{//import default cascade style documents
			result.append("<style type=\"text/css\">");
			result.append("<!--");
			result.append(".filelabel {font-size: 9px}");
			result.append(".folderlabel {font-size: 9px}");
			result.append("DIV.lineback {BACKGROUND-POSITION: 4px 0px; DISPLAY: none; PADDING-LEFT: 20px; BACKGROUND-REPEAT: repeat-y}");
			result.append("DIV.lineback1 {BACKGROUND-POSITION: 4px 0px; DISPLAY: yes; PADDING-LEFT: 20px; BACKGROUND-REPEAT: repeat-y}");
			result.append(".b1 {FONT-SIZE: 12px; COLOR: red; FONT-FAMILY: \"Arial\", \"Helvetica\", \"sans-serif\"; TEXT-DECORATION: no}");
			result.append("IMG.pm {BORDER-RIGHT: 0px; BORDER-TOP: 0px; MARGIN: 1px 0px; VERTICAL-ALIGN: middle; BORDER-LEFT: 0px; BORDER-BOTTOM: 0px}");
			result.append("DIV.mi {BACKGROUND-POSITION: 4px 0px; PADDING-LEFT: 17px; FONT-SIZE: 12px; BACKGROUND-IMAGE: url(/resources/images/rwgl/line1.gif); PADDING-BOTTOM: 1px; PADDING-TOP: 0px; BACKGROUND-REPEAT: no-repeat}");
			result.append("-->");
			result.append("</style>");
		}//end if
		////import basic script functions of OSXTree
		String scriptfile = d.getDefaultScriptFilePath();
		result.append("<script>\n");
		// These globals are read later by the fragments through parent: refreshNode uses treeUrl
		// and file, and the insert and update fragments use arrow1 and arrow2. Each value is
		// placed between double quotes without escaping, so it must not contain a double quote or
		// a line break.
		result.append("var context = \""+d.getContext()+"\";\n");
		result.append("var treeUrl = \""+d.getTreeURL()+"\";\n");
		result.append("var file = \""+d.getDesignFilePath()+"\";\n");
		result.append("var arrow1 = \""+d.shrinkArrowIcon()+"\";\n");
		result.append("var arrow2 = \""+d.expandArrowIcon()+"\";\n");
		result.append("var spaceIcon = \""+d.getSpaceIcon()+"\";\n");
		result.append("var types = \""+d.types()+"\";\n");
		result.append("var names = \""+d.names()+"\";\n");
		result.append("var ids = \""+d.ids()+"\";\n");
		result.append("</script>\n");
		// Same rule as the stylesheet: an empty path embeds the tree's own script inline instead
		// of linking a file.
		if(!scriptfile.equals("")){
			result.append("<script src=\""+scriptfile+"\">\n");
			result.append("</script>\n");
		}else{//import default script documents
			result.append("<script>\n");
			result.append(this.tree.getOSXTreeScript());
			result.append("</script>\n");
		}//end if
		//display root folder
		if( ! d.defaultRootClose() ){//open the root folder
			if( d.displayRoot() ){//whether display the root folder for display
				// The open submenu div started below is closed only after the children loop, where
				// the second displayRoot check appends the two end tags.
				result.append("<div id='div_" + node.getID() + "'>");
				result.append("<div class='b1'>");
				result.append(node.getLabel());
				result.append("</div><DIV class='lineback' style='display:block;' id='submenu_" + node.getID() + "'>");
			}//end if
			List list = this.tree.findChildren(node.getID());
			if(list != null && !list.isEmpty() ){//the root have some sub
				for(int i=0; i < list.size(); i++){
					OSXTreeNode child = (OSXTreeNode)list.get(i);
					// A child is shown if the option is "true", if it has children, or if it is
					// not a folder. For example, an empty folder with the option "false" fails all
					// three tests and is skipped, while a leaf item always passes.
					if( hq_IsAlwaysActive.equals("true") || child.hasChildren() || ! child.isFolder() ){
						result.append("<div id='div_" + child.getID() + "'>");
						result.append("<div class='b1'>");
						result.append(child.getLabel());
						// Each child gets an empty submenu div that stays empty until an expand
						// fills it.
						result.append("</div><div id='submenu_" + child.getID() + "' class='lineback'></div>");
						result.append("</div>");
					}//end if
				}//end for
			}//end if
			if( d.displayRoot() ){
				result.append("</DIV>\n");
				result.append("</div>");
			}//end if
		}else{//close the root folder
			if( ! d.displayRoot() ){
				// Gives the same children as node.getID() in the open branch, assuming createRoot
				// returns a node whose id is rootID.
				List list = this.tree.findChildren(rootID);
				if(list != null && !list.isEmpty() ){//the root have some sub
					for(int i=0; i < list.size(); i++){
						OSXTreeNode child = (OSXTreeNode)list.get(i);
						if( hq_IsAlwaysActive.equals("true") || child.hasChildren() || ! child.isFolder() ){
							result.append("<div id='div_" + child.getID() + "'>");
							result.append("<div class='b1'>");
							result.append(child.getLabel());
							result.append("</div><div id='submenu_" + child.getID() + "' class='lineback'></div>");
							result.append("</div>");
						}//end if
					}//end for
				}//end if
			}else{
				result.append("<div id='div_" + node.getID() + "'>");
				result.append("<div class='b1'>");
				result.append(node.getLabel());
				result.append("</div><DIV class='lineback' id='submenu_" + node.getID() + "'>");
				result.append("</DIV>\n");
				result.append("</div>");
			}//end if
		}//end if
		result.append("<script>\n");
		// Binds page-level globals to the root's element and its parts. The deep paths assume the
		// label markup nests first children four levels down, with two children at the deepest
		// level.
		result.append("cNode = document.getElementById('div_" + node.getID() + "');\n");
		result.append("cNodeContent = cNode.childNodes.item(0);\n");
		result.append("cNodeRight = cNode.childNodes.item(1);\n");
		result.append("cNodeLeft = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0);\n");
		result.append("cNodeMiddle = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(1);\n");
		result.append("</script>\n");
		// The hidden frame that refreshNode loads URLs into; the pages expandTree and the other
		// fragments build address parent.document, which fits a frame of this kind.
		result.append("<iframe name=\"hiddenframe\" width=\"0\" height=\"0\" src=\"temp.html\" frameborder=\"0\" scrolling=\"no\"></iframe>");
		return result;
	}//end method createTree
	
	/**
	 * expand the OSXTree（show sub nodes of the current-clark-node).
	 * 
	 * @parm String nodeID（unique id of Node).
	 * @return Object
	 */
	public Object expandTree(String nodeID) throws OSXTreeException {
		StringBuffer result = new StringBuffer();
		// The node is used only for its id when the fragment is built.
		OSXTreeNode node = tree.findNode(nodeID);
		List list = this.tree.findChildren(nodeID);
		OSXTreeDesign d = tree.getOSXTreeDesign();
		Map objs = d.assistantObject();
		String hq_IsAlwaysActive = StringTool.checkString(objs.get("displayEmptyFolder"));
		// A whole page meant to run inside the hidden frame, changing the parent page through
		// parent.document.
		result.append("<html>\n");
		result.append("<head>\n");
		result.append("<Script Language=\"JavaScript\"\">\n");
		result.append("<!--\n");
		result.append("var str = \"\";\n");
		if(list != null && !list.isEmpty() ){
			for(int i=0; i < list.size(); i++){
				OSXTreeNode child = (OSXTreeNode)list.get(i);
				if( hq_IsAlwaysActive.equals("true") || child.hasChildren() || ! child.isFolder() ){
					// Each visible child becomes a JavaScript statement that adds to str; the
					// expand label goes inside a double-quoted script string, so it must not
					// contain unescaped double quotes or line breaks.
					result.append("str+=\"<div id='div_" + child.getID() + "'>");
					result.append("<div class='b1'>");
					result.append(child.getExpendLabel());
					result.append("</div><div id='submenu_" + child.getID() + "' class='lineback'></div>");
					result.append("</div>\";\n");
				}//end if
			}//end for
		}//end if
		//mark the children as loaded unless they are reloaded on every expand
		if( ! d.loadChildrenRefresh() )
			result.append("parent.document.getElementById('submenuhidden_"+node.getID()+"').value = 'yes';\n");
		// Replaces the submenu content rather than appending, so expanding the same node again
		// does not duplicate children.
		result.append("parent.document.getElementById('submenu_"+node.getID()+"').innerHTML = str;\n");
		result.append("//-->\n");
		result.append("</Script>\n");
		result.append("</body>\n");
		result.append("</html>\n");
		return result;
	}//end method expandTree
	
	/**
	 * remove nodes from the OSXTree.
	 * 
	 * @parm String nodeID（unique id of Node).
	 * @return Object
	 */
	public Object removeNode(String nodeID) throws OSXTreeException {
		// The node is read before deleteNode below, so its id and parent id are still there when
		// the script is written.
		OSXTreeNode node = tree.findNode(nodeID);
		StringBuffer result = new StringBuffer();
		result.append("<html>\n");
		result.append("<head>\n");
		result.append("<script Language=\"JavaScript\"\">\n");
		result.append("<!--\n");
		result.append("var cNode = parent.document.getElementById('div_" + node.getID() + "');\n");
		result.append("var cNodeContent = cNode.childNodes.item(0);\n");
		result.append("var cNodeRight = cNode.childNodes.item(1);\n");
		result.append("var cNodeLeft = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0);\n");
		result.append("var cNodeMiddle = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(1);\n");
		// The parent is looked up by the removed node's parent id, so the parent must also be on
		// the page as div_<parentID>.
		result.append("var pNode = parent.document.getElementById('div_" + node.getParentID() + "');\n");
		result.append("var pNodeContent = pNode.childNodes.item(0);\n");
		result.append("var pNodeRight = pNode.childNodes.item(1);\n");
		result.append("var pNodeLeft = pNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0);\n");
		result.append("var pNodeMiddle = pNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(1);\n");
		// Removes the node's element together with its subtree from the parent page.
		result.append("cNode.removeNode(true);\n");
		// When the removed node was the parent's last child, the parent's expander area is cleared
		// to spaces and its submenu is hidden.
		result.append("if(pNodeRight.childNodes.length == 0){\n");
		result.append("var img = \"&nbsp;&nbsp;\";\n");
		result.append("pNodeLeft.innerHTML = img;");
		result.append("pNodeRight.style.display = \"none\";");
		result.append("}\n");
		result.append("//-->\n");
		result.append("</script>\n");
		result.append("</body>\n");
		result.append("</html>\n");
		// The model is changed only after the script is built, which keeps the order that needs
		// the node's data to be read first.
		tree.deleteNode(node);
		return result;
	}//end method removeNode
	
	/**
	 * remove all nodes from the OSXTree.
	 * 
	 * @parm String rootNodeID（unique id of Node).
	 * @return Object
	 */
	public Object removeAllNode(String rootNodeID) throws OSXTreeException {
		// Changes only the page: the node's submenu is emptied and hidden and its expander
		// cleared, while the tree model is not changed here.
		OSXTreeNode node = tree.findNode(rootNodeID);
		StringBuffer result = new StringBuffer();
		result.append("<html>\n");
		result.append("<head>\n");
		result.append("<script Language=\"JavaScript\"\">\n");
		result.append("<!--\n");
		result.append("var cNode = parent.document.getElementById('div_" + node.getID() + "');\n");
		result.append("var cNodeContent = cNode.childNodes.item(0);\n");
		result.append("var cNodeRight = cNode.childNodes.item(1);\n");
		result.append("var cNodeLeft = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0);\n");
		result.append("var cNodeMiddle = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(1);\n");
		result.append("var img = \"&nbsp;&nbsp;\";\n");
		result.append("cNodeLeft.innerHTML = img;\n");
		result.append("cNodeRight.innerHTML = \"\";\n");
		result.append("cNodeRight.style.display = \"none\";\n");
		result.append("//-->\n");
		result.append("</script>\n");
		result.append("</body>\n");
		result.append("</html>\n");
		return result;
	}//end method removeAllNode
	
	/**
	 * insert sub nodes into current clark node of the OSXTree.
	 * 
	 * @parm String id（unique id of Node).
	 * @return Object
	 */
	public Object insertAllNode(String id) throws OSXTreeException {
		// node is reused as the loop variable below, so it names the target only up to the start
		// of the loop.
		OSXTreeNode node = tree.findNode(id);
		StringBuffer result = new StringBuffer();
		result.append("<script>\n");
		result.append("var cNode = parent.document.getElementById('div_" + node.getID() + "');\n");
		result.append("var cNodeContent = cNode.childNodes.item(0);\n");
		result.append("var cNodeRight = cNode.childNodes.item(1);\n");
		result.append("var cNodeLeft = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0);\n");
		result.append("var cNodeMiddle = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(1);\n");
		result.append("var status = cNodeRight.style.display;\n");
		// Takes the text after the first underscore of the element id; for example, "div_12" gives
		// "12" and "div_a_b" gives "a_b".
		result.append("var tid = cNode.id.substring(cNode.id.indexOf(\"_\")+1,cNode.id.length);\n");
		result.append("var cid = tid;\n");
		result.append("var ctype = parent.document.getElementById(\"type_\" + cid).value;\n");
		result.append("var isload = parent.document.getElementById('submenuhidden_"+node.getID()+"').value;\n");
		result.append("var str = \"\";\n");
		// The list is read directly, so findChildren must return a non-null list for this id.
		List list = this.tree.findChildren(id);
		for(int i=0; i < list.size(); i++){
			node = (OSXTreeNode)list.get(i);
			result.append("str += \"<div id='div_" + node.getID() + "'>");
			result.append("<div class='b1'>");
			result.append(node.getExpendLabel());
			result.append("</div><div id='submenu_" + node.getID() + "' class='lineback'></div>");
			result.append("</div>\";\n");
		}//end for
		// If the submenu is shown, the first arrow icon is used, otherwise the second; in both
		// cases an expander link is installed only if the submenu had no child nodes before this
		// insert.
		result.append("if(status == 'block'){\n");
		result.append("if(cNodeRight.childNodes.length == 0){\n");
		result.append("var img = \"<a href=javascript:submenu('&cmd=expend&id=\"+cid+\"','\"+tid+\"') target='_self'>");
		result.append("<img name='menuimg_\"+tid+\"' id='menuimg_\"+tid+\"' class='pm' src='\"+parent.arrow1+\"' class='pm' alt='+'>");
		result.append("</a>\";\n");
		result.append("cNodeLeft.innerHTML = img;\n");
		result.append("}\n");
		// Replaces all shown children with the full current list from the model.
		result.append("cNodeRight.innerHTML = str;\n");
		result.append("} else {\n");
		result.append("if(cNodeRight.childNodes.length == 0){\n");
		result.append("var img = \"<a href=javascript:submenu('&cmd=expend&id=\"+cid+\"','\"+tid+\"') target='_self'>");
		result.append("<img name='menuimg_\"+tid+\"' id='menuimg_\"+tid+\"' class='pm' src='\"+parent.arrow2+\"' class='pm' alt='+'>");
		result.append("</a>\";\n");
		result.append("cNodeLeft.innerHTML = img;\n");
		result.append("}\n");
		result.append("cNodeRight.innerHTML = str;\n");
		result.append("}\n");
		result.append("</script>\n");
		return result;
	}//end method insertAllNode
	
	/**
	 * insert current clark node into Parent node of the OSXTree.
	 * 
	 * @parm String id（unique id of Node).
	 * @return Object
	 */
	public Object insertNode(String id) throws OSXTreeException {
		OSXTreeNode node = tree.findNode(id);
		// The script targets the parent's element, because the new node is drawn inside the
		// parent's submenu.
		OSXTreeNode pNode = tree.findNode( node.getParentID() );
		StringBuffer result = new StringBuffer();
		result.append("<script>\n");
		// The variables keep the names cNode and so on, but here they refer to the parent node.
		result.append("var cNode = parent.document.getElementById('div_" + pNode.getID() + "');\n");
		result.append("var cNodeContent = cNode.childNodes.item(0);\n");
		result.append("var cNodeRight = cNode.childNodes.item(1);\n");
		result.append("var cNodeLeft = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0);\n");
		result.append("var cNodeMiddle = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(1);\n");
		result.append("var status = cNodeRight.style.display;\n");
		result.append("var tid = cNode.id.substring(cNode.id.indexOf(\"_\")+1,cNode.id.length);\n");
		result.append("var cid = tid;\n");
		result.append("var ctype = parent.document.getElementById(\"type_\" + cid).value;\n");
		result.append("var isload = parent.document.getElementById('submenuhidden_"+pNode.getID()+"').value;\n");
		result.append("var str = \"\";\n");
		result.append("str += \"<div id='div_" + node.getID() + "'>");
		result.append("<div class='b1'>");
		result.append(node.getExpendLabel());
		result.append("</div><div id='submenu_" + node.getID() + "' class='lineback'></div>");
		result.append("</div>\";\n");
		result.append("if(status == 'block'){\n");
		result.append("if(cNodeRight.childNodes.length == 0){\n");
		result.append("var img = \"<a href=javascript:submenu('&cmd=expend&id=\"+cid+\"','\"+tid+\"') target='_self'>");
		result.append("<img name='menuimg_\"+tid+\"' id='menuimg_\"+tid+\"' class='pm' src='\"+parent.arrow1+\"' class='pm' alt='+'>");
		result.append("</a>\";\n");
		result.append("cNodeLeft.innerHTML = img;\n");
		result.append("}\n");
		// Appends only the one new node, unlike insertAllNode, which rewrites the whole submenu.
		result.append("cNodeRight.innerHTML += str;\n");
		result.append("} else {\n");
		result.append("if(cNodeRight.childNodes.length == 0){\n");
		result.append("var img = \"<a href=javascript:submenu('&cmd=expend&id=\"+cid+\"','\"+tid+\"') target='_self'>");
		result.append("<img name='menuimg_\"+tid+\"' id='menuimg_\"+tid+\"' class='pm' src='\"+parent.arrow2+\"' class='pm' alt='+'>");
		result.append("</a>\";\n");
		result.append("cNodeLeft.innerHTML = img;\n");
		result.append("}\n");
		result.append("cNodeRight.innerHTML += str;\n");
		result.append("}\n");
		result.append("</script>\n");
		return result;
	}//end method insertNode
	
	/**
	 * update information of current clark node of the OSXTree.
	 * 
	 * @parm String id（unique id of Node).
	 * @return Object
	 */
	public Object updateNode(String id) throws OSXTreeException {
		OSXTreeNode node = tree.findNode(id);
		// The model is updated before the label is read, so the script shows the label the node
		// has after that call.
		tree.updateNode(node);
		StringBuffer result = new StringBuffer();
		result.append("<script>\n");
		result.append("var cNode = parent.document.getElementById('div_" + node.getID() + "');\n");
		result.append("var cNodeContent = cNode.childNodes.item(0);\n");
		result.append("var cNodeRight = cNode.childNodes.item(1);\n");
		result.append("var cNodeLeft = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0);\n");
		result.append("var cNodeMiddle = cNode.childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(0).childNodes.item(1);\n");
		result.append("var tid = cNode.id.substring(cNode.id.indexOf(\"_\")+1,cNode.id.length);\n");
		result.append("var cid = tid;\n");
		result.append("var ctype = parent.document.getElementById(\"type_\" + cid).value;\n");
		// The label sits inside a double-quoted script string, with the same quoting rule as in
		// expandTree.
		result.append("var str = \"" + node.getExpendLabel() + "\";\n");
		// Replaces only the label part (first child); the submenu and any loaded children stay as
		// they are.
		result.append("cNodeContent.innerHTML = str;\n");
		// Installs the expander link with the first arrow icon only when the node's submenu has no
		// child nodes.
		result.append("if(cNodeRight.childNodes.length == 0){\n");
		result.append("var img = \"<a href=javascript:submenu('&cmd=expend&id=\"+cid+\"','\"+tid+\"') target='_self'>");
		result.append("<img name='menuimg_\"+tid+\"' id='menuimg_\"+tid+\"' class='pm' src='\"+parent.arrow1+\"' class='pm' alt='+'>");
		result.append("</a>\";\n");
		result.append("cNodeLeft.innerHTML = img;\n");
		result.append("}");
		result.append("</script>");
		return result;
	}//end method updateNode
	
	/**
	 * Refresh current clark node of the OSXTree.
	 * 
	 * @parm String id（unique id of Node).
	 * @return Object
	 */
	public Object refreshNode(String id) throws OSXTreeException {
		OSXTreeNode node = tree.findNode(id);
		StringBuffer result = new StringBuffer();
		result.append("<script>\n");
		result.append("var submenuname = 'submenu_"+node.getID()+"';\n");
		result.append("var submenustatus = parent.document.getElementById(submenuname).style.display;\n");
		// Does something only when the node's submenu is shown; a collapsed node is left
		// unchanged.
		result.append("if (submenustatus == 'block') {\n");
		// Builds the expand request from the treeUrl and file globals that createTree wrote into
		// the parent page.
		result.append("var url = parent.treeUrl + '&file=' + parent.file + '&cmd=expend&id=" + node.getID() + "';\n");
		// Shows a placeholder in the submenu until the response replaces it.
		result.append("parent.document.getElementById(submenuname).innerHTML = \"<div class='b1'>载入中\ufffd?\ufffd\ufffd??</div>\";\n");
		// Loads the request in the hidden frame, so its response can replace the submenu without
		// reloading the parent page.
		result.append("parent.window.frames['hiddenframe'].location.href = url;\n");
		result.append("}\n");
		result.append("</script>");
		return result;
	}//end method refreshNode

}//end OSXTreeGardener
