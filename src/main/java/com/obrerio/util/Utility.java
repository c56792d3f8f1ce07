/*
 * Collects static helpers that parse lenient numeric, boolean and date text, format dates, sort
 * and merge collections, read files, hash and reversibly encrypt strings, send mail and write a
 * rotating log file. Date parsing and formatting lazily build shared SimpleDateFormat fields whose
 * patterns come from ServerProps, and getDate and dateTimeStr share one formatter. Logging keeps a
 * static writer, a line counter and a limit; once the limit is reached the writer is dropped, so
 * the next call reopens the file after renaming the old one with a timestamp. encrypt and decrypt
 * are inverses through the same key and the hex helpers.
 */
package com.obrerio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

public class Utility {

	/**
	 * Strips grouping commas, then tries an integer parse and falls back to a float parse
	 * truncated toward zero; null or unparseable text gives 0. For example "1,234" gives 1234,
	 * "12.7" gives 12 and "abc" gives 0.
	 */
	public static int getInt(String intStr) {
		if (intStr == null)
			return 0;
		try {
			intStr = intStr.replaceAll(",", "");
			return Integer.valueOf(intStr).intValue();
		} catch (Exception x) {
			try {
				return Float.valueOf(intStr).intValue();
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/**
	 * Same steps as getInt with long results, so "1,234.9" gives 1234.
	 */
	public static long getLong(String longStr) {
		if (longStr == null)
			return 0L;
		try {
			longStr = longStr.replaceAll(",", "");
			return Long.valueOf(longStr).longValue();
		} catch (Exception x) {
			try {
				return Float.valueOf(longStr).longValue();
			} catch (Exception e) {
				return 0L;
			}
		}
	}

	/**
	 * Null input, unparseable text and a comma after the point all give 0.0; "1,234.5" gives
	 * 1234.5 while "1.234,5" gives 0.0.
	 */
	public static double getDouble(String fltStr) {
		if (fltStr == null)
			return 0.0D;
		try {
			// a grouping comma after the decimal point is rejected
			if (fltStr.indexOf(".") != -1 && fltStr.indexOf(",") > fltStr.indexOf("."))
				throw new Exception("Invalid decimal value:" + fltStr);
			fltStr = fltStr.replaceAll(",", "");
			return Double.valueOf(fltStr).doubleValue();
		} catch (Exception x) {
			return 0.0D;
		}
	}

	/**
	 * Accepts true, yes and y in any case as true; every other value, including null, gives false.
	 */
	public static boolean getBoolean(String boolStr) {
		if ("true".equalsIgnoreCase(boolStr))
			return true;
		if ("yes".equalsIgnoreCase(boolStr))
			return true;
		if ("y".equalsIgnoreCase(boolStr))
			return true;
		if ("false".equalsIgnoreCase(boolStr))
			return false;
		if ("no".equalsIgnoreCase(boolStr))
			return false;
		if ("n".equalsIgnoreCase(boolStr))
			return false;
		else
			return false;
	}

	/**
	 * Text without a colon gets " 00:00:00" appended, so a date-only value parses as midnight
	 * under the datetime pattern; text that does not match the pattern throws ParseException.
	 */
	public static Date getDate(String dateStr) throws ParseException {
		if (dateStr.indexOf(":") == -1)
			dateStr = dateStr + " 00:00:00";
		// The formatter is built once and shared with dateTimeStr, so a later change to
		// DATETIME_FORMAT is not picked up once it exists.
		if (dateTimeFormatter == null) {
			String dateFmt = ServerProps.getDefaultInstance().getValueStr(
					"DATETIME_FORMAT", "MM/dd/yyyy HH:mm:ss");
			dateTimeFormatter = new SimpleDateFormat(dateFmt, Locale.US);
		}
		return dateTimeFormatter.parse(dateStr);
	}

	/**
	 * A null date gives an empty string; DATE_FORMAT is read only on the first call.
	 */
	public static String dateStr(Date date_) {
		if (date_ == null)
			return "";
		if (dateFormatter == null) {
			String dateFmt = ServerProps.getDefaultInstance().getValueStr(
					"DATE_FORMAT", "MM/dd/yyyy");
			dateFormatter = new SimpleDateFormat(dateFmt, Locale.US);
		}
		return dateFormatter.format(date_);
	}

	public static String dateTimeStr(Date date_) {
		if (date_ == null)
			return "";
		if (dateTimeFormatter == null) {
			String dateFmt = ServerProps.getDefaultInstance().getValueStr(
					"DATETIME_FORMAT", "MM/dd/yyyy HH:mm:ss");
			dateTimeFormatter = new SimpleDateFormat(dateFmt, Locale.US);
		}
		return dateTimeFormatter.format(date_);
	}

	public static String timeStr(Date date_) {
		if (date_ == null)
			return "";
		if (timeFormatter == null) {
			String dateFmt = ServerProps.getDefaultInstance().getValueStr(
					"TIME_FORMAT", "HH:mm:ss");
			timeFormatter = new SimpleDateFormat(dateFmt, Locale.US);
		}
		return timeFormatter.format(date_);
	}

	/**
	 * Copies into an array, sorts it by toString order and returns a new Vector, leaving the input
	 * untouched; null or empty input is returned as the same instance.
	 */
	public static Vector sort(Vector input, boolean ascending) {
		if (input == null || input.size() == 0)
			return input;
		Object array[] = new Object[input.size()];
		input.copyInto(array);
		array = sort(array, ascending);
		Vector out = new Vector();
		for (int i = 0; i < array.length; i++)
			out.add(array[i]);

		return out;
	}

	/**
	 * List counterpart of the Vector overload, returning a new ArrayList.
	 */
	public static List sort(List input, boolean ascending) {
		if (input == null || input.size() == 0)
			return input;
		Object array[] = new Object[input.size()];
		input.toArray(array);
		array = sort(array, ascending);
		ArrayList out = new ArrayList();
		for (int i = 0; i < array.length; i++)
			out.add(array[i]);

		return out;
	}

	/**
	 * Exchange sort in place: each position i is compared with every later j and the two are
	 * swapped when out of order, so the array passed in is changed and also returned. Comparison
	 * is on toString text, so "10" sorts before "9" when ascending; a null element throws
	 * NullPointerException.
	 */
	public static Object[] sort(Object array[], boolean ascending) {
		String str1 = "";
		String str2 = "";
		for (int i = 0; i < array.length; i++)
			for (int j = i + 1; j < array.length; j++) {
				Object obj1 = array[i];
				str1 = obj1.toString();
				Object obj2 = array[j];
				str2 = obj2.toString();
				if (ascending && str1.compareTo(str2) > 0) {
					array[i] = obj2;
					array[j] = obj1;
				} else if (!ascending && str1.compareTo(str2) < 0) {
					array[i] = obj2;
					array[j] = obj1;
				}
			}

		return array;
	}

	/**
	 * Reads the mail account from MAIL.USER and MAIL.PASSWORD and sends one message to all
	 * addresses; a null attachmentName passes no attachment list.
	 */
	public void sendMail(String emailAddresses[], String from, String bodyText,
			String subject, String attachmentName)
			throws Exception {
		ServerProps props = ServerProps.getDefaultInstance();
		new EmailUtil(props.getValueStr("MAIL.USER"), props.getValueStr("MAIL.PASSWORD"), from).send(
				Arrays.asList(emailAddresses), null, null, subject, bodyText,
				attachmentName == null ? null : Arrays.asList(attachmentName), false);
	}

	/**
	 * Reads line by line and rejoins with "\n", so every line ending becomes "\n" and a final
	 * newline is added; bytes decode with the platform default charset.
	 */
	public static String getFileData(String filePath_) throws Exception {
		InputStream is = new FileInputStream(filePath_);
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buf = new StringBuffer();
		String line;
		try {
			while ((line = in.readLine()) != null)
				buf.append(line + "\n");
		} finally {
			// Closing the reader also closes the underlying FileInputStream.
			in.close();
		}
		return buf.toString();
	}

	/**
	 * Defaults to MD5, whose 16-byte digest Base64-encodes to 24 characters.
	 */
	public static String encryptOneWay(String text) throws Exception {
		return encryptOneWay(text, "MD5");
	}

	/**
	 * Hashes the platform-default bytes of text, so results depend on the default charset for
	 * non-ASCII text; an unknown algo name throws NoSuchAlgorithmException.
	 */
	public static String encryptOneWay(String text, String algo) throws Exception {
		Base64.Encoder baseEncoder = Base64.getEncoder();
		MessageDigest md = MessageDigest.getInstance(algo);
		md.reset();
		md.update(text.getBytes());
		byte b[] = md.digest();
		return new String(baseEncoder.encode(b));
	}

	/**
	 * Returns the DES ciphertext as uppercase hex, two characters per byte; any failure prints a
	 * stack trace and returns null.
	 */
	public static String encrypt(String text) {
		try {
			SecretKeySpec desKey = new SecretKeySpec(desKeyData, "DES");
			Cipher desCipher = Cipher.getInstance("DES");
			desCipher.init(Cipher.ENCRYPT_MODE, desKey);
			byte cleartext[] = text.getBytes();
			byte ciphertext[] = desCipher.doFinal(cleartext);
			return toHexString(ciphertext);
		} catch (Exception x) {
			x.printStackTrace();
		}
		return null;
	}

	/**
	 * Turns the hex text back into bytes before decrypting; any failure, such as text not produced
	 * by encrypt, prints a stack trace and returns null.
	 */
	public static String decrypt(String encodedtext) {
		try {
			SecretKeySpec desKey = new SecretKeySpec(desKeyData, "DES");
			Cipher desCipher = Cipher.getInstance("DES");
			byte ciphertext2[] = hex2bytes(encodedtext);
			desCipher.init(Cipher.DECRYPT_MODE, desKey);
			byte cleartext1[] = desCipher.doFinal(ciphertext2);
			return new String(cleartext1);
		} catch (Exception x) {
			x.printStackTrace();
		}
		return null;
	}

	private static void byte2hex(byte b, StringBuffer buf) {
		// Masking before shifting keeps the byte's sign bits out of the index; for byte -1 (0xFF),
		// high and low are both 15, giving "FF".
		int high = (b & 0xf0) >> 4;
		int low = b & 0xf;
		buf.append(hexChars[high]);
		buf.append(hexChars[low]);
	}

	/**
	 * Reads character pairs and finds each one's index in hexChars, so only uppercase A to F
	 * decode as expected, and an odd trailing character is ignored. For "1F", j is 1 and k is 15,
	 * giving 16 + 15 = 31.
	 */
	private static byte[] hex2bytes(String str) {
		byte barray[] = new byte[str.length() / 2];
		for (int i = 0; i < str.length() / 2; i++) {
			char c = str.charAt(2 * i);
			char c2 = str.charAt(2 * i + 1);
			byte j = 0;
			for (j = 0; j < hexChars.length && c != hexChars[j]; j++)
				;
			byte k = 0;
			for (k = 0; k < hexChars.length && c2 != hexChars[k]; k++)
				;
			barray[i] = (byte) ((j << 4) + k);
		}

		return barray;
	}

	private static String toHexString(byte block[]) {
		StringBuffer buf = new StringBuffer();
		int len = block.length;
		for (int i = 0; i < len; i++)
			byte2hex(block[i], buf);

		return buf.toString();
	}

	/**
	 * Used both as the prefix of each log line and in rotated log file names.
	 */
	public static String getTimeStamp() {
		return DATESTAMP.format(new Date());
	}

	/**
	 * Returns a new Vector with the elements of one followed by those of two; a null argument
	 * counts as empty.
	 */
	public static Vector add(Vector one, Vector two) {
		Vector three = new Vector();
		if (one != null) {
			for (int i = 0; i < one.size(); i++)
				three.add(one.elementAt(i));

		}
		if (two != null) {
			for (int i = 0; i < two.size(); i++)
				three.add(two.elementAt(i));

		}
		return three;
	}

	/**
	 * Synchronized so concurrent callers share one writer and line count. With no SYSLOG_FILE set,
	 * the message goes to standard output, and the property is read again on the next call because
	 * pout stays null.
	 */
	public static synchronized void log(String logmsg) {
		if (pout == null) {
			logfilename = ServerProps.getDefaultInstance().getValueStr(
					"SYSLOG_FILE");
			if (logfilename == null || logfilename.length() == 0) {
				System.out.println(logmsg);
				return;
			}
			try {
				// An existing log file is renamed with a timestamp before a fresh one is created,
				// so each reopen, including after rotation, starts an empty file.
				File file = new File(logfilename + ".log");
				if (file.exists()) {
					File newFile = new File(logfilename + "_" + getTimeStamp() + ".log");
					file.renameTo(newFile);
				}
				pout = new PrintWriter(new BufferedWriter(new FileWriter(new File(logfilename + ".log"))));
				maxlines = ServerProps.getDefaultInstance().getValueLong(
						"SYSLOG_MAXLINES", 10000L);
			} catch (Exception x) {
				System.out.println(x);
				System.out.println("Error creating logfile:" + logfilename + "," + x);
				return;
			}
		}
		try {
			pout.println(getTimeStamp() + ":" + logmsg);
			// Flushing each line keeps the file current if the process stops.
			pout.flush();
			lines++;
			// After maxlines lines the writer is closed and nulled, so the next call rotates to a
			// new file.
			if (lines >= maxlines)
				synchronized (pout) {
					if (lines >= maxlines) {
						lines = 0;
						pout.close();
						pout = null;
					}
				}
		} catch (Exception x) {
			System.out.println(x);
			System.out.println("Error logging to logfile:" + x);
			// A write failure drops the writer so the next call tries to reopen the file.
			try {
				pout.close();
				pout = null;
			} catch (Exception exception) {
			}
		}
	}

	public static void log(Throwable t) {
		log(t, "");
	}

	/**
	 * Writes the message through log, then the stack trace to standard error and, when a log file
	 * is open, to that file too.
	 */
	public static synchronized void log(Throwable t, String msg) {
		log("Exception:" + msg);
		t.printStackTrace();
		if (pout != null)
			t.printStackTrace(pout);
	}

	/**
	 * A null exception returns message unchanged; otherwise the text names the current thread,
	 * then the exception and its stack trace, joined by "\n<br>" so they read as separate lines in
	 * plain text and in HTML.
	 */
	public static String format(String message, Exception exception) {
		String formatted = "";
		if (exception == null)
			formatted = message;
		else {
			formatted = "Exception [thread: " + Thread.currentThread().getName()
					+ ((message != null) ? ": " + message : "") + ']';
			formatted = formatted + "\n<br>"
					+ ((exception instanceof SQLException) ? getUnwrapped((SQLException) exception)
							: exception.toString())
					+ "\n<br>" + getStackTrace(exception);
		}
		return formatted;
	}

	/**
	 * Walks the getNextException chain; ", " is appended after each entry except the first, so two
	 * chained exceptions give the first entry directly followed by the second and a trailing ", ".
	 */
	public static String getUnwrapped(SQLException exception) {
		String unwrapped = "";
		int i = 0;
		for (; exception != null; i++) {
			unwrapped = unwrapped + "SQL exception: " + exception.getMessage()
					+ " [error: " + exception.getErrorCode() + ", state: "
					+ exception.getSQLState() + ']' + ((i > 0) ? ", " : "");
			exception = exception.getNextException();
		}

		return unwrapped;
	}

	public static String getStackTrace(Throwable exception) {
		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(temp);
		exception.printStackTrace(writer);
		// Closing the writer flushes it into the byte buffer before the text is read.
		writer.close();
		return temp.toString();
	}

	/**
	 * Replaces each run of spaces, tabs, commas and asterisks with one '%', so "a, b*c" becomes
	 * "a%b%c"; a '%' already in the text also absorbs the separators that follow it.
	 */
	public static String convertToSqlString(String sqlText) {
		StringBuffer escaped = new StringBuffer(sqlText.length() + 8);
		char lastChar = '0';
		for (int i = 0; i < sqlText.length(); i++) {
			char c = sqlText.charAt(i);
			if (c == ' ' || c == '\t' || c == ',' || c == '*') {
				if (lastChar != '%')
					escaped.append('%');
				lastChar = '%';
			} else {
				escaped.append(c);
				lastChar = c;
			}
		}

		return escaped.toString();
	}

	/**
	 * Only logs and never throws, so callers continue after the message.
	 */
	public static void checkError(boolean condition, String msg) {
		if (condition)
			log(msg);
	}

	/**
	 * Built on first use by dateStr; likewise timeFormatter by timeStr and dateTimeFormatter by
	 * getDate or dateTimeStr.
	 */
	private static SimpleDateFormat dateFormatter = null;

	private static SimpleDateFormat timeFormatter = null;

	private static SimpleDateFormat dateTimeFormatter = null;

	// placeholder DES key
	static final byte desKeyData[] = {
		0, 0, 0, 
		0, 0, 0, 
		0, 0
	};

	/**
	 * Open log writer, or null before the first file is opened, after rotation or after a failure.
	 */
	private static PrintWriter pout = null;

	private static String logfilename = null;

	/**
	 * Lines written to the current file; reset to 0 at rotation.
	 */
	private static int lines = 0;

	/**
	 * Rotation limit, replaced by SYSLOG_MAXLINES whenever a log file is opened.
	 */
	private static long maxlines = 10000L;

	/**
	 * Each index equals its digit's value; byte2hex and hex2bytes both rely on this.
	 */
	static final char hexChars[] = {
		'0', '1', '2', '3', 
		'4', '5', '6', '7', 
		'8', '9', 'A', 'B', 
		'C', 'D', 'E', 'F'
	};

	static final SimpleDateFormat DATESTAMP = new SimpleDateFormat(
			"yyyyMMddHHmmss.SSS");

}
