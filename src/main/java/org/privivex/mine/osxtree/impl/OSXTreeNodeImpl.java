/*
 * Builds the HTML for one tree row from the node's properties and from lookups in an
 * OSXTreeDesign, which must be set through setOSXTreeDesign before any icon, label, selection or
 * column method is called. The node's type and state form a key (the type followed by state plus
 * one) that picks the icon, font class, selection widget and menu name from the design. getLabel
 * and getExpendLabel build the same row layout: expand arrow, icon, checkbox or radio, a clickable
 * name link, then hidden inputs for the name, object ID, type, load flag and each info entry. IDs,
 * names and object IDs go through escapeHtml, or through escapeScript when they appear inside a
 * JavaScript string argument.
 */
package org.privivex.mine.osxtree.impl;

import java.util.Iterator;
import java.util.Map;

import org.privivex.mine.StringTool;
import org.privivex.mine.osxtree.OSXTree;
import org.privivex.mine.osxtree.OSXTreeDesign;
import org.privivex.mine.osxtree.OSXTreeNode;

/**
 * 树节点的默认实现，负责生成节点在页面上显示的HTML。
 * info中的每一项以Hidden域输出，Hidden域的ID由 <i>key_</i>、小写的字段名、<i>_</i>、节点ID组成。
 *
 * @see OSXTreeNode
 */
public class OSXTreeNodeImpl implements OSXTreeNode {
	private String id;
	private String name;
	private String label;
	/**
	 * Defaults to "0"; setType keeps the current value when it is given an empty one.
	 */
	private String type = "0";
	private String parentID;
	private boolean hasChildren;
	private boolean isFolder;
	/**
	 * Zero-based in the design keys: state 0 with type "0" gives key "01".
	 */
	private int state;
	private String objectId;
	private Map info;

	/**
	 * Read by almost every method; until setOSXTreeDesign is called it is null, and calls such as
	 * getIcon throw NullPointerException.
	 */
	private OSXTreeDesign design;
	/**
	 * isRoot picks the root layout in getLabel; isTrueRoot picks the "root" icon and menu name.
	 */
	private boolean isRoot;
	private boolean isTrueRoot;
	private boolean sleeping;
	private int index;
	private int level;
	/**
	 * The tree that owns this node; it is set only by the constructor and returned by matrix().
	 */
	private OSXTree matrix;
	private String owner;

	public OSXTreeNodeImpl(OSXTree matrix) {
		this.matrix = matrix;
	}

	/* (non-Javadoc)
	 * @see org.privivex.mine.osxtree.OSXTreeNode#matrix()
	 */
	public OSXTree matrix() {
		return this.matrix ;
	}
	
	public String getID() {
		return id;
	}
	public String getName(){
		return name;
	}

	public String getIcon() {
		// Parentheses make state + 1 an integer sum before concatenation: type "2" with state 1
		// gives key "22", not "211".
		if(isTrueRoot==true) //根目录可以单独设置ROOT ICON
			return design.getNodeIcon("root");
		return design.getNodeIcon(type + (state + 1));
	}
	
