// Dates to text and back with a Java date pattern: y (year), M (month; MMM and longer give the
// month name), d (day); other characters are copied as they are.
var WUtilities = {};

WUtilities.tokens = function(pattern)
{
	var tokens = [];
	for (var i = 0; i < pattern.length; )
	{
		var c = pattern.charAt(i), j = i;
		while (j < pattern.length && pattern.charAt(j) == c)
			j++;
		tokens.push(pattern.substring(i, j));
		i = j;
	}
	return tokens;
};

WUtilities.pad = function(n, width)
{
	var s = "" + n;
	while (s.length < width)
		s = "0" + s;
	return s;
};

WUtilities.formatDate = function(date, pattern, monthNames)
{
	var tokens = WUtilities.tokens(pattern), s = "";
	for (var i = 0; i < tokens.length; i++)
	{
		var t = tokens[i], c = t.charAt(0);
		if (c == "y")
			s += t.length == 2 ? WUtilities.pad(date.getFullYear() % 100, 2) : date.getFullYear();
		else if (c == "M")
			s += t.length > 2 ? monthNames[date.getMonth()] : WUtilities.pad(date.getMonth() + 1, t.length);
		else if (c == "d")
			s += WUtilities.pad(date.getDate(), t.length);
		else
			s += t;
	}
	return s;
};

// Gives null when the text does not match the pattern.
WUtilities.parseDate = function(text, pattern, monthNames)
{
	var tokens = WUtilities.tokens(pattern), pos = 0, year = null, month = null, day = null;
	for (var i = 0; i < tokens.length; i++)
	{
		var t = tokens[i], c = t.charAt(0);
		if (c == "M" && t.length > 2)
		{
			for (var m = 0; m < monthNames.length && month == null; m++)
				if (text.substr(pos, monthNames[m].length) == monthNames[m])
				{
					month = m;
					pos += monthNames[m].length;
				}
			if (month == null)
				return null;
		}
		else if (c == "y" || c == "M" || c == "d")
		{
			var digits = /^\d+/.exec(text.substring(pos));
			if (!digits)
				return null;
			var n = parseInt(digits[0], 10);
			pos += digits[0].length;
			if (c == "y")
				year = t.length == 2 && n < 100 ? 2000 + n : n;
			else if (c == "M")
				month = n - 1;
			else
				day = n;
		}
		else if (text.substr(pos, t.length) == t)
			pos += t.length;
		else
			return null;
	}
	if (year == null || month == null || day == null || pos != text.length)
		return null;
	return new Date(year, month, day);
};
