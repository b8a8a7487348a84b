package com.valvatia.profiles.storagehandler;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>
 * This class contains generally useful methods for the storage handlers.
 */
public class Utilities {

	private Utilities(){
		// this class is never instantiated
	}

	/**
	 * Checks the supplied resource bundle for a given class and returns true
	 * if all of the resources provided in the supplied array of strings can
	 * be found in the resource bundle.
	 * 
	 * @param className
	 * @param bundleName
	 * @param bundle
	 * @param resourceNames
	 * @return boolean true if all of the resources in resourceNames can
	 * be found in the named resource bundle
	 * @throws StorageHandlerException if the bundle name, bundle or resource names are null
	 */	
	public static boolean sanityCheckBundleContent(String className,String bundleName,ResourceBundle bundle,String[] resourceNames) throws StorageHandlerException{
		boolean bundleIsSane = true;

		if (bundleName == null){
			String message = Message.format(
				"Resource bundle name is null; cannot verify the content of a bundle for class {0}.",
				className
			);
			LogEvent.writeLogEntry(Severity.ERROR,Component.SERVER,message);
			throw new StorageHandlerException(message);
		}
		
		if (bundle == null){
			String message = Message.format(
				"Resource bundle is null; cannot verify the content of the bundle named {0} for class {1}.",
				bundleName,
				className
			);
			LogEvent.writeLogEntry(Severity.ERROR,Component.SERVER,message);
			throw new StorageHandlerException(message);
		}
		
		if (resourceNames == null){
			String message = Message.format(
				"Resource name array is null; cannot verify the content of the bundle named {0} for class {1}.",
				bundleName,
				className
			);
			LogEvent.writeLogEntry(Severity.ERROR,Component.SERVER,message);
			throw new StorageHandlerException(message);
		}
		
		// Every name is checked, so all missing entries are logged before false is returned.
		for (int i=0;i<resourceNames.length;i++){
			try{
				// getObject throws MissingResourceException when the key is found neither in the
				// bundle nor in its parents.
				bundle.getObject(resourceNames[i]);
			}
			catch (MissingResourceException mre){
				String message = Message.format(
					"Resource file {0} in class {1} is missing a definition for {2}.",
					bundleName,
					className,
					resourceNames[i]
				);
				LogEvent.writeLogEntry(Severity.WARNING,Component.SERVER,message);
				bundleIsSane = false;
			}
		}
		
		return bundleIsSane;
	}
	
	/**
	 * Checks ProfileSet attributes, including name, for equality. If any
	 * attribute is not equal, returns false.
	 *
	 * @param left the first ProfileSet to compare
	 * @param right the second ProfileSet to compare
	 */
	public static boolean equalAttributes(ProfileSet left,ProfileSet right){
		
		// Two nulls are equal; exactly one null is unequal.
		if (left == null && right == null){
			return true;
		}
		else if (left == null || right == null ){	
			return false;
		}
		
		boolean isEqual = true;

		// Null-safe comparison. The method returns false at the first attribute that differs.
		isEqual = (left.getName() == null) ? (right.getName() == null) : left.getName().equals(right.getName());
		if (!isEqual)return false;

		isEqual = (left.getDescription() == null) ? (right.getDescription() == null) : left.getDescription().equals(right.getDescription());
		if (!isEqual)return false;

		isEqual = (left.getProfileSelectionClass() == null) ? (right.getProfileSelectionClass() == null) : left.getProfileSelectionClass().equals(right.getProfileSelectionClass());
		if (!isEqual)return false;

		isEqual = (left.getValueClass() == null) ? (right.getValueClass() == null) : left.getValueClass().equals(right.getValueClass());
		if (!isEqual)return false;

		isEqual = (left.useQualifiedProfileNames() == right.useQualifiedProfileNames());
		return isEqual;
	}
	
	/**
	 * Checks ProfileDefEntry attributes, including name, for equality. If any
	 * attribute is not equal, returns false.
	 *
	 * @param left the first ProfileDefEntry to compare
	 * @param right the second ProfileDefEntry to compare
	 */
	public static boolean equalAttributes(ProfileDefEntry left,ProfileDefEntry right){
		
		if (left == null && right == null){
			return true;
		}
		else if (left == null || right == null ){	
			return false;
		}
		
		boolean isEqual = true;

		isEqual = (left.getName() == null) ? (right.getName() == null) : left.getName().equals(right.getName());
		if (!isEqual)return false;

		isEqual = (left.getUIExtraData() == null) ? (right.getUIExtraData() == null) : left.getUIExtraData().equals(right.getUIExtraData());
		if (!isEqual)return false;

		isEqual = (left.getUIPrompt() == null) ? (right.getUIPrompt() == null) : left.getUIPrompt().equals(right.getUIPrompt());
		if (!isEqual)return false;

		isEqual = (left.getUIType() == null) ? (right.getUIType() == null) : left.getUIType().equals(right.getUIType());
		if (!isEqual)return false;

		isEqual = (left.isRuntime() == right.isRuntime());
		return isEqual;
	}