	public String getObjectID() {
		return objectId;
	}
	public void setObjectID(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * Renders the row and stores it in label, so any value set through setLabel is replaced on
	 * each call. Root nodes use one of two layouts chosen by defaultRootClose, and the two differ
	 * only in the arrow icon; non-root nodes use a third layout with their own checkbox rule.
	 */
	public String getLabel() {
	    boolean rootSelect ;
	    boolean autoSelect;
	    boolean checkedRoot;
	    String spaceIcon = design.getSpaceIcon();
	    OSXTreeDesign design = this.design;
	    String id = escapeHtml(this.id);
	    String name = escapeHtml(this.name);
	    String objectId = escapeHtml(this.objectId);
	    String scriptId = escapeScript(this.id);
	    String scriptName = escapeScript(this.name);
	    // Each flag counts as set only when its value in the design's assistant map is exactly the
	    // string "true".
	    rootSelect = StringTool.checkString(design.assistantObject().get("rootSelect")).equals("true");
	    autoSelect = StringTool.checkString(design.assistantObject().get("autoSelect")).equals("true");
	    checkedRoot =StringTool.checkString(design.assistantObject().get("checkedRoot")).equals("true");
	    
	    // For a non-root node, a pre-checked checkbox needs all three flags: with autoSelect and
	    // checkedRoot true but rootSelect false, children render unchecked.
	    if(isRoot()){
	    	autoSelect = checkedRoot && rootSelect;
	    }
	    else
	    	autoSelect = autoSelect && checkedRoot && rootSelect;
	    boolean showMenu =StringTool.checkString(design.assistantObject().get("showMenu")).equals("true");
	    // A true root uses the menu named "root"; other nodes use "menu" plus the state key, e.g.
	    // "menu01".
	    String menuName = isTrueRoot()?"root":"menu" + type + (state + 1);
	    String hasCH =hasChildren?"yes":"no";
	    if(isRoot()){
	    	StringBuffer buffer = new StringBuffer();
	    	buffer.append("<table border='0'><tr><td id=\"nav_").append(id).append("\">");
	    	//root close
	    	if(design.defaultRootClose()){
	    		// Only nodes with children get a clickable arrow; the others get a 10x10 spacer
	    		// image that carries the same menuimg_ ID.
	    		if (hasChildren) {
					
					buffer.append("<img onclick=\"javascript:submenu('&cmd=expend&id=")
							.append(scriptId).append("','").append(scriptId)
							.append("');\" name='menuimg_").append(id)
							.append("' id='menuimg_").append(id).append("' class='pm' ");
					
					buffer.append("src='").append(design.expandArrowIcon())
							.append("' alt='+'>");
			
					} else {
						buffer.append("<img src='").append(spaceIcon)
								.append("' id='menuimg_").append(id)
								.append("' width='10' height='10'>");
					}
	    		
	    		
	    		buffer.append("</td>");
		        	
		        	String icon = getIcon();
		        	// The icon cell is left out when the design returns an empty string for this
		        	// key.
		        	if (!"".equals(icon)) {
		        		buffer.append("<td>");				
		        		buffer.append("<img id='submenuimg_").append(id)
						.append("' src='").append(icon)
						.append("'");
					buffer.append(" class='sfolder'>");
					buffer.append("</td>");
		        	}
		        	
		        	buffer.append("<td>" );
		        	// The root gets a selection widget only when rootSelect is on and the design
		        	// allows selection for its key; checkedRoot decides whether that widget starts
		        	// checked.
		        	if(canSelect() && multiSelect() && rootSelect){
		        		buffer.append(returnCheckBoxScript(id,checkedRoot));
		        	}
		        	else if(canSelect() && singleSelect() && rootSelect){
		        		buffer.append(returnRadioScript(id,checkedRoot));
		        	}else{
		        		buffer.append(design.getSpaceString());
		        	}
		        	
		        	// The onMouseUp handler is added only when showMenu is "true". Its seven
		        	// arguments are menu name, ID, name, type, parent ID, the yes/no child flag
		        	// and object ID.
		        	buffer.append("<a target=\"_self\" href=\"javascript:clickThizz('").append(scriptId).append("');\" ");
					if(showMenu){
						buffer.append("onMouseUp=\"javascript:showMenu('").append(menuName).append("','").append(scriptId).append("','").append(scriptName).append("','")
						.append(type).append("','").append(escapeScript(parentID)).append("','").append(hasCH).append("','").append(escapeScript(this.objectId)).append("');\"");
					}
		        	buffer.append(" target='_self'> ");
		        	
		        	buffer.append("<span class='");
		        	
						// The font class comes from a key such as "01font"; checkString handles
						// the case where the design has no entry for it.
						buffer.append(StringTool.checkString(design.assistantObject().get(type + "" + (state + 1) + "font")));
						buffer.append("'>").append(name).append("</span>");
					
				   buffer.append("</a>");
	        	
				buffer.append("<input type=\"hidden\" id=\"name_").append(id).append("\" value=\"").append(name).append("\">");
				buffer.append("<input type=\"hidden\" id=\"objectid_").append(id).append("\" value=\"").append(objectId).append("\">");
				buffer.append("<input type=\"hidden\" id=\"type_").append(id).append("\" value=\"").append(type).append("\">");
				
				buffer.append(getAllHiddenValue());
	    	}else{	
	    		
	    		if (hasChildren) {
					
					buffer.append("<img onclick=\"javascript:submenu('&cmd=expend&id=")
							.append(scriptId).append("','").append(scriptId)
							.append("');\"  name='menuimg_").append(id)
							.append("' id='menuimg_").append(id).append("' class='pm' ");
					
					buffer.append("src='").append(design.shrinkArrowIcon())
							.append("' alt='+'>");
			
					} else {
						buffer.append("<img src='").append(spaceIcon)
								.append("' id='menuimg_").append(id)
								.append("' width='10' height='10'>");
					}
	    		
	    		
	    		buffer.append("</td>");
		        	
		        	String icon = getIcon();
		        	if (!"".equals(icon)) {
		        		buffer.append("<td>");				
		        		buffer.append("<img id='submenuimg_").append(id)
						.append("' src='").append(icon)
						.append("'");
					buffer.append(" class='sfolder'>");
					buffer.append("</td>");
		        	}
		        	
		        	buffer.append("<td>" );
		        	if(canSelect() && multiSelect() && rootSelect){
		        		buffer.append(returnCheckBoxScript(id,checkedRoot));
		        	}
		        	else if(canSelect() && singleSelect() && rootSelect){
		        		buffer.append(returnRadioScript(id,checkedRoot));
		        	}else{
		        		buffer.append(design.getSpaceString());
		        	}
		        	
		        	buffer.append("<a target=\"_self\" href=\"javascript:clickThizz('").append(scriptId).append("');\" ");
					if(showMenu){
						buffer.append("onMouseUp=\"javascript:showMenu('").append(menuName).append("','").append(scriptId).append("','").append(scriptName).append("','")
						.append(type).append("','").append(escapeScript(parentID)).append("','").append(hasCH).append("','").append(escapeScript(this.objectId)).append("');\"");
					}
		        	buffer.append(" target='_self'> ");
		        	
		        	buffer.append("<span class='");
		        	
						buffer.append(StringTool.checkString(design.assistantObject().get(type + "" + (state + 1) + "font")));
						buffer.append("'>").append(name).append("</span>");
					
				   buffer.append("</a>");
	        	
				buffer.append("<input type=\"hidden\" id=\"name_").append(id).append("\" value=\"").append(name).append("\">");
				buffer.append("<input type=\"hidden\" id=\"objectid_").append(id).append("\" value=\"").append(objectId).append("\">");
				buffer.append("<input type=\"hidden\" id=\"type_").append(id).append("\" value=\"").append(type).append("\">");
				
				buffer.append(getAllHiddenValue());
	    		
	    	}
			
			// In root rows, submenuhidden_ is "no" when loadChildrenRefresh is set and "yes"
			// otherwise; non-root rows here and in getExpendLabel write "no".
			if(design.loadChildrenRefresh()){
				buffer.append("<input type='hidden' id='submenuhidden_").append(id).append("' value='no'>");
			}else{
				buffer.append("<input type='hidden' id='submenuhidden_").append(id).append("' value='yes'>");	
			}
			buffer.append("</td></tr></table>");
			label = buffer.toString();
		}else{
				StringBuffer buffer = new StringBuffer();
				buffer.append("<table border='0'><tr><td id=\"nav_").append(id).append("\">");
			
			
			
			if (hasChildren) {
				
				buffer.append("<img onclick=\"javascript:submenu('&cmd=expend&id=")
						.append(scriptId).append("','").append(scriptId)
						.append("');\" name='menuimg_").append(id).append("' id='menuimg_").append(id).append("' class='pm' ");
				
				buffer.append("src='").append(design.expandArrowIcon())
						.append("' alt='+'>");
		
				} else {
					buffer.append("<img src='").append(spaceIcon)
							.append("' id='menuimg_").append(id)
							.append("' width='10' height='10'>");
				}
				
				buffer.append("</td>");
	        	String icon = getIcon();
	        	if (!"".equals(icon)) {
	        		buffer.append("<td>");				
	        		buffer.append("<img id='submenuimg_").append(id)
					.append("' src='").append(icon)
					.append("'");
				buffer.append(" class='sfolder'>");
				buffer.append("</td>");
	        	}
	        	
	        	buffer.append("<td>" );
	        	// A non-root checkbox starts checked only when the combined autoSelect holds; a
	        	// radio button here is never pre-checked.
	        	if(canSelect() && multiSelect()){
	        		buffer.append(returnCheckBoxScript(id,autoSelect));
	        	}
	        	else if(canSelect() && singleSelect()){
	        		buffer.append(returnRadioScript(id,false));
	        	}else{
	        		buffer.append(design.getSpaceString());
	        	}
	        	
	        	buffer.append("<a target=\"_self\" href=\"javascript:clickThizz('").append(scriptId).append("');\" ");
				if(showMenu){
					buffer.append("onMouseUp=\"javascript:showMenu('").append(menuName).append("','").append(scriptId).append("','").append(scriptName).append("','")
					.append(type).append("','").append(escapeScript(parentID)).append("','").append(hasCH).append("','").append(escapeScript(this.objectId)).append("');\"");
				}
	        	buffer.append(" target='_self'> ");
	        	
	        	buffer.append("<span class='");
	        	
					buffer.append(StringTool.checkString(design.assistantObject().get(type + "" + (state + 1) + "font")));
					buffer.append("'>").append(name).append("</span>");
				
			   buffer.append("</a>");
        	
			buffer.append("<input type=\"hidden\" id=\"name_").append(id).append("\" value=\"").append(name).append("\">");
			buffer.append("<input type=\"hidden\" id=\"objectid_").append(id).append("\" value=\"").append(objectId).append("\">");
			buffer.append("<input type=\"hidden\" id=\"type_").append(id).append("\" value=\"").append(type).append("\">");
			buffer.append("<input type='hidden' id='submenuhidden_").append(id).append("' value='no'>");
			buffer.append(getAllHiddenValue());
			
			
			
			buffer.append("</td></tr></table>");
			label = buffer.toString();	
		}
		
		return label;
	}

	/* (non-Javadoc)
	 * @see org.privivex.mine.osxtree.OSXTreeNode#getExpendLabel()
	 */
	public String getExpendLabel() {
	    String spaceIcon = design.getSpaceIcon();
	    OSXTreeDesign design = this.design;
	    String id = escapeHtml(this.id);
	    String name = escapeHtml(this.name);
	    String objectId = escapeHtml(this.objectId);
	    String scriptId = escapeScript(this.id);
	    String scriptName = escapeScript(this.name);
	    boolean autoSelect = StringTool.checkString(design.assistantObject().get("autoSelect")).equals("true");
	    boolean checkAll = StringTool.checkString(design.assistantObject().get("checkAll")).equals("true");
	    // Here a checkbox starts checked only when both autoSelect and checkAll are "true";
	    // rootSelect and checkedRoot play no part.
	    autoSelect=autoSelect&&checkAll;
	    boolean showMenu =StringTool.checkString(design.assistantObject().get("showMenu")).equals("true");
	    // Even a true root gets a "menu" name here, never "root", although getIcon still returns
	    // the root icon.
	    String menuName = "menu" + type + (state + 1);
	    String hasCH =hasChildren?"yes":"no";
	    StringBuffer buffer =new StringBuffer();
        buffer.append("<table border='0'><tr><td id='nav_").append(id).append("'>");
        
        if(hasChildren){
        	// Each double quote in the handler attributes is written as a backslash followed by a
        	// quote, so the fragment can sit inside a double-quoted script string. The attributes
        	// take their final form only after that string literal is parsed.
        	buffer.append("<img onclick=\\\"javascript:submenu('&cmd=expend&id=");
        	buffer.append(scriptId).append("','").append(scriptId).append("');\\\" id='menuimg_");
			buffer.append(id).append("' ").append("class='").append("pm' ");
		
		
		     buffer.append("src='").append(design.expandArrowIcon()).append("' alt='+'>");
		}else{
			buffer.append("<img src='").append(spaceIcon).append("'");
			buffer.append(" id='menuimg_").append(id).append("'");
			buffer.append(" width='10' height='10'>");
		}
		buffer.append("</td>");
		
		
	    String icon = getIcon();
	    if (!"".equals(icon)) {
	    	buffer.append("<td>");				
			buffer.append("<img id='submenuimg_").append(id)
			.append("' src='").append(icon)
			.append("'");
			buffer.append(" class='sfolder'></td>");
  	}
        buffer.append("<td>");
        if(canSelect() && multiSelect())
	            buffer.append(returnCheckBoxScript(id,autoSelect));
	     else if(canSelect() && singleSelect())
	            buffer.append(returnRadioScript(id,false));
	     else
	         buffer.append(design.getSpaceString());
	  
	     buffer.append("<a target=\\\"_self\\\" href=\\\"javascript:clickThizz('");
         buffer.append(scriptId).append("')\\\" ");
	  if(showMenu){
		    buffer.append("onMouseUp=\\\"javascript:showMenu('");
		    buffer.append(menuName).append("','").append(scriptId).append("','");
		    buffer.append(scriptName).append("','").append(type).append("','");
		    buffer.append(escapeScript(parentID)).append("','").append(hasCH).append("','").append(escapeScript(this.objectId)).append("');\\\" ");
       }
	   buffer.append("target='_self'> ");
		buffer.append("<span class='");
      buffer.append(StringTool.checkString(design.assistantObject().get(type + "" + (state + 1) + "font")));
      buffer.append("'>").append(name).append("</span>");
	   buffer.append("</a>");
	  
	  // These hidden inputs use single-quoted values, so escapeHtml turning ' into &#39; is what
	  // keeps a quote in a name from closing the value.
	  buffer.append("<input type='hidden' id='name_").append(id).append("' value='").append(name).append("'>");
	  buffer.append("<input type='hidden' id='objectid_").append(id).append("' value='").append(objectId).append("'>");
	  buffer.append("<input type='hidden' id='type_").append(id).append("' value='").append(type).append("'>");
	  buffer.append("<input type='hidden' id='submenuhidden_").append(id).append("' value='no'>");
	  buffer.append(getAllHiddenValue());
		buffer.append("</td></tr></table>");
		label = buffer.toString();	
			return label;
	}
	
	/* (non-Javadoc)
	 * @see org.privivex.mine.osxtree.OSXTreeNode#getAllInfo()
	 */
	public Map getAllInfo(){
	    // Returns the stored map itself, so later changes to it show up in the hidden inputs of
	    // the next render.
	    return info;
	}
	
	/**
	 * @param id The id to set.
	 */
	public void setID(String id) {
		this.id = id;
	}
	
	/**
	 * @param info The info to set.
	 */
	public void setInfo(Map info) {
	    this.info = info ;
	}
	
	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @param hasChildren The hasChildren to set.
	 */
	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}
	
