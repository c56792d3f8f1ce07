/*
 * Prepares the shared test environment lazily. database writes a copy of the program's properties
 * redirected to the test database and directories, recreates that database and sets up
 * ServerProps; start runs an embedded Jetty on src/main/webapp once, pointing its Initialize
 * servlet at that copy; installed runs the install page once on top. Each step calls the one
 * before and all are synchronized on the class, so test classes may call them in any order. Each
 * Browser has its own cookie jar and so acts as a separate session.
 */
package com.obrerio;

import com.obrerio.community.User;
import com.obrerio.community.UserType;
import com.obrerio.servlet.Initialize;
import com.obrerio.util.ServerProps;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The test database, made empty once per run, with the settings that point at it (the
 * program's own properties with the database obrerio_test and directories under
 * target/obrerio-test/), and one Jetty for the whole run serving the webapp on it.
 */
public class TestServer {
    /**
     * A test.db system property picks another name; that database is dropped and recreated on the
     * first call to database, so it must not name one whose data matters.
     */
    public static final String DB = System.getProperty("test.db", "obrerio_test");
    private static Path props;
    private static Server server;
    public static WebAppContext webapp;
    public static String statusAtStart, statusAfterInstall;

    public static synchronized Path database() throws Exception {
        if (props == null) {
            String main = new String(Files.readAllBytes(
                    Paths.get("src/main/webapp/WEB-INF/obrerio.properties")), StandardCharsets.ISO_8859_1);
            Path path = Paths.get("target/test.properties").toAbsolutePath();
            // Example: a JDBC URL containing /obrerio? gets /obrerio_test? instead, and
            // target/obrerio/files becomes target/obrerio-test/files; ISO-8859-1 keeps every byte
            // as it was, matching how properties files are read.
            Files.write(path, main.replace("/obrerio?", "/" + DB + "?")
                    .replace("target/obrerio/", "target/obrerio-test/").getBytes(StandardCharsets.ISO_8859_1));
            Class.forName("com.mysql.jdbc.Driver");
            // The connection names no database, so the test database can be dropped and created
            // even before it exists.
            try (Connection conn = DriverManager.getConnection(
                    "jdbc:mysql://127.0.0.1:3306/?useSSL=false", "obrerio", "obrerio");
                 Statement st = conn.createStatement()) {
                st.executeUpdate("drop database if exists " + DB);
                st.executeUpdate("create database " + DB + " character set utf8");
            }
            // props is set only after the database is recreated, so a failure above makes the next
            // call try again.
            props = path;
        }
        // Runs on every call, so tests that use entities without a server also get settings; an
        // existing default instance is left as it is.
        if (ServerProps.getDefaultInstance() == null) {
            new ServerProps(props.toString());
        }
        return props;
    }

    /** Jetty on the webapp, started once; answers its base URL. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            Path settings = database();
            Path override = Paths.get("target/override-web.xml").toAbsolutePath();
            // The override descriptor gives the Initialize servlet a propfile parameter naming the
            // test properties, so the webapp reads the test settings.
            Files.write(override, ("<web-app><servlet><servlet-name>Initialize</servlet-name><init-param>"
                    + "<param-name>propfile</param-name><param-value>" + settings
                    + "</param-value></init-param></servlet></web-app>").getBytes(StandardCharsets.UTF_8));
            // Port 0 lets the system pick a free port, which getURI below reports.
            server = new Server(0);
            // The Env and Plus configurations are added after the fragment step, and the Jasper
            // initializer is started through the ServletContainerInitializersStarter bean, so JSP
            // pages can compile in the embedded server.
            Configuration.ClassList.setServerDefault(server).addAfter(FragmentConfiguration.class.getName(),
                    EnvConfiguration.class.getName(), PlusConfiguration.class.getName());
            webapp = new WebAppContext("src/main/webapp", "/");
            webapp.addOverrideDescriptor(override.toString());
            webapp.setAttribute("org.eclipse.jetty.containerInitializers", Collections.singletonList(
                    new ContainerInitializer(new JettyJasperInitializer(), null)));
            webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
            server.setHandler(webapp);
            server.start();
            // Copied right after start so tests can check what initialisation reported before any
            // install.
            statusAtStart = Initialize.initstatus;
        }
        return server.getURI().toString();
    }

    /** The install through its page, once; then the program runs on its seed data. */
    public static synchronized String installed() throws Exception {
        String base = start();
        // statusAfterInstall doubles as the once-only flag; an exception from the request leaves
        // it null, so a later call tries again.
        if (statusAfterInstall == null) {
            new Browser().get("install.jsp");
            statusAfterInstall = Initialize.initstatus;
        }
        return base;
    }

    /** A browser in which the user has logged in */
    public static Browser login(String user, String password) throws Exception {
        // The session cookie from the login response stays in this Browser, so later requests from
        // it are made as that user; a failed login is not detected here.
        Browser browser = new Browser();
        browser.post("index.jsp", "pageAction", "login", "username", user, "password", password);
        return browser;
    }

    /** A saved user of the given user type, whose password is its name */
    public static User user(String name, String type) throws Exception {
        // The type is found by name through UserType.restore, and the name doubles as password, so
        // login(name, name) works for this user.
        User user = new User();
        user.setUsername(name);
        user.setPassword(name);
        user.setEmail(name + "@localhost");
        user.setUsertypeId(new UserType().restore(type).getId());
        user.save();
        return user;
    }

    /** A user's browser: keeps its cookies and follows redirects. */
    public static class Browser {
        /**
         * Public so tests can read or set cookies directly.
         */
        public final CookieManager cookies = new CookieManager();
        private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies)
                .followRedirects(HttpClient.Redirect.NORMAL).build();
        /**
         * Status of the last response, after redirects were followed.
         */
        public int status;

        public String get(String path) throws Exception {
            // Paths are relative to the base URL, such as install.jsp; start also launches the
            // server on first use.
            return send(HttpRequest.newBuilder(URI.create(start() + path)).GET());
        }

        /** posts the form fields name1, value1, name2, value2, ... */
        public String post(String path, String... fields) throws Exception {
            StringBuilder form = new StringBuilder();
            // fields must come in name, value pairs, and an odd count throws on the missing value.
            // Example: name, Chess club gives name=Chess+club.
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
            }
            return send(HttpRequest.newBuilder(URI.create(start() + path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form.toString())));
        }

        public String send(HttpRequest.Builder request) throws Exception {
            HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
            status = response.statusCode();
            return response.body();
        }
    }
}
