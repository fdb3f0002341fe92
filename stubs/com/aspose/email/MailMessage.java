// Stand-in for Aspose.Email's MailMessage, written for this project: one message, parsed by
// Jakarta Mail.
package com.aspose.email;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

public class MailMessage
{
	private final MimeMessage mime;

	MailMessage (byte [] bytes) throws MessagingException
	{
		mime = new MimeMessage (Session.getInstance (new Properties ()), new ByteArrayInputStream (bytes));
	}

	/** The message's full RFC 822 text. */
	byte [] toBytes () throws IOException, MessagingException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		mime.writeTo (out);
		return out.toByteArray ();
	}
}
