/*
 * Turns an entity name into a character, using one of two name-to-code tables chosen by the HTML
 * mode flag. Each table is built into a hashtable on the first lookup in its mode and then reused.
 * A name missing from the table may still be a numeric reference starting with '#'. Any other name
 * yields 0.
 */
package com.valvatia.util.parser;

import java.util.Hashtable;

/**
 * Class to look up entities by name.  The names are retrieved from one of two tables:
 * the base XML entities or the HTML entities.
 */

public class Entities
{
	/**
	 * Each entry is a name, one space and a decimal code; initialize splits it at the space.
	 */
	private static String[] xmlEntities =
	{
		"quot 34",
		"amp 38",
		"lt 60",
		"apos 39",
		"gt 62",
	};
	
	/**
	 * Entries that are a lone "#" only separate groups and are skipped when the table is built.
	 */
	private static String[] htmlEntities =
	{
		"quot 34",
		"amp 38",
		"lt 60",
		"gt 62",
		"nbsp 160",
		"iexcl 161",
		"cent 162",
		"pound 163",
		"curren 164",
		"yen 165",
		"brvbar 166",
		"sect 167",
		"uml 168",
		"copy 169",
		"ordf 170",
		"laquo 171",
		"not 172",
		"shy 173",
		"reg 174",
		"macr 175",
		"deg 176",
		"plusmn 177",
		"sup2 178",
		"sup3 179",
		"acute 180",
		"micro 181",
		"para 182",
		"middot 183",
		"cedil 184",
		"sup1 185",
		"ordm 186",
		"raquo 187",
		"frac14 188",
		"frac12 189",
		"frac34 190",
		"iquest 191",
		"Agrave 192",
		"Aacute 193",
		"Acirc 194",
		"Atilde 195",
		"Auml 196",
		"Aring 197",
		"AElig 198",
		"Ccedil 199",
		"Egrave 200",
		"Eacute 201",
		"Ecirc 202",
		"Euml 203",
		"Igrave 204",
		"Iacute 205",
		"Icirc 206",
		"Iuml 207",
		"ETH 208",
		"Ntilde 209",
		"Ograve 210",
		"Oacute 211",
		"Ocirc 212",
		"Otilde 213",
		"Ouml 214",
		"times 215",
		"Oslash 216",
		"Ugrave 217",
		"Uacute 218",
		"Ucirc 219",
		"Uuml 220",
		"Yacute 221",
		"THORN 222",
		"szlig 223",
		"agrave 224",
		"aacute 225",
		"acirc 226",
		"atilde 227",
		"auml 228",
		"aring 229",
		"aelig 230",
		"ccedil 231",
		"egrave 232",
		"eacute 233",
		"ecirc 234",
		"euml 235",
		"igrave 236",
		"iacute 237",
		"icirc 238",
		"iuml 239",
		"eth 240",
		"ntilde 241",
		"ograve 242",
		"oacute 243",
		"ocirc 244",
		"otilde 245",
		"ouml 246",
		"divide 247",
		"oslash 248",
		"ugrave 249",
		"uacute 250",
		"ucirc 251",
		"uuml 252",
		"yacute 253",
		"thorn 254",
		"yuml 255",
		"#",
		"fnof 402",
		"#",
		"Alpha 913",
		"Beta 914",
		"Gamma 915",
		"Delta 916",
		"Epsilon 917",
		"Zeta 918",
		"Eta 919",
		"Theta 920",
		"Iota 921",
		"Kappa 922",
		"Lambda 923",
		"Mu 924",
		"Nu 925",
		"Xi 926",
		"Omicron 927",
		"Pi 928",
		"Rho 929",
		"Sigma 931",
		"Tau 932",
		"Upsilon 933",
		"Phi 934",
		"Chi 935",
		"Psi 936",
		"Omega 937",
		"alpha 945",
		"beta 946",
		"gamma 947",
		"delta 948",
		"epsilon 949",
		"zeta 950",
		"eta 951",
		"theta 952",
		"iota 953",
		"kappa 954",
		"lambda 955",
		"mu 956",
		"nu 957",
		"xi 958",
		"omicron 959",
		"pi 960",
		"rho 961",
		"sigmaf 962",
		"sigma 963",
		"tau 964",
		"upsilon 965",
		"phi 966",
		"chi 967",
		"psi 968",
		"omega 969",
		"thetasym 977",
		"upsih 978",
		"piv 982",
		"#",
		"bull 8226",
		"hellip 8230",
		"prime 8242",
		"Prime 8243",
		"oline 8254",
		"frasl 8260",
		"#",
		"weierp 8472",
		"image 8465",
		"real 8476",
		"trade 8482",
		"alefsym 8501",
		"#",
		"larr 8592",
		"uarr 8593",
		"rarr 8594",
		"darr 8595",
		"harr 8596",
		"crarr 8629",
		"lArr 8656",
		"uArr 8657",
		"rArr 8658",
		"dArr 8659",
		"hArr 8660",
		"#",
		"forall 8704",
		"part 8706",
		"exist 8707",
		"empty 8709",
		"nabla 8711",
		"isin 8712",
		"notin 8713",
		"ni 8715",
		"prod 8719",
		"sum 8721",
		"minus 8722",
		"lowast 8727",
		"radic 8730",
		"prop 8733",
		"infin 8734",
		"ang 8736",
		"and 8743",
		"or 8744",
		"cap 8745",
		"cup 8746",
		"int 8747",
		"there4 8756",
		"sim 8764",
		"cong 8773",
		"asymp 8776",
		"ne 8800",
		"equiv 8801",
		"le 8804",
		"ge 8805",
		"sub 8834",
		"sup 8835",
		"nsub 8836",
		"sube 8838",
		"supe 8839",
		"oplus 8853",
		"otimes 8855",
		"perp 8869",
		"sdot 8901",
		"#",
		"lceil 8968",
		"rceil 8969",
		"lfloor 8970",
		"rfloor 8971",
		"lang 9001",
		"rang 9002",
		"#",
		"loz 9674",
		"#",
		"spades 9824",
		"clubs 9827",
		"hearts 9829",
		"diams 9830",
		"#",
		"OElig 338",
		"oelig 339",
		"Scaron 352",
		"scaron 353",
		"Yuml 376",
		"#",
		"circ 710",
		"tilde 732",
		"#",
		"ensp 8194",
		"emsp 8195",
		"thinsp 8201",
		"zwnj 8204",
		"zwj 8205",
		"lrm 8206",
		"rlm 8207",
		"ndash 8211",
		"mdash 8212",
		"lsquo 8216",
		"rsquo 8217",
		"sbquo 8218",
		"ldquo 8220",
		"rdquo 8221",
		"bdquo 8222",
		"dagger 8224",
		"Dagger 8225",
		"permil 8240",
		"lsaquo 8249",
		"rsaquo 8250",
		"euro 8364",
	};
	
