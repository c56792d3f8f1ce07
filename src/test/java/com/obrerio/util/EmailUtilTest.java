package com.obrerio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.obrerio.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 21: mail through the SMTP host of the settings, a GreenMail on port 25. */
public class EmailUtilTest {
    private static GreenMail smtp;

    @BeforeClass
    public static void smtpServer() throws Exception {
        TestServer.database();
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @AfterClass
    public static void stop() {
        smtp.stop();
    }

    @Before
    public void empty() throws Exception {
        smtp.purgeEmailFromAllMailboxes();
    }

    @Test
    public void mailWithCopyAndAttachmentIsReceivedWithItsParts() throws Exception {
        // A file under target/ to attach; the mail goes to one address with one more on copy.
        Path file = Files.write(Paths.get("target/report.txt"), "figures".getBytes());
        new EmailUtil().send(Arrays.asList("boss@test.org"), Arrays.asList("clerk@test.org"), null,
                "Report", "<b>see attached</b>", Arrays.asList(file.toString()), true);
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(2, received.length); // one for each recipient
        MimeMessage mail = received[0];
        assertEquals("Report", mail.getSubject());
        assertEquals("clerk@test.org", mail.getRecipients(Message.RecipientType.CC)[0].toString());
        assertEquals("1", mail.getHeader("X-Priority")[0]);
        // The first part is the HTML body and the second the attached file, read back under its
        // file name.
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        assertEquals("<b>see attached</b>", parts.getBodyPart(0).getContent());
        assertEquals("report.txt", parts.getBodyPart(1).getFileName());
        assertEquals("figures", parts.getBodyPart(1).getContent());
    }

    @Test
    public void eachMailGoesToItsOwnHostAndLeavesNoConnectionOpen() throws Exception {
        new EmailUtil().send(Arrays.asList("boss@test.org"), "Hello", "<p>hello</p>");
        // Right after send, no connection to port 25 may remain established.
        assertEquals(0, smtpConnections());
        try {
            new EmailUtil(null, null, "clerk@test.org", "clerk@test.org", "127.0.0.2", null)
                    .send(Arrays.asList("boss@test.org"), "Elsewhere", "<p>hello</p>");
            fail("sent through the host of the other mail");
        } catch (Exception expected) {
        }
        assertEquals(1, smtp.getReceivedMessages().length);
    }

    /** connections to an SMTP port (25) that are still open */
    private static long smtpConnections() throws Exception {
        long open = 0;
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(Paths.get(table))) {
                // After trimming, fields[2] is the remote address as hex ip:port and fields[3] the
                // state; port 0019 is 25 and state 01 an established connection, while the header
                // line holds rem_address and st there and counts 0.
                String[] fields = line.trim().split("\\s+");
                open += fields[2].endsWith(":0019") && fields[3].equals("01") ? 1 : 0;
            }
        }
        return open;
    }

    @Test
    public void sendMailHandsOnToEmailUtil() throws Exception {
        // The second argument is the sender, as the From check shows, and this is the only mail
        // received since the mailboxes were emptied.
        new Utility().sendMail(new String[] {"boss@test.org"}, "clerk@test.org", "<p>hello</p>", "Hello", null);
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("Hello", mail.getSubject());
        assertEquals("clerk@test.org", mail.getFrom()[0].toString());
    }
}
