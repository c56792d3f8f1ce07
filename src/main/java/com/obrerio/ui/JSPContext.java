package com.obrerio.ui;

import com.obrerio.util.Utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;
import javax.servlet.jsp.PageContext;

/**
 * This class is used by JSP pages to communicate with the surrounding
 * web structure.  Some classes just take this directly and some
 * classes interpret the information in it.
 * When writing to a file, output goes through html(); redirecting,
 * URL encoding, including, forwarding and cookies are not supported.
 * <p>
 */
public class JSPContext {

    /**
     * This is the page writer, or a FileWriter that only close() releases.
     */
    private Writer out;

    private HttpServletRequest request;
    private HttpServletResponse response;
    private HttpSession session;
    private PageContext page;
    private Cookie[] cookies;
    /**
     * When true, redirect, encodeURL, include, forward and cookie changes are refused through
     * Utility.checkError.
     */
    private boolean isFile;
    private boolean msie;

    /**
     * Gather the request, response and session info from PageContext.
     * Note that pgctx CAN'T be null.
     */
    public JSPContext(PageContext pgctx) throws IOException {
        init(pgctx);
        out = pgctx.getOut();
        isFile = false;
    }

    /**
     * Used to initiate a JSP page to a local file.
     * <p>
     *   This allows a page to still be executed but the
     *   resulting output to go to a file.
     *
     * @param pgctx   Where to get the request, response and
     *                session information from.
     * @param file    Where to put the output.
     */
    public JSPContext(PageContext pgctx, File file) throws IOException {
        init(pgctx);
        // FileWriter overwrites the file and buffers output, so the caller must flush or close it.
        out = new FileWriter(file);
        isFile = true;
    }

    /**
     * Init a JSPContext from page.
     *
     * @param page   Where to get request/response/session info from.
     */
    public void init(PageContext page) throws IOException {
        Utility.checkError((page == null), "Page context can't be null.");

        this.page = page;
        this.request = (HttpServletRequest) page.getRequest();
        this.response = (HttpServletResponse) page.getResponse();
        // getSession returns null for a page that does not take part in a session.
        this.session = page.getSession();
        String userAgent = request.getHeader("User-Agent");
        // Case-insensitive substring test on User-Agent, done once here. A missing header gives
        // false.
        msie = (userAgent != null && userAgent.toUpperCase()
                    .indexOf("MSIE") != -1);
    }

    /**
     * Set responce header to no-cache.
     */
    public void setNoCache() {
        response.setHeader("Pragma", "no-cache");
    }

    /**
     * Is the browser Microsoft Internet Explorer.
     */
    public boolean isMSIE() {
        return msie;
    }

    /**
     * Get the session ID.
     */
    public String getSessionID() {
        return session.getId();
    }

    /**
     * Flush the output.
     */
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Close a jspContext opened on a file.
     */
    public void close() throws IOException {
        out.close();
    }

    /**
     * Send the stuff with what ever is needed for toString to work to the
     * browser,
     * or string buffer, or ...
     */
    public void html(Object html) throws IOException {
        // The object's toString() result is written as is, with no encoding.
        out.write(html.toString());
    }

    /**
     * Return the internal request object.
     */
    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * Return the internal response object.
     */
    public HttpServletResponse getResponse() {
        return response;
    }

    /**
     * Substring the total request's URL to the the
     * position of the last "/".
     */
    public String getRequestPath() {
        // Keeps the trailing slash: "/app/dir/page.jsp" becomes "/app/dir/". A URI without a slash
        // is returned unchanged.
        String uri = request.getRequestURI();
        int lastind = uri.lastIndexOf("/");
        if (lastind != -1) {
            uri = uri.substring(0, lastind + 1);
        }
        return uri;
    }

    /**
     * Return the entire request's URL, but not the parameters.
     */
    public String getRequestURL() {
        return HttpUtils.getRequestURL(request).toString();
    }

    /**
     * Return the entire request's URL AND the parameters.
     */
    public String getFullURL() {
        // "?" and the query are appended only when a query string exists.
        String params = request.getQueryString();
        return HttpUtils.getRequestURL(request).
               append((params == null ? "" : ("?" + params))).toString();
    }

    /**
     * Redirect browser to another page.
     *
     * @param url   URL of the page to go to.
     *              It is encoded before it is used.
     */
    public void redirect(String url) throws IOException {
        Utility.checkError((isFile), "Can't redirect on file output.");

        response.setContentType("text/html");
        // encodeRedirectURL may add the session ID when cookies are not used.
        response.sendRedirect(response.encodeRedirectURL(url));
    }

    /**
     * Has a parameter with name 'name'.
     */
    public boolean isParam(String name) {
        return (request.getParameter(name) != null);
    }

    public String[] getParams(String name) {
        return request.getParameterValues(name);
    }

    /**
     * Get a parameter from the internal request.
     *
     * @return If it can't find Param then null is returned.
     * @param      name      Name of value to be returned.
     */
    public String getParam(String name) {
        return request.getParameter(name);
    }

    /**
     * Clear all name, value pairs from session.
     */
    public void clearSession() {
        Enumeration names = session.getAttributeNames();
        while (names.hasMoreElements()) {
            session.removeAttribute((String) names.nextElement());
        }
    }

