/*
 * Checked exception for paging failures, with constructors that pass a message, a cause or both to
 * Exception.
 */
package org.privivex.mine;

/**
 * 分页异常类
 * <p>Title: 分页</p>
 * <p>Description: 分页</p>
 */
public class PaginationException
    extends Exception {
  public PaginationException() {
  }

  public PaginationException(String msg) {
    super(msg);
  }

  public PaginationException(Throwable error) {
    super(error);
  }

  public PaginationException(String msg, Throwable error) {
    super(msg, error);
  }
}
