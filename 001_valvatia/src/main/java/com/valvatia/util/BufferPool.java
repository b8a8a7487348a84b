package com.valvatia.util;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a singleton used to preallocate a pool of objects for use by client code.
 */
public final class BufferPool {

	// the single instance
	private static BufferPool instance = new BufferPool();

	// maps pool identifiers to pools
	private Map pools = new HashMap();

	/**
	 * The last pool that was retrieved by way of the getPool method. This is retained to improve
	 * performance if a caller is making consecutive requests to the same pool.
	 */
	private Pool lastPool = null;

	/**
	 * The pool identifier (key) for the last pool that was retrieved by way of the getPool method.
	 */
	private String lastKey = null;

	/**
	 * Returns the single instance.
	 */
	public static final BufferPool instance() {
		return instance;
	}

	private BufferPool() {
	}

	/**
	 * Registers objects as members of the pool identified by poolIdentifier. The caller must not
	 * use the objects for any other purpose; the objects are not directly exposed by this class
	 * anyway.
	 */
	public synchronized void registerObjects(String poolIdentifier, Object[] objects) {
		// An existing pool under this identifier is replaced without being shut down; restartPool
		// shuts it down first.
		pools.put(poolIdentifier, new Pool(objects));
		// the cached lookup may refer to a replaced or previously missing pool
		if (lastKey != null && lastKey.equals(poolIdentifier)) {
			lastKey = null;
			lastPool = null;
		}
	}

	/**
	 * Returns a free object, if available, from the pool identified by poolIdentifier. If none are
	 * available, null is returned.
	 */
	public final synchronized Reference allocate(String poolIdentifier) {
		// Null means either an unknown pool or no free object.
		Pool pool = getPool(poolIdentifier);
		if (pool == null)
			return null;
		return pool.allocate();
	}

	/**
	 * This method is just like allocate(), except that if no object is available it waits until one
	 * becomes available.
	 * 
	 * @throws InterruptedException
	 */
	public final Reference allocateWait(String poolIdentifier)
		throws InterruptedException {
		// The BufferPool lock is held only for the lookup, so other pool calls can proceed while
		// this thread waits on the Pool's monitor. Objects come back through Reference.deallocate,
		// which needs only the Pool's lock.
		Pool pool;
		synchronized (this) {
			pool = getPool(poolIdentifier);
		}
		if (pool == null)
			return null;
		return pool.allocateWait();
	}

	/**
	 * Returns the Pool associated with poolIdentifier (or null, if the specified pool does not
	 * exist).
	 */
	private final Pool getPool(String poolIdentifier) {
		// Misses are cached too, as a null pool under lastKey. That is why registering a pool
		// clears the cache.
		Pool pool = null;
		if (lastKey != null && lastKey.equals(poolIdentifier))
			pool = lastPool;
		else {
			pool = (Pool) pools.get(poolIdentifier);
			lastPool = pool;
			lastKey = poolIdentifier;
		}
		return pool;
	}

	/**
	 * The pool is removed from the set of pools managed by this class; its free objects and, when
	 * they are deallocated, its currently allocated objects are passed to shutdownCode (if
	 * shutdownCode is not null).
	 */
	public final synchronized void shutdownPool(String poolIdentifier,
	IShutdownCode shutdownCode) {
		Pool pool = (Pool) pools.remove(poolIdentifier);
		if (pool != null) {
			pool.shutdown(shutdownCode);
			// Clears the cache so the removed pool cannot be returned by a later lookup.
			if (pool == lastPool) {
				lastKey = null;
				lastPool = null;
			}
		}
	}

	/**
	 * Same behavior as a shutdownPool call, followed immediately by a registerObjects call.
	 */
	public final synchronized void restartPool(String poolIdentifier,
	IShutdownCode shutdownCode, Object[] objects) {

		// Objects still held from the old pool go to shutdownCode when released, because their
		// References point to the old Pool.
		shutdownPool(poolIdentifier, shutdownCode);
		registerObjects(poolIdentifier, objects);
	}

	/**
	 * Returns true if poolIdentifier contains reference; false otherwise.
	 */
	public final synchronized boolean containsReference(String poolIdentifier,
	Reference reference) {
		Pool pool = getPool(poolIdentifier);
		if (pool == null)
			return false;
		return pool.containsReference(reference);
	}

