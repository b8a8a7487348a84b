/*
 * Takes a server statistics snapshot every poll interval, once the static ready flag is set, and
 * sends each snapshot to the default handle. It also checks each snapshot against criteria read
 * from BSConfig and sends a warning log to that criterion's own handle whenever a threshold is
 * met. run queues snapshots under lock, and flush drains the queue outside it. initMatrix builds
 * the criterion arrays and walkThroughCriteria reads them, both under matrixLock. cleanUp stops
 * the loop and flushes whatever is still queued.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.util.ObservableProperties;
import com.valvatia.util.StringUtil;

/**
 * Periodically takes server statistics snapshots, logs them to the default
 * handle and dispatches warning logs for the configured criteria.
 * 
 * @see com.valvatia.appserver.logmanager.LogManager
 */
public class ServerStatsThread extends DriverThread {


    /**
     * Receives the start banner and every snapshot; if it can't be built from the
     * "logging.serverStats.default" policy key, the JVM exits.
     */
    private LogHandle defaultHandle;


    /**
     * Parallel arrays: slot i of items, comparators, thresholds, msgs and handles together
     * describe one criterion.
     */
    private int items[], comparators[];
    private float thresholds[];
    private String msgs[];
    private ServerStatsWarningLog serverStatsWarningLogs[];
    private LogHandle handles [];
    /**
     * Number of criteria that passed validation; 0 makes dispatch skip the criterion walk
     * entirely.
     */
    private int criteriaSize;
    /**
     * Milliseconds between snapshots; 60000 (one minute) unless initPollInterval reads a valid
     * setting.
     */
    private int pollInterval = 60000;

    /**
     * Static, so it is shared by every instance; run takes no snapshot while it is false.
     */
    private static boolean isServerReady = false;
    private static final String EOL = System.getProperty("line.separator", "\n");
    /**
     * Lets initMatrix rebuild the arrays without walkThroughCriteria seeing a half-filled set.
     */
    private Object matrixLock = new Object();

    public static void setIsServerReady (boolean isReady) {
	isServerReady = isReady;
    }

     
    /**
     * Creates a ServerStatsThread
     *
     * @param manager The driver manager which is managing this driver thread.
     * @param policy The logging policy properties.
     */
    
    public ServerStatsThread (LogManager manager, ObservableProperties policy) {

        super(manager, policy, 1);

        setName ("ServerStatsThread");

        initPollInterval();

        try {

            defaultHandle = new LogHandle(manager, policy, "logging.serverStats.default");
        }
        catch (LoggerException le) {
            System.out.println(le.toString());
            le.printStackTrace();
            // Without a default handle there is nowhere to log, so startup ends with status 13
            // after printing the error.
            System.exit(13);
        }
        // Runs after super, because the criterion handles are built from logManager and policy.
        initMatrix();
    }

    private void initPollInterval() {
	try {
	    // The setting is in seconds. A missing or non-numeric value makes parseInt throw, and the
	    // catch falls back to 60000 ms.
	    pollInterval = Integer.parseInt(BSConfig
					    .getProperty("logging.serverStats.snapshotInterval"))*SECONDS_TO_MILLIS;
	} catch (Exception e) {
	    String extStrPattern = Messages.getString("ServerStatsThread.0"); //$NON-NLS-1$
	    String extStrMessage = StringUtil.printf(extStrPattern, BSConfig.getProperty("logging.serverStats.snapshotInterval")); //$NON-NLS-1$
	    System.out.println(extStrMessage);
	    pollInterval = 60000;
	}
    }


