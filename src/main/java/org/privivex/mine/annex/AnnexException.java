package org.privivex.mine.annex;

/**
 *附件异常类,表示系统在进行附件操作过程中可能出现的异常情况
 *配合AnnexFilter接口实现,不单独使用
 */ 
public class AnnexException extends Exception {
    public AnnexException(){
        super();
    }//End public AnnexException()
    
/**
 *构造一个带指定文字信息的附件异常
 *@param msg 文字信息
 */
    public AnnexException(String msg){
        super(msg);
    }//End public AnnexException(String msg)

/**
 *构造一个带指定文本信息,以及指定原因的附件异常
 *@param msg 文字信息
 *@param cause 异常原因 
 */
    public AnnexException(String msg,Throwable cause){
        // Keeps the wrapped cause, so a parse failure from the upload library stays reachable
        // through getCause.
        super(msg,cause);
    }//End public AnnexException(String msg,Throwable cause)
}//End class AnnexException extends Exception
