package com.obrerio.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends HTML mail over SMTP. Settings come from the constructor, or from the default ServerProps
 * instance under the MAIL.* keys.
 */
public class EmailUtil
{
  String userName, password, smtpHost, popHost ;
  String from, replyTo;

  /**
   Create EmailUtil using ServerProps.getDefaultInstance()
   */
  public EmailUtil()
  {
    this.userName = ServerProps.getDefaultInstance().getValueStr("MAIL.USER");
    this.password = ServerProps.getDefaultInstance().getValueStr("MAIL.PASSWORD");
    this.smtpHost = ServerProps.getDefaultInstance().getValueStr("MAIL.SMTP_HOST");
    this.popHost = ServerProps.getDefaultInstance().getValueStr("MAIL.POP_HOST");
    this.from = ServerProps.getDefaultInstance().getValueStr("MAIL.FROM");
    this.replyTo = ServerProps.getDefaultInstance().getValueStr("MAIL.REPLYTO");
    // An unset MAIL.REPLYTO falls back to MAIL.FROM, so send() always has a Reply-To address to
    // parse.
    if (this.replyTo == null)
    {
      this.replyTo = this.from;
    }
  }

  public EmailUtil(String userName, String password)
  {
    this.userName = userName;
    this.password = password;
    this.smtpHost = ServerProps.getDefaultInstance().getValueStr("MAIL.SMTP_HOST");
    this.popHost = ServerProps.getDefaultInstance().getValueStr("MAIL.POP_HOST");
    this.from = ServerProps.getDefaultInstance().getValueStr("MAIL.FROM");
    this.replyTo = ServerProps.getDefaultInstance().getValueStr("MAIL.REPLYTO");
    if (this.replyTo == null)
    {
      this.replyTo = this.from;
    }
  }

  /**
   * Reply-To is set equal to from here; MAIL.REPLYTO is not read.
   */
  public EmailUtil(String userName, String password, String from)  //use default smtp & pop hosts
  {
    this.userName = userName;
    this.password = password;
    this.from = from;
    this.replyTo = from;
    this.smtpHost = ServerProps.getDefaultInstance().getValueStr("MAIL.SMTP_HOST");
    this.popHost = ServerProps.getDefaultInstance().getValueStr("MAIL.POP_HOST");
  }

  public EmailUtil(String userName, String password, String from, String replyTo, String smtpHost, String popHost)
  {
    this.userName = userName;
    this.password = password;
    this.from = from;
    this.replyTo = replyTo;
    this.smtpHost = smtpHost;
    this.popHost = popHost;
  }

  public void send(List to, String subject, String msg) throws Exception
  {
    send(to, null, null, subject, msg, null, false);
  }

