/*
 * Declares paging label operations. Setters and needParaments take counts, position, type, CSS,
 * style and a link string, and each label method returns an Object, either with an explicit link
 * string or without one.
 */
package org.privivex.mine;

public interface Label {

    void needParaments(int totaldata, int totalfan, int current, int partCount);

    public int totaldata();

    public int totalfan();

    public int current();

    public Object startLabel(String linkString);

    public Object endLabel(String linkString);

    public Object previousLabel(String linkString);

    public Object nextLabel(String linkString);

    public Object startLabel();

    public Object endLabel();

    public Object previousLabel();

    public Object nextLabel();

    public Object continuousLabel();

    public Object displayLabel();

    void setType(String type);

    void setCss(String css);

    void setStyle(String style);

    void setPartCount(int partCount);

    void setLinkString(String linkString);
}
