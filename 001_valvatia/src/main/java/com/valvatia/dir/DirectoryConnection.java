package com.valvatia.dir;

/**
 * This class is a base directory connection. Connections to various directory
 * types can extend this class.
 */
public class DirectoryConnection
{
    /**
     * The handle is kept as an untyped Object whose type each subclass decides. Both fields may be
     * null, and the setters replace them without checks.
     */
    private Object dirHandle = null;
    private String userDN = null;
    
    public DirectoryConnection(Object dh, String user)
    {
        dirHandle = dh;
        userDN = user;
    }

    public void setDirectoryHandle(Object dh)
    {
        dirHandle = dh;
    }

    public Object getDirectoryHandle()
    {
        return dirHandle;
    }

    public void setUserDN(String userDN)
    {
        this.userDN = userDN;
    }

    public String getUserDN()
    {
        return userDN;
    }
}
