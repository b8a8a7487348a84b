/*
 * Logs, after a request completes, a comma-separated table of every variable in every model
 * instance reachable from the request's web app access, with model, name, class name, size and
 * toString length. The constructor reads two settings from configuration: an interval and an
 * optional user ID filter. Output is throttled by comparing that interval against millisecond
 * timestamps. lastOutput is per-listener state that is updated after each log without
 * synchronization.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppAccessImpl;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * This class outputs session var sizes at the end of a request, at most once per interval
 */
public class SessionSizeDiagnosticTraceListener implements DiagnosticTraceListener
{
    /**
     * Starts at 0, so the first request after construction passes the time check.
     */
    private long lastOutput = 0;
    private long interval = 0;
    private String userName = null;
    private Logger logger = Logger.getLogger("valvatia.system.sessionSize");

    /**
     * Constructs listener, initializing interval from properties
     */
    public SessionSizeDiagnosticTraceListener()
    {
        // The interval is added to millisecond timestamps, so the default "60" means 60
        // milliseconds; a value that does not parse also falls back to 60.
        String intervalStr = BSConfig.getProperty("valvatia.diagnostic.trace.sessionSize.interval", "60");
        try
        {
            interval = Long.parseLong(intervalStr);
        }
        catch (Exception e)
        {
            interval = 60;
        }
        // An empty user name means requests from every user are traced.
        userName = BSConfig.getProperty("valvatia.diagnostic.trace.sessionSize.userName", "");
    }
    
    public void requestComplete(WebAppAccess webAppAccess)
    {
        if (!isTimeToTrace()) return;
        // A request rejected by the user filter does not update lastOutput, so the next matching
        // request can still be traced.
        if (!matchesUser(webAppAccess)) return;
        
        String reqUser = getRequestUser(webAppAccess);
        String forUser = "";
        if (!StringUtil.isEmpty(reqUser)) forUser = new StringBuffer().append(" for user ").append(reqUser).toString();
        
        StringBuffer outbuf = new StringBuffer();
        // The header row lists the columns in the same order as the rows appended below.
        outbuf.append(new StringBuffer().append("Session Size Info").append(forUser).append("\nModel,Name,Type,Size,StringSize\n").toString());
        for (IXml item = getVariableSizes(webAppAccess).getFirstChildElement(); item != null; item = item.getNextSiblingElement())
        {
            outbuf.append(new StringBuffer().append(item.getText("Model")).append(',').append(item.getText("Name")).append(',').append(item.getText("Type")).append(',').append(item.getText("Size")).append(',').append(item.getText("StringSize")).append('\n').toString());
        }
        logger.info(outbuf.toString());
        // The timestamp is taken after logging, so the interval counts from the end of the last
        // output.
        lastOutput = System.currentTimeMillis();

    }

    private boolean matchesUser(WebAppAccess webAppAccess)
    {
        if (StringUtil.isEmpty(userName)) return true;
        String reqUser = getRequestUser(webAppAccess);
        // When a user filter is configured, requests with no identifiable user are skipped.
        if (StringUtil.isEmpty(reqUser)) return false;
        return reqUser.equals(userName);
    }

    private String getRequestUser(WebAppAccess webAppAccess)
    {
        String reqUser = null;
        // Any Throwable from the user lookup yields null, which counts as no user.
        try
        {
            UserInfo userInfo = webAppAccess.getUserInfo();
            if (userInfo != null)
                reqUser = userInfo.getUserID();
        } catch (Throwable t)
        {
        }
        return reqUser;
    }
    
    private boolean isTimeToTrace()
    {
        return System.currentTimeMillis() > lastOutput + interval;
    }

    private IXml getVariableSizes(WebAppAccess webAppAccess)
    {
        IXml info = XmlUtil.create("Info");
        // The casts require both the request's access object and every model instance to be
        // WebAppAccessImpl.
        Iterator instances = ((WebAppAccessImpl)webAppAccess).getModelInstances();
        while(instances.hasNext()) 
                findVariableSizesForModel((WebAppAccessImpl)instances.next(), info);
        return info;
    }
    
    private void findVariableSizesForModel(WebAppAccess webAppAccess, IXml info)
    {
        String model = webAppAccess.getModelName();
        Iterator i = webAppAccess.getVariables().getIterator(); 
        while (i.hasNext())
        {
            IXml item = info.addChildElement("Item");
            item.setText("Model", model);
            String name = (String)i.next();
            item.setText("Name", name);
            Object value;
            try
            {
                // A variable that cannot be read is recorded as null: type "(null)" and both sizes
                // "0".
                value = webAppAccess.getVariables().getObject(name);
            } catch (Throwable t)
            {
                value = null;
            }
            item.setText("Type", getType(value));
            item.setText("Size", getSize(value));
            item.setText("StringSize", getStringSize(value));
        }
    }

    private String getSize(Object value)
    {
        if (value == null) return "0";
        int size = 0;
        // Strings are measured in characters and other Serializable values in serialized bytes,
        // with -1 when serialization fails; anything else reports 0.
        if (value instanceof String)
            size = ((String)value).length();
        else if (value instanceof Serializable)
            size = getSerializedSize((Serializable)value);
        else
            size = 0;
        return new StringBuffer().append("").append(size).toString();
    }
    
    private String getStringSize(Object value)
    {
        if (value == null) return "0";
        return new StringBuffer().append("").append(value.toString().length()).toString();
    }

    private int getSerializedSize(Serializable obj)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.close();
            // The byte count includes the object stream header as well as the object data.
            return baos.size();
        } catch (Throwable t)
        {
            return -1;
        }
    }

    private String getType(Object value)
    {
        if (value == null) return "(null)";
        return value.getClass().getName();
    }
}
