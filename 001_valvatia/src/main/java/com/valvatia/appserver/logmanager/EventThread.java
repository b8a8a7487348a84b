package com.valvatia.appserver.logmanager;

import com.valvatia.BSConfig;
import com.valvatia.util.ObservableProperties;
import com.valvatia.util.StringUtil;

import java.text.MessageFormat;
import java.util.StringTokenizer;

/**
 * The <code>EventThread</code> gets log objects from the log queue and
 * dispatches those log objects to handles. To improve performance, the
 * <code>EventThread</code> caches criteria information in the arrays named
 * comparators, severities, providers, components, priorities, msgs and handles.
 * A log object is compared with the criteria to find the target handle and
 * then the log object is dispatched to the handle.
 * 
 */
public class EventThread extends DriverThread {

	/** Used to hold criteria information temporarily. */
	private int[] comparators;
	/** Used to hold criteria information temporarily. */
	private int[] severities;
	/** Used to hold criteria information temporarily. */
	private String[] providers;
	/** Used to hold criteria information temporarily. */
	private int[] components;
	/** Used to hold criteria information temporarily. */
	private int[] priorities;
	/** Used to hold criteria information temporarily. */
	private String[] msgs;
	/** Used to hold criteria information temporarily. */
	private LogHandle[] handles;
	/** Used to hold the number of enabled criteria defined in the configuration. */
	private int criteriaSize = 0;

	public static int test_dispatched = 0;

	public EventThread(LogManager argLogManager, ObservableProperties argPolicy) {
		super(argLogManager, argPolicy, 2);
		this.setName("Event Thread");
		initMatrix();
	}

	/** Set criteria information, defined in the configuration, into memory. */
	private void initMatrix() {
		// The enabled criteria are counted in a separate pass so each array has exactly one slot
		// per enabled criterion. Both passes must use the same enabled test, or i runs past the
		// arrays or leaves null slots.
		criteriaSize = getCriteriaSize();

		comparators = new int[criteriaSize];
		severities = new int[criteriaSize];
		providers = new String[criteriaSize];
		components = new int[criteriaSize];
		priorities = new int[criteriaSize];
		msgs = new String[criteriaSize];
		handles = new LogHandle[criteriaSize];

		String criteriaValue =
			BSConfig.getProperty("logging.event.criteria", "");
		StringTokenizer criteriaST =
			new StringTokenizer(criteriaValue, ",");
		int i = 0;

		// i advances only for enabled criteria, so slot i is the i-th enabled name in list order,
		// and that order settles ties in getHandle.
		while (criteriaST.hasMoreTokens()) {
			String criterionName = criteriaST.nextToken();
			String criterion = "logging.event.criterion." + criterionName;
			/*
			 * If "enabled" is not "true", then this criterion is skipped.
			 */
			if (!BSConfig
				.getProperty(criterion + ".enabled", "true")
				.trim()
				.equalsIgnoreCase("true"))
				continue;

			comparators[i] =
				Comparator.getValue(
					BSConfig
						.getProperty(criterion + ".comparator", "")
						.trim());
			severities[i] = Severity.getValue(
				BSConfig.getProperty(criterion + ".severity", "").trim().toUpperCase());
			// An unrecognised severity name yields -1. It is reported on standard output and
			// replaced by 3.
			if (severities[i] == -1){
	        	String extStrPattern = Messages.getString("EventThread.0");
	        	String extStrMessage = StringUtil.printf(extStrPattern,
														 BSConfig.getProperty(criterion + ".severity"));
	        	System.out.println(extStrMessage);

				severities[i] = 3;
			}

			String attribute =
				BSConfig.getProperty(criterion + ".provider", "").trim();
			// "*" or "all" is stored as null, which makes getHandle skip the provider test.
			if (attribute.equalsIgnoreCase("*") || attribute.equalsIgnoreCase("all"))
				providers[i] = null;
			else
				providers[i] = attribute;

			// A component of -1 makes getHandle skip the component test.
			components[i] = Component.getValue(
							BSConfig.getProperty(criterion + ".component", "").trim().toUpperCase());

			// A missing or non-numeric priority becomes Integer.MAX_VALUE, which loses every
			// priority tie.
			try {
				priorities[i] =
					Integer.parseInt(BSConfig.getProperty(criterion + ".priority", ""));
			} catch (Exception e) {
				priorities[i] = Integer.MAX_VALUE;
			}

			attribute = BSConfig.getProperty(criterion + ".msg", "").trim();
			if (attribute.equalsIgnoreCase("*") || attribute.equalsIgnoreCase("all"))
				msgs[i] = null;
			else
				msgs[i] = attribute;

			// A criterion whose handle cannot be built stops the whole JVM with status 13.
			try {
				handles[i] =
					new LogHandle(
						logManager,
						policy,
						2,
						criterionName);
			} catch (LoggerException le) {
				System.out.println(le.toString());
				le.printStackTrace();
				System.exit(13);
			}
			++i;
		}
	}

