/*
 * Lists the security roles declared in the web.xml under the configured home directory, reading
 * the file again on every getKnownRoles call. Each security-role with a role-name becomes a
 * SimpleNameValuePair. The pair's name is the role's description, or the role name when no
 * description is given, and its value is the role name.
 */
package com.valvatia.webapp.security;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.DetectCharacterEncoding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class J2EEKnownRolesHandler implements KnownRolesHandler
{
    /**
     * Path fixed once when the class loads, from BSConfig.getHomedir().
     */
    static String DDName =
        BSConfig.getHomedir() + File.separator + "web.xml";

    public J2EEKnownRolesHandler()
    {
    }


    public String getRoleType()
    {
        return "J2EE Roles";
    }
    public Iterator getKnownRoles()
    {
        Vector v = new Vector();
        FileInputStream fis = null;

        try {
            File file = new File(DDName);
            String encoding = DetectCharacterEncoding.getInstance().getEncoding(file, "UTF-8");
            fis = new FileInputStream(file);
            Reader fr = new InputStreamReader(fis, encoding);
            IXml ddXML = XmlUtil.parseXml(fr);
            List roleList = ddXML.getChildren("security-role");
            Iterator i = roleList.iterator();
            while (i.hasNext()) {
                IXml role = (IXml)i.next();
                String roleName = role.getText("role-name");
                // A security-role without a role-name is skipped and adds nothing to the list.
                if (roleName == null) {
                    continue;   // no role name defined
                }
                String description = role.getText("description");
                if (description == null) {
                    description = roleName;
                }
                SimpleNameValuePair nvp = new SimpleNameValuePair(
                    description, roleName);
                v.addElement(nvp);
            }
        }
        catch (Exception e) {
            // Any failure is printed and ends the scan; roles already collected are still
            // returned, so a missing file yields an empty iterator.
            e.printStackTrace();
        }
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
        return v.iterator();
    }

}
