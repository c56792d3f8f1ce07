package com.obrerio;

import com.obrerio.util.ServerProps;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The test database, made empty once per run, and the settings that point at it: the
 * program's own properties with the database obrerio_test and directories under
 * target/obrerio-test/.
 */
public class TestServer {
    public static final String DB = "obrerio_test";
    private static Path props;

    public static synchronized Path database() throws Exception {
        if (props == null) {
            String main = new String(Files.readAllBytes(
                    Paths.get("src/main/webapp/WEB-INF/obrerio.properties")), StandardCharsets.ISO_8859_1);
            Path path = Paths.get("target/test.properties").toAbsolutePath();
            Files.write(path, main.replace("/obrerio?", "/" + DB + "?")
                    .replace("target/obrerio/", "target/obrerio-test/").getBytes(StandardCharsets.ISO_8859_1));
            Class.forName("com.mysql.jdbc.Driver");
            try (Connection conn = DriverManager.getConnection(
                    "jdbc:mysql://127.0.0.1:3306/?useSSL=false", "obrerio", "obrerio");
                 Statement st = conn.createStatement()) {
                st.executeUpdate("drop database if exists " + DB);
                st.executeUpdate("create database " + DB + " character set utf8");
            }
            props = path;
        }
        if (ServerProps.getDefaultInstance() == null) {
            new ServerProps(props.toString());
        }
        return props;
    }
}
