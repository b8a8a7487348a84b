/*
 * Reaches into the private static executionQueue of the PeriodicExecution singleton and, while
 * holding its lock, notifies until the loop thread is blocked on that lock directly in run. It
 * then adds an entry and expects the callback within five seconds.
 */
package com.valvatia.appserver.utils;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PeriodicExecutionTest {

	@Test
	public void anEntryAddedWhileTheIdleLoopGoesToWaitIsCalled() throws Exception {
		PeriodicExecution loop = PeriodicExecution.getInstance();
		Field field = PeriodicExecution.class.getDeclaredField("executionQueue");
		field.setAccessible(true);
		Object queue = field.get(null);
		final CountDownLatch called = new CountDownLatch(1);
		Periodical callback = new Periodical() {
			public void periodicCall() {
				called.countDown();
			}
		};
		// Wakes the idle loop under the queue's lock until it stands at the lock of its wait,
		// and adds the entry there.
		boolean added = false;
		for (int i = 0; i < 100000 && !added; i++) {
			synchronized (queue) {
				StackTraceElement[] stack = loop.getStackTrace();
				// BLOCKED with run on top of the stack means the loop thread is waiting to take
				// the queue's lock, which this thread holds, so the entry lands before the loop
				// gets it.
				if (loop.getState() == Thread.State.BLOCKED && stack.length > 0 && stack[0].getMethodName().equals("run")) {
					loop.addEntry(1, callback);
					added = true;
				} else {
					queue.notify();
				}
			}
		}
		try {
			assertTrue(added);
			assertTrue(called.await(5, TimeUnit.SECONDS));
		} finally {
			// The singleton outlives the test, so the entry is removed even when an assertion
			// fails.
			loop.removeEntry(1, callback);
		}
	}
}
