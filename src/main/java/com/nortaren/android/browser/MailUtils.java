package com.nortaren.android.browser;

import java.util.Date;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the feedback mail over SMTP with JavaMail. The server and sender come
 * from the standard System properties mail.smtp.host, mail.smtp.port and
 * mail.from.
 */
public class MailUtils {

	public void sendMail(String body, String subject, String to) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
		// With no argument, the sender comes from mail.from, or from the local user and host when
		// that is unset.
		message.setFrom();
		// to may hold several comma-separated addresses; a malformed one throws.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		message.setSentDate(new Date());
		Transport.send(message);
	}
}