	public boolean hasChildren() {
		return hasChildren;
	}

	/**
	 * @param design The design to set.
	 */
	public void setOSXTreeDesign(OSXTreeDesign design) {
		this.design = design;
	}
	
	/**
	 * All radio buttons share the name osxradio, so a browser keeps at most one of them checked.
	 * The ID uses the same osxcheckbox_ prefix as checkboxes, and callers pass an ID that is
	 * already HTML-escaped.
	 */
	protected String returnRadioScript(String id,boolean checked){
		String temp = "";
		if(checked) temp = "checked";
		return "<input type='radio' name='osxradio' id='osxcheckbox_" + id + "' value='" + id + "' " + temp + " onClick='javascript:handleClick(this);'" + ">";
	}
	/**
	 * Each checkbox gets a name of its own built from the node ID, so any number of them can be
	 * submitted together.
	 */
	protected String returnCheckBoxScript(String id,boolean checked){
		String temp = "";
		if(checked) temp = "checked";
		return "<input type='checkbox' id='osxcheckbox_" + id + "' name='osxcheckbox_" + id + "' value='" + id + "' " + temp + " onClick='javascript:handleClick(this);'" + ">";
	}

    /**
     * @return Returns the isFolder.
     */
    public boolean isFolder() {
        return isFolder;
    }

