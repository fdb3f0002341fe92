/*
 * Handles the source Browse button by resetting the trial window's selection and then opening a
 * chooser in directory or file mode, depending on the radio button. It keeps only eml, emlx, mbx
 * and mbox paths and paths without a dot, then fills the list and the total-count label. Directory
 * mode also records the chosen folder's root and parent paths for importFile to rebuild folders
 * from.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;

final class BrowseListener implements ActionListener
{
	private MBoxPstMainFileTrial trial;
	private final JRadioButton folderModeButton;

	BrowseListener (MBoxPstMainFileTrial trial, JRadioButton folderModeButton)
	{
		this.trial=trial;
		this.folderModeButton=folderModeButton;
	}
	
	@Override
	public final void actionPerformed (ActionEvent event)
	{
		// Reset first, so a new or cancelled browse never keeps files from the previous choice.
		trial.selectedFiles = new ArrayList<>();
		DefaultListModel model = new DefaultListModel ();
		trial.foundFiles.clear ();
		
		JFileChooser chooser=new JFileChooser ();
		if (folderModeButton.isSelected ())
		{
			trial.selectionMode = "folder";
			chooser.setDialogTitle ("choose folder containing eml files");
			chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
			
			if (chooser.showOpenDialog (null) != JFileChooser.APPROVE_OPTION)
			{
				// Cancelled: nothing is left to process.
				trial.list.setModel (model);
				trial.totalFilesLabel.setText ("Total Files to be processed:- " + trial.selectedFiles.size ());
				return;
			}
			String chosenFolder = chooser.getSelectedFile ().getAbsolutePath ();
			
			trial.parentDir = chooser.getSelectedFile ().getParent ();
			
			// importFile cuts this prefix from each path, so PST folder names are relative to the
			// chosen folder.
			trial.rootPrefix=chosenFolder;
			trial.sourcePath = chosenFolder;
			try
			{
				// Keeps every component but the last, each followed by "/"; "/Users/a/Mail" splits
				// into "", "Users", "a", "Mail" and gives "/Users/a/".
				String [] folders = trial.sourcePath.split ("/");
				
				trial.baseDirectory = "";
				for (int i = 0; i < folders.length - 1; i++)
				{
					trial.baseDirectory += folders [i] + "/";
				}
			}
			catch (Exception e)
			{
				trial.baseDirectory = trial.sourcePath;
			}
			
			trial.collectFiles (chosenFolder);
			
			int incr = 0;
			for (Object filePath: trial.foundFiles) //list of file paths
			{

				String strFilePath = filePath.toString ();
				
				// contains(".") looks at the whole path, so a dot in any directory name rules out
				// extension-less files below it.
				if (strFilePath.toLowerCase ().endsWith (".eml") || strFilePath.toLowerCase ().endsWith (".emlx") || strFilePath.toLowerCase ().endsWith (".mbx") || strFilePath.toLowerCase ().endsWith (".mbox") || (! strFilePath.toLowerCase ().contains (".")) )
				{
					// Only the first 500 accepted paths are shown; selectedFiles and the count
					// label still include every accepted path.
					if (incr < 500)
					{
						model.add (incr, strFilePath);
					}

					trial.selectedFiles.add (filePath.toString ());
					incr ++;
				}
			}
		}
		else
		{
			/* 
			* File Mode
			*/
			trial.selectionMode = "file";
			trial.sourcePath = "MBox Files";
			
			chooser.setDialogTitle ("choose single/multiple mbox files");
			chooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
			chooser.setAcceptAllFileFilterUsed (false);
			chooser.setMultiSelectionEnabled (true);
			// The result is not checked; a fresh chooser with nothing chosen yields an empty
			// array, so the list ends up empty.
			chooser.showOpenDialog (null);
			File [] selectedFiles = chooser.getSelectedFiles ();
			int incr = 0;
			for (File file : selectedFiles)
			{
				if (file.getAbsolutePath ().toLowerCase ().endsWith (".mbx") || file.getAbsolutePath ().toLowerCase ().endsWith (".eml") || file.getAbsolutePath ().toLowerCase ().endsWith (".emlx") || file.getAbsolutePath ().toLowerCase ().endsWith ("mbox") || (! file.getAbsolutePath ().toLowerCase ().contains (".")) )
				{
					if (incr < 500)
					{
						model.add (incr, file.getAbsolutePath ());
					}
					
					trial.selectedFiles.add (file.getAbsolutePath ());
					incr ++;
				}
			}
			
		}
		// Both modes end here, replacing whatever the list showed before.
		trial.list.setModel (model);
		trial.totalFilesLabel.setText ("Total Files to be processed:- " + trial.selectedFiles.size ());
	}
}
