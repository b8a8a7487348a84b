/*
 * Records snapshots of the models and profiles that each linked model in the current WebApp
 * instances points to, gives every distinct snapshot a string ID, and later switches the linked
 * models back to the snapshot named by the request URL. The manager lives in the HTTP session
 * under "valvatia.ModelStateManager": getManager finds or creates it and setManager stores it.
 * handleRequest reads the state ID from the request and calls realizeState. Snapshots are sets of
 * LinkedModelDescriptor held in the states map, which is guarded by synchronizing on the manager.
 */
package com.valvatia.webapp.util;

import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppHandle;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.structures.LinkedModelImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebAppModelStateManager implements ModelStateManager
{
	public static final String CURRENT_ID_ATTRIBUTE = "valvatia.CurrentModelContainerStateManagerID";

	/**
	 * Maps each issued state ID to its snapshot Set; getStateID(Set) adds entries, and this class
	 * never removes them.
	 */
	protected HashMap states = new HashMap();

	protected int nextStateID = 0;

	protected WebAppAccess webAppAccess;

	/**
	 * Reuses the session's manager only when its class name equals mgrClassName; otherwise it
	 * creates a new instance by name and does not store it. A null name returns null. Every
	 * exception, including a failed cast, is rethrown wrapped in WrappedException.
	 */
	public static ModelStateManager getManager(WebAppAccess webAppAccess, String mgrClassName)
	{
		try
		{
			HttpServletRequest req = webAppAccess.getHttpServletRequest();
			HttpSession session = req.getSession(false);
			ModelStateManager mgr = null;
			if (session != null)
			{
				mgr = (ModelStateManager) session.getAttribute("valvatia.ModelStateManager");
			}

			if (mgr == null || !mgr.getClass().getName().equals(mgrClassName))
			{
				if (mgrClassName == null)
					return null;
				mgr = (ModelStateManager) DynamicClassLoader.getClassInstance(mgrClassName);
			}

			mgr.setWebAppAccess(webAppAccess);
			return mgr;
		}
		catch (Exception e)
		{
			throw new WrappedException(e);
		}
	}

	public static void setManager(WebAppAccess webAppAccess, ModelStateManager mgr)
	{
		HttpServletRequest req = webAppAccess.getHttpServletRequest();
		HttpSession session = req.getSession(false);
		// getSession(false) does not create a session, so without an existing session the manager
		// is not stored.
		if (session != null)
		{
			mgr.setWebAppAccess(webAppAccess);
			session.setAttribute("valvatia.ModelStateManager", mgr);
		}
	}

	public static void handleRequest(WebAppAccess webAppAccess)
	{
		HttpServletRequest req = webAppAccess.getHttpServletRequest();
		String stateID = WebAppURLMapper.getModelStateID(req);
		HttpSession session = req.getSession(false);
		if (session == null)
			return;
		Object o = session.getAttribute("valvatia.ModelStateManager");
		// Only a manager already stored through setManager is asked to realize the state; none is
		// created here.
		if (o != null && o instanceof ModelStateManager)
		{
			ModelStateManager mgr = (ModelStateManager) o;
			mgr.setWebAppAccess(webAppAccess);
			mgr.realizeState(req, stateID);
		}
	}

	public void setWebAppAccess(WebAppAccess webAppAccess)
	{
		this.webAppAccess = webAppAccess;
	}

	public String getStateID(HttpServletRequest req)
	{

		// The ID is computed once per request and cached as a request attribute, so later calls in
		// the same request return it without building a new snapshot.
		String id = (String) req.getAttribute(CURRENT_ID_ATTRIBUTE);

		if (id != null && id.length() > 0)
		{
			return id;
		}

		if (req.getSession(false) == null)
		{
			return null;
		}

		Set state = getAppState(req);
		if (state == null)
		{
			return null;
		}
		id = getStateID(state);
		req.setAttribute(CURRENT_ID_ATTRIBUTE, id);
		return id;
	}

	public void realizeState(HttpServletRequest req, String stateID)
	{

		if (stateID == null || stateID.length() == 0)
		{
			return;
		}

		String currentID = null;

		// Computing the current ID also registers the current snapshot under a new ID if it was
		// not seen before, so the request can switch back to it later.
		Set state = getAppState(req);
		if (state != null)
			currentID = getStateID(state);

		// Returning early when the requested snapshot is already current avoids rewriting the
		// linked models.
		if (stateID.equals(currentID))
			return;

		synchronized (this)
		{
			state = (Set) states.get(stateID);
		}

		// An ID unknown to this manager instance's states map is ignored.
		if (state == null)
			return;

		restoreState(state);

	}

	protected Set getAppState(HttpServletRequest req)
	{

		Set state = null;

		try
		{
			// Any failure while collecting is printed and gives a null snapshot, which makes
			// getStateID return null.
			state = new HashSet();
			// Requires webAppAccess to be a WebAppAccessImpl, set beforehand through
			// setWebAppAccess.
			Iterator models = ((WebAppAccessImpl) webAppAccess).getModelInstances();
			while (models.hasNext())
			{
				saveModelData(state, (WebAppAccess) models.next());
			}
			return state;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	protected void restoreState(Set state)
	{
		restoreModelData(state);
	}

	protected void saveModelData(Set state, WebAppAccess instanceData)
	{
		Iterator i = ((WebAppAccessImpl) instanceData).getLinkedModels();
		while (i.hasNext())
		{
			LinkedModelImpl linkedModel = (LinkedModelImpl) i.next();
			state.add(new LinkedModelDescriptor(instanceData, linkedModel));
		}
	}

	protected void restoreModelData(Set data)
	{
		// Items that are null or not Restorable are skipped; restore order follows the Set's
		// iteration order.
		Iterator i = data.iterator();
		while (i.hasNext())
		{
			Object item = i.next();

			if (item != null)
			{
				if (item instanceof Restorable)
				{
					((Restorable) item).restore();
				}
			}
		}
	}

	protected synchronized String getStateID(Set state)
	{
		String id = null;
		// Matching relies on Set.equals, so two separately built snapshots with equal descriptors
		// share one ID.
		if (states.containsValue(state))
		{
			Set entries = states.entrySet();
			Iterator i = entries.iterator();
			while (i.hasNext())
			{
				Map.Entry entry = (Map.Entry) i.next();
				if (state.equals(entry.getValue()))
				{
					id = entry.getKey().toString();
					break;
				}
			}
			if (id == null)
			{
				return null;
			}
		}
		else
		{
			id = generateStateID();
			states.put(id, state);
		}

		return id;
	}

	public interface Restorable
	{
		public void restore();
	}

	protected synchronized String generateStateID()
	{
		// The ID is the current time in hex followed by the counter; for example, 255 ms and
		// counter 3 give "ff3".
		return Long.toHexString(System.currentTimeMillis()) + nextStateID++;
	}

	/**
	 * Describes one linked model of one model instance: its name, target model and profile, and,
	 * for non-singletons, its WebAppHandle. The handle and the containing model are transient, so
	 * they are not serialized with the descriptor.
	 */
	public class LinkedModelDescriptor implements Serializable, Restorable
	{
		private boolean isSingleton;

		private String name;

		private String modelName;

		private String profileName;

		private transient WebAppHandle webAppHandle;

		private transient WebAppAccess containingModel;

		public LinkedModelDescriptor(WebAppAccess parent, LinkedModelImpl linkedModel)
		{
			containingModel = parent;
			name = linkedModel.getName();
			modelName = linkedModel.getModelName();
			profileName = linkedModel.getProfileName();
			// An empty string stands in for no profile, so equals and hashCode can call methods on
			// profileName.
			if (profileName == null)
				profileName = "";
			isSingleton = linkedModel.isSingleton();
			if (!isSingleton)
			{
				webAppHandle = linkedModel.getWebAppHandle();
			}
		}

		public void restore()
		{
			// Finds the linked model by name in the containing model and writes back the recorded
			// model name and profile; if no linked model has that name, nothing changes.
			WebAppAccessImpl modelImpl = (WebAppAccessImpl) containingModel;
			LinkedModelImpl linkedModel = null;
			Iterator i = modelImpl.getLinkedModels();
			boolean found = false;
			while (i.hasNext())
			{
				linkedModel = (LinkedModelImpl) i.next();
				if (linkedModel.getName().equals(name))
				{
					found = true;
					break;
				}
			}
			if (!found)
				return;

			// Now we've found the linked model
			linkedModel.setModelName(modelName);
			linkedModel.setProfileName(profileName);
			if (!isSingleton && webAppHandle != null)
			{
				linkedModel.setWebAppHandle(webAppHandle);
			}

		}

		/**
		 * Descriptors of different containing models never match, and neither do a singleton and a
		 * non-singleton. Non-singletons with equal handles match at once; every other pair matches
		 * only on model name and profile name.
		 */
		public boolean equals(Object o)
		{
			if (!(o instanceof LinkedModelDescriptor))
				return false;
			LinkedModelDescriptor other = (LinkedModelDescriptor) o;
			if (!containingModel.equals(other.containingModel))
				return false;
			if (isSingleton && !other.isSingleton)
				return false;
			if (!isSingleton)
			{
				if (other.isSingleton)
					return false;
				if (webAppHandle != null && webAppHandle.equals(other.webAppHandle))
					return true;
			}

			return modelName.equals(other.modelName) && profileName.equals(other.profileName);
		}

		public int hashCode()
		{
			// Singletons use the same fields as the model/profile comparison in equals; non-singletons,
			// which may match by handle alone, use only the containing model.
			return containingModel.hashCode() + (isSingleton ? modelName.hashCode() + profileName.hashCode() : 0);
		}

		public String toString()
		{
			return "[LinkedModel: name = " + name + ", " + modelName + "]";
		}
	}
}