	/**
	 * Null until the first lookup in the matching mode; getEntityChar then fills each one once.
	 */
	static Hashtable htHtml = null;
	static Hashtable htXml = null;

	public static char getEntityChar(String entity, boolean htmlMode)
	{
		Hashtable ht = null;
		if (htmlMode)
		{
			if (htHtml == null)
			{
				htHtml = initialize(htmlEntities);
			}
			ht = htHtml;
		}
		else
		{
			if (htXml == null)
			{
				htXml = initialize(xmlEntities);
			}
			ht = htXml;
		}

		// Table lookup comes first, so a name in the table wins over the numeric form.
		Character c = (Character) ht.get(entity);

		if (c != null)
		{
			return c.charValue();
		}
		else if (entity.charAt(0) == '#')
		{
			// Drop the '#' and read the rest as a decimal number, so "#38" gives 38.
			String numStr = entity.substring(1);
			int val = 0;
			try
			{
			val = Integer.parseInt(numStr);
			}
			catch (NumberFormatException ne)
			{
				// Do nothing - we'll return 0....
			}

			// A value that does not parse as decimal leaves val at 0. The cast keeps only the low
			// 16 bits, so numbers above 65535 wrap around.
			return((char) val);
		}
		else
		{
			// Returns 0 for an unknown name that is not numeric, the same result a failed numeric
			// parse gives.
			return 0;
		}
	}

	/**
	 * Builds a lookup table from name/code lines. For example, "amp 38" splits at the space into
	 * the name "amp" and the value "38", and is stored as the character with code 38.
	 */
	private static Hashtable initialize(String[] entities)
	{
		Hashtable ht = new Hashtable();

		for (int i = 0; i < entities.length; i++)
		{
			String line = entities[i];

			// Skips empty lines and lines starting with '#', such as the group separators.
			if (line.length() != 0 && line.charAt(0) != '#')
			{
				int index = line.indexOf(' ');

				// Requires the space at index 2 or later, so a name must have at least two
				// characters; shorter lines are ignored.
				if (index > 1)
				{
					String name = line.substring(0, index);
					index++;
	
					// A line that ends right after the space has no value and adds no entry.
					if (index < line.length())
					{
						String value = line.substring(index);
						index = value.indexOf(' ');
		
						// Keeps only the text up to any second space, so trailing words on a line
						// are dropped before parsing.
						if (index > 0)
						{
							value = value.substring(0, index);
						}
	
						// A value that is not a decimal number makes parseInt throw here, and the
						// exception passes out of getEntityChar.
						int code = Integer.parseInt(value);
						ht.put(name, new Character((char) code));
					}
				}
			}
		}
		return ht;
	}
}
