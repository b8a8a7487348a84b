package com.valvatia.util.locale;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocaleSelector
{

	/**
	 * The levels are ordered by closeness, and getClosestMatch relies on a higher number meaning a
	 * better match.
	 */
	private static final int NO_MATCH = 0;
	private static final int DEFAULT_MATCH = 1;
	private static final int LANGUAGE_MATCH = 2;
	private static final int COUNTRY_MATCH = 3;
	private static final int VARIANT_MATCH = 4;
	/**
	 * determine the closest match of a locale in a collection, using a
	 * given default locale if no match is found.
	 * 
	 */
	public static Locale getClosestMatch(
		Locale locale,
		Collection locales,
		Locale defaultLocale)
	{
		Locale bestSoFar = null;
		int bestMatchLevelSoFar = NO_MATCH;

		// scan candidate locales to determine closest match
		for (Iterator i = locales.iterator(); i.hasNext();)
		{
			Locale compare = (Locale) i.next();
			int matchLevel = getMatchLevel(locale, compare, defaultLocale);

			// Strictly greater, so among equally good candidates the first in iteration order
			// wins. If no candidate scores above NO_MATCH, including for an empty collection, null
			// is returned, not defaultLocale.
			if (matchLevel > bestMatchLevelSoFar)
			{
				bestSoFar = compare;
				bestMatchLevelSoFar = matchLevel;
			}
		}
		return bestSoFar;
	}

	/**
	 * get the filenames in a collection that contain indicators of the locale
	 * that best suits the requested locale. This method can be used to read resource
	 * files that have locale indicators in their names. For each base file name (the
	 * name without locale indicator) derived from the collection, the first of the
	 * following names that is present in the collection is added to the result:
	 * 
	 * <ol>
	 * <li>The name for the requested locale with language, country and variant, then
	 *     with language and country, then with the language only. For example, for a
	 *     locale of en_US, "image_en_US.gif" is tried before "image_en.gif".
	 * <li>The same names for the default locale, unless the default locale is identical
	 *     to the requested locale.
	 * <li>The base file name itself.
	 * </ol>
	 * <p>
	 * Note that locale matching is EXACT. If none of these names is present in the
	 * collection, nothing is added to the result collection for that base file name.
	 * 
	 */
	public static Collection getFileNamesForLocale(
		Collection fileNames,
		Locale locale,
		Locale defaultLocale)
	{
		if (defaultLocale == null)
		{
			defaultLocale = Locale.getDefault();
		}

		List names = new LinkedList();
		// A set collapses duplicate base names, but its hash order means the result list does not
		// keep the input order.
		Set baseNames = new HashSet();

		// collect the base names of all file names, then find the
		// best matching file for each of them

		for (Iterator i = fileNames.iterator(); i.hasNext();)
		{
			// Base names come from toString(), but matching later calls contains() with Strings,
			// so only String elements can be found as matches.
			String fileName = i.next().toString();
			String baseName = getBaseName(fileName);
			baseNames.add(baseName);
		}

		for (Iterator i = baseNames.iterator(); i.hasNext();)
		{
			String baseName = (String) i.next();
			String match =
				getMatchingFileName(
					baseName,
					fileNames,
					locale,
					defaultLocale);
			if (match != null)
			{
				names.add(match);
			}
		}

		return names;
	}

	/** Return the best-match of a specific base file name (without locale indicator) in
	 *  a matching base file name for a given request locale. This method is called by
	 *  getFileNamesForLocale, but may be used outside of the scope of that method.
	 *
	 */

	public static String getMatchingFileName(
		String baseName,
		Collection fileNames,
		Locale locale,
		Locale defaultLocale)
	{
		// find best match for original locale

		if (defaultLocale == null)
		{
			defaultLocale = Locale.getDefault();
		}

		String match = null;
		// Candidates run from most to least specific, so the first one present in the collection
		// is the best match. Null means none was present.
		List candidates = getCandidates(baseName, locale, defaultLocale);
		for (Iterator i = candidates.iterator(); i.hasNext();)
		{
			String candidate = (String) i.next();
			if (fileNames.contains(candidate))
			{
				match = candidate;
				break;
			}
		}
		return match;
	}

	/** Return a list of File names for the standard resource based on locale. This method
	 *  calculates the most specific to least specific filenames that match the given
	 *  locale from the internationalization standards (see documentation on 
	 *  getFileNamesForLocale).
	 *
	 */

	public static List getCandidates(
		String baseName,
		Locale locale,
		Locale defaultLocale)
	{
		// most to least specific locale matches

		List candidates = new ArrayList();

		String language1 = locale.getLanguage();
		String country1 = locale.getCountry();
		String variant1 = locale.getVariant();

		String language2 = defaultLocale.getLanguage();
		String country2 = defaultLocale.getCountry();
		String variant2 = defaultLocale.getVariant();

		// A request locale with no language adds no candidates of its own, so the search starts
		// with the default locale.
		if (language1.length() > 0)
		{
			// locale has language spec -- use it, and any subordinates

			if (country1.length() > 0)
			{
				if (variant1.length() > 0)
				{
					candidates.add(
						getCandidate(
							baseName,
							StringUtil.strcat(
								"_",
								language1,
								"_",
								country1,
								"_",
								variant1)));
				}

				candidates.add(
					getCandidate(
						baseName,
						StringUtil.strcat("_", language1, "_", country1)));
			}

			candidates.add(
				getCandidate(baseName, StringUtil.strcat("_", language1)));
		}

		// Skipped only when the two locales are fully equal. For en_US against en, "_en" is listed
		// twice, which is harmless because the first hit wins.
		if (language2.length() > 0 && !locale.equals(defaultLocale))
		{
			// default locale has language spec -- use it, and any subordinates

			if (country2.length() > 0)
			{
				if (variant2.length() > 0)
				{
					candidates.add(
						getCandidate(
							baseName,
							StringUtil.strcat(
								"_",
								language2,
								"_",
								country2,
								"_",
								variant2)));
				}

				candidates.add(
					getCandidate(
						baseName,
						StringUtil.strcat("_", language2, "_", country2)));
			}

			candidates.add(
				getCandidate(baseName, StringUtil.strcat("_", language2)));
		}

		// finally fall back to the base name

		candidates.add(baseName);

		return candidates;
	}

	/** Calculates the locale-specific candidate name from the base name, in the following
	 *  format:
	 *
	 * basename_localemodifier.extension
	 *
	 * For example, the base name Schedule.html and the locale modifier en_US_WIN would
	 * produce Schedule_en_US_WIN.html.
	 *
	 */

	private static String getCandidate(String baseName, String localeModifier)
	{
		String extension = "";

		// find extension, if any

		int iExtension = baseName.lastIndexOf('.');

		// Greater than zero, so a name starting with a dot, such as ".htaccess", counts as having
		// no extension and the modifier goes at the end. "Schedule.html" with "_en_US" gives
		// "Schedule_en_US.html".
		if (iExtension > 0)
		{
			extension = baseName.substring(iExtension);
			baseName = baseName.substring(0, iExtension);
		}

		return baseName + localeModifier + extension;
	}

	/** Categorize a list of file names by locale. This method enumerates over a list
	 *  of file names and returns a Map where the keys are Locales, and the values are
	 *  sets of filenames for those locales. The filenames can have arbitrary relative
	 *  folder names, and will be returned as given.
	 *
	 */

	public static Map categorizeFileNamesByLocale(
		Collection fileNames,
		Locale defaultLocale)
	{
		Map map = new HashMap();

		for (Iterator i = fileNames.iterator(); i.hasNext();)
		{
			String fileName = i.next().toString();

			// Names without a locale modifier are filed under defaultLocale, or under
			// Locale.getDefault() when that is null.
			Locale locale = getLocaleFromFileName(fileName, defaultLocale);

			Set inLocale = (Set) map.get(locale);

			if (inLocale == null)
			{
				inLocale = new HashSet();
			}

			inLocale.add(fileName);

			map.put(locale, inLocale);
		}

		return map;
	}

	/** Determine the Locale that is supported by the given file name, using the base file
	 *  name and the locale modifier present in the file name. For example, for a fileName
	 *  with a value of "images/Schedule_en_US.gif", the value of
	 *  new Locale("en", "US") will be returned.
	 *
	 */

	public static Locale getLocaleFromFileName(
		String fileName,
		Locale defaultLocale)
	{
		return getLocaleInfoFromFileName(fileName, defaultLocale).getLocale();
	}

	/** Calculate the base name for a given filename -- this will be everything in the 
	 *  filename without the locale modifiers.
	 *
	 */

	public static String getBaseName(String fileName)
	{
		// No default is passed because only the base name is used here.
		return getLocaleInfoFromFileName(fileName, null).getBaseName();
	}

	/** Calculate the LocaleInfo object for a given file name, that contains the base
	 *  name of the file, and the Locale. Calling this method to obtain the information
	 *  for a given file name is more efficient than calling both getLocaleFromFileName
	 *  and getBaseName on the same file name.
	 *
	 */

	public static LocaleInfo getLocaleInfoFromFileName(
		String fileName,
		Locale defaultLocale)
	{
		LocaleInfo info = new LocaleInfo();

		if (defaultLocale == null)
		{
			defaultLocale = Locale.getDefault();
		}

		// remove file extension and tokenize using '_' delimiter ...
		String extension = "";
		int iExtension = fileName.lastIndexOf('.');

		if (iExtension > 0)
		{
			// The extension keeps its dot. Checking > 0 treats a leading dot as part of the name,
			// as in getCandidate.
			extension = "." + fileName.substring(iExtension + 1);
			fileName = fileName.substring(0, iExtension);
		}

		// Tokens are taken over the name without its extension, folder part included, though only
		// the last tokens are examined.
		String[] tokens = StringUtil.tokenize(fileName, "_", false);

		if (tokens == null || tokens.length == 0)
		{
			info.baseName = fileName + extension;
			info.locale = defaultLocale;
			return info;
		}

		int nDiscriminators = 0;
		int iToken;

		// Up to the last three tokens are examined, never the first, and only their length is
		// checked, so any two-character token counts as a discriminator. A last token of another
		// length counts as a variant when the two tokens before it have two characters.
		for (iToken = 1; iToken <= 3 && iToken < tokens.length; iToken++)
		{
			String token = tokens[tokens.length - iToken];

			// a locale discriminator has two letters ...
			if (token.length() != 2)
			{
				break;
			}

			nDiscriminators++;
		}

		if (nDiscriminators == 0
			&& tokens.length > 3
			&& tokens[tokens.length - 2].length() == 2
			&& tokens[tokens.length - 3].length() == 2)
		{
			nDiscriminators = 3;
		}

		switch (nDiscriminators)
		{
			case 1 :
				{
					// 3 is "_" plus a two-letter code, so "images/Schedule_en.gif" gives base
					// "images/Schedule.gif" and Locale "en".
					info.baseName =
						fileName.substring(0, fileName.length() - 3)
							+ extension;
					info.locale =
						new Locale(tokens[tokens.length - 1].toLowerCase());
					break;
				}

			case 2 :
				{
					// 6 covers "_en_US", so "images/Schedule_en_US.gif" gives
					// "images/Schedule.gif" and Locale("en", "US"). Case is normalised, so
					// "_EN_us" parses the same.
					info.baseName =
						fileName.substring(0, fileName.length() - 6)
							+ extension;
					info.locale =
						new Locale(
							tokens[tokens.length - 2].toLowerCase(),
							tokens[tokens.length - 1].toUpperCase());
					break;
				}

			case 3 :
				{
					info.baseName =
						fileName.substring(
							0,
							fileName.length() - 7 - tokens[tokens.length - 1].length())
							+ extension;
					info.locale =
						new Locale(
							tokens[tokens.length - 3].toLowerCase(),
							tokens[tokens.length - 2].toUpperCase(),
							tokens[tokens.length - 1]);
					break;
				}

			default :
				{
					// Names without a two-letter suffix are returned whole with the default
					// locale.
					info.baseName = fileName + extension;
					info.locale = defaultLocale;
					break;
				}
		}

		return info;
	}

	// determine degree of match by checking to see if the locales
	// are an exact match, or a match for the same language/country.
	//
	// If there are no matches, try to match the default
	private static int getMatchLevel(
		Locale l1,
		Locale l2,
		Locale defaultLocale)
	{
		// Language is tested first, so a candidate with the same language but another country
		// outranks the default locale. The default is only considered for candidates in another
		// language. VARIANT_MATCH means language, country and variant are all equal.
		if (l1.getLanguage().equals(l2.getLanguage()))
		{
			if (l1.getCountry().equals(l2.getCountry()))
			{
				if (l1.getVariant().equals(l2.getVariant()))
				{
					return VARIANT_MATCH;
				}
				else
				{
					return COUNTRY_MATCH;
				}
			}
			else
			{
				return LANGUAGE_MATCH;
			}
		}

		else
		{
			if (l2.equals(defaultLocale))
			{
				return DEFAULT_MATCH;
			}
		}

		return NO_MATCH;
	}

	private static final String LOCALE_INFO_VARIABLE_NAME = "LocaleInfo";
	private static final String LOCALE_INFO_COUNTRY_ELEMENT = "Country";
	private static final String LOCALE_INFO_LANGUAGE_ELEMENT = "Language";

	private static final String LANGUAGE_JAPANESE = "ja";
	private static final String COUNTRY_JAPAN = "JP";

	/** Return the Locale for the given WebAppAccess. If the webAppAccess is not specified
	 *  (or null), it is taken from the current WebAppAccess stack. If the information for
	 *  the Locale cannot be found from the variable named LocaleInfo, then the default
	 *  Locale as specified by Locale.getDefault() is used. The LocaleInfo variable should
	 *  have a "Language" and a "Country" element.
	 *
	 */

	public static Locale getLocale(WebAppAccess webAppAccess)
	{
		try
		{
			// no web app implies "get it off the stack"
			if (webAppAccess == null)
			{
				webAppAccess = CurrentWebAppAccessStack.peek();
			}

			IXml localeInfo =
				webAppAccess.getVariables().getXml(LOCALE_INFO_VARIABLE_NAME);
			// A missing LocaleInfo variable falls through to the JVM default.
			if (localeInfo != null)
			{
				String language =
					localeInfo.getText(LOCALE_INFO_LANGUAGE_ELEMENT);
				String country =
					localeInfo.getText(LOCALE_INFO_COUNTRY_ELEMENT);

				if (language != null && language.length() > 0)
				{
					if (StringUtil.isEmpty(country)
						&& language.equals(LANGUAGE_JAPANESE))
					{
						// Japanese with no country is given JP as its country.
						country = COUNTRY_JAPAN;
					}

					// A missing country is passed as an empty string, as the constructor rejects
					// null.
					return new Locale(language, country == null ? "" : country);
				}
			}
		}
		catch (Exception e)
		{
			// Squelch and fall through and return default locale.
		}

		// Any failure above, such as an empty WebAppAccess stack, also ends here.
		return Locale.getDefault();
	}

	/** Class that contains the result of parsing a FileName with a locale modifier -- this
	 *  includes the file name with the locale indication removed, and the Locale that
	 *  is specified, or that is the default Locale if none is specified.
	 *
	 */

	public static class LocaleInfo
	{
		/** Get the baseName for this LocaleInfo. *
		 */

		public String getBaseName()
		{
			return baseName;
		}

		/** Set the baseName for this LocaleInfo. *
		 */

		public void setBaseName(String baseName)
		{
			this.baseName = baseName;
		}

		/** The locale information from this object. *
		 */

		public Locale getLocale()
		{
			return locale;
		}

		/** Set the locale for this LocaleInfo. *
		 */

		public void setLocale(Locale locale)
		{
			this.locale = locale;
		}

		/** The file name with locale modifications removed. *
		 */

		protected String baseName;

		/** The locale determined from the file name. *
		 */

		protected Locale locale;

	}

}