    /**
     * @param isFolder The isFolder to set.
     */
    public void isFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    /**
     * @param parentID The parentID to set.
     */
    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * @return Returns the parentID.
     */
    public String getParentID() {
        return parentID;
    }

    /**
     * @return Returns the type.
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type to set.
     */
    public void setType(String type) {
        // A type that checkString turns into an empty string is ignored and the previous type
        // stays; initially that is "0".
        if(!StringTool.checkString(type).equals(""))
            this.type = type;
    }

    public boolean isEmpty() {
        // True when info is null or has no entries; the ID and name are not considered.
        if(info != null && !info.isEmpty())
            return false;
        return true;
    }

    public OSXTreeDesign getOSXTreeDesign() {
        return design;
    }

    public String getKeyColumnName() {
        // The column and table lookups use the type alone, unlike the icon and selection lookups,
        // which also add the state.
        return design.getKeyColumnName(this.type);
    }

    public String getDisColumnName() {
        return design.getDisplayColumnName(this.type);
    }

    public String getTableName() {
        return design.getObjectName(this.type);
    }

    

    /**
     * @param state The state to set.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * @return Returns the state.
     */
    public int getState() {
        return state;
    }

    public void isRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    /**
     * @return Returns the isRoot.
     */
    public boolean isRoot() {
        return isRoot;
    }
    
