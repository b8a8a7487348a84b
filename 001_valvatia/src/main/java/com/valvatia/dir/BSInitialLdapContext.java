/*
 * Wraps a JNDI LDAP context so that a call failing with a CommunicationException gets one rebuilt
 * connection and one retry. The allocInitialLdapContext factories read a configuration flag and
 * hand out either a plain InitialLdapContext or this wrapper. Each public method sends its call to
 * the ctx field. On the first CommunicationException the method calls the private reconnect, which
 * rebuilds ctx from the old context's environment and connection controls, and then the call runs
 * once more. ctx is the only state the methods share, and reconnect is the only code that replaces
 * it.
 */
package com.valvatia.dir;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.StringUtil;

import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * The class wraps InitialLdapContext. The class presents the same api but by
 * wrapping provides the ability to reconnect if the connection is toasted.
 */
public class BSInitialLdapContext extends InitialLdapContext
{
/**
 * Delegate that receives every call. reconnect swaps it for a new context, so a method must read
 * it again after reconnecting and never cache it. The inherited superclass state is built from the
 * same arguments but is reached here only by close().
 */
private InitialLdapContext ctx;
/**
 * Read once, when the class is first loaded. Changing the property afterwards does not change
 * which class the factories return.
 */
static private boolean disableReconnect = BSConfig
		.getPropertyBoolean("valvatia.directory.ldap.disableReconnect");

/**
 * The real context has a bogus connection so we have to try to reconnect for
 * the caller. Implementation is problematic because the only method
 * that provides connection control is the constructor so we can't do things
 * like add providers after the constructor. The class takes the position that
 * it will recreate the context. (Essentially using the constructor) The class
 * tries once. Note that the allocInitialLdapContext therefore will
 * optionally allow you to create the class without reconnect.
 * 
 * @params CommunicationException The caller getting the CommunicationException
 *         first thrown out of the ctx method.
 */
private void reconnect(CommunicationException originalException)
		throws CommunicationException
{
	// Placeholder used in both log messages when the principal cannot be read, for example when
	// ctx.getEnvironment() itself fails.
	String name = "<unknown>";
	try {
		// the security principal is only used for the log messages; the new
		// context is built from the old context's environment and controls
		name = (String) ctx.getEnvironment().get("java.naming.security.principal");
		String errMsg;
		// The old context is kept so it can seed the new one and be closed only after the new one
		// exists. If the constructor on the next line throws, ctx still refers to the old context.
		InitialLdapContext oldCtx = ctx;
		// ctx is assigned only after the constructor returns, so a failed rebuild leaves the field
		// unchanged. The new context gets the environment and the connection controls, nothing
		// else from the old one.
		ctx = new InitialLdapContext(oldCtx.getEnvironment(), oldCtx.getConnectControls());
		try {
			// The close happens after the swap, so a failure here cannot leave ctx without a
			// context.
			oldCtx.close();
		} catch (NamingException ignored) {
			// the old context is being discarded; a failure to close it does not matter here
		}
		// The informational entry is written only after the rebuild succeeded. The message key is
		// resolved through Messages and the principal name is formatted into it.
		errMsg = StringUtil.printf(Messages.getString("BSInitialLdapContext.0"), name);
		LogEvent.writeLogEntry(Severity.INFORMATION, Component.DIR_SERVICES, errMsg);
	} catch (Exception e) {
		// we use the stack and original exception to trace the root cause.
		String errMsg = StringUtil.printf(Messages.getString("BSInitialLdapContext.1"), name);
		// Any Exception is caught here, whether it came from reading the environment or from
		// building the new context. It is logged as a warning together with its own stack, so the
		// cause of the failed rebuild is kept in the log.
		LogEvent.writeLogEntryMsgWithThrowable(
			Severity.WARNING,
			Component.DIR_SERVICES,
			errMsg,
			e);
		// The caller sees the first communication failure rather than the rebuild failure. This
		// also ends the retry loop in whichever wrapper method called reconnect, because the throw
		// leaves that method.
		throw originalException;
	}

}
/**
 * Simple static factor method that returns the correct subclass to use
 * depending on whether reconnect is enabled.
 * 
 * @return InitialLdapContext with or without reconnect based on a property.
 * @throws NamingException
 */
static public InitialLdapContext allocInitialLdapContext() throws NamingException
{
	// The flag decides whether callers get a plain context with no retry or this wrapper. Either
	// way the caller holds an InitialLdapContext.
	if (disableReconnect) {
		return new InitialLdapContext();
	} else {
		return new BSInitialLdapContext();
	}
}

/**
 * Same choice as the no-argument factory. In the wrapper case the environment and controls given
 * here seed ctx, and through getEnvironment and getConnectControls they seed every later rebuild.
 */
public static InitialLdapContext allocInitialLdapContext(Hashtable environment, Control[] connCtls)
		throws NamingException
{
	if (disableReconnect) {
		return new InitialLdapContext(environment, connCtls);
	} else {
		return new BSInitialLdapContext(environment, connCtls);
	}
}

/**
 * Private so that callers go through the factories and the disableReconnect flag is always
 * honored.
 */
private BSInitialLdapContext() throws NamingException
{
	super();
	// The delegate is a separate InitialLdapContext from the inherited one, built the same way.
	// All overridden methods below work on it.
	ctx = new InitialLdapContext();
}

private BSInitialLdapContext(Hashtable environment, Control[] connCtls) throws NamingException
{
	super(environment, connCtls);
	// The same environment and controls go to both the superclass and the delegate.
	ctx = new InitialLdapContext(environment, connCtls);
}

/**
 * Here we wrap ctx to provide reconnect for every method we wrap. Include all
 * new methods in this handler with a try catch reconnect as illustrated, i.e.
 * copy and paste with minimal editing.
 * 
 * Note that these are identical except for the return and underlying call.
 * Generally it seems that the exception will impact initial entry into this
 * chain of calls but it is possible that a method that makes a call to another
 * method in this class could be toasted in the interlude so the challenge is
 * to try to get around the error.
 *  
 */
public Attributes getAttributes(String name, String[] attrIds) throws NamingException
{
	// originalException being null marks the first attempt. Trace: the call throws
	// CommunicationException A, A is stored, reconnect rebuilds ctx, and the loop calls again. If
	// the second call returns, its result is returned. If it throws CommunicationException B, A is
	// thrown and B is discarded. Any other NamingException passes out at once without a retry. ctx
	// is therefore called at most twice.
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getAttributes(name, attrIds);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				// If the rebuild fails, reconnect throws A itself and the loop never reaches a
				// second attempt.
				reconnect(originalException);
			} else {
				// The second failure reports the first exception, so the caller sees the error
				// from the original connection.
				throw originalException;
			}
		}
	}
}

