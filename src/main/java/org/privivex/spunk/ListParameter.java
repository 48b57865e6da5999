/*
 * Mutable holder of the string settings that ApplicationHandlerAbstract.list passes to QueryJack
 * for one paginated query: two SQL statements, a link, page size, page number, form name, and
 * controller and label types.
 */
package org.privivex.spunk;

public class ListParameter {

    /**
     * Named values for controllerType and labelType; the defaults use INPUT and HREF.
     */
    public final static String INPUT = "input";
    public final static String SELECT = "select";
    public final static String HREF = "href";
    public final static String BUTTON = "button";
    private String sql1;
    private String sql2;
    private String link;
    private String pageNO;
    /**
     * Page size is kept as a string, defaulting to 15; sql1, sql2, link and pageNO stay null until
     * set.
     */
    private String count = "15";
    private String formName = "form1";
    private String controllerType = INPUT;
    private String labelType = HREF;

    public String getControllerType() {
        return controllerType;
    }

    public void setControllerType(String controlType) {
        this.controllerType = controlType;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getLabelType() {
        return labelType;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPageNO() {
        return pageNO;
    }

    public void setPageNO(String pageNO) {
        this.pageNO = pageNO;
    }

    public String getSql1() {
        return sql1;
    }

    public void setSql1(String sql1) {
        this.sql1 = sql1;
    }

    public String getSql2() {
        return sql2;
    }

    public void setSql2(String sql2) {
        this.sql2 = sql2;
    }
}
