package dranovel.common.util;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailTool
{
    private MailTool()
    {
    }

    /**
     * SMTP session. iPort -1 (or below 1) keeps the default port; iSecType 0 none, 1 SSL, 2 TLS
     * (STARTTLS); a null authenticator sends without login.
     */
    public static Session createSession(String stHost, Authenticator oAuth, int iPort, int iSecType)
    {
        Properties oProps = new Properties();
        oProps.put("mail.transport.protocol", "smtp");
        oProps.put("mail.smtp.host", stHost);
        if (iPort > 0) {
            oProps.put("mail.smtp.port", String.valueOf(iPort));
        }
        if (oAuth != null) {
            oProps.put("mail.smtp.auth", "true");
        }
        if (iSecType == 1) {
            oProps.put("mail.smtp.ssl.enable", "true");
        } else if (iSecType == 2) {
            oProps.put("mail.smtp.starttls.enable", "true");
            oProps.put("mail.smtp.starttls.required", "true");
        }
        return Session.getInstance(oProps, oAuth);
    }

    /**
     * Sends a plain text mail. stTo may list several addresses (comma separated); a blank stFrom
     * (the reply address) leaves the session's default sender.
     */
    public static void sendEmailRaw2(Session oSession, String stTo, String stFrom, String stSubject, String stBody)
            throws MessagingException
    {
        MimeMessage oMsg = new MimeMessage(oSession);
        if (stFrom != null && stFrom.trim().length() > 0) {
            oMsg.setFrom(new InternetAddress(stFrom.trim()));
        } else {
            oMsg.setFrom();
        }
        oMsg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(stTo));
        oMsg.setSubject(stSubject);
        oMsg.setText(stBody == null ? "" : stBody);
        oMsg.setSentDate(new Date());
        Transport.send(oMsg);
    }
}
