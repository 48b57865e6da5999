/*
 * Builds HTML fragments for a pager: first, last, previous and next controls, a run of numbered
 * page links grouped into parts, and a summary line. Callers feed page state through
 * needParaments, can set type, css, style and partCount, then call the label methods. Each label
 * method reads the shared fields and returns a fresh string. Links and buttons call a client-side
 * goToNextPage(n) function, so the page that hosts the output must define it. Type HREF renders
 * anchors and BUTTON renders input buttons, while the overloads that take display text always
 * render anchors. setPartCount derives the number of parts from the current totalPage, so
 * needParaments should run before it.
 */
package org.privivex.mine;

/**
 * 分页器标签
 * <p>Title: 分页</p>
 * <p>Description: 分页</p>
 */
public class PaginationLabel
    implements Label {

  /** 显示类型：链接 */
  public static final String HREF= "href";
  /**BUTTON**/
  public static final String BUTTON="button";
  /**参数start**/
  private int start = 1;
  /**总页数**/
  private int totalPage = 0;
  /**总条数**/
  private int totalInfo = 0;
  /**当前页码**/
  private int thePageNO = 0;
  /**每页条数**/
  private int countInPerPage = 0;
  /**跳转链接**/
  private String linkstring;
  /**每份显示的页码数**/
  private int partCount = 10;
  /**分页总份数**/
  private int part = 1;
  /**显示的标签**/
  private StringBuffer continuousLabel = new StringBuffer("");
  /**显示类型**/
  private String type = HREF;
  /**
   * CSS class written into each control's class attribute; empty means the attribute is left out.
   * Must not be null, since every render method calls css.equals.
   */
  private String css = "";
  /**
   * Inline style written into a style attribute under the same rule as css, and likewise must not
   * be null.
   */
  private String style = "";
  /**连续数字标签是否默认显示**/
  private boolean notContinuous = true;

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#needParaments(int, int, int, int)
   */
  @Override
  public void needParaments(int totalPage, int totalInfo, int thePageNO,
                            int countInPerPage) {
    this.totalInfo = totalInfo;
    this.totalPage = totalPage;
    this.thePageNO = thePageNO;
    // A page size of zero or less falls back to 10; the other three values are stored as given and
    // drive every label method.
    this.countInPerPage = countInPerPage <= 0 ? 10 : countInPerPage;
  }


  /* (non-Javadoc)
   * @see org.privivex.mine.Label#startLabel()
   */
  @Override
  public Object startLabel() {
    StringBuffer startLabel = new StringBuffer();
    // Nothing is rendered when there is a single page or none, or when the type is neither HREF
    // nor BUTTON.
    if(type.equals(HREF) && (totalPage > 1)){
      // On the first page the label is plain text instead of a control, so the current page is not
      // offered as a target.
      if (thePageNO != 1) {
        startLabel.append("<a ");
        if (!css.equals("")) {
          startLabel.append("class=\"" + css + "\" ");
        }

        if (!style.equals("")) {
          startLabel.append("style=\"" + style + "\" ");
        }

        startLabel.append("href=\"javascript:goToNextPage(1);\"\" title=\"首页\">首</a>");
      }
      else {
        startLabel.append("首");
      }
    }else if(type.equals(BUTTON) && (totalPage > 1)){
      if (thePageNO != 1) {
        startLabel.append("<input type=\"button\" ");
        if (!css.equals("")) {
          startLabel.append("class=\"" + css + "\" ");
        }

        if (!style.equals("")) {
          startLabel.append("style=\"" + style + "\" ");
        }

        startLabel.append("onClick=\"javascript:goToNextPage(1);\"\" title=\"首页\" value=\"首\">");
      }
      else {
        startLabel.append("首");
      }
    }
    return startLabel.toString();
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#endLabel()
   */
  @Override
  public Object endLabel() {
    StringBuffer endLabel = new StringBuffer();
    if(type.equals(HREF) && (totalPage > 1)){
      // The last page is totalPage, so when already there the label is plain text; otherwise the
      // control jumps to totalPage, e.g. goToNextPage(23) for 23 pages.
      if (thePageNO != totalPage) {
        endLabel.append("<a ");
        if (!css.equals("")) {
          endLabel.append("class=\"" + css + "\" ");
        }

        if (!style.equals("")) {
          endLabel.append("style=\"" + style + "\" ");
        }

        endLabel.append("href=\"javascript:goToNextPage(" + totalPage +
                        ");\"\" title=\"尾页\">末</a>");
      }
      else {
        endLabel.append("末");
      }
    }else if(type.equals(BUTTON) && (totalPage > 1)){
      if (thePageNO != totalPage) {
        endLabel.append("<input type=\"button\" ");
        if (!css.equals("")) {
          endLabel.append("class=\"" + css + "\" ");
        }

        if (!style.equals("")) {
          endLabel.append("style=\"" + style + "\" ");
        }

        endLabel.append("onClick=\"javascript:goToNextPage(" + totalPage +
                        ");\"\" title=\"尾页\" value=\"末\">");
      }
      else {
        endLabel.append("末");
      }
    }
    return endLabel.toString();
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#previousLabel()
   */
  @Override
  public Object previousLabel() {
    StringBuffer previousLabel = new StringBuffer();
    // On page 1 this is 0, which fails the > 0 test and yields an empty string, so no previous
    // control appears.
    int previousPageNO = (thePageNO - 1);
    if(type.equals(HREF) && (previousPageNO > 0)){
      previousLabel.append("<a ");
      if (!css.equals("")) {
        previousLabel.append("class=\"" + css + "\" ");
      }

      if (!style.equals("")) {
        previousLabel.append("style=\"" + style + "\" ");
      }

      previousLabel.append("href=\"javascript:goToNextPage(" + previousPageNO +
                           ");\"\" title=\"上一页\">上</a>");
    }else if(type.equals(BUTTON) && (previousPageNO > 0)){
      previousLabel.append("<input type=\"button\" ");
      if (!css.equals("")) {
        previousLabel.append("class=\"" + css + "\" ");
      }

      if (!style.equals("")) {
        previousLabel.append("style=\"" + style + "\" ");
      }

      previousLabel.append("onClick=\"javascript:goToNextPage(" + previousPageNO +
                           ");\"\" title=\"上一页\" value=\"上\">");
    }
    return previousLabel.toString();
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#nextLabel()
   */
  @Override
  public Object nextLabel() {
    StringBuffer nextLabel = new StringBuffer();
    int nextPageNO = (thePageNO + 1);
    // Comparing with totalPage hides the control on the last page; when totalPage is 0 it is
    // hidden for any page number of 0 or above.
    if(type.equals(HREF) && (nextPageNO <= totalPage)){
      nextLabel.append("<a ");
      if (!css.equals("")) {
        nextLabel.append("class=\"" + css + "\" ");
      }

      if (!style.equals("")) {
        nextLabel.append("style=\"" + style + "\" ");
      }

      nextLabel.append("href=\"javascript:goToNextPage(" + nextPageNO +
                       ");\"\" title=\"下一页\">下</a>");
    }else if(type.equals(BUTTON) && (nextPageNO <= totalPage)){
      nextLabel.append("<input type=\"button\" ");
      if (!css.equals("")) {
        nextLabel.append("class=\"" + css + "\" ");
      }

      if (!style.equals("")) {
        nextLabel.append("style=\"" + style + "\" ");
      }

      nextLabel.append("onClick=\"javascript:goToNextPage(" + nextPageNO +
                       ");\"\" title=\"下一页\" value=\"下\">");
    }
    return nextLabel.toString();
  }
  /* (non-Javadoc)
   * @see org.privivex.mine.Label#continuousLabel()
   */
  @Override
  public Object continuousLabel() {
    // notContinuous stays true until setPartCount gets a positive value, so by default no numbered
    // links are produced.
    if(notContinuous){
      return new String("");
    }
    // Each call draws the links anew.
    continuousLabel.setLength(0);
    // Previous, current and next part numbers of the current page; with partCount 10, page 22
    // gives 2, 3 and 4.
    int pPart = getPageInPart(thePageNO,"p");
    int cPart = getPageInPart(thePageNO,"c");
    int nPart = getPageInPart(thePageNO,"n");

    if(partCount>0){
      // s and e bound the current part, capped at totalPage. With partCount 10 and totalPage 23,
      // page 22 gives s=21 and e=23.
      // s is at least page 1, so no result gives no numbered link.
      int s = Math.max(((cPart-1)*partCount + 1)<=totalPage?((cPart-1)*partCount + 1):totalPage,1),e = (cPart*partCount<=totalPage?cPart*partCount:totalPage);
      if(type.equals(HREF)){
        // A previous part exists only from part 2 on; its first page is the jump target, e.g.
        // pPart 2 gives page 11.
        if(pPart>0){
          int pageStartInPrePart = (pPart -1)*partCount + 1;
          continuousLabel.append("<a ");
          if(!css.equals("")) {
            continuousLabel.append("class=\"" + css + "\" ");
          }
          if(!style.equals("")) {
            continuousLabel.append("style=\"" + style + "\" ");
          }
          continuousLabel.append("href=\"javascript:goToNextPage(" + pageStartInPrePart +
                                 ");\"\" title=\"前"+partCount+"页\"><font face=\"Webdings\">9</font></a>&nbsp;&nbsp;&nbsp;&nbsp;");
        }
        for(int i=s;i<=e;i++){
          // The current page is written as plain text and every other page in the range as a
          // control naming its page number.
          if(thePageNO!=i){
            continuousLabel.append("<a ");
            if(!css.equals("")) {
              continuousLabel.append("class=\"" + css + "\" ");
            }
            if(!style.equals("")) {
              continuousLabel.append("style=\"" + style + "\" ");
            }
            continuousLabel.append("href=\"javascript:goToNextPage(" + i +
                                   ");\"\" title=\"第" + i +
                                   "页\"><font face=\"Webdings\">8</font></a>&nbsp;");
          }else{
            continuousLabel.append("第" + i + "页&nbsp;");
          }
        }
        // part comes from setPartCount, so a next-part control appears only while nPart does not
        // exceed the count computed there. With partCount 10 and 23 pages, page 15 has nPart 3,
        // which starts at 21 and is titled with min(23-21+1, 10) = 3 pages.
        if(nPart<=part){
          int pageStartInNextPart = (nPart -1)*partCount + 1;
          int pageCountInNextPart = (totalPage-pageStartInNextPart+1)>partCount?partCount:(totalPage-pageStartInNextPart+1);
          continuousLabel.append("<a ");
          if(!css.equals("")) {
            continuousLabel.append("class=\"" + css + "\" ");
          }
          if(!style.equals("")) {
            continuousLabel.append("style=\"" + style + "\" ");
          }
          continuousLabel.append("href=\"javascript:goToNextPage(" + pageStartInNextPart +
                                 ");\"\" title=\"后"+pageCountInNextPart+"页\"><font face=\"Webdings\">:</font></a>&nbsp;&nbsp;&nbsp;&nbsp;");
        }
      }else if(type.equals(BUTTON)){
        // The BUTTON branch mirrors the HREF branch, using input buttons whose value holds the
        // caption in place of anchors with glyph text.
        if(pPart>0){
          int pageStartInPrePart = (pPart -1)*partCount + 1;
          continuousLabel.append("<input type=\"button\" ");
          if(!css.equals("")) {
            continuousLabel.append("class=\"" + css + "\" ");
          }
          if(!style.equals("")) {
            continuousLabel.append("style=\"" + style + "\" ");
          }
          continuousLabel.append("onClick=\"javascript:goToNextPage(" + pageStartInPrePart +
                                 ");\"\" value=\"前"+partCount+"页\">&nbsp;&nbsp;&nbsp;&nbsp;");
        }
        for(int i=s;i<=e;i++){
          if(thePageNO!=i){
            continuousLabel.append("<input type=\"button\" ");
            if(!css.equals("")) {
              continuousLabel.append("class=\"" + css + "\" ");
            }
            if(!style.equals("")) {
              continuousLabel.append("style=\"" + style + "\" ");
            }
            continuousLabel.append("onClick=\"javascript:goToNextPage(" + i +
                                   ");\"\" value=\"第" + i +
                                   "页\">&nbsp;");
          }else{
            continuousLabel.append("第" + i + "页&nbsp;");
          }
        }
        if(nPart<=part){
          int pageStartInNextPart = (nPart -1)*partCount + 1;
          int pageCountInNextPart = (totalPage-pageStartInNextPart+1)>partCount?partCount:(totalPage-pageStartInNextPart+1);
          continuousLabel.append("&nbsp;&nbsp&nbsp;&nbsp<input type=\"button\" ");
          if(!css.equals("")) {
            continuousLabel.append("class=\"" + css + "\" ");
          }
          if(!style.equals("")) {
            continuousLabel.append("style=\"" + style + "\" ");
          }
          continuousLabel.append("onClick=\"javascript:goToNextPage(" + pageStartInNextPart +
                                 ");\"\" value=\"后"+pageCountInNextPart+"页\">");
        }
      }

    }
    return continuousLabel.toString();
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#displayLabel()
   */
  @Override
  public Object displayLabel() {
    String label = "";
    // Empty when there are no pages; otherwise 230 rows on page 3 of 23 give 共230条数据，第3/23页.
    if(totalPage>0){
      label = "共" + totalInfo + "条数据，第" + thePageNO + "/" + totalPage + "页";
    }
    return label;
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#setType(java.lang.String)
   */
  @Override
  public void setType(String type) {
    // The render methods match the stored value exactly against HREF and BUTTON, and any other
    // value makes them return empty strings. The display-text overloads ignore it.
    this.type = StringTool.checkString(type);
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#setCss(java.lang.String)
   */
  @Override
  public void setCss(String css) {
    this.css = css;
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#setStyle(java.lang.String)
   */
  @Override
  public void setStyle(String style) {
    this.style = style;
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#setPartCount(int)
   */
  @Override
  public void setPartCount(int partCount) {
    // A positive value turns the numbered links on; zero or less turns them off and keeps the
    // earlier partCount and part.
    if(partCount>0){
      notContinuous = false;
      this.partCount = partCount;
      // Ceiling division of totalPage by partCount, using totalPage as it is now: 23 pages in
      // parts of 10 give 3, 20 pages give 2, and 0 pages give 0.
      part = totalPage%this.partCount<=0?totalPage/this.partCount:totalPage/this.partCount+1;
    }else{
      notContinuous = true;
    }
  }

  /** 返回页码所在份的前一份（"p"）、当前份（"c"）或后一份（"n"） */
  private int getPageInPart(int pageNO_,String type){
    int rnt = -1;
    // Ceiling of pageNO_ over partCount: with partCount 10, page 20 is part 2 and page 21 is part
    // 3. partCount is non-zero here because continuousLabel only gets this far after setPartCount
    // has stored a positive value, and the default is 10.
    int cPart = pageNO_%partCount<=0?pageNO_/partCount:(pageNO_/partCount+1);
    // An unknown type string leaves the result at -1.
    if("p".equals(type)){
      rnt = cPart-1;
    }else if("c".equals(type)){
      rnt = cPart;
    }else if("n".equals(type)){
      rnt = cPart+1;
    }
    return rnt;
  }
  /* (non-Javadoc)
   * @see org.privivex.mine.Label#totaldata()
   */
  @Override
  public int totaldata() {
    // totaldata, totalfan and current return the values last passed to needParaments.
    return totalInfo;
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#totalfan()
   */
  @Override
  public int totalfan() {
    return totalPage;
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#current()
   */
  @Override
  public int current() {
    return thePageNO;
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#startLabel(java.lang.String)
   */
  @Override
  public Object startLabel(String display) {
    StringBuffer startLabel = new StringBuffer();
    // Unlike startLabel(), this ignores type and always renders an anchor, with the caller's
    // display text inserted as given in place of the fixed caption.
    if(totalPage > 1){
      if (thePageNO != 1) {
        startLabel.append("<a ");
        if (!css.equals("")) {
          startLabel.append("class=\"" + css + "\" ");
        }
        if (!style.equals("")) {
          startLabel.append("style=\"" + style + "\" ");
        }
        startLabel.append("href=\"javascript:goToNextPage(1);\"\">"+display+"</a>");
      }
      else {
        startLabel.append(display);
      }
    }
    return startLabel.toString();
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#endLabel(java.lang.String)
   */
  @Override
  public Object endLabel(String display) {
    StringBuffer endLabel = new StringBuffer();
    if(totalPage > 1){
      if (thePageNO != totalPage) {
        endLabel.append("<a ");
        if (!css.equals("")) {
          endLabel.append("class=\"" + css + "\" ");
        }
        if (!style.equals("")) {
          endLabel.append("style=\"" + style + "\" ");
        }
        endLabel.append("href=\"javascript:goToNextPage(" + totalPage +
                        ");\"\">"+display+"</a>");
      }
      else {
        endLabel.append(display);
      }
    }
    return endLabel.toString();
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#previousLabel(java.lang.String)
   */
  @Override
  public Object previousLabel(String display) {
    StringBuffer previousLabel = new StringBuffer();
    int previousPageNO = (thePageNO - 1);
    // Same rule as previousLabel(): no output on page 1 or below.
    if(previousPageNO > 0){
      previousLabel.append("<a ");
      if (!css.equals("")) {
        previousLabel.append("class=\"" + css + "\" ");
      }
      if (!style.equals("")) {
        previousLabel.append("style=\"" + style + "\" ");
      }
      previousLabel.append("href=\"javascript:goToNextPage(" + previousPageNO +
                           ");\"\">"+display+"</a>");
    }
    return previousLabel.toString();
  }

  /* (non-Javadoc)
   * @see org.privivex.mine.Label#nextLabel(java.lang.String)
   */
  @Override
  public Object nextLabel(String display) {
    StringBuffer nextLabel = new StringBuffer();
    int nextPageNO = (thePageNO + 1);
    // Same rule as nextLabel(): no output once the next page would go past totalPage.
    if(nextPageNO <= totalPage){
      nextLabel.append("<a ");
      if (!css.equals("")) {
        nextLabel.append("class=\"" + css + "\" ");
      }
      if (!style.equals("")) {
        nextLabel.append("style=\"" + style + "\" ");
      }
      nextLabel.append("href=\"javascript:goToNextPage(" + nextPageNO +
                       ");\"\">"+display+"</a>");
    }
    return nextLabel.toString();
  }


  /* (non-Javadoc)
   * @see org.privivex.mine.Label#setLinkString(java.lang.String)
   */
  @Override
  public void setLinkString(String linkstring) {
    this.linkstring=linkstring;
  }
}
