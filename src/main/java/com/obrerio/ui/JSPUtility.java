package com.obrerio.ui;

import com.obrerio.util.ServerProps;
import com.obrerio.util.Utility;

import java.util.Date;
import java.util.Enumeration;

/**
 * JSPUtility is a class of little necessary classes which
 * make using the JSP libraries more intuitive.
 */
public class JSPUtility {

    public static final String EXCEPTION_KEY = "exception";
    public static final String BAD_JSP_KEY = "jsp_problem_page";
    public static final String REQUEST_KEY_VALS = "request_key_vals";

    /**
     * Handle an exception thrown in a JSP page.
     * Log the exception,
     * Create all the session keys needed to display the
     * error message,
     * Direct the jsp context to the error page.
     */
    public static void handleException(Exception e
                                       , JSPContext pgCtxt)
                                       throws Exception {
        try {
            // The error page reads these session keys after the redirect, through
            // getSoftwareErrorInfo.
            pgCtxt.putSessionParam(EXCEPTION_KEY, e);
            pgCtxt.putSessionParam(BAD_JSP_KEY, pgCtxt.getRequestURL());

            /* Pull all the parameters passed to the page with its exception */
            String val;
            String key;
            String keyVals = "";
            // Only the first value of each parameter is kept, and a missing value shows as 'null'.
            // Both key and value are HTML-encoded for display.
            Enumeration enumx = pgCtxt.getRequestParameterNames();
            while (enumx.hasMoreElements()) {
                key = (String) enumx.nextElement();
                val = pgCtxt.getParam(key);
                keyVals = keyVals + HTMLUtils.encodeText(key) + ":" + "'"
                          + HTMLUtils.encodeText(String.valueOf(val)) + "'<BR>\n";
            }
            pgCtxt.putSessionParam(REQUEST_KEY_VALS, keyVals);

            // A JSPError was already logged by its constructor when debug is on, so it is not
            // logged again here.
            if ((!(e instanceof JSPError)) && (ServerProps.getDebugLevel() > 0)) {
                Utility.log(pgCtxt.getRequestURL() + " threw and exception: "
                                   + e.getMessage());
            }

            StringBuffer errorMessage = new StringBuffer("An error has occurred within the application. \n");
            if (e instanceof JSPError) {
                errorMessage.append("Exception type: JSPError. \n\n");
            } else {
                errorMessage.append("Exception type: General Exception. \n\n");
            }
            errorMessage.append("request parameters: \n"+keyVals);
            errorMessage.append("\n\n"+ e.getMessage());

            // The target comes from the JSP_ERROR_PAGE property. Redirect is refused on a
            // file-output context.
            pgCtxt.redirect(ServerProps.getDefaultInstance().getString("JSP_ERROR_PAGE"));
        } catch(Exception ex) {
            throw ex;
        }
    }

    /**
     * Based upon the content of the jspCtx create
     * a diagnositc message.
     *
     * @param   jspCtxt   The jsp context to use.
     * @param   deBug     If true
     *                     Then debug output is created
     *                     Else friendly output is created.
     */
    public static String getSoftwareErrorInfo(JSPContext jspCtxt, boolean deBug) {
        Exception e = (Exception) jspCtxt.getSessionParam(EXCEPTION_KEY);
        JSPError jspe = null;
        StringBuffer errMsg = new StringBuffer("");

        // A JSPError with no wrapped exception is a user error, and only its message is shown.
        if (e instanceof JSPError) {
            jspe = (JSPError) e;
            if (jspe.getException() == null) {
                String txt = jspe.getMessage();
                errMsg.append("\n<BR>USER ERROR Please correct the following: "
                              + txt);
            }
        }

        // Everything else, including a missing session exception, is reported as a software error.
        // String.valueOf then prints "null".
        if (errMsg.length() == 0) {
            errMsg.append(new Date().toString() + "<BR>\n");
            errMsg.append("SOFTWARE ERROR An exception was thrown calling the following page:"
                          + (String) jspCtxt.getSessionParam(BAD_JSP_KEY));
            errMsg.append("\n<hr>\n");

            if (deBug == true) {
                errMsg.append(String.valueOf(e));
                errMsg.append("\n<hr>\n");
                errMsg.append("request key/vals passed in:<BR>\n"
                              + (String) jspCtxt.getSessionParam(
                                                 REQUEST_KEY_VALS));
                errMsg.append("<HR>");
                errMsg.append("This is what is in your HttpSession:<BR>");
                for (Enumeration keys = jspCtxt.getSessionAttributeNames();
                     keys.hasMoreElements(); ) {
                    String key = (String) keys.nextElement();
                    // skip over the request params since they were above
                    if (!key.equals(REQUEST_KEY_VALS)) {
                        errMsg.append(key + ":"
                                      + jspCtxt.getSessionParam(key).
                                                   toString() + "<BR>");
                    }
                }
            } else {
                errMsg.append("This error has been logged and site engineers will fix it as soon as possible.");
                errMsg.append("<P>Thank you for your patience.");
            }
        }

        return errMsg.toString();
    }

} // JSPUtility
