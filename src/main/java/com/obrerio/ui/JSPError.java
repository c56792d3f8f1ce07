package com.obrerio.ui;

import com.obrerio.util.ServerProps;
import com.obrerio.util.Utility;

import javax.servlet.ServletException;

/**
 * This is an exception just used by JSP.
 */
public class JSPError extends ServletException {
    private Exception exception;

    /**
     * Create a JSPError from the string and exception.
     * <P>
     * The exceptoin is used by getException().
     *
     * @param   message     Error message (will be concatenated to throwable
     *                      if it exists).
     * @param   exception   Exeption existing before this JSPError was created.
     *
     */
    public JSPError(String message, Exception exception) {
        // The message is combined with the exception, and it is logged at construction when debug
        // is on, even if the error is never thrown.
        super(Utility.format(message, exception));
        // A null exception marks a user error for getSoftwareErrorInfo.
        this.exception = exception;

        if (ServerProps.getDebugLevel() > 0) {
            Utility.log(getMessage());
        }
    }

    /**
     * Return the exception that is associated with this error.
     */
    public Exception getException() {
        return exception;
    }
} // JSPError
