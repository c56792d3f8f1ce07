/*
 * Offers static checks on form text: trimming with a null default, character-class tests for
 * digits, decimals, letters, e-mail and ZIP+4 shapes, and calendar validation of date-time parts.
 * Most checks trim first and take a bRequired flag that decides whether blank text passes. Among
 * the checks that test for null, all but isAlphaNumeric return false; isAlphaNumeric treats null
 * as blank.
 */
package com.obrerio.util;

public class Validate {

	/**
	 * Returns "" for null and the trimmed text otherwise.
	 */
	public static String NullSafe(String strEntry) {
		try {
			if (strEntry == null)
				strEntry = "";
			else
				strEntry = strEntry.trim();
			return strEntry;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Puts escChar before every occurrence of escMe, so escaping a quote with itself turns it's
	 * into it''s.
	 */
	public static String escapeChar(String escStr, char escMe, char escChar) {
		char myChars[] = escStr.toCharArray();
		String returnMe = "";
		for (int i = 0; i < myChars.length; i++) {
			if (myChars[i] == escMe)
				returnMe = returnMe + escChar;
			returnMe = returnMe + myChars[i];
		}

		return returnMe;
	}

	/**
	 * Accepts only digit characters after trimming, so signs, points and commas fail; blank text
	 * passes when bRequired is false.
	 */
	public static boolean isNumeric(String strEntry, boolean bRequired) {
		if (strEntry == null)
			return false;
		if (strEntry.trim().equals("") && bRequired)
			return false;
		try {
			strEntry = strEntry.trim();
			for (int i = 0; i < strEntry.length(); i++) {
				char c = strEntry.charAt(i);
				if (!Character.isDigit(c))
					return false;
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Like isNumeric but allows a single '.', so "3.14" and ".5" pass while "1.2.3" and "-1" fail.
	 */
	public static boolean isFloat(String strEntry, boolean bRequired) {
		boolean bDecSet = false;
		if (strEntry == null)
			return false;
		if (strEntry.trim().equals("") && bRequired)
			return false;
		try {
			strEntry = strEntry.trim();
			for (int i = 0; i < strEntry.length(); i++) {
				char c = strEntry.charAt(i);
				if (!Character.isDigit(c))
					if (c == '.') {
						if (bDecSet)
							return false;
					} else {
						return false;
					}
				if (c == '.')
					bDecSet = true;
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Counts only space, tab and newline; a carriage return or other whitespace does not match.
	 */
	public static boolean containsWhiteSpace(String strEntry) {
		for (int i = 0; i < strEntry.length(); i++) {
			char c = strEntry.charAt(i);
			if (c == ' ' || c == '\t' || c == '\n')
				return true;
		}

		return false;
	}

	/**
	 * Null counts as blank, and blank text, including whitespace only, passes when bRequired is
	 * false.
	 */
	public static boolean isAlphaNumeric(String strEntry, boolean bRequired) {
		if (strEntry == null)
			strEntry = "";
		if (strEntry.trim().equals("") && bRequired)
			return false;
		if (strEntry.equals("") && !bRequired)
			return true;
		strEntry = strEntry.trim();
		for (int i = 0; i < strEntry.length(); i++) {
			char c = strEntry.charAt(i);
			if (!Character.isLetterOrDigit(c))
				return false;
		}

		return true;
	}

	/**
	 * Letters only after trimming; blank text passes when bRequired is false.
	 */
	public static boolean isAlpha(String strEntry, boolean bRequired) {
		if (strEntry == null)
			return false;
		if (strEntry.trim().equals("") && bRequired)
			return false;
		strEntry = strEntry.trim();
		for (int i = 0; i < strEntry.length(); i++) {
			char c = strEntry.charAt(i);
			if (!Character.isLetter(c))
				return false;
		}

		return true;
	}

	/**
	 * Requires a '.' anywhere, a letter or digit first, exactly one '@' that is not last, and
	 * otherwise only letters, digits, '.', apostrophe, '_' and '-'. The dot may sit before the
	 * '@', so "a.b@c" passes.
	 */
	public static boolean isEmail(String strEntry) {
		int iFound = 0;
		if (strEntry == null || strEntry.trim().equals(""))
			return false;
		try {
			strEntry = strEntry.trim();
			if (strEntry.indexOf(".") == -1)
				return false;
			char c = strEntry.charAt(0);
			if (!Character.isLetterOrDigit(c))
				return false;
			for (int i = 1; i < strEntry.length(); i++) {
				c = strEntry.charAt(i);
				if (c == '@')
					iFound++;
				else if (!Character.isLetterOrDigit(c) && c != '.' && c != '\'' && c != '_' && c != '-')
					return false;
			}

			// c still holds the last character from the loop.
			if (iFound != 1 || c == '@')
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Accepts any mix of digits and hyphens with no length or position check, so "12345-6789" and
	 * "-" both pass.
	 */
	public static boolean isZipPlusFour(String strEntry, boolean bRequired) {
		if (strEntry == null)
			return false;
		if (strEntry.trim().equals("") && bRequired)
			return false;
		try {
			strEntry = strEntry.trim();
			for (int i = 0; i < strEntry.length(); i++) {
				char c = strEntry.charAt(i);
				if (!Character.isDigit(c) && c != '-')
					return false;
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Each part must be a plain integer string; anything else throws NumberFormatException to the
	 * caller.
	 */
	public static boolean isValidDateCombination(String year, String month,
			String day, String hour, String minute, String second)
			throws NumberFormatException {
		return isValidDateCombination(Integer.parseInt(year), Integer
				.parseInt(month), Integer.parseInt(day), Integer
				.parseInt(hour), Integer.parseInt(minute), Integer
				.parseInt(second));
	}

	/**
	 * Checks each field's range, then the month length; the year must be 1582 or later. Month 1
	 * with day 29 fails in year 2001, since it is not a leap year and the limit is 28.
	 */
	public static boolean isValidDateCombination(int year, int month, int day,
			int hour, int minute, int second) {
		if (second < 0)
			return false;
		if (second > 59)
			return false;
		if (minute < 0)
			return false;
		if (minute > 59)
			return false;
		if (hour < 0)
			return false;
		if (hour > 23)
			return false;
		if (day < 1)
			return false;
		if (day > 31)
			return false;
		if (month < 0)
			return false;
		if (month > 11)
			return false;
		if (year < 1582)
			return false;
		// months are zero-based
		switch (month) {
		case 0:
		case 2:
		case 4:
		case 6:
		case 7:
		case 9:
		case 11:
			break;

		case 1:
			int dayLimit = 0;
			if (isLeapYear(year))
				dayLimit = 29;
			else
				dayLimit = 28;
			if (day > dayLimit)
				return false;
			break;

		case 3:
			if (day > 30)
				return false;
			break;

		case 5:
			if (day > 30)
				return false;
			break;

		case 8:
			if (day > 30)
				return false;
			break;

		case 10:
			if (day > 30)
				return false;
			break;

		default:
			return false;
		}
		return true;
	}

	/**
	 * Century years must divide by 400 and others by 4, so 1900 is not a leap year while 2000 and
	 * 2024 are.
	 */
	public static boolean isLeapYear(int year) {
		if (year % 100 == 0)
			return year % 400 == 0;
		else
			return year % 4 == 0;
	}

	/**
	 * Trims and tries Integer.parseInt, so "-12" passes while "1.5" and values beyond int range
	 * fail; only NumberFormatException is caught, so null is not handled.
	 */
	public static boolean isInt(String checkForInt) {
		boolean goodIntString = true;
		try {
			Integer.parseInt(checkForInt.trim());
		} catch (NumberFormatException nfe) {
			goodIntString = false;
		}
		return goodIntString;
	}
}
