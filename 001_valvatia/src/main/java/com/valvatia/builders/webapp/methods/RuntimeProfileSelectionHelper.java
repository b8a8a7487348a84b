/*
 * Checks that every profile named in an encoded list exists in profile storage. Entries are
 * separated by $, and each entry is a set name, a !, and a profile name, as in
 * "orders!east$orders!west". Each entry is split at its first ! and looked up through the shared
 * ProfileSetStorageManager.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSetStorageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class RuntimeProfileSelectionHelper
{
    private static final ProfileSetStorageManager storageManager = new ProfileSetStorageManager();
    
    /**
     * Null or blank input yields an empty iterator. StringTokenizer drops empty tokens, so
     * "a!x$$b!y" gives two entries.
     */
    private static Iterator getProfileNameIterator(String encodedProfileNames)
    {
        List profileNameList = new ArrayList();
        if (encodedProfileNames != null && encodedProfileNames.trim().length() > 0)
        {
                    encodedProfileNames = encodedProfileNames.trim();
                    StringTokenizer tokenizer =
                        new StringTokenizer(encodedProfileNames, "$");
                    while (tokenizer.hasMoreTokens())
                        profileNameList.add(tokenizer.nextToken());
        }
        return profileNameList.iterator();
    }
    
    /**
     * 
     * @param encodedProfileName
     * @return profile set name as string
     */
    private static String getProfileSetName(String encodedProfileName)
    {
        String profileSetName = null;
        if (encodedProfileName != null)
        {
            // Yields the text before the first !, or null when there is none; "a!b!c" gives "a"
            // here, and getProfileName gives "b!c".
            int profileSeparator = encodedProfileName.indexOf("!");
            if (profileSeparator > -1)
                profileSetName = encodedProfileName.substring(0, profileSeparator);

        }
        return profileSetName;
    }
    
    /**
     * 
     * @param encodedProfileName
     * @return profile name as string
     */
    private static String getProfileName(String encodedProfileName)
    {
        String profileName = null;
        if (encodedProfileName != null)
        {
            int profileSeparator = encodedProfileName.indexOf("!");
            if (profileSeparator > -1)
                profileName = encodedProfileName.substring(profileSeparator + 1);

        }
        return profileName;
    }
    
    
    /**
     * Returns false for an empty list. It stops at the first entry that lacks a !, is not found,
     * or raises ProfileException, and returns true only when every entry is found.
     */
    public static boolean profileExists(String encodedProfileNames)
    {
        Iterator profileNameIterator = getProfileNameIterator(encodedProfileNames);
        // Seeding with hasNext makes an empty list false rather than true by default.
        boolean profileExists = profileNameIterator.hasNext();
        while (profileExists && profileNameIterator.hasNext())
        {
            try
            {
                String encodedProfileName = (String)profileNameIterator.next();
                String profileSetName = getProfileSetName(encodedProfileName);
                String profileName = getProfileName(encodedProfileName);
                if (profileSetName == null || profileName == null)
                    profileExists = false;
                else
                    profileExists = storageManager.getProfileSet(profileSetName, profileName) != null;
            }
            catch(ProfileException pe)
            {
                profileExists = false;
            }
        }
        return profileExists;            
    }
}
