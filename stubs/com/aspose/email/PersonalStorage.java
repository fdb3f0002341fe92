// Stand-in for Aspose.Email's PersonalStorage, written for this project. Writing a real Outlook PST
// needs a storage engine that no served package offers, so the store file is plain text: each
// folder as its full path ("Folder: /Inbox/2024") when it is added, and each message as its folder's
// path ("Message: /Inbox/2024") followed by the message's full RFC 822 text. Every change is written
// through to the file at once.
package com.aspose.email;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class PersonalStorage
{
	private final OutputStream out;
	private final FolderInfo rootFolder = new FolderInfo (this, "");

	private PersonalStorage (OutputStream out)
	{
		this.out = out;
	}

	/** Creates or empties the store file. Its folder must exist. */
	public static PersonalStorage create (String path, int version) throws IOException
	{
		return new PersonalStorage (new FileOutputStream (path));
	}

	public FolderInfo getRootFolder ()
	{
		return rootFolder;
	}

	void write (String line, byte [] message) throws IOException
	{
		out.write ((line + "\n").getBytes (StandardCharsets.UTF_8));
		out.write (message);
	}

	/** Closes the store file. A second call does nothing. */
	public void dispose ()
	{
		try
		{
			out.close ();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException (e);
		}
	}
}
