// Stand-in for Aspose.Email's MboxrdStorageReader, written for this project: reads the messages of
// an mboxrd file one by one.
package com.aspose.email;

import jakarta.mail.MessagingException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class MboxrdStorageReader
{
	private final BufferedReader in;
	// The first line not yet taken into a message; null at the end of the file.
	private String next;

	public MboxrdStorageReader (String path, boolean ignored) throws IOException
	{
		// ISO-8859-1 maps every byte to one char, so the bytes come back as they were.
		in = new BufferedReader (new InputStreamReader (new FileInputStream (path), StandardCharsets.ISO_8859_1));
		do
		{
			next = readLine ();
		}
		while (next != null && ! next.startsWith ("From "));
	}

	/** The next message, or null after the last. Its "From " line is not part of it. */
	public MailMessage readNextMessage () throws IOException, MessagingException
	{
		if (next == null)
		{
			return null;
		}
		StringBuilder text = new StringBuilder ();
		while ((next = readLine ()) != null && ! next.startsWith ("From "))
		{
			int quotes = 0;
			while (quotes < next.length () && next.charAt (quotes) == '>')
			{
				quotes ++;
			}
			// mboxrd quoting: ">From " and ">>From " lose one '>'.
			text.append (quotes > 0 && next.startsWith ("From ", quotes) ? next.substring (1) : next);
		}
		return new MailMessage (text.toString ().getBytes (StandardCharsets.ISO_8859_1));
	}

	public void dispose ()
	{
		try
		{
			in.close ();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException (e);
		}
	}

	// One line with its line ending, or null at the end of the file.
	private String readLine () throws IOException
	{
		StringBuilder line = new StringBuilder ();
		int c;
		while ((c = in.read ()) != -1)
		{
			line.append ((char) c);
			if (c == '\n')
			{
				break;
			}
		}
		return line.length () == 0 ? null : line.toString ();
	}
}
