/*
 * Moves profile data between AbstractDataSet attributes whose names start with "bpf." and maps.
 * getProfileData and updateDataSet read and write those attributes directly. buildProfileData runs
 * buildProfileSetMap, which feeds every prefixed attribute to addProfileValue: explicit-profile
 * attributes become name-to-profile-name strings, and other "set:entry" attributes become values
 * in the Default profile of a ProfileSet fetched from the storage manager. The filled map is kept
 * in the HTTP session and its explicit entries are joined into one string.
 */
package com.valvatia.profiles;

import com.valvatia.util.AbstractDataSet;
import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ExternalProfileUtil {

    public static final String EXPLICIT_PROFILE_PREFIX = "_explicit_profile:";
    public static final String DATA_PREFIX = "bpf.";
    public static final String CUSTOM_DATA_PARM = "valvatia.custom.edit.data";

    protected ProfileSetStorageManager profileStorage = null;
    
    public ExternalProfileUtil(ProfileSetStorageManager psm) {
        profileStorage = psm;
    }

    /**
     * Returns the shared emptyMap when the data set has no attributes at all, otherwise a fresh
     * HashMap, even if no name carries the prefix. Attribute "bpf.theme" is stored under "theme";
     * null values are skipped.
     */
    public static Map getProfileData (AbstractDataSet data) {

        Map result = emptyMap;

        Iterator iter = data.getAttributeNames();
        if (iter.hasNext()) {
            result = new HashMap();

            while (iter.hasNext()) {
                String name = (String)iter.next();
                if (name.startsWith(DATA_PREFIX)) {

                    String value = (String)data.getAttribute(name);
                    name = name.substring(DATA_PREFIX.length());

                    if (value != null) {
                        result.put(name, value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each key is passed with DATA_PREFIX to StringUtil.strcat to name the attribute, and store is
     * called once after all attributes are set.
     */
    public static void updateDataSet(AbstractDataSet data, Map profiles) {

        for (Iterator iter = profiles.keySet().iterator(); iter.hasNext(); ) {

            String name = (String)iter.next();
            String value = (String)profiles.get(name);
            name = StringUtil.strcat(DATA_PREFIX, name);

            data.setAttribute(name, value);
        }

        data.store();
    }

    public String buildProfileData(HttpServletRequest request, AbstractDataSet data, 
                                    String modelGroupName, 
                                    String profileData) {
    
        Map profileSetMap = new HashMap();
        buildProfileSetMap(data, profileSetMap);

        // With an empty map the caller's profileData is returned unchanged; otherwise it is
        // replaced, becoming an empty string when only ProfileSets and no explicit entries were
        // collected.
        if (profileSetMap.size() > 0) {
            request.getSession().setAttribute("valvatia.profiles.custome.value.map",
                                              profileSetMap);
            profileData = buildExplicitProfileName(profileSetMap);
        }

        return profileData;
    }


    public void buildProfileSetMap(AbstractDataSet data, Map profileSetMap) {

        if (data == null)
            return;


        Iterator iter = 
            data.getAttributeNames();

        while (iter.hasNext()) {

            String name = (String)iter.next();

            if (name.startsWith(DATA_PREFIX)) {
                // 4 is the length of DATA_PREFIX, so "bpf.colors:bg" yields "colors:bg".
                String entry = name.substring(4);
                String value = (String)data.getAttribute(name);
                addProfileValue(profileSetMap, entry, value);
            }
        }
    }


    /**
     * Only keys with EXPLICIT_PROFILE_PREFIX count; ProfileSet entries are skipped. For
     * "_explicit_profile:layout" to "Compact" and "_explicit_profile:color" to "Dark" the result
     * is "layout!Compact$color!Dark", in the map's iteration order.
     */
    public String buildExplicitProfileName(Map profileSetMap) {

        StringBuffer buf = new StringBuffer();

            for (Iterator iter = profileSetMap.keySet().iterator(); 
                                iter.hasNext(); ) {

                String s = (String)iter.next();
                if (s.startsWith(EXPLICIT_PROFILE_PREFIX)) {

                    if (buf.length() > 0) {
                        buf.append("$");
                    }
                    String value = (String)profileSetMap.get(s);

                    s = s.substring(EXPLICIT_PROFILE_PREFIX.length());
                    buf.append(s + "!" + value);
                }
            }

        return buf.toString();
    }

    private void addProfileValue(Map profileSetMap, String entry, String value) {

        // Explicit entries keep their full prefixed key, which is what buildExplicitProfileName
        // looks for; a null profile name is not stored.
        if (entry.startsWith(EXPLICIT_PROFILE_PREFIX)) {

            String profName = value;
            String profSetName = entry;

            if (profSetName != null && profName != null) {
                profileSetMap.put(profSetName, profName);
            }

        } else {

            // Splits at the first colon: "colors:bg" gives set "colors" and entry "bg"; an entry
            // without a colon is ignored.
            int pos = entry.indexOf(':');
            if (pos != -1) {

                String profSetName, entryName;
                profSetName = entry.substring(0, pos);
                entryName = entry.substring(pos+1);

                // The set is fetched once and cached in the map, so later entries for the same set
                // reuse it; calculateProfileValues runs after fetching and after a missing Default
                // profile is created.
                ProfileSet pSet = (ProfileSet)profileSetMap.get(profSetName);

                if (pSet == null) {
                    pSet = profileStorage.getProfileSet(profSetName, 
                                                    "Default");
                    if (pSet != null) {
                        profileSetMap.put(profSetName, pSet);
                        pSet.calculateProfileValues();
                    }
                }

                if (pSet != null) {

                    Profile prof = pSet.getProfile("Default");
                    if (prof == null) {
                        prof = new Profile("Default");
                        pSet.addProfile(prof);
                        pSet.calculateProfileValues();
                    }
                    // A null value is stored as the text "null"; an existing ProfileValue is
                    // updated in place, otherwise a new one is added.
                    if (value == null) {
                        value = "null";
                    }
                    ProfileValue profValue = prof.getValue(entryName);
                    if (profValue == null) {
                        profValue = new ProfileValue(entryName, value);
                        prof.addValue(profValue);
                    } else {
                        profValue.setData(value);
                    }
                }
            }
        }
    }


    private static final Map emptyMap = new HashMap();
}