	/**
	 * Checks Profile attributes, including name, for equality. If any
	 * attribute is not equal, returns false.
	 *
	 * @param left the first Profile to compare
	 * @param right the second Profile to compare
	 */
	public static boolean equalAttributes(Profile left,Profile right){
		
		if (left == null && right == null){
			return true;
		}
		else if (left == null || right == null ){	
			return false;
		}
		
		boolean isEqual = true;

		isEqual = (left.getName() == null) ? (right.getName() == null) : left.getName().equals(right.getName());
		if (!isEqual)return false;

		isEqual = (left.getParent() == null) ? (right.getParent() == null) : left.getParent().equals(right.getParent());
		if (!isEqual)return false;

		isEqual = (left.isContainer() == right.isContainer());
		return isEqual;
	}
	
	/**
	 * Compares two Profiles and returns true if all attributes, roles and
	 * non-inherited values stored in these profile objects are the same in both.
	 *
	 * @param left the first Profile to compare
	 * @param right the second Profile to compare
	 */
	 public static boolean equals(Profile left,Profile right){

		if (equalAttributes(left,right)){
		
			// Roles are checked in both directions so that each side's roles are a subset of the
			// other's. Duplicate roles are not counted.
			for (Iterator i=left.getRoles();i.hasNext();){
				if (!right.containsRole((String) i.next()))return false;
			}
		 
			for (Iterator i=right.getRoles();i.hasNext();){
				if (!left.containsRole((String) i.next()))return false;
			}

			ProfileValue leftValue = null;
			ProfileValue rightValue = null;

			for (Iterator i=left.getValues();i.hasNext();){
				leftValue = (ProfileValue) i.next();
			 
				// Inherited values are skipped. Both passes are needed because a value that is
				// local on only one side is caught only by the pass over that side.
				if (leftValue.getInherited()) continue;
			 
				rightValue = right.getValue(leftValue.getName());
			 
				if (!leftValue.equals(rightValue)) return false;
			}
		 
			for (Iterator i=right.getValues();i.hasNext();){
				rightValue = (ProfileValue) i.next();
			 
				if (rightValue.getInherited()) continue;
			 
				leftValue = left.getValue(rightValue.getName());
			 
				if (!rightValue.equals(leftValue)) return false;
			}
		 
			return true;
		}
		else return false;
	}
	
	/**
	 * Returns the names of the top-level profiles of the profile set that are
	 * missing from the original profile set or not equal to the original profile
	 * of the same name.
	 *
	 * @param profileSet the profile set to store
	 * @param originalProfileSet the profile set before modifications
	 * @return List of names of top-level profiles that have changed
	 *
	 */
	public static List getUpdatedProfileNames(ProfileSet profileSet,ProfileSet originalProfileSet){

		Iterator profileIterator = null;
		ArrayList updatedProfileNameList = new ArrayList();
 
		// A null profileSet gives an empty list.
		if(profileSet != null){
			profileIterator = profileSet.getProfiles();
			
			while(profileIterator.hasNext()){ // for each top level profile...
				Profile profile = (Profile)profileIterator.next();

				// A profile is listed when there is no original set, no original profile of that
				// name, or Profile.equals reports a difference. Profiles present only in the
				// original are never listed.
				Profile originalProfile = (originalProfileSet == null)? null : originalProfileSet.getProfile(profile.getName());
				if (!((originalProfile != null) && profile.equals(originalProfile))){
					updatedProfileNameList.add(profile.getName());
				}
			}
		}

		return updatedProfileNameList;
	}
	
	/**
	 * Doubles each single quote so that the string can be embedded in an SQL string literal.
	 *
	 * @param unencodedString The string to be encoded.
	 * @return String the string with each single quote doubled
	 *
	 */
	public static String sqlStringEncode(String unencodedString) {
		
		// The input must not be null.
		int singleQuoteIndex = unencodedString.indexOf('\'');

		// short circuit all of the logic if there are no single quotes
		if (singleQuoteIndex == -1) {
			return unencodedString;
		}

		// The worst case is all quotes, which doubles the length: "''" (2 chars) becomes "''''" (4
		// chars).
		char[] encodedString = new char[unencodedString.length() * 2];

		// Copies everything before the first quote in one call. For example, "O'Neil" copies "O",
		// and the loop then yields "O''Neil".
		unencodedString.getChars(0,singleQuoteIndex,encodedString,0);

		// add each character to the encoded String even if it is not
		// a single quote so that arraycopy is not necessary.
		int encodedLength = singleQuoteIndex;

		// Starts at the first quote, since the prefix is already copied.
		for (int i = singleQuoteIndex; i < unencodedString.length(); i++) {
			char c = unencodedString.charAt(i);

			// double-up on single quotes
			if (c == '\'') {
				encodedString[encodedLength++] = c;
			}

			encodedString[encodedLength++] = c;
		}
		return new String(encodedString, 0, encodedLength);
	}
}