public Attributes getAttributes(Name name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// The retry re-reads ctx, so it runs against the rebuilt context.
			return ctx.getAttributes(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public Attributes getAttributes(Name name, String[] attrIds) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getAttributes(name, attrIds);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public Attributes getAttributes(String name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// Same one-retry pattern: two calls at most, and the first CommunicationException is
			// the one reported.
			return ctx.getAttributes(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

/**
 * The Context that ctx creates is returned as is, not wrapped by this class, so calls made on it
 * later get no retry here.
 */
public Context createSubcontext(Name name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.createSubcontext(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public Context createSubcontext(String name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.createSubcontext(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

/**
 * These are the controls reconnect passes to the new context. After a rebuild they are read from
 * the new ctx.
 */
public Control[] getConnectControls() throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getConnectControls();
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

/**
 * Read from whichever context ctx is now. After a rebuild, what was set on the old context is not
 * carried over here.
 */
public Control[] getRequestControls() throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getRequestControls();
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

/**
 * Response controls belong to the most recent operation on ctx. After a rebuild and retry they
 * come from the retried call on the new context.
 */
public Control[] getResponseControls() throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getResponseControls();
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

/**
 * As with the other createSubcontext methods, the DirContext returned is not wrapped and has no
 * reconnect of its own.
 */
public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.createSubcontext(name, attrs);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public DirContext createSubcontext(String name, Attributes attrs) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.createSubcontext(name, attrs);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

/**
 * The schema context is returned from ctx unwrapped. Later reads on it do not pass through this
 * class.
 */
public DirContext getSchema(Name name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getSchema(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public DirContext getSchema(String name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getSchema(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public DirContext getSchemaClassDefinition(Name name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getSchemaClassDefinition(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public DirContext getSchemaClassDefinition(String name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getSchemaClassDefinition(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

//LdapContext
public ExtendedResponse extendedOperation(ExtendedRequest request) throws NamingException
{
	// The same request object is handed to the retry unchanged, so it must still be usable after a
	// failed first send.
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.extendedOperation(request);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public Hashtable getEnvironment() throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// reconnect reads ctx.getEnvironment() directly rather than calling this wrapper, so a
			// rebuild never recurses into this method.
			return ctx.getEnvironment();
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public LdapContext newInstance(Control[] reqCtls) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// The LdapContext returned is what ctx produces: a plain context without this class's
			// retry loop.
			return ctx.newInstance(reqCtls);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public Name composeName(Name name, Name prefix) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// Composing names does not need the server. The retry path stays for uniformity with
			// the other methods.
			return ctx.composeName(name, prefix);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NameParser getNameParser(Name name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getNameParser(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NameParser getNameParser(String name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getNameParser(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration list(Name name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// The enumeration is returned as is. A communication failure while iterating it is
			// raised by that enumeration and gets no retry here.
			return ctx.list(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration list(String name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.list(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration listBindings(Name name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// Like list, the returned enumeration is not wrapped, so only the initial call is
			// covered by the retry.
			return ctx.listBindings(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration listBindings(String name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.listBindings(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration search(Name name, Attributes matchingAttributes)
		throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// Only starting the search is retried. Reading results from the returned enumeration
			// is outside this loop.
			return ctx.search(name, matchingAttributes);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration search(
	Name name,
	Attributes matchingAttributes,
	String[] attributesToReturn)
	throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.search(name, matchingAttributes, attributesToReturn);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration search(Name name, String filter, SearchControls cons)
		throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.search(name, filter, cons);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration search(
	Name name,
	String filterExpr,
	Object[] filterArgs,
	SearchControls cons)
	throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// filterArgs and cons are passed unchanged to both attempts.
			return ctx.search(name, filterExpr, filterArgs, cons);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration search(String name, Attributes matchingAttributes)
		throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.search(name, matchingAttributes);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration search(
	String name,
	Attributes matchingAttributes,
	String[] attributesToReturn)
	throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.search(name, matchingAttributes, attributesToReturn);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration search(String name, String filter, SearchControls cons)
		throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.search(name, filter, cons);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public NamingEnumeration search(
	String name,
	String filterExpr,
	Object[] filterArgs,
	SearchControls cons)
	throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.search(name, filterExpr, filterArgs, cons);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public Object addToEnvironment(String propName, Object propVal) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// The change goes into ctx's environment. reconnect builds the new context from
			// ctx.getEnvironment(), so the change carries into a rebuilt context, but not into the
			// inherited superclass state.
			return ctx.addToEnvironment(propName, propVal);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public Object lookup(Name name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// A successful retry returns the object looked up through the new context.
			return ctx.lookup(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public Object lookup(String name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.lookup(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public Object lookupLink(Name name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.lookupLink(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public Object lookupLink(String name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.lookupLink(name);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public Object removeFromEnvironment(String propName) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// The removal applies to ctx only. Like additions, it is reflected in what reconnect
			// copies.
			return ctx.removeFromEnvironment(propName);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public String composeName(String name, String prefix) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.composeName(name, prefix);
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public String getNameInNamespace() throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			return ctx.getNameInNamespace();
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void bind(Name name, Object obj) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// Void methods leave the loop with break instead of return. Without it the loop would
			// call bind again after success.
			ctx.bind(name, obj);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void bind(Name name, Object obj, Attributes attrs) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// Same single retry. Attributes are passed unchanged to the second attempt.
			ctx.bind(name, obj, attrs);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void bind(String name, Object obj) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			ctx.bind(name, obj);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void bind(String name, Object obj, Attributes attrs) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			ctx.bind(name, obj, attrs);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

/**
 * If ctx.close throws a CommunicationException, reconnect closes the old context, builds a new
 * one, and the loop closes that new one. The finally block closes the superclass state in every
 * outcome, including a rethrown exception.
 */
public void close() throws NamingException
{
	try {
		for (CommunicationException originalException = null;;) {
			try {
				ctx.close();
				break;
			} catch (CommunicationException e) {
				if (originalException == null) {
					originalException = e;
					reconnect(originalException);
				} else {
					throw originalException;
				}
			}
		}
	} finally {
		// Runs even when the delegate's close failed twice or the rebuild failed, so the inherited
		// context is always closed.
		super.close();
	}
}

public void destroySubcontext(Name name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// Removes through ctx. After a rebuild the retry targets the same name on the new
			// connection.
			ctx.destroySubcontext(name);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void destroySubcontext(String name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			ctx.destroySubcontext(name);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// The same mods array goes to both attempts, so it must not be changed between them.
			ctx.modifyAttributes(name, mods);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void modifyAttributes(Name name, int mod_op, Attributes attrs)
		throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// mod_op and attrs are reused as given on the retry.
			ctx.modifyAttributes(name, mod_op, attrs);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void modifyAttributes(String name, ModificationItem[] mods)
		throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			ctx.modifyAttributes(name, mods);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void modifyAttributes(String name, int mod_op, Attributes attrs)
		throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			ctx.modifyAttributes(name, mod_op, attrs);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void rebind(Name name, Object obj) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// Same pattern as bind: break on success, and at most one rebuild.
			ctx.rebind(name, obj);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void rebind(Name name, Object obj, Attributes attrs) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			ctx.rebind(name, obj, attrs);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void rebind(String name, Object obj) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			ctx.rebind(name, obj);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void rebind(String name, Object obj, Attributes attrs) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// Like the other rebind methods, the first CommunicationException is reported if the
			// retry also fails.
			ctx.rebind(name, obj, attrs);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

//LdapContext
public void reconnect(Control[] connCtls) throws NamingException
{
	// The public LdapContext reconnect, told apart from the private one by its parameter type. On
	// a CommunicationException the private reconnect rebuilds ctx with the old connection
	// controls, then the loop calls ctx.reconnect(connCtls) on the new context so the requested
	// controls still apply.
	for (CommunicationException originalException = null;;) {
		try {
			ctx.reconnect(connCtls);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void rename(Name oldName, Name newName) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// Both names are passed unchanged to the retry.
			ctx.rename(oldName, newName);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void rename(String oldName, String newName) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			ctx.rename(oldName, newName);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

//LdapContext
public void setRequestControls(Control[] requestControls) throws NamingException
{
	// The controls are set on ctx only. A later rebuild passes just the environment and the
	// connection controls to the new context.
	for (CommunicationException originalException = null;;) {
		try {
			ctx.setRequestControls(requestControls);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void unbind(Name name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			// Same at-most-two-calls rule as every other wrapped method in this class.
			ctx.unbind(name);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}

public void unbind(String name) throws NamingException
{
	for (CommunicationException originalException = null;;) {
		try {
			ctx.unbind(name);
			break;
		} catch (CommunicationException e) {
			if (originalException == null) {
				originalException = e;
				reconnect(originalException);
			} else {
				throw originalException;
			}
		}
	}
}
}
