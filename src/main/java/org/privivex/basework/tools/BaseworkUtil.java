/*
 * Runs save, update, remix and delete on registered tables in one of two ways: it hands an HTTP
 * request to XSystemConsole, or it builds SimpleBean rows and passes each to a SingleBeanProcessor
 * bound to the caller's Connection. A Table is either passed in or looked up by name in the
 * TableRegisterCenter singleton. Rows come from SimpleBeanAnalyzer4HSQ for a request or from
 * SimpleBeanAnalyzerWrap for a CommonBean4HSQ, and multiple rows are kept as a list under
 * SimpleBean.KEY. Batch methods return one result Map per row, in list order. Rows wrapped in
 * SimpleBean4TableImpl carry their own Table, which the table-less methods read. The class itself
 * has no fields and calls no commit, rollback or close on the connection.
 */
package org.privivex.basework.tools;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.privivex.basework.Column;
import org.privivex.basework.ColumnNotFoundException;
import org.privivex.basework.ProcessorException;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.SimpleBean4Table;
import org.privivex.basework.SimpleBeanProcessor;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.SimpleBeanAnalyzer;
import org.privivex.basework.analyzer.SimpleBeanAnalyzer4HSQ;
import org.privivex.basework.analyzer.SimpleBeanAnalyzerWrap;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.basework.console.XSystemConsole;
import org.privivex.basework.console.XSystemConsoleRunException;
import org.privivex.basework.impl.CommonBean4HSQ;
import org.privivex.basework.impl.SimpleBean4TableImpl;
import org.privivex.basework.processor.SingleBeanProcessor;
import org.privivex.mine.StringTool;
import org.privivex.mine.annex.AnnexItem;
import org.privivex.mine.annex.AnnexItemImpl;
import org.privivex.mine.annex.AttDiscFileItemImpl;

/**
 * CRUD辅助类
 * 
 * <ul>
 * <li>自动化CRUD，XSystemConsole APIs
 * <li>半自动化CRUD，从HTTP请求中解析SimpleBean
 * <li>手动化CRUD，使用者自行管理SimpleBean
 * </ul>
 *
 */
public final class BaseworkUtil {
	
	/** Auto Commons CRUD */
	
	/** 自动化保存，从HTTP请求中自动获取相关数据，并自动解析为SimpleBean */
	public Map automaticSave(HttpServletRequest request, Connection conn) throws XSystemConsoleRunException {
		// 系统控制台
		XSystemConsole console = new XSystemConsole();
		// A new console is created for each call, so nothing is shared between requests. The cast
		// passes a null through unchanged but throws ClassCastException if RUN2SAVE returns
		// anything other than a Map.
		Map info = (Map) console.RUN2SAVE(request, conn);
		return info;
	}
	
	/** 自动化修改，从HTTP请求中自动获取相关数据，并自动解析为SimpleBean  */
	public Map automaticUpdate(HttpServletRequest request, Connection conn) throws XSystemConsoleRunException {
		// 系统控制台
		XSystemConsole console = new XSystemConsole();
		// Takes the same path as automaticSave; only the console entry point differs. Any
		// XSystemConsoleRunException reaches the caller without wrapping.
		Map info = (Map) console.RUN2UPDATE(request, conn);
		return info;
	}
	
	/** 自动化修复，从HTTP请求中自动获取相关数据，并自动解析为SimpleBean  */
	public Map automaticRemix(HttpServletRequest request, Connection conn) throws XSystemConsoleRunException {
		// 系统控制台
		XSystemConsole console = new XSystemConsole();
		// RUN2REMIX receives the request and connection exactly as given; this class does no
		// validation before the console sees them.
		Map info = (Map) console.RUN2REMIX(request, conn);
		return info;
	}
	
	/** 自动化删除，从HTTP请求中自动获取相关数据，并自动解析为SimpleBean  */
	public Map automaticDelete(HttpServletRequest request, Connection conn) throws XSystemConsoleRunException {
		// 系统控制台
		XSystemConsole console = new XSystemConsole();
		// As in the other automatic methods, the connection's transaction state is left entirely
		// to the console and the caller.
		Map info = (Map) console.RUN2DELETE(request, conn);
		return info;
	}
	
	/** Smart Single Commons CRUD */
	
