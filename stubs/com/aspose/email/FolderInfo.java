// Stand-in for Aspose.Email's FolderInfo, written for this project: a folder of a PersonalStorage.
package com.aspose.email;

import jakarta.mail.MessagingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Appends each added folder or message to the store as a plain text record, where Aspose.Email
 * writes PST data.
 */
public class FolderInfo
{
	private final PersonalStorage storage;
	private final String path;
	private final String name;
	private final List<FolderInfo> subFolders = new ArrayList<> ();

	FolderInfo (PersonalStorage storage, String path)
	{
		this.storage = storage;
		this.path = path;
		this.name = path.substring (path.lastIndexOf ('/') + 1);
	}

	/** The direct subfolder of that name, or null. */
	public FolderInfo getSubFolder (String name, boolean ignoreCase)
	{
		for (FolderInfo folder : subFolders)
		{
			if (ignoreCase ? folder.name.equalsIgnoreCase (name) : folder.name.equals (name))
			{
				return folder;
			}
		}
		return null;
	}

	public FolderInfo addSubFolder (String name) throws IOException
	{
		FolderInfo folder = new FolderInfo (storage, path + "/" + name);
		storage.write ("Folder: " + folder.path, new byte [0]);
		subFolders.add (folder);
		return folder;
	}

	public void addMessage (MapiMessage message) throws IOException, MessagingException
	{
		storage.write ("Message: " + path, message.message.toBytes ());
	}
}
