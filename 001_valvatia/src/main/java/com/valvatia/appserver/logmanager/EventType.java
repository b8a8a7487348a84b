package com.valvatia.appserver.logmanager;

import java.util.ArrayList;

/** <p>Event types identify a significant event to which a Log object relates. Event types
include: Failed, Started, Shutdown, Disabled, Enabled, MemLimit, SesLimit, DbLimit, Exception.</p>

<p>Further event types can be registered with addEventType.</p>

*/

public final class EventType {
	public static final int UNSPECIFIED = 0;
	public static final int STARTED = 1;
	public static final int FAILED = 2;
	public static final int SHUTDOWN = 3;
	public static final int DISABLED = 4;
	public static final int ENABLED = 5;
	public static final int MEMLIMIT = 6;
	public static final int SESLIMIT = 7;
	public static final int DBLIMIT = 8;
	public static final int EXCEPTION = 9;

	// Initial size for the static arrayList
	public static final int INITIALCAPACITY = 20;	
	private static String[] names;
	// Dynamically grow as types are added.
	private static ArrayList eventTypes = new ArrayList(INITIALCAPACITY);					
	// Initialize the arrayList
	static {
		// Each constant must equal its list position, because getName and getValue use the index
		// as the value. A new constant needs the next index.
		eventTypes.add(UNSPECIFIED,"Unspecified");
		eventTypes.add(STARTED,"Started");
		eventTypes.add(FAILED, "Failed");
		eventTypes.add(SHUTDOWN,"Shutdown");
		eventTypes.add(DISABLED,"Disabled");
		eventTypes.add(ENABLED,"Enabled");
		eventTypes.add(MEMLIMIT,"MemLimit");
		eventTypes.add(SESLIMIT,"SesLimit");
		eventTypes.add(DBLIMIT,"DbLimit");
		eventTypes.add(EXCEPTION,"Exception");
		createNamesFromArrayList();		
	}
	
	
	//Create names[] from the ArrayList
	private static void createNamesFromArrayList (){
		names = new String[eventTypes.size()];
		for (int i=0;i<eventTypes.size();i++){
			names[i] = (String) eventTypes.get(i);
		}
	}

	/**
	 * Null, empty and case-insensitive duplicates are ignored. A new type takes the next index,
	 * and names is replaced by a fresh array, so arrays already returned by getNames keep their
	 * old contents.
	 */
	public static synchronized void addEventType(String eventTypeIn){
			if (eventTypeIn == null || eventTypeIn.length() == 0)
				return;
			
			if (getValue(eventTypeIn) != -1){			
				return;
			}			
			eventTypes.add(eventTypeIn);
			createNamesFromArrayList();			
		}	
	
	public static String getName(int value) {
		if (value > 0 && value < names.length)
			return names[value];
		else
			return null;
	}	
		
	public static String[] getNames (){
		return names;
	}

	/**
	 * Index 0 is never searched, so "Unspecified" resolves to -1.
	 */
	public static int getValue(String nameIn) {
		for (int i=1; i<names.length; i++){
			if (nameIn.equalsIgnoreCase(names[i]))
				return i;
		}
		return -1;
	}
}
