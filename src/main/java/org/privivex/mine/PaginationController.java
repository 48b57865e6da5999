/*
 * Generates paging controls and their JavaScript for an HTML form. needParameter stores the
 * current page, the page count and the link prefix, which getController and getControlScript both
 * read. It should run before either, or they see zero pages and a null link. getController draws a
 * page-number text box with a jump button for INPUT, or a page dropdown for SELECT.
 * getControlScript emits the script those controls call, which submits the named form with an
 * action built from the link prefix and the page number.
 */
package org.privivex.mine;

/**
 * 分页条控制器.
 */
public class PaginationController implements Controller {

    /**
     * These are the two values setType accepts; matching uses equals, so case and spelling must be
     * exact.
     */
    public static final String INPUT = "input";
    public static final String SELECT = "select";
    private String formName;
    private String type;
    /**
     * Shared buffer that initInputController and initSelectController append into.
     */
    private StringBuffer controller;
    /**
     * Holds the last script built. For a type that is neither INPUT nor SELECT, getControlScript
     * returns this earlier value, or "" if none was built.
     */
    private String controllerScript;
    /**
     * Compared against 1-based option numbers, so page one is 1.
     */
    private int selectedIndex;
    private int totalPage;
    /**
     * Prefix placed directly before pageNO= in form actions, so it should end with ? or &:
     * "list.do?" with page 3 gives "list.do?pageNO=3".
     */
    private String linkString;

    /**
     * 默认的分页条控制器.
     * <ALL	UL>
     * <li>
     * 分页条的类型: 输入选择.
     *
     * <li>
     * 分页条所在表单表单名默认: "form1".
     *
     * </ALL	UL>
     */
    public PaginationController() {
        formName = "form1";
        type = PaginationController.INPUT;
        controller = new StringBuffer("");
        controllerScript = "";
    }

    /**
     * 默认的分页条控制器.
     * <ALL	UL>
     * <li>
     * 分页条的类型: 输入选择.
     *
     * <li>
     * 使用这个名称作为分页条所在表单名称.
     *
     * </ALL	UL>
     */
    public PaginationController(String name) {
        type = PaginationController.INPUT;
        controller = new StringBuffer("");
        controllerScript = "";
        formName = name;
    }

    /**
     * 设定分页条控制器所在的表单.
     *
     * @param name 所在表单的名称
     */
    @Override
    public void setForm(String name) {
        formName = name;
    }

    /**
     * 设置分页条控制器的类型.
     *
     * @param type 分页条类型 (PaginationController.INPUT,
     * PaginationController.SELECT)
     */
    @Override
    public void setType(String type) {
        // Any other value makes getController return "" and getControlScript return its previous
        // script.
        this.type = StringTool.checkString(type);
    }

    /**
     * 获取分页条控制器.
     *
     * @return 得到当前的分页条控制器
     */
    @Override
    public Object getController() {
        // Each call draws the controls anew.
        controller.setLength(0);
        // INPUT needs at least two pages and SELECT at least one, so with totalPage 1 only the
        // dropdown appears. Zero pages or an unknown type give "".
        if (totalPage > 1 && type.equals(PaginationController.INPUT)) {
            initInputController();
            // Returns a String copy, so later calls that clear the buffer leave earlier results
            // unchanged.
            return new String(controller);
        } else if (totalPage > 0 && type.equals(PaginationController.SELECT)) {
            initSelectController();
            return new String(controller);
        } else {
            return "";
        }
    }

    /**
     * 获取分页条的JAVASCRIPT.
     * <UL>
     * <li>
     * 参数: true 在程序中使用HTML语句来引入JS. false 直接以JAVASCRIPT的形式输出.
     * </UL>
     */
    @Override
    public Object getControlScript(boolean include) {
        // Rebuilds the script from the current fields on every call.
        if (type.equals(PaginationController.INPUT)) {
            controllerScript = getInputJS(include, totalPage, linkString);
        } else if (type.equals(PaginationController.SELECT)) {
            controllerScript = getSelectJS(include, linkString);
        }
        return new String(controllerScript);
    }