    /**
     * Encode the session ID into a URL.
     * @param   url   URL to be encoded.
     */
    public String encodeURL(String url) {
        Utility.checkError((isFile), "Can't encode URL on file output.");

        return response.encodeURL(url);
    }

    /**
     * Include the output of another JSP into the current JSP.
     * @param     url       Where to get the other JSP from.
     */
    public void include(String url)
         throws ServletException, IOException {
        Utility.checkError((isFile), "Can't include on file output.");

        // Passes through encodeURL, which repeats the file-output check.
        page.include(encodeURL(url));
    }

    /**
     * Forward the current request object to another URL.
     */
    public void forward(String url)
         throws javax.servlet.ServletException, IOException {
        Utility.checkError((isFile), "Can't forward on file output.");

        page.forward(encodeURL(url));
    }

    /**
     * If the session hasn't been used yet it is new.
     */
    public boolean isSessionNew() {
        return session.isNew();
    }

    /**
     * Get a parameter from the internal session.
     *
     * @return If it can't find Param then null is returned.
     * @param      name      Name of value to be returned.
     */
    public Serializable getSessionParam(String name) {
        // A non-Serializable attribute throws ClassCastException here.
        return (Serializable) session.getAttribute(name);
    }

    /**
     * Get the attribute names stored in the session.
     * <p>
     *     This might be used to iterate through all the attributes
     *     sotred in the session.
     */
    public Enumeration getSessionAttributeNames() {
        return session.getAttributeNames();
    }

    /**
     * Get the parameter names stored in the request.
     * This might be used to iterate through all the parameters sent
     * to the request.
     */
    public Enumeration getRequestParameterNames() {
        return request.getParameterNames();
    }

    /**
     * Remove a parameter from the internal session.
     *
     * @param      name      Name of value to be removed.
     */
    public void removeSessionParam(String name) {
        session.removeAttribute(name);
    }

    /**
     * Put a parameter into the internal session.
     * <p>
     *     This can be used to pass information to another page.
     * <p>
     * @param   name    Name of object to put into session.
     * @param   param   Object to put into session.
     */
    public void putSessionParam(String name, Serializable param) {
        session.setAttribute(name, param);
    }

    /**
     * Is parameter with name in session.
     */
    public boolean isSessionParam(String name) {
        return (session.getAttribute(name) != null);
    }

    /**
     * Is the session still valid?
     */
    public boolean isSessionValid() {
        // Turns false only after stopSession on this object, not when the session is invalidated
        // elsewhere.
        return (session != null);
    }

    /**
     * Properly stop the current web session.  It:
     * <P>Clears the session and
     * <P>Sets the internal session to NULL.
     */
    public void stopSession() {
        // Attributes are cleared before invalidate, since session calls after invalidate throw
        // IllegalStateException. Afterwards session is null, so session methods here throw
        // NullPointerException.
        clearSession();
        session.invalidate();
        session = null;
    }

    /**
     * Remote address of browser.
     */
    public String getBrowserIP() {
        return request.getRemoteAddr();
    }
   
    /**
     * Create a cookie with default settings.  That is:
     * set comment to "DWS cookie." and
     * set lifetime according to session.
     * @param   name       Name of cookie to read/write.
     * @param   value      Value string of cookie.
     * @param   session    If true then lasts only as long as browser is up
     *                     OR
     *                     If false then cookie will last for a "forever" (LONG).
     */
    public void addCookie(String name, String value, boolean session) {
        Cookie cookie = new Cookie(name, value);
        addCookie(cookie, session);
    }

    /**
     * Add a cookie to the jspcontext with default settings.  That is:
     * set comment to "DWS cookie." and
     * set lifetime according to session.
     * @param   cookie     to be saved.
     * @param   session    If true then lasts only as long as browser is up.
     *                     OR
     *                     If false then cookie will last for a "forever" (LONG).
     */
    public void addCookie(Cookie cookie, boolean session) {
        Utility.checkError((isFile), "Can't add cookie on file output.");
        Utility.checkError((cookie == null), "Cookie can't be null.");

        // A max age of -1 ends the cookie with the browser session. Integer.MAX_VALUE seconds is
        // about 68 years.
        cookie.setMaxAge(session ? -1 : Integer.MAX_VALUE);
        cookie.setComment("DWS cookie.");
        response.addCookie(cookie);
    }

    /**
     * Remove a cookie (make it last for no time).
     */
    public void removeCookie(Cookie cookie) {
        Utility.checkError((isFile), "Can't remove cookie on file output.");

        if (cookie != null) {
            // A max age of 0 tells the browser to delete the cookie. Path and domain must match
            // the stored cookie.
            cookie.setMaxAge(0);
            response.addCookie(cookie);
        }
    }

    /**
     * Is there a cookie in this request with a given name.
     */
    public boolean isCookie(String name) {
        return (getCookie(name) != null);
    }

    /**
     * Get a cookie that matches the name specified.  NULL if none found.
     */
    public Cookie getCookie(String name) {
        // Request cookies are cached on first lookup, so cookies added in this request are never
        // seen here. getCookies returns null when the request has none.
        if (cookies == null) {
            cookies = request.getCookies();
        }

        if (cookies != null) {
            for (int i=0; i<cookies.length; i++) {
                // The first cookie with a matching name wins.
                if (cookies[i].getName().equals(name)) {
                    return cookies[i];
                }
            }
        }

        return null;
    }

} // JSPContext