    public void isTrueRoot(boolean isTrueRoot) {
        this.isTrueRoot = isTrueRoot;
    }
    /**
     * @return Returns the isTrueRoot.
     */
    public boolean isTrueRoot() {
        return isTrueRoot;
    }


    /**
     * @param isSleeping The isSleeping to set.
     */
    public void isSleeping(boolean isSleeping) {
        this.sleeping = isSleeping;
    }

    /**
     * @return Returns the isSleeping.
     */
    public boolean sleeping() {
        return this.sleeping;
    }

    /**
     * @return Returns the index.
     */
    public int index() {
        return this.index;
    }

    /**
     * @param index The index to set.
     */
    public void setIndex(int index) {
        this.index = index;
    }
    
    public boolean canSelect(){
        // Uses the same type-plus-state key as getIcon. A select type other than "checkbox" or
        // "radio" makes both multiSelect and singleSelect false, and getLabel then writes the
        // design's spacing text instead of a widget.
        return design.canSelect(this.type  + (this.state + 1));
    }

    public boolean multiSelect() {
        return "checkbox".equals(design.getSelectType(this.type  + (this.state + 1)));
    }

    public boolean singleSelect() {
       return "radio".equals(design.getSelectType(this.type  + (this.state + 1)));
    }

    /**
     * @return Returns the level.
     */
    public int level() {
        return level;
    }