	/** 手动化保存，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public Map manualSave(String tableName, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);  
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// 执行数据库保存
		Map info = (Map) singleProcessor.doSave(bean, table);
		// The result of findTable goes to the analyzer and processor without a null check here, so
		// an unknown table name fails wherever those first use the table. The processor's Map is
		// returned unchanged.
		return info;
	}
	
	/** 手动化保存，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public Map manualSave(Table table, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);  
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库保存
		Map info = (Map) singleProcessor.doSave(bean, table);
		
		// This overload never consults TableRegisterCenter; the caller's Table object goes
		// directly to the analyzer and to the processor.
		return info;
	}
	
	/** 手动化修改，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public Map manualUpdate(String tableName, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库修改
		Map info = (Map) singleProcessor.doUpdate(bean, table);
		
		// Each call builds its own analyzer and processor, so two calls on the same connection
		// share only the connection.
		return info;
	}
	
	/** 手动化修改，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public Map manualUpdate(Table table, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库修改
		Map info = (Map) singleProcessor.doUpdate(bean, table);
		
		// The parsed bean is not returned. A caller that needs the parsed values can call
		// analyzerSimpleBean first and then pass the bean to the SimpleBean overload of
		// manualUpdate.
		return info;
	}
	
	/** 手动化修复，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public Map manualRemix(String tableName, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库修复
		Map info = (Map) singleProcessor.doRemix(bean, table);
		
		// doRemix gets the same bean and table arguments as doSave and doUpdate; what remix means
		// for the row is decided entirely inside the processor.
		return info;
	}
	
	/** 手动化修复，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public Map manualRemix(Table table, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库修复
		Map info = (Map) singleProcessor.doRemix(bean, table);
		
		return info;
	}
	
	/** 手动化删除，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public Map manualDelete(String tableName, HttpServletRequest request, Connection conn) throws ProcessorException  {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库删除
		Map info = (Map) singleProcessor.doDelete(bean, table);
		
		// A ProcessorException from doDelete propagates directly; nothing in this class catches or
		// logs it.
		return info;
	}
	
	/** 手动化删除，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public Map manualDelete(Table table, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库删除
		Map info = (Map) singleProcessor.doDelete(bean, table);
		
		return info;
	}
	
	/** 手动化保存，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualSave(String tableName, SimpleBean bean, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库保存
		Map info = (Map) singleProcessor.doSave(bean, table);
		
		// No request parsing happens here. The bean and the table found by name are handed to the
		// processor together, with no check in this method that they match.
		return info;
	}
	
	/** 手动化保存，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualSave(Table table, SimpleBean bean, Connection conn) throws ProcessorException {
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库保存
		Map info = (Map) singleProcessor.doSave(bean, table);
		
		return info;
	}
	
	/** 手动化修改，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualUpdate(String tableName, SimpleBean bean, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库修改
		Map info = (Map) singleProcessor.doUpdate(bean, table);
		
		// The bean is passed to doUpdate untouched, so any key values it carries are used as the
		// caller set them.
		return info;
	}
	
	/** 手动化修改，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualUpdate(Table table, SimpleBean bean, Connection conn) throws ProcessorException {
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库修改
		Map info = (Map) singleProcessor.doUpdate(bean, table);
		
		// This is the shortest update path: no registry lookup, no parsing, and one processor
		// call.
		return info;
	}
	
	/** 手动化修复，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualRemix(String tableName, SimpleBean bean, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库修复
		Map info = (Map) singleProcessor.doRemix(bean, table);
		
		return info;
	}
	
	/** 手动化修复，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualRemix(Table table, SimpleBean bean, Connection conn) throws ProcessorException {
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库修复
		Map info = (Map) singleProcessor.doRemix(bean, table);
		
		return info;
	}
	
	/** 手动化删除，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualDelete(String tableName, SimpleBean bean, Connection conn) throws ProcessorException  {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库删除
		Map info = (Map) singleProcessor.doDelete(bean, table);
		
		// The bean is not modified before doDelete; whatever values it holds reach the processor.
		return info;
	}
	
	/** 手动化删除，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualDelete(Table table, SimpleBean bean, Connection conn) throws ProcessorException {
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库删除
		Map info = (Map) singleProcessor.doDelete(bean, table);
		
		return info;
	}
	
	/** Introduce Table Hint */
	
	/** 手动化保存，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualSave1(SimpleBean4Table bean, Connection conn) throws ProcessorException {
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库保存
		Map info = (Map) singleProcessor.doSave(bean, bean.getTable());
		
		// The table comes from the bean itself, so a bean wrapped by SimpleBean4TableImpl is
		// processed against the Table given when it was wrapped.
		return info;
	}
	
	/** 手动化修改，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualUpdate1(SimpleBean4Table bean, Connection conn) throws ProcessorException {
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库修改
		Map info = (Map) singleProcessor.doUpdate(bean, bean.getTable());
		
		// getTable is read at call time, and its value, null included, is passed to doUpdate
		// without a check here.
		return info;
	}
	
	/** 手动化修复，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualRemix1(SimpleBean4Table bean, Connection conn) throws ProcessorException {
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库修复
		Map info = (Map) singleProcessor.doRemix(bean, bean.getTable());
		
		return info;
	}
	
	/** 手动化删除，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public Map manualDelete1(SimpleBean4Table bean, Connection conn) throws ProcessorException {
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		// 执行数据库删除
		Map info = (Map) singleProcessor.doDelete(bean, bean.getTable());
		
		// The four methods with the "1" suffix in this group differ only in the processor call
		// they make on bean.getTable().
		return info;
	}
	
	/** Smart Multiple Commons CRUD */
	