	/**
	 * We use references so that we keep out of client code the reference to the pool that a
	 * particular object belongs to.
	 */
	public final class Reference {

		// the pool the object belongs to
		private Pool pool;

		// the object
		private Object object;

		// its index in the pool, so that the pool class doesn't have to
		// search for it when deallocating it
		private int index;

		/**
		 * Keeps its Pool and index, so deallocate reaches the right slot directly, even after the
		 * pool was removed from BufferPool.
		 */
		Reference(Pool pool, int index, Object object) {
			this.pool = pool;
			this.object = object;
			this.index = index;
		}

		/**
		 * Returns the object.
		 */
		public final Object getObject() {
			return object;
		}

		/**
		 * Deallocate returns the object to the pool, for reuse.
		 */
		public final void deallocate() {
			pool.deallocate(index);
		}
	}

	/**
	 * Class Pool represents a pool of objects managed by an instance of BufferPool.
	 */
	private class Pool {

		// if allocated[i] is true, then references[i] is currently in use
		private boolean[] allocated;

		// the objects to be allocated
		private Reference[] references;

		// length of the pool
		private int length;

		// if true, deallocated objects are handed off to shutdownCode
		// instead of being returned to the pool
		private boolean shuttingDown = false;

		// Code for dealing with objects from the pool that are being
		// deallocated after the pool has already begun to shut down.
		private IShutdownCode shutdownCode = null;

		/**
		 * Creates a pool objects.
		 * 
		 * @param objects objects to populate the pool
		 */
		public Pool(Object[] objects) {
			// construct the pool
			length = objects.length;
			allocated = new boolean[length];
			for (int i = 0; i < length; i++)
				allocated[i] = false;
			// references[i] always wraps objects[i].
			references = new Reference[length];
			for (int i = 0; i < length; i++)
				references[i] = new Reference(this, i, objects[i]);
		}

		/**
		 * Allocate returns a reference to an object in the pool that is available, or null if none
		 * of them are available.
		 */
		public final synchronized Reference allocate() {
			// Hands out the lowest free index first.
			for (int index = 0; index < length; index++) {
				if (!allocated[index]) {
					allocated[index] = true;
					return references[index];
				}
			}
			return null;
		}

		/**
		 * This method is just like allocate(), except that if no object is available it waits until
		 * one becomes available.
		 * 
		 * @throws InterruptedException
		 */
		public final synchronized Reference allocateWait()
			throws InterruptedException {

			Reference result;
			// Checks again after each wake-up, because another thread may take the freed object
			// first.
			while ((result = allocate()) == null)
				wait();
			return result;
		}

		/**
		 * This method is used to return an object to the pool, for reuse.
		 */
		public final synchronized void deallocate(int index) {
			// After shutdown, a released object goes to shutdownCode. Its allocated flag stays
			// true, so it is never handed out again.
			if (shuttingDown) {
				shutdown(index);
			} else {
				allocated[index] = false;
				// One freed object needs only one waiter woken.
				notify();
			}
		}

		/**
		 * Causes pool shutdown.
		 * 
		 * @param shutdownCode code that will be executed for each reference that gets deallocated
		 */
		public final synchronized void shutdown(IShutdownCode shutdownCode) {
			// This method holds the Pool lock, so no deallocate runs during the loop. Every later
			// one sees shuttingDown.
			shuttingDown = true;
			this.shutdownCode = shutdownCode;

			for (int i = 0; i < length; i++) {
				if (!allocated[i])
					shutdown(i);
				// else the holder is expected to deallocate it,
				// at which point shutdown(int) will be called
			}
		}

		/**
		 * Returns true if "reference" is in this pool; false otherwise
		 */
		public final synchronized boolean containsReference(Reference reference) {
			// Compares by identity.
			for (int i = 0; i < length; i++)
				if (references[i] == reference)
					return true;
			return false;
		}

		private final void shutdown(int index) {
			Reference reference = references[index];
			// With no shutdownCode the object is simply dropped.
			if (shutdownCode != null)
				shutdownCode.execute(reference.getObject());
			references[index] = null;
		}
	}

	/**
	 * Interface IShutdownCode is used to allow execution of code for each object that is
	 * deallocated after its pool has begun to shut down.
	 */
	public interface IShutdownCode {

		/**
		 * Called when an object is deallocated from a pool after its pool has begun to shut down.
		 * 
		 * @param object The object being deallocated.
		 */
		public void execute(Object object);
	}
}