    /**
     * Two passes over the same criteria list: the first counts the valid criteria to size the
     * arrays, the second fills them. A criterion is kept only if it is enabled, its item maps to a
     * key other than -1, and its threshold parses as a float.
     */
    public void initMatrix() {
	String criteriaValue = BSConfig.getProperty("logging.serverStats.criteria", "");
	java.util.StringTokenizer criteriaST = new java.util.StringTokenizer(criteriaValue,",");

	synchronized (matrixLock) {

	    // init the size
	    criteriaSize = 0;
	    while (criteriaST.hasMoreTokens()) {
		String criterionName = criteriaST.nextToken();
		// Enabled defaults to "true"; any other value, such as "no", skips the criterion.
		if (!BSConfig.getProperty("logging.serverStats.criterion."+ criterionName	+".enabled", "true").trim().equalsIgnoreCase("true")) 
		    continue;
		
		int item = ServerStats.getKeyIntValue(BSConfig.getProperty("logging.serverStats.criterion."+ criterionName	+".item", "").trim());
		if (item == -1)  
		    continue;
		try {

		    // Parsed here only to validate it; a missing property passes null, which throws and is
		    // caught below.
		    Float.parseFloat(BSConfig.getProperty("logging.serverStats.criterion."+ criterionName	+".threshold"));
		    criteriaSize++;

		} catch (Exception e) {
		    String extStrPattern = Messages.getString("ServerStatsThread.1"); //$NON-NLS-1$
		    String extStrMessage = StringUtil.printf(extStrPattern, BSConfig.getProperty("logging.serverStats.criterion."+ criterionName	+".threshold")); //$NON-NLS-1$
		    System.out.println(extStrMessage);
		    continue;

		}
	    }

	    // With no valid criteria the arrays are not rebuilt, and criteriaSize 0 alone keeps
	    // dispatch from reading them.
	    if (criteriaSize == 0) return;

	    // init the rest of the arrays
	    items = new int [criteriaSize];
	    comparators = new int [criteriaSize];
	    thresholds = new float [criteriaSize];
	    handles = new LogHandle [criteriaSize];
	    msgs = new String [criteriaSize];
	    serverStatsWarningLogs = new ServerStatsWarningLog [criteriaSize];
	    // A fresh tokenizer over the same string, so the second pass sees the names in the same
	    // order and applies the same filters as the count.
	    criteriaST = new java.util.StringTokenizer(criteriaValue, ",");

	    int i = 0;
	    while (criteriaST.hasMoreTokens()) {
		
		String criterionName = criteriaST.nextToken();
		if (!BSConfig.getProperty("logging.serverStats.criterion."+ criterionName	+".enabled", "true").trim().equalsIgnoreCase("true")) 
		    continue;

		int item = ServerStats.getKeyIntValue(BSConfig.getProperty("logging.serverStats.criterion."+ criterionName	+".item", "").trim());
		if (item == -1)  
		    continue;
		items[i] = item;

		// A comparator value matching none of GE, GT, EQ, LT or LE is stored anyway and never
		// fires in walkThroughCriteria.
		comparators[i] = Comparator.getValue(BSConfig.getProperty("logging.serverStats.criterion."+ criterionName	+".comparator", "").trim());

		try {
		    float threshold = Float.parseFloat(BSConfig.getProperty("logging.serverStats.criterion."+ criterionName	+".threshold", ""));
		    thresholds[i] = threshold;
		} catch (Exception e) {
		    String extStrPattern = Messages.getString("ServerStatsThread.1"); //$NON-NLS-1$
		    String extStrMessage = StringUtil.printf(extStrPattern, BSConfig.getProperty("logging.serverStats.criterion."+ criterionName	+".threshold")); //$NON-NLS-1$
		    System.out.println(extStrMessage);
		    // Skipping without i++ leaves slot i for the next valid criterion.
		    continue;

		}
		msgs[i] = BSConfig.getProperty("logging.serverStats.criterion."+ criterionName	+".message");

		try {
		    // Each criterion gets its own handle, keyed by the criterion name.
		    handles[i]= new LogHandle(logManager, policy, 1, criterionName);

		} catch (LoggerException le) {
		    System.out.println(le.toString());
		    le.printStackTrace();
		    System.exit(13);
		}
		// i advances only once every array has its value for this slot.
		i++;
	    }
	}
    }


    /**
     * Every snapshot goes to the default handle first. The criteria are walked under matrixLock so
     * a concurrent initMatrix can't swap the arrays mid-walk.
     */
    void dispatch (ServerStatsLog log) {

        dispatch(defaultHandle, log);
	if (criteriaSize == 0) return;

	synchronized (matrixLock) {
	    walkThroughCriteria(log);
	}

    }


    private void dispatch (LogHandle handle, Object log) {

        handle.dispatch(log);
    }

    /**
     * The execution loop of this thread. Once started, this thread takes a
     * server statistics snapshot every poll interval and logs it until it is
     * terminated.
     */
    
