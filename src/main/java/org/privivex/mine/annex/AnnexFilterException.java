package org.privivex.mine.annex;

/**
 *附件调用失败异常类
 */ 
public class AnnexFilterException extends Exception{
    
    public AnnexFilterException(){
        super();
    }//End public AnnexFilterException()
    
    /**
     * Carries only a message; unlike AnnexException there is no constructor taking a cause.
     */
    public AnnexFilterException(String msg){
        super(msg);
    }//End public AnnexFilterException(String msg)
}
