/*
 * Holds one criterion hit: item, comparator, threshold, message and a creation timestamp. toString
 * renders the item name, comparator name and threshold on one line, with the message on the next.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.appserver.ServerStats;

public class ServerStatsWarningLog {


    private ServerStatsWarningLog () {
    }

    private int item;
    private int comparator;
    private float threshold;
    private String msg;
    /**
     * Set when the object is created; toString does not include it.
     */
    private long timeStamp = System.currentTimeMillis();

    private static final String EOL = System.getProperty("line.separator", "\n");

    public ServerStatsWarningLog (int item, int comparator, float threshold, String msg) {
	
	this.item = item;
	this.comparator = comparator;
	this.threshold = threshold;
	this.msg = msg;
    }


    public String toString() {

	StringBuffer sb = new StringBuffer();

	sb.append(ServerStats.getName(item));
	sb.append(Comparator.getName(comparator));
	sb.append(threshold);
	sb.append(EOL);
	sb.append(msg).append(EOL);

	return sb.toString();
    }
}