    public void run() {

        // Written once, before the first wait.
        defaultHandle.dispatch("SERVER STATISTICS LOG STARTED..."+EOL+EOL);

	int waited = 0;

        while (keepAlive) {

            try {

                synchronized (lock) {
		    // The wait releases lock until it times out or is notified. keepAlive is checked again
		    // afterwards, so a stop during the wait takes no further snapshot.
		    lock.wait(pollInterval);
		    if (!keepAlive)
			break;

		    // Skips both the snapshot and the flush until setIsServerReady(true) is called.
		    if (!isServerReady)
			continue;

		    waited +=  pollInterval;

		    /* get the status object by calling ServerStats.getServerStatsLog(true)
		       and add it to logQueue for flush to do what to do with it */
		    ServerStatsLog log = ServerStats.getServerStatsLog(true);
		    // Only the enqueue happens under lock; sending to the handles happens in flush.
		    logQueue.add(log);
                }

                // Runs outside the synchronized block, so slow handles don't hold lock.
                flush();
		waited = 0;

            }
            catch (InterruptedException ex) {

                // An interrupt is only reported; the loop keeps running while keepAlive is true.
                System.out.println("server stats thread has been interrupted...");
            }
            catch (Throwable thr) {

                // Catching Throwable keeps one failed snapshot or dispatch from ending the thread.
                System.err.println(Messages.getString("ServerStatsThread.3")); //$NON-NLS-1$
                thr.printStackTrace();
            }
        }
        if (isDebug)
            System.out.println("ServerStats Threaded ended");
    }


    /**
     * Copies and clears the queue under lock, then dispatches the copy. Snapshots queued meanwhile
     * wait for the next flush. Every entry is cast to ServerStatsLog.
     */
    private void flush() {
	Object queueClone[] = null;

        synchronized (lock) {

	    queueClone = logQueue.toArray();
	    logQueue.clear();

        } // end synchronized block

        for (int i = 0; i < queueClone.length; i++) {
	    
	    dispatch((ServerStatsLog)queueClone[i]);
        }
    }



    // walk through criteria from the policy file and dispatch a warning log to the
    // matching handle according to the results.
    
    private void walkThroughCriteria(ServerStatsLog log) {

	// Each criterion is tested on its own, so one snapshot can raise several warnings. For
	// example, a value of 95 with GE and threshold 90 passes 95 >= 90, and a warning goes to
	// handles[i].
	for (int i = 0; i < handles.length; i++) {
	    if ( comparators[i] == Comparator.GE ) {
		if ( log.getValue(items[i]) >= thresholds[i] ) {
		    dispatch(handles[i], new ServerStatsWarningLog(items[i], comparators[i], thresholds[i], msgs[i])); 
		}
	    } else 
	    if ( comparators[i] == Comparator.GT ) {
		if ( log.getValue(items[i]) > thresholds[i] ) {
		    dispatch(handles[i], new ServerStatsWarningLog(items[i], comparators[i], thresholds[i], msgs[i])); 
		}
	    } else 
	    if ( comparators[i] == Comparator.EQ ) {
		// Exact float equality, so a snapshot value only fires EQ if it equals the threshold
		// exactly.
		if ( log.getValue(items[i]) == thresholds[i] ) {
		    dispatch(handles[i], new ServerStatsWarningLog(items[i], comparators[i], thresholds[i], msgs[i])); 
		}
	    } else 
	    if ( comparators[i] == Comparator.LT ) {
		if ( log.getValue(items[i]) < thresholds[i] ) {
		    dispatch(handles[i], new ServerStatsWarningLog(items[i], comparators[i], thresholds[i], msgs[i])); 
		}
	    } else 
	    if ( comparators[i] == Comparator.LE ) {
		if ( log.getValue(items[i]) <= thresholds[i] ) {
		    dispatch(handles[i], new ServerStatsWarningLog(items[i], comparators[i], thresholds[i], msgs[i])); 
		}
	    }
	}

    }	




    /**
     * Stops this thread and flushes all logs remaining in logQueue.
     */
    
    public void cleanUp() {

        keepAlive = false;
        // Flushing after clearing keepAlive still delivers snapshots that were queued but not yet
        // dispatched.
        flush();
    }

    
    public String toString() {
	StringBuffer sb = new StringBuffer();

	sb.append("----------- Server Status Thread ---------------\n");

        sb.append("---default Drivers---\n");
        sb.append(defaultHandle);

	// handles stays null if no valid criterion was ever loaded.
	if (handles != null) {

	    sb.append("there are " + handles.length + " criteria\n");

	    for (int i = 0; i < handles.length; i++) {
		sb.append("i: " + i);
		sb.append("\t items: " +" "+items[i]);
		sb.append("\t comparators: " + Comparator.getName(comparators[i]));
		sb.append("\t thresholds: " +thresholds[i]);
		sb.append("\t messages: " +msgs[i]);
		sb.append("\t handles: " + handles[i]);
		sb.append("\n");
	    }
	}

	return sb.toString();
    }



}
