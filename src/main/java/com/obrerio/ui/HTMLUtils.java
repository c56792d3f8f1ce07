/*
 * HTMLUtils builds HTML form fragments and turns request strings into typed values, all through
 * static methods with no per-call state. Each selectOptions overload concatenates one option
 * element per non-null entry, and the comma-string version splits its input and hands off to the
 * String-array version. The parse helpers turn null or blank input into a default (0, false or
 * null). The only shared state is three SimpleDateFormat fields, touched only inside synchronized
 * methods. getToday and getTomorrow rely on getDateNoTime, which formats a date and parses it back
 * to drop the time.
 */
package com.obrerio.ui;

import com.obrerio.entity.DBEntity;
import com.obrerio.entity.ListOfValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers for building HTML form elements and parsing form input.
 */
public class HTMLUtils {    
    
    // Return "checked" for a true state, otherwise nothing.
    public static String checkboxState(boolean state) {
        // The result goes inside an input tag, so true yields the bare attribute and false leaves
        // the tag unchanged.
        if (state)
            return "checked";
        else
            return "";
                       
    }
    // A checkbox value of "on", "true" or "yes" counts as checked.
    public static boolean checkboxState(String state) {
        // Matching is case-sensitive, so "On" or "TRUE" give false, as does a missing (null)
        // value.
        if (state == null)
            return false;
        else if (state.equals("on") || state.equals("true") || state.equals("yes")) 
            return true;  
        else
            return false;  
                    
    }
    
   
    
