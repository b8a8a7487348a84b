/*
 * Rewrites profile references in an XML tree. A reference is a "profile" or "xmlProfile" attribute
 * of the form set:entry, and the tree is the whole model, one builder call or one builder input,
 * picked with the select methods. The public remap methods each pass a mode to remapProfileSet,
 * which walks the selected tree and rewrites matching attributes. When createFlag is set, it also
 * makes sure the target profile set and entry exist, cloning them from the referenced source set
 * where it can, and at the end it saves every target set it touched. The storage manager and the
 * two profile-set caches exist only for the length of one remapProfileSet call, so a select method
 * must run before each remap.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.ProfileRemapper;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.implementation.BuilderInputsInternal;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XmlProfileRemapper implements ProfileRemapper {

    /**
     * When false, attributes are still rewritten, but no profile set is looked up, created or
     * saved, because profSetMap stays empty.
     */
    public boolean getCreateFlag() {
        return createFlag;
    }

    public void setCreateFlag(boolean createFlag) {
        this.createFlag = createFlag;
    }

    /**
     * With the IXml-only constructor, model is null, so this clears root and any later remap does
     * nothing.
     */
    public void selectEntireModel() {
        if (model != null) {
            this.root = model.getXml();
        } else {
            this.root = null;
        }
        this.builderCall = null;
    }

    /**
     * Clears root first. If model is null, builderCall keeps its old value. An ID that matches no
     * builder call selects null, which leaves nothing to remap.
     */
    public void selectBuilderCall(String builderCallID) {
         this.root = null;
        if (model != null) {
            BuilderCall bcFound = null;
            Iterator iter = model.getBuilderCalls();
            while (iter.hasNext()) {
                BuilderCall bc = (BuilderCall) iter.next();
                if (bc.getBuilderCallID().equals(builderCallID)) {
                    bcFound = bc;
                    break;
                }
            }
            selectBuilderCall(bcFound);
        }
    }
    
    /**
     * A builder call that is not an XmlBuilderCall is still kept for selectBuilderInput, but its
     * own tree cannot be remapped.
     */
    public void selectBuilderCall(BuilderCall bc) {
        this.builderCall = bc;
        this.root = null;
        if ((bc != null) && (bc instanceof XmlBuilderCall)) {
            this.root = ((XmlBuilderCall)this.builderCall).getXml();
        }
    }

    /**
     * Needs a builder call selected first. Only BuilderInputsInternal can supply the input node;
     * otherwise root stays null.
     */
    public void selectBuilderInput(String builderInputName) {
        this.root = null;
        if (this.builderCall != null) {
            BuilderInputs bi = this.builderCall.getBuilderInputs();
            if (bi != null && (bi instanceof BuilderInputsInternal)) {
                this.root = ((BuilderInputsInternal)bi).getBuilderInputNode(builderInputName);
            }
        }
    }

    /**
     * A complete match renames only an exact set name, so "Sales:Region" becomes "Orders:Region"
     * for Sales to Orders. Otherwise it is a prefix replace: for Sales to Orders,
     * "SalesData:Region" becomes "OrdersData:Region".
     */
    public void remapProfileSet(String fromName, String toName, boolean completeNameMatch) throws ProfileException, ProfileSetChangedException {
        if (completeNameMatch) {
            remapProfileSet(fromName, toName, REMAP_PROFILE_SET_EXACT);
        } else {
            remapProfileSet(fromName, toName, REMAP_PORFILE_SET_WILDCARD);
        }
    }

    public void remapProfileEntry(String fromName, String toName, boolean completeNameMatch) throws ProfileException, ProfileSetChangedException {
        if (completeNameMatch) {
            //...rename the entry throughout but not the profile set
            //...ie, "xxx:Name" to "xxx:FirstName"
            remapProfileSet(fromName, toName, REMAP_PROFILE_ENTRY);
        } else {
            //...just reassign the value directly
            //...ie, "xxx:" + "First" to "xxx:" + "Name"
            remapProfileSet(fromName, toName, REMAP_PROFILE_ENTRY_WILDCARD);
        }
    }

    /**
     * Replaces a whole set:entry value that equals fromName, for example "xxx:Name" becomes
     * "yyy:FirstName".
     */
    public void remapProfileSetAndEntry(String fromName, String toName) throws ProfileException, ProfileSetChangedException {
        //...reassign the entire entry as well
        //...ie, "xxx:Name" to "yyy:FirstName"
        remapProfileSet(fromName, toName, REMAP_ENTIRE_ENTRY);
    }

    /**
     * Both spellings have the value 0, and the switch below uses this one for the prefix mode.
     */
    public static final int REMAP_PORFILE_SET_WILDCARD = 0;
    public static final int REMAP_PROFILE_SET_WILDCARD = 0; // xxxxxx()
    public static final int REMAP_PROFILE_SET_EXACT = 1; // xxx:
    public static final int REMAP_PROFILE_ENTRY = 2; // :yyy
    public static final int REMAP_ENTIRE_ENTRY = 3; // xxx:yyy
    public static final int REMAP_PROFILE_ENTRY_WILDCARD = 4; // :yyyxxxxxx()
    
    /**
     * A null root returns before any cache or storage manager is created. Each matching node is
     * rewritten in place, and profile sets are saved only after the whole walk is done.
     */
    protected void remapProfileSet(String fromName, String toName, int mappingMode) throws ProfileException, ProfileSetChangedException {
        if (this.root == null) {
            return;
        }
        this.psManager = new ProfileSetStorageManager();
        this.profSetMap = new HashMap();
        this.sourceProfSetMap = new HashMap();

        XmlTreeWalker tw = new XmlTreeWalker(this.root);
        // the selected node itself first: a selected builder input carries its own profile attribute
        IXml node = tw.getCurrent();
        while (node != null) {
            //...either we have the 'profile' or 'xmlProfile' name attribute
            String match = PROFILE;
            String profString = node.getAttribute(PROFILE);
            if (profString == null || profString.length() == 0) {
                match = XMLPROFILE;
                profString = node.getAttribute(XMLPROFILE);
            }
            
            if (profString != null && profString.length() != 0) {
                String psName = null;
                String entry = null;
                int pos;
                
                switch (mappingMode) {
                // The attribute is rewritten even when the new value has no colon after its first
                // character, but then psName stays null and no profile set is touched.
                case REMAP_PORFILE_SET_WILDCARD:
                    //...only operate on the right prefix
                    if (profString.startsWith(fromName)) {
                        //...we have to replace the first part of the string
                        //with the new string
                        String newProfString = toName + profString.substring(fromName.length());
                        node.setAttribute(match, newProfString);
                        
                        //...find the the profile set name and entry name
                        pos = newProfString.indexOf(':');
                        if (pos > 0) {
                            psName = newProfString.substring(0, pos);
                            entry = newProfString.substring(pos + 1);
                        }
                    }
                    break;
                case REMAP_PROFILE_SET_EXACT:
                    //...change the profile set name but not the entry name
                    pos = profString.indexOf(':');
                    // pos > 0 means a reference with an empty set name, such as ":Name", never
                    // matches.
                    if (pos > 0) {
                        String profSet = profString.substring(0, pos);
                        if (profSet.equals(fromName)) {
                            //...reassign the name
                            psName = toName;
                            entry = profString.substring(pos + 1);
                            //...reassign the profile set name
                            node.setAttribute(match, psName + ":" + entry);
                        }
                    }
                    break;
                // For "xxx:Name" with Name to FirstName, the attribute becomes "xxx:FirstName".
                // Execution then continues into the whole-name test, which compares the original
                // profString with fromName.
                case REMAP_PROFILE_ENTRY:
                    //...change the entry but not the profile set name
                    pos = profString.indexOf(':');
                    if (pos > 0) {
                        entry = profString.substring(pos + 1);
                        if (entry != null && entry.equals(fromName)) {
                            //...reassign the name
                            psName = profString.substring(0, pos);
                            entry = toName;
                            //...reassign the attribute with the new entry name
                            node.setAttribute(match, psName + ":" + entry);
                        }
                    }
                    //...falls through to the whole-name match
                case REMAP_ENTIRE_ENTRY:
                    //...change both the profile set and the entry name
                    if (profString.equals(fromName)) {
                        //...reassign the name
                        node.setAttribute(match, toName);
                        pos = toName.indexOf(':');
                        if (pos > 0) {
                            psName = toName.substring(0, pos);
                            entry = toName.substring(pos + 1);
                        }
                    }

                    break;
                // For entry "NameFirst" with Name to Title, the reference becomes
                // "set:TitleFirst". The entry prompt is then updated by remapProfileEntryContents
                // below.
                case REMAP_PROFILE_ENTRY_WILDCARD:
                    //...only operate on the right part ...ie, ':' + "XXX"
                    pos = profString.indexOf(':');
                    if (pos > 0) {
                        entry = profString.substring(pos + 1);
                        if (entry != null && entry.startsWith(fromName)) {
                            //...reassign the name
                            psName = profString.substring(0, pos);
                            entry = toName + entry.substring(fromName.length());
                            //...reassign the attribute with the new entry name
                            node.setAttribute(match, psName + ":" + entry);
                        }
                    }

                    break;
                default:
                    //...nothing to do
                }
                
                // Runs only when a rename produced both a set name and an entry name. The original
                // reference serves as the source to clone from, and the node's text serves as the
                // default value.
                if (psName != null && entry != null) {
                    //...make sure the profile set and entry exist
                    forceProfileEntryToExist(psName, entry, profString, node.getText());
                    if (mappingMode == REMAP_PROFILE_ENTRY_WILDCARD) {
                        //...if we have renamed the entry (the right part)
                        //then we have to push this same thing into the 
                        //profile def
                        remapProfileEntryContents(psName, entry, fromName, toName);
                    }
                }
            }
            // Advancing happens after all work on the current node, so attribute changes made
            // above do not affect which node comes next.
            node = tw.getNext();
        }

        // Saves the target sets before the per-call caches are cleared. This runs only when the
        // walk finishes without an exception.
        saveProfileSetInfo();

        this.psManager = null;
        this.profSetMap = null;
        this.sourceProfSetMap = null;
    }

    /**
     * Force the profile set and entry name to exist, so that we have a viable
     * profile set and profile set entry for the given entry.
     */
    private void forceProfileEntryToExist(String psName, String entry, 
                                                         String sourceProfile,
                                                         String defaultValue) throws ProfileException {
        // In exact mode, "A:X" to "B:X" makes findProfileSet clone A's definition into a new B, so
        // entry X already exists and nothing more is added.
        if (!this.createFlag) {
            //...nothing to do
            return;
        }
        ProfileSet ps = findProfileSet(psName, sourceProfile);
        ProfileValue profileValue = null;
        
        //...make sure the entry exists
        ProfileDef def = ps.getProfileDef();
        ProfileDefEntry defEntry = def.getEntry(entry);
        // A missing entry is first copied from the source set's definition under the new name,
        // together with that set's default value. When the node text is non-empty, it overrides or
        // creates that value.
        if (defEntry == null) {
            //...now we have to check for the entry, so get
            //the original profile
            ProfileSet sourceProfileSet = findProfileSet(null, sourceProfile);
            if (sourceProfileSet != null) {
                int pos = sourceProfile.indexOf(':');
                if (pos >= 0) {
                    String sourceEntryName = sourceProfile.substring(pos + 1);
                    ProfileDefEntry defEntryOrig = sourceProfileSet.getProfileDef().getEntry(sourceEntryName);
                    if (defEntryOrig != null) {
                        defEntry = (ProfileDefEntry) defEntryOrig.clone();
                        defEntry.setName(entry);
                        //...now get the original profile entry
                        profileValue = sourceProfileSet.getDefaultProfile().getValue(sourceEntryName);
                        if (defaultValue != null && defaultValue.length() != 0) {
                            //...reassign the value
                            if (profileValue == null) {
                                profileValue = new ProfileValue(entry, defaultValue);
                            } else {
                                profileValue.setData(defaultValue);
                            }
                        }
                    }
                }
            }
            // With no source entry to copy, a plain TextInput entry is created instead.
            if (defEntry == null) {
                //...create one....
                defEntry = new ProfileDefEntry(entry,"TextInput",psName,"");
            }
            def.addEntry(defEntry);
            // setDefaultProfileValue does nothing when profileValue is null, so a created entry
            // can end up without a default value.
            setDefaultProfileValue(ps, entry, profileValue);
        }
    }

    /**
     * Replace the occurrences of fromName with toName in the UI prompt of the
     * given profile set entry.
     */
    private void remapProfileEntryContents(String psName, String entry, String fromName, String toName) throws ProfileException {
        // Throws if the entry is missing. That can happen only if the set was not prepared by
        // forceProfileEntryToExist earlier in the same walk.
        if (!this.createFlag) {
            //...nothing to do
            return;
        }
        ProfileSet ps = findProfileSet(psName, null);
        
        //...make sure the entry exists
        ProfileDef def = ps.getProfileDef();
        ProfileDefEntry defEntry = def.getEntry(entry);
        if (defEntry == null) {
            String extStrPattern = Messages.getString("XmlProfileRemapper.0"); //$NON-NLS-1$
            String extStrMessage = StringUtil.printf(extStrPattern, entry, psName);
            throw new ProfileException(extStrMessage);
        }
        //...replace the occurrences of 'fromName' in the prompt with the 'toName'
        String prompt = defEntry.getUIPrompt();
        int pos = prompt.indexOf(fromName);
        // Each search restarts after the inserted text, so a toName that contains fromName is not
        // replaced again. For example, "Name and Name" with Name to Full Name becomes "Full Name
        // and Full Name".
        while (pos >= 0) {
            prompt = prompt.substring(0, pos) + toName + prompt.substring(pos + fromName.length());
            pos = prompt.indexOf(fromName, pos + toName.length());
        }
        defEntry.setUIPrompt(prompt);
    }
    

    /**
     * Splits the reference at the first colon; a string without a colon does nothing. Nothing here
     * saves the set.
     */
    protected static void setDefaultProfileValue(String profString, String value) throws ProfileException {
        int pos = profString.indexOf(':');
        if (pos >= 0) {
            String profName = profString.substring(0, pos);
            String entry = profString.substring(pos + 1);
            ProfileSetStorageManager profSetMan = new ProfileSetStorageManager();
            ProfileSet ps = profSetMan.getProfileSet(profName);
            ProfileValue profileValue = new ProfileValue(entry, value);
            setDefaultProfileValue(ps, entry, profileValue);
        }
    }
    
    /**
     * Sets the value's name to the entry name, then removes any old value for that entry before
     * adding it, so the default profile holds only the new one.
     */
    private static void setDefaultProfileValue(ProfileSet ps, String entry, ProfileValue profileValue) throws ProfileException {
        if (ps != null && entry != null && entry.length() != 0 && profileValue != null) {
            //...now we can reset it
            profileValue.setName(entry);
            Profile defaultProfile = ps.getDefaultProfile();
            //...if there's an old value, just remove it
            ProfileValue old = defaultProfile.getValue(entry);
            if (old != null) {
                defaultProfile.removeValue(entry);
            }

            defaultProfile.addValue(profileValue);
        }
    }
    
    /**
     * Saves only target sets gathered in profSetMap; the source sets in sourceProfSetMap are read
     * but not saved.
     */
    private void saveProfileSetInfo() throws ProfileException, ProfileSetChangedException {
        Iterator iter = this.profSetMap.values().iterator();
        while (iter.hasNext()) {
            ProfileSet ps = (ProfileSet) iter.next();
            this.psManager.saveProfileSet(ps, false);
        }        
    }
    
    /**
     * A null name means the set named by the reference's part before the colon is looked up.
     * Lookups, including misses, are cached as null so storage is checked once per call. A named
     * set comes from the cache, then from storage, and otherwise is created new, copying the
     * source set's definition, default profile, selection class and value class when a source
     * exists. Every named result is cached, which makes it part of the final save.
     */
    private ProfileSet findProfileSet(String name, String sourceProfile) throws ProfileException {
        ProfileSet result = null;
        if (name == null) {
            int pos = sourceProfile.indexOf(':');
            if (pos >= 0) {
                sourceProfile = sourceProfile.substring(0, pos);
            }
            if (this.sourceProfSetMap.containsKey(sourceProfile)) {
                result = (ProfileSet)this.sourceProfSetMap.get(sourceProfile);
            } else {
                if (this.psManager.doesProfileSetExist(sourceProfile)) {
                    result = this.psManager.getProfileSet(sourceProfile);
                    this.sourceProfSetMap.put(sourceProfile, result);
                } else {
                    result = null;
                    this.sourceProfSetMap.put(sourceProfile, null);
                }
            }
        } else {
            result = (ProfileSet)this.profSetMap.get(name);
            if (result == null) {
                if (this.psManager.doesProfileSetExist(name)) {
                    result = this.psManager.getProfileSet(name);
                } else {
                    //...duplicate the original entry somehow....
                    result = new ProfileSet();
                    result.setName(name);
                    ProfileSet psOrig = null;
                    if (sourceProfile != null) {
                        psOrig = findProfileSet(null, sourceProfile);
                    }
                    if (psOrig != null) {
                        result.setProfileDef((ProfileDef) psOrig.getProfileDef().clone());
                        Profile defaultProf = (Profile) psOrig.getDefaultProfile().clone();
                        result.addProfile(defaultProf);
                        result.setProfileSelectionClass(psOrig.getProfileSelectionClass());
                        result.setValueClass(psOrig.getValueClass());
                    }
                }
                this.profSetMap.put(name, result);
            }
        }
        return result;
    }
    
    /**
     * Without a model, only this tree can be remapped. selectEntireModel and
     * selectBuilderCall(String) would clear it.
     */
    public XmlProfileRemapper(IXml root) {
        this.model = null;
        this.root = root;
        this.builderCall = null;
    }
    
    public XmlProfileRemapper(XmlSourceModel model) {
        this.model = model;
        this.root = model.getXml();
        this.builderCall = null;
    }


    /**
     * Created at the start of each remapProfileSet call and set back to null at its end.
     */
    private ProfileSetStorageManager psManager;
    /**
     * Maps target set names to sets to save; filled by findProfileSet.
     */
    private Map profSetMap;
    /**
     * Maps source set names to their sets, or to null when a set does not exist.
     */
    private Map sourceProfSetMap;
    /**
     * Tree that remapProfileSet walks; a null value makes remapping a no-op.
     */
    private IXml root;
    private XmlSourceModel model;
    private BuilderCall builderCall;
    private boolean createFlag = true;
    
    protected static final String PROFILE = "profile"; //$NON-NLS-1$
    protected static final String XMLPROFILE = "xmlProfile"; //$NON-NLS-1$
}