    /**
     * 为分页条控制器设准必要参数.
     *
     * @param selectedIndex 选中的页码
     * @param totalPage 所有页码数
     * @param linkString 控制器控制的链接
     */
    @Override
    public void needParameter(int selectedIndex, int totalPage, String linkString) {
        // The values are only stored; nothing is rendered until getController or getControlScript
        // is called.
        this.selectedIndex = selectedIndex;
        this.totalPage = totalPage;
        this.linkString = StringTool.checkString(linkString);
    }

    private void initSelectController() {
        // Lists pages 1 to totalPage and marks selectedIndex as selected; if it lies outside that
        // range, no option is marked. Changing the choice calls selPage from getSelectJS.
        controller.append("<select name=\"sel\" onChange=\"javascript:selPage(this);\">");
        for (int i = 1; i <= totalPage; i++) {
            if (selectedIndex == i) {
                controller.append("<option value=\"" + i + "\" selected>\ufffd?" + i + "\ufffd?</option>\n");
            } else {
                controller.append("<option value=\"" + i + "\">\ufffd?" + i + "\ufffd?</option>\n");
            }
        }
        controller.append("</select>");
    }

    private void initInputController() {
        controller.append(" 跳转到第 <input type=\"text\" style=\"height:21px; line-height:22px; border:1px solid #A9BAC9;no-repeat #fff; padding:0 3px; font-size:12px;\" name=\"tempPageNO\" value=\"\" size=\"2\"> 页\n");
        // The button reads document.<formName>.tempPageNO and calls pageNOisInteger from
        // getInputJS, so formName must equal the form's name attribute.
        controller.append("<input type=\"button\" style=\"font: normal 12px 宋体; color: #000000; border-width: 1px; height: 21px; line-height: 19px; cursor: hand;\" value=\" 转向 \" onClick=\"javascript:pageNOisInteger(document." + formName + ".tempPageNO,'必须输入整数!');\">");
    }

    private String getSelectJS(boolean rnt, String linkString) {
        StringBuffer goToPageJavaScript = new StringBuffer();
        // rnt true wraps the functions in a script tag for direct output; false gives bare
        // functions to embed in an existing script block.
        if (rnt) {
            goToPageJavaScript.append("<script language=\"javascript\">\n");
            goToPageJavaScript.append(goToNextPageJS(linkString));
            goToPageJavaScript.append("function selPage(frm){\n");
            goToPageJavaScript.append("var str = frm.options[frm.selectedIndex].value;\n");
            // selPage submits the chosen option's value as the page number.
            goToPageJavaScript.append("document." + formName + ".action=\"" + linkString + "pageNO=\"+str;\n");
            goToPageJavaScript.append("document." + formName + ".submit();\n");
            goToPageJavaScript.append("}\n");
            goToPageJavaScript.append("</script>\n");
        } else {
            goToPageJavaScript.append("function selPage(frm){\n");
            goToPageJavaScript.append("var str=frm.options[frm.selectedIndex].value;\n");
            goToPageJavaScript.append("document." + formName + ".action=\"" + linkString + "pageNO=\"+str;\n");
            goToPageJavaScript.append("document." + formName + ".submit();\n");
            goToPageJavaScript.append("}\n");
            goToPageJavaScript.append(goToNextPageJS(linkString));
        }
        return goToPageJavaScript.toString();
    }

    private String goToNextPageJS(String linkString) {
        String jsString = new String("");
        // Defines goToNextPage(pageNO) and goToNextPage1(part, pageNO) for the page to call; the
        // generated controls themselves call neither.
        jsString = "\nfunction goToNextPage(pageNO){\n";
        jsString += "document." + formName + ".action=\"" + linkString + "pageNO=\"+pageNO;\n";
        jsString += "document." + formName + ".submit();\n";
        jsString += "}\n";
        jsString += "\nfunction goToNextPage1(part,pageNO){\n";
        // Also sends the part: with link "list.do?", part 2 and page 5, the action is
        // "list.do?pagePart=2&pageNO=5".
        jsString += "document." + formName + ".action=\"" + linkString + "pagePart=\"+part+\"&pageNO=\"+pageNO;\n";
        jsString += "document." + formName + ".submit();\n";
        jsString += "}\n";
        return jsString;
    }