	/**
	 * Get the number of enabled criteria defined in the configuration.
	 * 
	 * @return criteria size (number of enabled criteria).
	 */
	private int getCriteriaSize() {
		String criteriaValue =
			BSConfig.getProperty("logging.event.criteria", "");
		StringTokenizer criteriaST =
			new StringTokenizer(criteriaValue, ",");
		int i = 0;

		while (criteriaST.hasMoreTokens()) {
			String criterionName = criteriaST.nextToken();
			String criterion = "logging.event.criterion." + criterionName;
			if (BSConfig
				.getProperty(criterion + ".enabled", "true")
				.trim()
				.equalsIgnoreCase("true"))
				++i;
		}
		return i;
	}

	/**
	 * Get the target handle by log object's severity, provider name, component and
	 * message.
	 * 
	 * @return target handle for this event, or null if no criterion matches.
	 */
	public LogHandle getHandle(
		int logSeverity,
		String logProvider,
		int logComponent,
		boolean logIsFormatted,
		String logMsg,
		Object[] logArgs) {

		// Most matches wins. On equal matches the lower priority wins, and on equal priority the
		// earlier criterion stays. Example: if A matches severity only (1) and B matches severity
		// and provider (2), B wins even when A has priority 1. A criterion with no tests scores 0
		// and never wins.
		int resultIndex = -1;
		int resultMatches = 0;
		int resultPriority = Integer.MAX_VALUE;

		// Each test a criterion sets adds one to matches, and failing any set test drops the
		// criterion. Comparator 0 needs logSeverity <= severity, 1 needs <, 2 needs ==, and any
		// other value sets no severity test.
		for (int i = 0; i < criteriaSize; ++i) {
			int matches = 0;
			if (comparators[i] == Comparator.GE) {
				if (logSeverity > severities[i])
					continue;
				else
					++matches;
			} else if (comparators[i] == Comparator.EQ) {
				if (logSeverity != severities[i])
					continue;
				else
					++matches;
			} else if (comparators[i] == Comparator.GT) {
				if (logSeverity >= severities[i])
					continue;
				else
					++matches;
			}

			if (providers[i] != null) {
				if (logProvider != null
					&& logProvider.equalsIgnoreCase(providers[i]))
					++matches;
				else
					continue;
			}

			if (components[i] != -1) {
				if (logComponent == components[i])
					++matches;
				else
					continue;
			}

			// A null message fails every criterion with a message filter, so LogEvent's quick
			// checks, which pass null, never select such a criterion.
			if (msgs[i] != null) {
				if (logMsg == null) {
					continue;
				} else if (logIsFormatted){ 
					if (logMsg.indexOf(msgs[i]) == -1)
						continue;
					else
						++matches;
				}else {
					if ( logArgs == null ) {
					StringBuffer sb = new StringBuffer(Messages.getString (logMsg));
                	 if (sb.indexOf(msgs[i]) == -1 )
						continue;
                    else
                    	++matches;
					}
					else { 
					String strMessage;
                	strMessage = MessageFormat.format (Messages.getString (logMsg), logArgs);
                    StringBuffer sb = new StringBuffer(strMessage);
                	 if (sb.indexOf(msgs[i]) == -1 )
						continue;
                    else
                       	++matches;
					}
				}
			}

			// Set the matched index i and target handle because there are more matches or
			// more important criteria found.
			if (matches > resultMatches
				|| (matches > 0
					&& matches == resultMatches
					&& priorities[i] < resultPriority)) {

				resultMatches = matches;
				resultIndex = i;
				resultPriority = priorities[i];
			}
		}
		if (resultIndex != -1) {
			return handles[resultIndex];
		} else {
			return null;
		}
	}

