/*
 * Template controller contract: records parameter expectations, form and type, then returns the
 * controller object and its control script.
 */
package org.privivex.mine;

/**
 * 模板控制器类。
 */
public interface Controller 
{
   void needParameter(int expectParam, int result, String name);
   
   void setForm(String form);
   
   void setType(String type);
   
   Object getController();
   
   /**
    * 获取控制脚本信息
    * @param flag 是否直接从table模型的Column中获取输入模板的value值
    */
   Object getControlScript(boolean flag);
}