    /**
     * Characters that make checkName reject a name; each is looked up separately with indexOf.
     */
    public static final char[] INVALID_CHARS = {'\\', '/', ':', '*', '?', '<', '>', '|'};
    /**
     * Check to see if the name is valid.  Returns false if
     * any of the chars are in name_
     */
    public static boolean checkName(String name_) {
        // A null name counts as invalid rather than causing an exception.
        if (name_ == null) {
            return false;
        }
        // Example: "a/b" fails when '/' is checked, while "report1" passes all eight checks and
        // reaches true.
        for (int i=0; i<INVALID_CHARS.length; i++) {
            if (name_.indexOf(INVALID_CHARS[i]) != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Generate a list of options based on the options in
     * optionstr and make the one match "selected" selected.
     */
    public static String selectOptions(String optionstr, String selected) {
        // String.split keeps empty tokens between commas but drops trailing ones, and spaces stay
        // part of the value. So "a,,b " yields options "a", "" and "b ". A null optionstr throws
        // NullPointerException.
        String[] options = optionstr.split(",");
        return selectOptions(options, selected);
    }

    /**
     * Generate a list of options based on the options in
     * options and make the one match "selected" selected.
     */
    public static String selectOptions(String[] options, String selected) {
        // Null entries are skipped. The match uses equals, so a null selected marks nothing, and
        // duplicate texts equal to selected are all marked.
        StringBuffer strbuf = new StringBuffer();
        for (int i=0; i< options.length; i++) {
            if (options[i] != null) {
                strbuf.append("<option value=\"");
                strbuf.append(options[i]);
                strbuf.append("\"");
                if (options[i].equals(selected)) {
                    strbuf.append(" selected ");
                }
                strbuf.append(">");
                strbuf.append(options[i]);
                strbuf.append("</option>");
            }
        }
        return strbuf.toString();
    }

    /**
     * Generate a list of options based on the options in
     * options and make the one match "selected" selected.
     */
    public static String selectOptions(String[] options, int selected) {
        StringBuffer strbuf = new StringBuffer();
        for (int i=0; i< options.length; i++) {
            if (options[i] != null) {
                // The option value is the array index, not the text, so it still lines up with the
                // original array when nulls are skipped. For {"Low", null, "High"} with selected
                // 2, the values are 0 and 2 and the second is selected.
                strbuf.append("<option value=\"" + i + "\"");
                if (i == selected) {
                    strbuf.append(" selected ");
                }
                strbuf.append(">");
                strbuf.append(options[i]);
                strbuf.append("</option>\n");
            }
        }
        return strbuf.toString();
    }
    
    /**
     * Generate a list of options based on the options in
     * options and make the one match "selected" selected.
     */
    public static String selectOptions(DBEntity[] entities, long selected) {
        StringBuffer strbuf = new StringBuffer();
        for (int i=0; i< entities.length; i++) {
            if (entities[i] == null) {
                // Null entities are only reported on standard output and produce no option.
                System.out.println("Entity is null:" + i);
            } else {
                // The entity id is submitted, and the label joins parent path and name with no
                // separator added.
                strbuf.append("<option value=\"" + entities[i].getId());
                strbuf.append("\"");
                if (entities[i].getId() == selected) {
                    strbuf.append(" selected ");
                }
                strbuf.append(">");
                strbuf.append(entities[i].getParentPath() + entities[i].getName());
                strbuf.append("</option>\n");
            }
        }
        return strbuf.toString();
    }

     /**
     * Generate a list of options based on the options in
     * options and make the one match "selected" selected.
     */
    public static String selectOptions(ListOfValues[] lovs, int selected) {
        StringBuffer strbuf = new StringBuffer();
        for (int i=0; i< lovs.length; i++) {
            if (lovs[i] == null) {
                System.out.println("LOV is null:" + i);
            } else {
                // A null value shows as an empty label; the submitted value is the list index, not
                // the text.
                String value = lovs[i].getValue();
                if (value == null) {
                    value = "";
                }
                strbuf.append("<option value=\"" + lovs[i].getListIndex());
                strbuf.append("\"");
                if (lovs[i].getListIndex() == selected) {
                    strbuf.append(" selected ");
                }
                strbuf.append(">");
                strbuf.append(value);
                strbuf.append("</option>\n");
            }
        }
        return strbuf.toString();
    }
    /**
     * Generate a list of options based on the options in
     * options and make the one match "selected" selected.
     */
    public static String selectOptions(ListOfValues[] lovs, String selected) {
        StringBuffer strbuf = new StringBuffer();
        for (int i=0; i< lovs.length; i++) {
            if (lovs[i] == null) {
                System.out.println("LOV is null:" + i);
            } else {
                String value = lovs[i].getValue();
                if (value == null) {
                    value = "";
                }
                // The text serves as both submitted value and label. A null value becomes "",
                // which then matches a selected of "".
                strbuf.append("<option value=\"" + value);
                strbuf.append("\"");
                if (value.equals(selected)) {
                    strbuf.append(" selected ");
                }
                strbuf.append(">");
                strbuf.append(value);
                strbuf.append("</option>\n");
            }
        }
        return strbuf.toString();
    }
   
    /**
     * Generate a list of options based on the options in
     * options and make the one match "selected" selected.
     */
    public static String selectOptions(DBEntity[] entities, String selected
                                        , String prefix) {
        StringBuffer strbuf = new StringBuffer();
        for (int i=0; i< entities.length; i++) {
            if (entities[i] != null) {
                strbuf.append("<option value=\"");
                // The prefix is added to value and label but not to the comparison. With prefix
                // "/" and name "docs", the value is "/docs" and it is selected when selected is
                // "docs". Each non-null entity needs a non-null name, since equals is called on
                // it.
                strbuf.append(prefix + entities[i].getName());
                strbuf.append("\"");
                if (entities[i].getName().equals(selected)) {
                    strbuf.append(" selected ");
                }
                strbuf.append(">");
                strbuf.append(prefix + entities[i].getParentPath() + entities[i].getName());
                strbuf.append("</option>\n");
            }
        }
        return strbuf.toString();
    }

    
    /**
     * Prepares text for a JavaScript string literal: quote, apostrophe and backslash get a leading
     * backslash, and newline and carriage return become \n and \r. For example, It's becomes
     * It\'s. Null text throws.
     */
    public static String escapeQuotes(String text) {
        StringBuffer escaped = new StringBuffer(text.length() + 2);
        for (int i=0; i<text.length(); i++) {
            char c = text.charAt(i);
            if ((c == '\'') || (c == '"') || (c == '\\')) {
                escaped.append('\\');
            } else if (c == '\n') {
                escaped.append('\\');
                // c is swapped for the letter so the shared append after the chain writes "n"
                // instead of the control character.
                c = 'n';
            } else if (c == '\r') {
                escaped.append('\\');
                c = 'r';
            }
            escaped.append(c);
        }

        return escaped.toString();
    }

    /**
     * Replaces the four HTML-special characters with entities and newline with <BR>. A carriage
     * return passes through, so "a\r\nb" becomes "a\r<BR>b". The +2 capacity is only a starting
     * size; the buffer grows as needed.
     */
    public static String encodeText(String text) {

        StringBuffer encoded = new StringBuffer(text.length() + 2);

        for (int i=0; i<text.length(); i++) {
            char c = text.charAt(i);

            if (c == '"') {
                encoded.append("&quot;");
            } else if (c == '<') {
                encoded.append("&lt;");
            } else if (c == '>') {
                encoded.append("&gt;");
            } else if (c == '&') {
                encoded.append("&amp;");
            } else if (c == '\n') {
                encoded.append("<BR>");
            } else {
                encoded.append(c);
            }
        }

        return encoded.toString();
    }

    public static String encodeJSText(String text) {
        return escapeQuotes(text);
    }

    public static int getInt(String int_) throws NumberFormatException {
        if (int_ == null || int_.trim().length() == 0) {
            return 0;
        }

        // Only the blank check trims. The original string reaches Integer, so " 5" throws
        // NumberFormatException.
        return (new Integer(int_)).intValue();
    }

    public static long getLong(String long_) throws NumberFormatException {
        if (long_ == null || long_.trim().length() == 0) {
            return 0;
        }

        return (new Long(long_)).longValue();
    }

    public static boolean getBoolean(String boolean_) throws NumberFormatException {
        if (boolean_ == null || boolean_.trim().length() == 0) {
            return false;
        }

        // The Boolean constructor never throws; only "true" in any letter case gives true, and any
        // other text gives false.
        return (new Boolean(boolean_)).booleanValue();
    }

    public static float getFloat(String float_) throws NumberFormatException {
        if (float_ == null || float_.trim().length() == 0) {
            return 0;
        }

        return (new Float(float_)).floatValue();
    }

    public static String getString(String str_) {
        // Callers never get null back: missing input becomes "" and anything else is trimmed.
        if (str_ == null) {
            return "";
        }

        return str_.trim();
    }


    /**
     * SimpleDateFormat holds mutable parse state, so these instances are shared by every caller
     * and used only inside synchronized methods. They are lenient by default, so out-of-range
     * fields roll over instead of failing.
     */
    private static SimpleDateFormat dateFormatter
        = new SimpleDateFormat("MM/dd/yyyy");
    private static SimpleDateFormat timeFormatter
        = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat dateTimeFormatter
        = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    public static synchronized Date getDate(String date_) throws ParseException {
        if (date_ == null || date_.trim().length() == 0) {
            return null;
        }

        // Untrimmed input is parsed, and DateFormat.parse ignores text after a valid leading date.
        return dateFormatter.parse(date_);
    }

    public static synchronized Date getTime(String time_) throws ParseException {
        if (time_ == null || time_.trim().length() == 0) {
            return null;
        }

        return timeFormatter.parse(time_);
    }

    public static synchronized Date getDateTime(String date_) throws ParseException {
        if (date_ == null || date_.trim().length() == 0) {
            return null;
        }
        // Ten characters is the length of MM/dd/yyyy, so a date-only value gets " 00:00:00"
        // appended and parses as midnight. Longer values are parsed untrimmed as given.
        if (date_.trim().length() == 10) {
            date_ = date_.trim() + " 00:00:00";
        }
        return dateTimeFormatter.parse(date_);
    }
    

    public static synchronized String getDateStr(Date date_) {
        if (date_ == null) {
            return "";
        }

        return dateFormatter.format(date_);
    }

    public static synchronized String getDateTimeStr(Date date_) {
        if (date_ == null) {
            return "";
        }
        return dateTimeFormatter.format(date_);
    }

    public static synchronized String getTimeStr(Date date_) {
        if (date_ == null) {
            return "";
        }

        return timeFormatter.format(date_);
    }
    
    public static Date getToday() {
        Date now = new Date();
        return getDateNoTime(now);
    }
    public static Date getTomorrow() {
        Calendar now = Calendar.getInstance();
        // Calendar.add carries the extra day into the next month or year when needed.
        now.add(Calendar.DATE, 1);
        return getDateNoTime(now.getTime());
    }
    
    /**
     * The date is formatted as MM/dd/yyyy, and getDateTime then appends midnight and parses it.
     * The result is that day at 00:00:00 in the default time zone. A parse failure returns null.
     * date_ must be non-null, because the empty string from getDateStr makes substring throw
     * before the try.
     */
    public static Date getDateNoTime(Date date_) {
        String str = getDateStr(date_);
        str = str.substring(0, 10);
        try {
            return getDateTime(str);
        } catch (Exception x) {
            return null;
        }
    }

} // HTMLUtils