    private String getInputJS(boolean rnt, int totalPage, String linkString) {
        StringBuffer goToPageJavaScript = new StringBuffer();
        if (rnt) {
            goToPageJavaScript.append("<script language=\"javascript\">\n");
            goToPageJavaScript.append("function pageNOisInteger(field,desc){\n");
            goToPageJavaScript.append("var step = field.value;\n");
            goToPageJavaScript.append("if(field.value==\"\"){\n");
            goToPageJavaScript.append("  alert(\"请填写跳转的页数\");\n");
            goToPageJavaScript.append("}else if(checkInt(field.value)){\n");
            goToPageJavaScript.append("  alert(desc);\n");
            goToPageJavaScript.append("  field.focus();\n");
            // totalPage is written into the script as a literal, so the script must be rebuilt
            // after needParameter changes the page count. With 8 pages, entering 9 raises the
            // over-limit alert.
            goToPageJavaScript.append("}else if(step>" + totalPage + "){\n");
            goToPageJavaScript.append("  alert('输入值超过页总数')\n");
            goToPageJavaScript.append("}else{\n");
            goToPageJavaScript.append("document." + formName + ".action=\"" + linkString + "pageNO=\"+step;\n");
            goToPageJavaScript.append("document." + formName + ".submit();\n}}\n");
            // checkInt returns true when, after spaces are removed, any character is not a digit,
            // so true means the input is rejected: "12a" alerts desc, while "5" passes.
            goToPageJavaScript.append("function checkInt(str){\n");
            goToPageJavaScript.append("  var text=\"1234567890\";\n");
            goToPageJavaScript.append("  str=str.replace(/ /g,\"\");\n");
            goToPageJavaScript.append("  for(i=0;i<=str.length-1;i++)\n");
            goToPageJavaScript.append("   {\n");
            goToPageJavaScript.append("   var a_char=str.charAt(i);\n");
            goToPageJavaScript.append("   var index=text.indexOf(a_char);\n");
            goToPageJavaScript.append("   var index=text.indexOf(a_char);\n");
            goToPageJavaScript.append("   if(index==-1)\n");
            goToPageJavaScript.append("   return true;\n");
            goToPageJavaScript.append("   }\n");
            goToPageJavaScript.append("   if(str == 0)\n");
            goToPageJavaScript.append("   return false;\n");
            goToPageJavaScript.append("   return false;\n");
            goToPageJavaScript.append("}\n");
            goToPageJavaScript.append(goToNextPageJS(linkString));
            goToPageJavaScript.append("</script>\n");
        } else {
            // Same functions as the branch above, without the surrounding script tag.
            goToPageJavaScript.append("function pageNOisInteger(field,desc){\n");
            goToPageJavaScript.append("var step = field.value;\n");
            goToPageJavaScript.append("if(field.value==\"\"){\n");
            goToPageJavaScript.append("  alert(\"请填写跳转的页数\")\n");
            goToPageJavaScript.append("}else if(checkInt(field.value)){\n");
            goToPageJavaScript.append("  alert(desc);\n");
            goToPageJavaScript.append("  field.focus();\n");
            goToPageJavaScript.append("}else if(step>" + totalPage + "){\n");
            goToPageJavaScript.append("  alert('输入值超过页总数')\n");
            goToPageJavaScript.append("}else{\n");
            goToPageJavaScript.append("document." + formName + ".action=\"" + linkString + "pageNO=\"+step;\n");
            goToPageJavaScript.append("document." + formName + ".submit();\n}}\n");
            goToPageJavaScript.append("function checkInt(str){\n");
            goToPageJavaScript.append("  var text=\"1234567890\";\n");
            goToPageJavaScript.append("  str=str.replace(/ /g,\"\");\n");
            goToPageJavaScript.append("  for(i=0;i<=str.length-1;i++)\n");
            goToPageJavaScript.append("   {\n");
            goToPageJavaScript.append("   var a_char=str.charAt(i);\n");
            goToPageJavaScript.append("   var index=text.indexOf(a_char);\n");
            goToPageJavaScript.append("   var index=text.indexOf(a_char);\n");
            goToPageJavaScript.append("   if(index==-1)\n");
            goToPageJavaScript.append("   return true;\n");
            goToPageJavaScript.append("   }\n");
            goToPageJavaScript.append("   if(str == 0)\n");
            goToPageJavaScript.append("   return false;\n");
            goToPageJavaScript.append("   return false;\n");
            goToPageJavaScript.append("}\n");
            goToPageJavaScript.append(goToNextPageJS(linkString));
        }
        return goToPageJavaScript.toString();
    }
}