	/**
	 * Get the handle instance from the log object and dispatch the log object to that
	 * handle.
	 * 
	 * @param log Log object
	 */
	public void dispatch(Log log) {
		// Not null for entries queued through LogEvent, which drops entries with no handle.
		LogHandle handle = log.getHandle();
		handle.dispatch(log);
	}

	/**Main entry of EventThread thread. */
	public void run() {
	  while (keepAlive) {
		  try {
			  synchronized (lock) {
				  // Woken by the notify in LogEvent after each enqueue; entries queued while the last
				  // ones were dispatched are flushed without waiting. keepAlive is checked after
				  // waking, so cleanUp followed by a notify ends the loop.
				  if (logQueue.isEmpty())
					  lock.wait();
				  if (!keepAlive) break;
			  }
			  flush();
		  } catch (Throwable thr) {
	        	// A failure is reported and the loop continues, so one bad entry does not stop the
	        	// thread.
	        	String extStrPattern = Messages.getString("EventThread.1");
	        	String extStrMessage = StringUtil.printf(extStrPattern, thr);
			  System.err.println(extStrMessage);
			  thr.printStackTrace();
		  }
	  }

		if (isDebug) System.out.println("event thread ended");
	}

	/**
	 * Copy the queued log objects into an array and clear the queue while holding
	 * the lock, then dispatch the copied objects outside the lock.
	 */
	public void flush() {
		Object[] queueClone=null;
		synchronized (lock) {
			// Snapshot and clear under the lock, then dispatch without it, so producers are not
			// blocked while handles write. Entries added after the snapshot are taken by the next
			// flush.
			queueClone = logQueue.toArray();
			logQueue.clear();
		}

		for (int i = 0; i < queueClone.length; ++i) {
			try {
				dispatch((Log) queueClone[i]);
			} catch (Throwable thr) {
				String extStrPattern = Messages.getString("EventThread.1");
				String extStrMessage = StringUtil.printf(extStrPattern, thr);
				System.err.println(extStrMessage);
				thr.printStackTrace();
			}
		}
	}

	/** Clean up the dispatcher thread workspace. */
	public void cleanUp () {
			// Only sets the flag. run leaves its wait after the next notify on lock.
			keepAlive = false;
	}

	/**
	 * Return this dispatcher thread instance data in order to record in Console
	 * or file.
	 * 
	 * @return this dispatcher thread instance data in order to record in
	 *         Console or file.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("----------- EventThread ---------------\n");
		sb.append(super.toString());

		sb.append("there are " + criteriaSize + " criteria\n");
		for (int i = 0; i < criteriaSize; i++) {
			sb.append("i: " + i);
			sb.append("\t comparator: "
					+ " " + Comparator.getName(comparators[i]));
			sb.append("\t severty: " + Severity.getName(severities[i]));
			sb.append("\t provider: " + providers[i]);
			sb.append("\t component: "+ Component.getName(components[i]));
			sb.append("\t priority: " + priorities[i]);
			sb.append("\t msg: " + msgs[i]);
			sb.append("\t handle: " + handles[i]);
			sb.append("\n");
		}
		return sb.toString();
	}
}
