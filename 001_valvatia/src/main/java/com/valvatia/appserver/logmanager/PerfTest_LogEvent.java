/*
 * Times 100000 LogEvent.writeLogEntry calls after the log manager has started. It prints start and
 * end times, the run count, total and average milliseconds, and then stops the log manager.
 */
package com.valvatia.appserver.logmanager;

import java.util.Date;

/**
  * this class tests the initialization/running performance of LogEvent
  */

  public class PerfTest_LogEvent {

	 private static final int TEST_RUNS = 100000;
	 private static final int FLUSH_FREQUENCY = 500;
   
	    static {
	    	// Set during class initialization, before main runs, so configuration read afterwards
	    	// sees this root directory.
	    	System.setProperty("valvatia.rootDirectory","..");
	   }
	    
	 // start here
	 public static void main(String[] mainArgs) {
	    PerfTest_LogEvent test = new PerfTest_LogEvent();
		  if (test != null) {
		    	// Starting the log manager first keeps its thread startup out of the timed loop.
		    	test.init();
		    	test.runTest();
		   }
	 }

	 void runTest() {
	
	   // start 
	   String message = "Start of LogEvent performance test";
	   Date date = new Date();
	   long startMillis = date.getTime();
	    System.out.println("Date: " + String.valueOf(date) + "   " + message );
	    System.out.flush();
	     
	    // test here
	    for (int i = 0; i < TEST_RUNS; i++) {
	      LogEvent.writeLogEntry(Severity.WARNING, Component.SECURITY, "LOG_TEST_101");
	    }
	 
	   // done
	   message = "End of LogEvent performance test";
	   date = new Date();
	   long endMillis = date.getTime();
	   System.out.println("Date: " + String.valueOf(date) + "   " + message );
	   System.out.println("Number of test runs: " + String.valueOf(TEST_RUNS) );
	   System.out.println("Flush issued every " + String.valueOf(FLUSH_FREQUENCY) + " runs" );
	   long totalMillis = endMillis - startMillis;
	   System.out.println("Total milliseconds: " + String.valueOf(totalMillis) + " runs" );
	   // Uses float division: 5000 ms over 100000 runs gives 0.05.
	   float avgMillis = (float) totalMillis / (float) TEST_RUNS;
	   message = "Average LogEvent time (millis): " + String.valueOf(avgMillis);
	   System.out.println(message);
	   System.out.flush();
	   // Shuts down the manager's threads through their cleanUp methods.
	   LogManager.stop();
	 } 
	
	// starts the log manager
	 void init() {
	    LogManager.getHandle();
	 }
}
