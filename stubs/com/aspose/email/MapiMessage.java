// Stand-in for Aspose.Email's MapiMessage, written for this project: a message on its way into a
// PersonalStorage, from a MailMessage or from an .eml or Apple Mail .emlx file.
package com.aspose.email;

import jakarta.mail.MessagingException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class MapiMessage
{
	final MailMessage message;

	private MapiMessage (MailMessage message)
	{
		this.message = message;
	}

	public static MapiMessage fromMailMessage (MailMessage message)
	{
		return new MapiMessage (message);
	}

	public static MapiMessage fromMailMessage (String path) throws IOException, MessagingException
	{
		byte [] bytes = Files.readAllBytes (Paths.get (path));
		if (path.toLowerCase ().endsWith (".emlx"))
		{
			// The first line holds the message's byte count. The XML plist after the message is dropped.
			int start = 0;
			while (bytes [start] != '\n')
			{
				start ++;
			}
			int length = Integer.parseInt (new String (bytes, 0, start, StandardCharsets.ISO_8859_1).trim ());
			bytes = Arrays.copyOfRange (bytes, start + 1, start + 1 + length);
		}
		return new MapiMessage (new MailMessage (bytes));
	}
}