	/** 手动化保存，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public List manualSaveX(String tableName, String counterName, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// 结果集
		List resultList = new ArrayList();
		
		// An absent bean, or a bean without the SimpleBean.KEY entry, gives an
		// empty list, never null, and no processor is created.
		if (bean == null || !bean.getResource().containsKey(SimpleBean.KEY)) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// 多个简单域模型
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		// Rows are processed in list order by one processor on one connection. If row i throws
		// ProcessorException, the loop stops and the exception propagates, so no list is returned.
		// Rows before i have already been sent to the database. For example, with three rows and a
		// failure on the second, the first save has run, and whether it persists depends on the
		// caller's commit handling.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库保存
			Map _map = (Map) singleProcessor.doSave(_sb, table);
			// The result index matches the row index: rows [r0, r1, r2] give [map0, map1, map2].
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化保存，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public List manualSaveX(Table table, String counterName, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// 结果集
		List resultList = new ArrayList();
		
		// This is the same guard as the name-based overload above. It is applied after parsing but
		// before any processor exists.
		if (bean == null || !bean.getResource().containsKey(SimpleBean.KEY)) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// 多个简单域模型
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		// Elements are cast to SimpleBean one at a time, so an element of another type fails with
		// ClassCastException only when it is reached, after the earlier rows were already saved.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库保存
			Map _map = (Map) singleProcessor.doSave(_sb, table);
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化修改，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public List manualUpdateX(String tableName, String counterName, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// 结果集
		List resultList = new ArrayList();
		
		// A row parsed for update goes to doUpdate even when its key field is empty; smartX is the
		// variant that sends such rows to doSave instead.
		if (bean == null || !bean.getResource().containsKey(SimpleBean.KEY)) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// 多个简单域模型
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		// Each parsed row gets its own doUpdate call. There is no single batched statement at this
		// level, so N rows mean N processor calls.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库修改
			Map _map = (Map) singleProcessor.doUpdate(_sb, table);
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化修改，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public List manualUpdateX(Table table, String counterName, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// 结果集
		List resultList = new ArrayList();
		
		if (bean == null || !bean.getResource().containsKey(SimpleBean.KEY)) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// 多个简单域模型
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		// The Table passed in is reused for every row, so all rows from the request are updated
		// against the same table.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库修改
			Map _map = (Map) singleProcessor.doUpdate(_sb, table);
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化修复，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public List manualRemixX(String tableName, String counterName, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// 结果集
		List resultList = new ArrayList();
		
		if (bean == null || !bean.getResource().containsKey(SimpleBean.KEY)) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// 多个简单域模型
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		// Remix runs row by row like the other batch loops; a failure part-way leaves the earlier
		// rows remixed and returns nothing.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库修复
			Map _map = (Map) singleProcessor.doRemix(_sb, table);
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化修复，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public List manualRemixX(Table table, String counterName, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// 结果集
		List resultList = new ArrayList();
		
		if (bean == null || !bean.getResource().containsKey(SimpleBean.KEY)) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// 多个简单域模型
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库修复
			Map _map = (Map) singleProcessor.doRemix(_sb, table);
			// The Map added here is whatever doRemix returned, null included; the list may
			// therefore contain null entries.
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化删除，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public List manualDeleteX(String tableName, String counterName, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// 结果集
		List resultList = new ArrayList();
		
		if (bean == null || !bean.getResource().containsKey(SimpleBean.KEY)) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// 多个简单域模型
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		// Deletes run in the order the analyzer listed the rows, which is the only order this
		// method guarantees.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库删除
			Map _map = (Map) singleProcessor.doDelete(_sb, table);
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化删除，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public List manualDeleteX(Table table, String counterName, HttpServletRequest request, Connection conn) throws ProcessorException {
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// 结果集
		List resultList = new ArrayList();
		
		if (bean == null || !bean.getResource().containsKey(SimpleBean.KEY)) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// 多个简单域模型
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		// The same loop shape as the name-based delete: one processor, and rows cast and deleted
		// one by one.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库删除
			Map _map = (Map) singleProcessor.doDelete(_sb, table);
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化保存，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualSaveX(String tableName, List list, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		
		// 结果集
		List resultList = new ArrayList();
		
		// The table has already been looked up before this check, so an empty list still costs one
		// registry lookup but creates no processor.
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// Only size() and get(i) are used, so any List implementation works, but every element
		// must be a SimpleBean.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库保存
			Map _map = (Map) singleProcessor.doSave(_sb, table);
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化保存，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualSaveX(Table table, List list, Connection conn) throws ProcessorException {
		// 结果集
		List resultList = new ArrayList();
		
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库保存
			Map _map = (Map) singleProcessor.doSave(_sb, table);
			// Each save result is appended as soon as doSave returns, so on success the list size
			// equals the input size.
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化修改，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualUpdateX(String tableName, List list, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		
		// 结果集
		List resultList = new ArrayList();
		
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// Every row is updated against the one table named by tableName; rows from another table
		// would be sent with the wrong Table.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库修改
			Map _map = (Map) singleProcessor.doUpdate(_sb, table);
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化修改，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualUpdateX(Table table, List list, Connection conn) throws ProcessorException {
		// 结果集
		List resultList = new ArrayList();
		
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库修改
			Map _map = (Map) singleProcessor.doUpdate(_sb, table);
			// The input list is only read, never modified, so the caller's list is unchanged after
			// the call.
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化修复，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualRemixX(String tableName, List list, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		
		// 结果集
		List resultList = new ArrayList();
		
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// A null element passes the cast and reaches doRemix as null; nothing here filters null
		// elements out.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库修复
			Map _map = (Map) singleProcessor.doRemix(_sb, table);
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化修复，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualRemixX(Table table, List list, Connection conn) throws ProcessorException {
		// 结果集
		List resultList = new ArrayList();
		
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库修复
			Map _map = (Map) singleProcessor.doRemix(_sb, table);
			// Results mirror the input order, so result i belongs to list element i.
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化删除，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualDeleteX1(String tableName, List list, Connection conn) throws ProcessorException {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		
		// 结果集
		List resultList = new ArrayList();
		
		// In this group the delete that takes a table is named manualDeleteX1, while the
		// per-row-table delete further down is manualDeleteX(List, Connection); for save, update
		// and remix the suffixes are the other way round.
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库删除
			Map _map = (Map) singleProcessor.doDelete(_sb, table);
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化删除，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualDeleteX1(Table table, List list, Connection conn) throws ProcessorException {
		// 结果集
		List resultList = new ArrayList();
		
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// Rows are deleted one by one against the given table, in list order.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean _sb = (SimpleBean) list.get(i);
			// 同样，执行数据库删除
			Map _map = (Map) singleProcessor.doDelete(_sb, table);
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化保存，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualSaveX1(List list, Connection conn) throws ProcessorException {
		// 结果集
		List resultList = new ArrayList();
		
		// Rows here may belong to different tables, because each row is processed against its own
		// getTable().
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// Elements must be SimpleBean4Table. Plain SimpleBean rows fail with ClassCastException,
		// while lists from analyzerSimpleBean1 or from the CommonBean4HSQ or Table-and-counter
		// overloads of analyzerSimpleBean meet this requirement.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean4Table _sb = (SimpleBean4Table) list.get(i);
			// 同样，执行数据库保存
			Map _map = (Map) singleProcessor.doSave(_sb, _sb.getTable());
			// For example, a mixed list [rowA, rowB], wrapped for tables A and B, gives
			// doSave(rowA, A) and then doSave(rowB, B), returning two maps in that order.
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化修改，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualUpdateX1(List list, Connection conn) throws ProcessorException {
		// 结果集
		List resultList = new ArrayList();
		
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// Each row's table is read again here, so rows of a list may target different tables
		// within one call.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean4Table _sb = (SimpleBean4Table) list.get(i);
			// 同样，执行数据库修改
			Map _map = (Map) singleProcessor.doUpdate(_sb, _sb.getTable());
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化修复，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualRemixX1(List list, Connection conn) throws ProcessorException {
		// 结果集
		List resultList = new ArrayList();
		
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// The remix request goes to each row's own table; the processor is shared across all rows.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean4Table _sb = (SimpleBean4Table) list.get(i);
			// 同样，执行数据库修复
			Map _map = (Map) singleProcessor.doRemix(_sb, _sb.getTable());
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 手动化删除，使用者完全可以管理SimpleBean，不使用辅助工具为使用者服务  */
	public List manualDeleteX(List list, Connection conn) throws ProcessorException {
		// 结果集
		List resultList = new ArrayList();
		
		// This is the per-row-table delete despite having no "1" suffix; see the note on
		// manualDeleteX1 above.
		if (list == null || list.isEmpty()) {
			return resultList;
		}
		
		// 单个简单域模型处理器
		SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
		
		// The cast requires SimpleBean4Table, as in manualSaveX1, because getTable() is needed for
		// each row.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean4Table _sb = (SimpleBean4Table) list.get(i);
			// 同样，执行数据库删除
			Map _map = (Map) singleProcessor.doDelete(_sb, _sb.getTable());
			resultList.add(_map);
		}
		