  /**
   Send an email using default return address, or user name/host/from name specified in constructor
   @param to : List containing one or more email addresses to send to
   @param cc : list of email addresses for CC list, if any
   @param bcc : list of email addresses for BCC list, if any
   @param subject : subject of this email
   @param msg : body text (HTML)
   @param attachments : Strings containing full pathname of each attachment, if any
   @param highPriority : mark the message as high priority
   @throws Exception : error if the message could not be delivered
   */
  public void send(List to, List cc, List bcc, String subject, String msg, List attachments, boolean highPriority) throws Exception
  {
    // null for User/pwd if ok to connect to SMTP host without authentication
    int i;

    // With no TO recipients nothing is sent and no error is raised, even when cc or bcc hold
    // addresses.
    if(to==null || to.size()==0) return;
    
    // Empty lists give zero-length recipient arrays, so the CC and BCC loops and setRecipients
    // calls run without null checks.
    if (cc == null) cc = new ArrayList();
    if (bcc == null) bcc = new ArrayList();
    try
    {
      String toListStr = "";
      InternetAddress toList[] = new InternetAddress[to.size()];
      for (i = 0; i < to.size(); i++)
      {
        // toListStr is only used for the log line, and each address is followed by a comma, e.g.
        // "a@x,b@y,".
        toListStr = toListStr + to.get(i) + ",";
        // Each list element must be a String; any other type throws ClassCastException. A
        // malformed address throws AddressException, and both are reported as "Mail Delivery
        // Failure".
        toList[i] = new InternetAddress((String) to.get(i));
      }

      String ccListStr = "";
      InternetAddress ccList[] = new InternetAddress[cc.size()];
      for (i = 0; i < cc.size(); i++)
      {
        ccListStr = ccListStr + cc.get(i) + ",";
        ccList[i] = new InternetAddress((String) cc.get(i));
      }

      String bccListStr = "";
      InternetAddress bccList[] = new InternetAddress[bcc.size()];
      for (i = 0; i < bcc.size(); i++)
      {
        bccListStr = bccListStr + bcc.get(i) + ",";
        bccList[i] = new InternetAddress((String) bcc.get(i));
      }

      Properties props = new Properties();
      props.put("mail.smtp.host", smtpHost);
      props.put("mail.from", from);
      // Authentication is requested only when a user name is set. The connect call below makes the
      // same choice, so the two checks must stay in step.
      if (userName != null)
        props.put("mail.smtp.auth", "true");

      // A Session of its own, so each send uses this instance's host and auth flag.
      Session session = Session.getInstance(props, null);

      MimeMessage newMessage = new MimeMessage(session);
      if (highPriority)
      {
        newMessage.setHeader("X-MSMail-Priority", "High");
        newMessage.setHeader("X-Priority", "1"); // Outlook
      }

      newMessage.setFrom(new InternetAddress(from));

      Address replyToList[]=null;

      replyToList = new Address[1];
      replyToList[0] = new InternetAddress(replyTo);
      newMessage.setReplyTo(replyToList);

      newMessage.setRecipients(Message.RecipientType.TO, toList);
      newMessage.setRecipients(Message.RecipientType.CC, ccList);
      newMessage.setRecipients(Message.RecipientType.BCC, bccList);

      newMessage.setSubject(subject);

      Date sentDate = new Date();
      newMessage.setSentDate(sentDate);

      // With attachments the body becomes the first part of a multipart message and each file
      // follows as its own part. Without attachments the message is a single HTML part.
      if (attachments != null && attachments.size() > 0)
      {
        Multipart mp = new MimeMultipart();

        MimeBodyPart mbpText = new MimeBodyPart();	// attach HTML message body
        mbpText.setContent(msg, "text/html");
        mbpText.setHeader("Content-Type", "text/html");
        mbpText.setHeader("Content-Transfer-Encoding", "7bit");
        mbpText.setHeader("MIME-Version", "1.0");
        mp.addBodyPart(mbpText);

        MimeBodyPart mbpFile;
        for (i = 0; i < attachments.size(); i++)
        {
          String pFileName = (String) attachments.get(i);
          mbpFile = new MimeBodyPart();
          FileDataSource fds = new FileDataSource(pFileName);
          mbpFile.setDataHandler(new DataHandler(fds));
          // Only the last path element is shown to recipients as the attachment name.
          mbpFile.setFileName((new File(pFileName)).getName());
          mp.addBodyPart(mbpFile);
        }

        newMessage.setContent(mp);
      }
      else	// attach HTML message body to email
      {
        newMessage.setContent(msg, "text/html");
        newMessage.setHeader("Content-Type", "text/html");
        newMessage.setHeader("Content-Transfer-Encoding", "7bit");
        newMessage.setHeader("MIME-Version", "1.0");
      }

      Transport transport = session.getTransport("smtp");
      Utility.log("Connecting to " + smtpHost + " user " + userName + "...");
      // With no user name, connect() uses the host taken from the session properties.
      if (userName == null)
        transport.connect();
      else
        transport.connect(smtpHost, userName, password);
      Utility.log("Sending to " + toListStr + " subj:" + subject + " ...");
      // getAllRecipients() combines the TO, CC and BCC lists, so BCC addresses are delivered
      // without appearing in any header.
      try
      {
        transport.sendMessage(newMessage, newMessage.getAllRecipients());
      }
      finally
      {
        transport.close();
      }
    }
    catch (Exception e)
    {
      // The cause is logged and then dropped. Callers only ever see the generic message, so
      // details are only in the log.
      Utility.log(e);
      throw new Exception("Mail Delivery Failure");
    }
  }
}
