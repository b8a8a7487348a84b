package com.valvatia.appserver.logmanager;

import com.valvatia.appserver.log4j.FactoryCategory;
import com.valvatia.util.ObservableProperties;

public class LogHandle {
	private FactoryCategory category;
	private LogHandle() {

	}
	/**
	 * general Driver constructor
	 */
	public LogHandle(LogManager logManager, ObservableProperties policy, String criterionPrefix) 
		throws LoggerException {
			
		// The logger name is "valvatia.system.server." plus the prefix; the manager and policy
		// arguments are not used.
		category = FactoryCategory.getCategory(
			"valvatia.system.server." + criterionPrefix);
	}
	/**
	 * Driver constructor that builds the criterion prefix from the category and criterion name
	 */
	public LogHandle(LogManager logManager, ObservableProperties policy, int categoryIntValue, String criterionName)  
		throws LoggerException {
			
		// The prefix takes the form "logging.<camel name>.criterion.<criterionName>".
		this(logManager, policy, "logging."+Category.getCamelName(categoryIntValue)+".criterion."+criterionName);
	}
	
	/**
	 * A Log is written at its own severity; any other object goes out at info level.
	 */
	public void dispatch(Object obj) {
		if (obj instanceof Log) {
			this.category.log(((Log)obj).getSeverity(), obj);
		} else {
			this.category.info(obj);
		}
	}
}