		return resultList;
	}
	
	/** 智能化与Common适用Map结果集，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public List smartX(String tableName, String counterName, HttpServletRequest request, Connection conn) throws ProcessorException, ColumnNotFoundException {
		// 结果集，Map结果集
		List result = new ArrayList();
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		// No bean, or no rows, gives an empty list, as in the other batch methods.
		if (bean == null || !bean.getResource().containsKey(SimpleBean.KEY)) {
			return result;
		}
		// 多个简单域模型
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		
		// Only the first primary key column, getPrimaryKey()[0], decides the branch. A table with
		// a composite key is judged by that column alone, and an empty key array throws
		// ArrayIndexOutOfBoundsException on the first row. The column lookup and a new processor
		// are repeated for each row.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean temp = (SimpleBean) list.get(i);
			// 获取主键
			Column column = table.column(table.getPrimaryKey()[0]);
			// 主键值
			String keyValue = StringTool.checkString(temp.getResource().get(column.getFormName()));
			// 单个简单域模型处理器
			SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
			
			// 【智能化】主键值为空则保存，否则修改
			if (keyValue.equals("")) {
				// 执行数据库保存
				Map info = (Map) singleProcessor.doSave(temp, table);
				// A row whose key form field yields "" after checkString is saved; a row whose key
				// yields, say, "42" is updated. The key is read by the column's form name, not by
				// its database name.
				result.add(info);
			} else {
				// 执行数据库修改
				Map info = (Map) singleProcessor.doUpdate(temp, table);
				result.add(info);
			}
		}
		
		// Each row produces exactly one entry, from save or from update, so the result size equals
		// the row count.
		return result;
	}
	
	/** 智能化与Common适用Map结果集，从HTTP请求中自动解析SimpleBean，尽量为使用者提供直观、便利的使用方式  */
	public List smartX(Table table, String counterName, HttpServletRequest request, Connection conn) throws ProcessorException, ColumnNotFoundException {
		// 结果集，Map结果集
		List result = new ArrayList();
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		// No bean, or no rows, gives an empty list, as in the other batch methods.
		if (bean == null || !bean.getResource().containsKey(SimpleBean.KEY)) {
			return result;
		}
		// 多个简单域模型
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		
		// The logic is the same as the name-based smartX, except that the caller's Table supplies
		// the primary key definition for every row.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean temp = (SimpleBean) list.get(i);
			// 获取主键
			Column column = table.column(table.getPrimaryKey()[0]);
			// 主键值
			String keyValue = StringTool.checkString(temp.getResource().get(column.getFormName()));
			// 单个简单域模型处理器
			SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
			
			// 【智能化】主键值为空则保存，否则修改
			if (keyValue.equals("")) {
				// 执行数据库保存
				Map info = (Map) singleProcessor.doSave(temp, table);
				// For example, rows with keys "" and "7" give doSave on the first row and doUpdate
				// on the second; the two maps are added in that order.
				result.add(info);
			} else {
				// 执行数据库修改
				Map info = (Map) singleProcessor.doUpdate(temp, table);
				result.add(info);
			}
		}
		
		return result;
	}
	
	/** 智能化与Common适用Map结果集，尽量为使用者提供直观、便利的使用方式  */
	public List smartX(String tableName, List list, Connection conn) throws ProcessorException, ColumnNotFoundException {
		// 结果集，Map结果集
		List result = new ArrayList();
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		
		// Returns before any primary key lookup, so an empty list never touches the table's key
		// definition.
		if (list == null || list.isEmpty()) {
			return result;
		}
		
		// 多个简单域模型
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean temp = (SimpleBean) list.get(i);
			// 获取主键
			Column column = table.column(table.getPrimaryKey()[0]);
			// 主键值
			String keyValue = StringTool.checkString(temp.getResource().get(column.getFormName()));
			// 单个简单域模型处理器
			SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
			
			// 【智能化】主键值为空则保存，否则修改
			if (keyValue.equals("")) {
				// 执行数据库保存
				Map info = (Map) singleProcessor.doSave(temp, table);
				// The save result is appended in place, so saved and updated rows stay in their
				// original list order.
				result.add(info);
			} else {
				// 执行数据库修改
				Map info = (Map) singleProcessor.doUpdate(temp, table);
				result.add(info);
			}
		}
		
		return result;
	}
	
	/** 智能化与Common适用Map结果集，尽量为使用者提供直观、便利的使用方式  */
	public List smartX(Table table, List list, Connection conn) throws ProcessorException, ColumnNotFoundException {
		// 结果集，Map结果集
		List result = new ArrayList();
		
		// A null or empty list returns a new empty list, never null.
		if (list == null || list.isEmpty()) {
			return result;
		}
		
		// 多个简单域模型
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean temp = (SimpleBean) list.get(i);
			// 获取主键
			Column column = table.column(table.getPrimaryKey()[0]);
			// 主键值
			String keyValue = StringTool.checkString(temp.getResource().get(column.getFormName()));
			// 单个简单域模型处理器
			SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
			
			// 【智能化】主键值为空则保存，否则修改
			if (keyValue.equals("")) {
				// 执行数据库保存
				Map info = (Map) singleProcessor.doSave(temp, table);
				result.add(info);
			} else {
				// 执行数据库修改
				Map info = (Map) singleProcessor.doUpdate(temp, table);
				// An update result is stored at the same position as its row, just as a save
				// result is.
				result.add(info);
			}
		}
		
		return result;
	}
	
	/** 智能化与Common适用Map结果集，尽量为使用者提供直观、便利的使用方式  */
	public List smartX1(List list, Connection conn) throws ProcessorException, ColumnNotFoundException {
		// 结果集，Map结果集
		List result = new ArrayList();
		
		// Each element carries its own table, so a list that mixes rows from different tables
		// works. Each row's key column is taken from its own table.
		if (list == null || list.isEmpty()) {
			return result;
		}
		
		// 多个简单域模型
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean4Table temp = (SimpleBean4Table) list.get(i);
			// 时下表
			Table table = temp.getTable();
			// 获取主键
			Column column = table.column(table.getPrimaryKey()[0]);
			// 主键值
			String keyValue = StringTool.checkString(temp.getResource().get(column.getFormName()));
			// 单个简单域模型处理器
			SimpleBeanProcessor singleProcessor = new SingleBeanProcessor(conn);
			
			// 【智能化】主键值为空则保存，否则修改
			if (keyValue.equals("")) {
				// 执行数据库保存
				Map info = (Map) singleProcessor.doSave(temp, table);
				// For example, a row of table A with an empty key is saved into A, and the next
				// row of table B with key "3" is updated in B.
				result.add(info);
			} else {
				// 执行数据库修改
				Map info = (Map) singleProcessor.doUpdate(temp, table);
				result.add(info);
			}
		}
		
		// Rows that are not SimpleBean4Table fail at the cast, and everything already saved or
		// updated stays sent.
		return result;
	}
	
	
	/** 手动化CRUD，解析简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static synchronized SimpleBean analyzerSimpleBean(String tableName, HttpServletRequest request) {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);
		
		// Because the method is static synchronized, it locks BaseworkUtil.class, so all the
		// synchronized analyzer overloads run one at a time across threads. The Table-based
		// overloads below are not synchronized.
		return bean;
	}
	
	/** 手动化CRUD，解析多个简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static synchronized List analyzerSimpleBean(String tableName, String counterName, HttpServletRequest request) {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// Unlike the batch CRUD methods, this does not check bean for null, does not check the
		// list, and does not wrap rows; the list under SimpleBean.KEY is returned as it is.
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		return list;
	}
	
	/** 手动化CRUD，解析简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static synchronized SimpleBean analyzerSimpleBean(String tableName, CommonBean4HSQ cb) {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器Wrap
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzerWrap(cb);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);
		
		// The CommonBean4HSQ is read through SimpleBeanAnalyzerWrap instead of a request; the
		// single row is returned without wrapping.
		return bean;
	}
	
	/** 手动化CRUD，解析多个简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static synchronized List analyzerSimpleBean(String tableName, String counterName, CommonBean4HSQ cb) {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器Wrap
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzerWrap(cb);
		
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// The bean is not checked for null here, so a null result from createMultiBean surfaces as
		// a NullPointerException to the caller.
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		if (list == null || list.isEmpty()) {
			// A missing list is returned as null and an empty list as itself, not replaced by a
			// new list.
			return list;
		}
		
		// Unlike the request-based overload with the same name, this one wraps each row. Wrapping
		// replaces elements in place, so the list object held in the bean's resource changes too,
		// and the list must support set(). For example, [a, b] becomes
		// [SimpleBean4TableImpl(table, a), SimpleBean4TableImpl(table, b)].
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean sb = (SimpleBean) list.get(i);
			// 简单域模型，Table版
			SimpleBean4Table sb4t = new SimpleBean4TableImpl(table, sb);
			// 集合替换
			list.set(i, sb4t);
		}
		
		// Every element now has getTable(), so the list can go straight to manualSaveX1, smartX1
		// and the other table-less batch methods.
		return list;
	}
	
	/** 手动化CRUD，解析多个简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static synchronized List analyzerSimpleBean1(String tableName, String counterName, HttpServletRequest request) {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// Unlike the batch CRUD methods, there is no bean null check before reading the list.
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		if (list == null || list.isEmpty()) {
			return list;
		}
		
		// The same in-place wrapping as the CommonBean4HSQ overload: each row is bound to the
		// table found by name.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean sb = (SimpleBean) list.get(i);
			// 简单域模型，Table版
			SimpleBean4Table sb4t = new SimpleBean4TableImpl(table, sb);
			// 集合替换
			list.set(i, sb4t);
		}
		
		return list;
	}
	
	/** 手动化CRUD，解析多个简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static synchronized List analyzerSimpleBean1(String tableName, String counterName, CommonBean4HSQ cb) {
		// 表注册中心
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		// 表
		Table table = center.findTable(tableName);
		// 简单域模型解析器Wrap
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzerWrap(cb);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// Same as analyzerSimpleBean1 for a request, but the rows are parsed from the wrapped
		// CommonBean4HSQ.
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		if (list == null || list.isEmpty()) {
			return list;
		}
		
		// After this loop, every element is a SimpleBean4Table bound to the same table.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean sb = (SimpleBean) list.get(i);
			// 简单域模型，Table版
			SimpleBean4Table sb4t = new SimpleBean4TableImpl(table, sb);
			// 集合替换
			list.set(i, sb4t);
		}
		
		return list;
	}
	
	/** 手动化CRUD，解析简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static SimpleBean analyzerSimpleBean(Table table, HttpServletRequest request) {
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);
		
		// This overload is not synchronized and does no registry lookup, so concurrent calls are
		// not serialized against the synchronized overloads.
		return bean;
	}
	
	/** 手动化CRUD，解析多个简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static List analyzerSimpleBean(Table table, String counterName, HttpServletRequest request) {
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// Rows are returned unwrapped; use analyzerSimpleBean1 with the same arguments to get rows
		// that carry their table.
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		return list;
	}
	
	/** 手动化CRUD，解析简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static SimpleBean analyzerSimpleBean(Table table, CommonBean4HSQ cb) {
		// 简单域模型解析器Wrap
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzerWrap(cb);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createSingleBean(table);
		
		return bean;
	}
	
	/** 手动化CRUD，解析多个简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static List analyzerSimpleBean(Table table, String counterName, CommonBean4HSQ cb) {
		// 简单域模型解析器Wrap
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzerWrap(cb);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// This Table overload does wrap rows, like analyzerSimpleBean1, whereas the request-based
		// overload just above does not.
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		if (list == null || list.isEmpty()) {
			return list;
		}
		
		// The given Table is bound to every row; rows from the same counter all share one Table
		// reference.
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean sb = (SimpleBean) list.get(i);
			// 简单域模型，Table版
			SimpleBean4Table sb4t = new SimpleBean4TableImpl(table, sb);
			// 集合替换
			list.set(i, sb4t);
		}
		
		return list;
	}
	
	/** 手动化CRUD，解析多个简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static List analyzerSimpleBean1(Table table, String counterName, HttpServletRequest request) {
		// 简单域模型解析器4HSQ
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzer4HSQ(request);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// Returns null or an empty list as is; otherwise the rows are wrapped in place below.
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		if (list == null || list.isEmpty()) {
			return list;
		}
		
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean sb = (SimpleBean) list.get(i);
			// 简单域模型，Table版
			SimpleBean4Table sb4t = new SimpleBean4TableImpl(table, sb);
			// 集合替换
			list.set(i, sb4t);
		}
		
		return list;
	}
	
	/** 手动化CRUD，解析多个简单域模型，尽量为使用者提供直观、便利的使用方式  */
	public static List analyzerSimpleBean1(Table table, String counterName, CommonBean4HSQ cb) {
		// 简单域模型解析器Wrap
		SimpleBeanAnalyzer sbAnalyzer = new SimpleBeanAnalyzerWrap(cb);
		// 简单域模型
		SimpleBean bean = sbAnalyzer.createMultiBean(table, counterName);
		
		// The wrapped CommonBean4HSQ is parsed, and the resulting list is then wrapped in place
		// like the other "1" variants.
		List list = (List) bean.getResource().get(SimpleBean.KEY);
		if (list == null || list.isEmpty()) {
			return list;
		}
		
		for (int i = 0; i < list.size(); i++) {
			// 简单域模型
			SimpleBean sb = (SimpleBean) list.get(i);
			// 简单域模型，Table版
			SimpleBean4Table sb4t = new SimpleBean4TableImpl(table, sb);
			// 集合替换
			list.set(i, sb4t);
		}
		
		return list;
	}
		
	/**
	 * Records annexFormName → fileFormName in the bean's resource and attaches the file at
	 * fileName under AnnexItem.ANNEX. If the bean already has an annex item, the file is put into
	 * that item's inner ANNEX map and also appended to its file list. Otherwise a new
	 * AnnexItemImpl is built from a one-entry map. A null bean does nothing. Calling twice with
	 * the same fileFormName replaces the map entry but appends to the list twice.
	 */
	public static void pressAnnexIntoSimpleBean(SimpleBean sb, String annexFormName, String fileFormName, String fileName) {
		// 附件域模型已存在
		if (sb != null && sb.getResource().containsKey(AnnexItem.ANNEX)) {
			// 记录附件表单名
			sb.getResource().put(annexFormName, fileFormName);
			// 附件域模型
			AnnexItem annexItem = (AnnexItem) sb.getResource().get(AnnexItem.ANNEX);
			
			// 返回内容
			Map info = annexItem.getResource();
			// 获取附件信息单元组
			Map annexItemMap = (Map) info.get(AnnexItem.ANNEX);
			
			// 加工过程附件
			AttDiscFileItemImpl adfi = new AttDiscFileItemImpl(new File(fileName), "UTF-8");
			// 构造打成的附加信息
			annexItemMap.put(fileFormName, adfi);
			
			// add附件列表
			annexItem.getAnnexFileList().add(adfi);
		} else if (sb != null) {
			// 记录附件表单名
			sb.getResource().put(annexFormName, fileFormName);
			
			// 加工过程附件
			AttDiscFileItemImpl adfi = new AttDiscFileItemImpl(new File(fileName), "UTF-8");
			// 构造打成的附加信息
			Map annexInfo = new HashMap();
			// The new map holds only this file, keyed by fileFormName. Once the AnnexItemImpl
			// built from it is stored on the bean, the next call for this bean takes the first
			// branch.
			annexInfo.put(fileFormName, adfi);
			// 构造附件域模型
			AnnexItem annexitem = new AnnexItemImpl(annexInfo);
			
			// 添加到总的简单域模型中
			sb.getResource().put(AnnexItem.ANNEX, annexitem);
		}
	}
	
	/**
	 * This works like the String overload but takes the File directly. The key
	 * AnnexItem.ANNEX is used both on the bean's resource and inside the
	 * annex item's own resource, and must stay the same in both overloads.
	 */
	public static void pressAnnexIntoSimpleBean(SimpleBean sb, String annexFormName, String fileFormName, File file) {
		// 附件域模型已存在
		if (sb != null && sb.getResource().containsKey(AnnexItem.ANNEX)) {
			// 记录附件表单名
			sb.getResource().put(annexFormName, fileFormName);
			// 附件域模型
			AnnexItem annexItem = (AnnexItem) sb.getResource().get(AnnexItem.ANNEX);
			
			// 返回内容
			Map info = annexItem.getResource();
			// 获取附件信息单元组
			Map annexItemMap = (Map) info.get(AnnexItem.ANNEX);
			
			// 加工过程附件
			AttDiscFileItemImpl adfi = new AttDiscFileItemImpl(file, "UTF-8");
			// 构造打成的附加信息
			annexItemMap.put(fileFormName, adfi);
			
			// add附件列表
			annexItem.getAnnexFileList().add(adfi);
		} else if (sb != null) {
			// 记录附件表单名
			sb.getResource().put(annexFormName, fileFormName);
			
			// 加工过程附件
			AttDiscFileItemImpl adfi = new AttDiscFileItemImpl(file, "UTF-8");
			// 构造打成的附加信息
			Map annexInfo = new HashMap();
			// Same construction as the String overload, but the File object given is used as it is
			// instead of being built from a path.
			annexInfo.put(fileFormName, adfi);
			// 构造附件域模型
			AnnexItem annexitem = new AnnexItemImpl(annexInfo);
			
			// 添加到总的简单域模型中
			sb.getResource().put(AnnexItem.ANNEX, annexitem);
		}
	}

}
