package com.valvatia.util;

/**
 * Simple semaphore class.  
 * Use to manage resource contention for short periods of time.
 */



public class Semaphore {
	
	/**
	 * Milliseconds obtain waits for a release before it proceeds anyway.
	 */
	long waitMillis;
	 	// default wait time 5 minutes
	int  lockCount = 0;  // indicates the semaphore is open
	int  waiting = 0;
	private Thread ownerThread = null;
	
	
	public Semaphore()	{
		this.waitMillis = 300000;	// default timeout 5 minutes
	}
	
	/**
	 * Constructor with a timeout.
	 * @param waitInMillis  timeout period in milliseconds until awakened if no notification is sent;
	 * setting a wait time of 0 indicates that wait period indefinitely
	 */
	public Semaphore(long waitInMillis)	{
		// Non-zero values below 10000 are raised to 10000; 0 means wait(0), which waits
		// indefinitely.
		if (waitInMillis != 0 && waitInMillis < 10000)
			waitInMillis = 10000;		// minimum wait time of 10 seconds
		this.waitMillis = waitInMillis;
	

	}
	 
	/**
	 * Waits until the resource is avaible i.e. until it acquires the lightweight lock
	 * 
	 */
	public synchronized void obtain() 
	{
		// The owning thread returns at once without counting again, so a single release frees it.
		if (ownerThread != null && ownerThread.equals(Thread.currentThread()))	// already owned by this thread
		{
			return;
		}
		
		// Returns the count before the increment; 0 means the lock was free.
		int flag = changeFlag(true);							// obtain lock flag
		if (flag != 0) 	// lock already held, wait for release
		{	
			long startTime = System.currentTimeMillis();		// store starttime 
			boolean interrupted = false;
			while (true)
			{
				try
				{
					synchronized(this) 
					{
						long left = waitMillis == 0 ? 0 : waitMillis - (System.currentTimeMillis() - startTime);
						if (waitMillis == 0 || left > 0)
							wait(left);
					}		
					break;
				}
				catch ( IllegalMonitorStateException e)
				{
					dummy++;
					break;
				} 
				catch (InterruptedException e) 
				{
					dummy += 100;
					interrupted = true;
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();
			
			// check to see if the wait time was reached
			long waited = System.currentTimeMillis() - startTime + 1; // + 1 fudge factor for timer errors
			// After a full timeout the count taken above is dropped, and the thread still becomes
			// owner.
			if (waitMillis != 0 && waited >= waitMillis) 
			{
				changeFlag(false);
			}
		}
		ownerThread = Thread.currentThread();
	}

	/**
	 * Call release to indicate that the locked object is no longer being used
	 * and will release the lightweight lock
	 * and the next process may gain the lock
	 */
	public void release() 
	{
		changeFlag(false);		// drop the lock
		ownerThread = null;
		// notify wakes at most one waiting thread.
		doNotify();			// drop the monitor so that the next guy may process
	}

	private synchronized void doNotify()			// next thread is released by the monitor
	{
		notify();
	}
	
	private synchronized int changeFlag(boolean takeIt)						// obtain the semaphore flag
	{
		if (takeIt)												
			return lockCount++;									// take the lock
		else
		{
			// Clamped at zero so extra releases never leave a negative count.
			if (--lockCount < 0) lockCount = 0;	// we've had too many releases, don't allow to fall through
			return lockCount;										//	drop the lock	
		}
	}

	static int dummy= 0;

}
