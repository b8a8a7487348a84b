/*
 * Captures a snapshot of server statistics entries and renders it as text. Each entry gets one
 * line, and each named sub-entry gets its own line recursively under a slash-joined path. The
 * copying constructor clones each top-level named map, so later key changes in the source do not
 * reach this snapshot.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.ServerStatsEntry;

import java.util.HashMap;

/** 
 * This class contains server side statistics
 * at a given point in time.
 * 
 */
public class ServerStatsLog {
	private ServerStatsEntry[] entries = null;
	private static final String EOL = System.getProperty("line.separator", "\n");
		
	/**
	 * Set when the object is created, which marks the moment of the snapshot.
	 */
	protected long timeStamp = System.currentTimeMillis();

	public ServerStatsLog() {}

	public ServerStatsLog(ServerStatsEntry[] e) {
		entries = new ServerStatsEntry[e.length];
		
		for (int i = 0; i < e.length; i++) {
			if (e[i].namedEntries == null)
				entries[i] = new ServerStatsEntry(e[i].name, e[i].count,e[i].totalElapsed, null);
			else 
				entries[i] = new ServerStatsEntry(e[i].name, e[i].count,e[i].totalElapsed, (HashMap)e[i].namedEntries.clone());
		}
	}

	public long getValue(int key){
		// key is an array index into the copy made at construction.
		return entries[key].count;
	}
	
	/**
	 * This field is static, so every instance shares the same starting buffer capacity and grows
	 * it.
	 */
	private static int curMaxStrLen = 500; //default init size, grows to the longest output seen
	
	/**
	 * this method takes the array of entries
	 * and  converts to a string 
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(curMaxStrLen);
		for (int i = 0; i < entries.length; i++) {
			// Indexes that ServerStats marks as run-model-only are left out.
			if (!ServerStats.isRunModelOnly(i))
				addEntryToOutput(entries[i], buf, null);
		}
		String retval = buf.toString();
		if (retval.length() > curMaxStrLen){
			curMaxStrLen = retval.length();
		}
		return retval;
	}		
	private static void addEntryToOutput(ServerStatsEntry entry, StringBuffer buf, String baseName ) {
		if (baseName != null) {
			buf.append(baseName);
			buf.append("/");
		}
		buf.append(entry.name);
		buf.append(": ");
		buf.append(entry.count);				
		// count > 0 guards the integer division; count 4 with totalElapsed 100 prints "name: 4
		// Latency: 25".
		if (entry.count > 0 && entry.totalElapsed != 0) {
			buf.append(" Latency: ");
			long avg = entry.totalElapsed / entry.count;
			buf.append(avg);
		}		
		buf.append(EOL);
		
		if (entry.namedEntries != null) {
			// Children are prefixed with this entry's full path: entry b under a becomes a/b, so
			// its children print as a/b/name.
			if (baseName == null)
				baseName = entry.name;
			else {
				StringBuffer textBuf = new StringBuffer();
				textBuf.append(baseName);
				textBuf.append("/");
				textBuf.append(entry.name);
				baseName = textBuf.toString();	
			}
			
			Object[] values = entry.namedEntries.values().toArray();
			if (values != null) {
				for(int i=0;i<values.length;i++) {
					Object o = values[i];
					addEntryToOutput((ServerStatsEntry)o, buf, baseName );
				}									
			}

		}
	}	
}