    /**
     * @param level The level to set.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setOwner(String userid) {
        this.owner = userid;
    }

    public String owner() {
        return this.owner;
    }
    
    /**
     * Each key is cast to String, so a non-String key throws ClassCastException; values go through
     * checkString. Inputs follow the map's iteration order, and keys that differ only in case,
     * such as "Name" and "name", produce the same element ID. A null info gives an empty buffer.
     */
    private StringBuffer getAllHiddenValue(){
        StringBuffer buffer = new StringBuffer();
        if(info != null){
            Iterator keys = info.keySet().iterator();
            while(keys.hasNext()){
                String key = (String)keys.next();
                String value = StringTool.checkString(info.get(key));
                buffer.append("<input type='hidden' id='key_")
                .append(escapeHtml(key.toLowerCase())).append("_")
                .append(escapeHtml(id)).append("' value='")
                .append(escapeHtml(value)).append("'>");
            }
        }else{
            return buffer ;
        }
        return buffer;
    }

    private static String escapeHtml(String value) {
        // Null is returned as null, which StringBuffer.append writes as the text "null".
        if (value == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Replaces the characters that can end an attribute or tag, so a'b<c> becomes
            // a&#39;b&lt;c&gt;. Backslashes and line breaks also become numeric references, which
            // keeps the output on one line.
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                case '\\': out.append("&#92;"); break;
                case '\n': out.append("&#10;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeScript(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ' ') {
                out.append(c);
            } else {
                // toHexString gives between one and four digits for a char, and the loop pads to
                // exactly four, e.g. "/" gives "2f", which becomes "002f".
                String hex = Integer.toHexString(c);
                out.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    out.append('0');
                }
                out.append(hex);
            }
        }
        return escapeHtml(out.toString());
    }

}
