/*
 * Base for processors that work on one JDBC connection. It gives subclasses annex directory
 * settings from the system configuration, a parameter-binding hook and a configured annex
 * transactor.
 */
package org.privivex.basework.processor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.privivex.basework.SimpleBeanProcessor;
import org.privivex.basework.console.XSystemConfig;
import org.privivex.mine.annex.transactor.AnnexTransactor;
import org.privivex.mine.types.Type;

public abstract class AbstractProcessor implements SimpleBeanProcessor {

	/**
	 * These are instance fields, so the configuration is read again for each processor created.
	 */
	protected String FREEHOME = (String)XSystemConfig.config().getProperty("XSYSTEM_ANNEX_FREEHOME");
	protected String RESTRICTHOME = (String)XSystemConfig.config().getProperty("XSYSTEM_ANNEX_RESTRICTHOME");
	protected String REALPATH = (String)XSystemConfig.config().getProperty("XSYSTEM_REALPATH");
	protected Connection conn;
	public AbstractProcessor(Connection conn){
		this.conn = conn;
	}
	public void loadHelp(Object object){
		throw new UnsupportedOperationException("AbstractProcessor Operation.");
	}
	protected void ptmtSet(PreparedStatement ptmt,int index,Type type,Object value)throws SQLException,Exception{
			// The type argument is unused here; every value is bound through setObject unless a
			// subclass overrides this.
			ptmt.setObject(index,value);
	}
	protected AnnexTransactor getAnnexTransactor(Connection conn)throws Exception{
		// Each call loads the class named by XSYSTEM_ANNEX_TRANSACTOR, creates a new instance and
		// hands it the connection passed in, which may differ from the field.
		String transactor = (String)XSystemConfig.config().getProperty("XSYSTEM_ANNEX_TRANSACTOR");
		AnnexTransactor trans = (AnnexTransactor)Class.forName(transactor).newInstance();
		trans.needHelp(conn);
		return trans;
	}
}
