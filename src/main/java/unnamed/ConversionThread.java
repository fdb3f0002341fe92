/*
 * Runs one conversion off the calling thread, working on the shared main-window object reached
 * through owner.trial. It first attaches a log handler for this run, then resets the progress bar
 * and status and reads the single-PST choice. Next it walks the selected files, making sure a
 * PersonalStorage is open for each file and importing the file into it. It ends by disposing
 * storage, reporting the result and detaching the handler. It relies on destinationPath,
 * logFilePath and logger having been set by the directory chooser before start.
 */
package unnamed;

import com.aspose.email.PersonalStorage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

final class ConversionThread extends Thread {

	private ConvertListener owner;

	ConversionThread(ConvertListener o) {
		owner =o;
	}
	
	@Override
	public void run() {
		// Declared outside the try blocks so the same handler can be removed and closed after the
		// run.
		FileHandler handler = null;
		try{
			//begin logging
			try {
				// The log folder must exist before the FileHandler below opens logFilePath inside
				// it. mkdir creates only this one level under the destination.
				String logLocation = owner.trial.destinationPath + "/Log Files";
				// Collapses the doubled separator produced when destinationPath already ends in
				// "/".
				File ldir = new File(logLocation.replace("//","/"));
				ldir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Appends, so a later run that opens the same log adds to it.
				handler = new FileHandler(owner.trial.logFilePath, true);
				owner.trial.logger.addHandler(handler);
				SimpleFormatter formatter = new SimpleFormatter();
				handler.setFormatter(formatter);
				owner.trial.logger.info("Start Logging");
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		// The static count is taken from the selection and bounds the loop below.
		MBoxPstMainFileTrial.fileCount = owner.trial.selectedFiles.size();
		owner.trial.progressBar.setMinimum(0);
		owner.trial.progressBar.setValue(0);
		owner.trial.progressBar.setMaximum(10);
		
		if(owner.trial.singlePstButton.isSelected()){
			owner.trial.singlePst = true;
		}
		else {
			owner.trial.singlePst = false;
		}
		owner.trial.statusLabel.setText("Processing...please wait...");
		
		owner.trial.progressStep = 1;
		
	
		String fileName = "";
		String mboxFileName;
		String extension ="";
		String uid = "";
		if(owner.trial.singlePst){
			try {
				Date date = new Date();
				// The name holds day, month, two-digit year, hour and minute, so two runs started
				// in the same minute get the same file name.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yy_HH_mm");
				String fileDate = dateFormat.format(date);
				fileName = "pst_single_" + fileDate + ".pst";
				String fullName = owner.trial.destinationPath + "/" + fileName;
				owner.trial.storage=PersonalStorage.create(fullName, 0);
			} catch (Exception e) {
				// On failure storage keeps its earlier value and the run still continues.
				owner.trial.logger.info(e.getMessage());
			}
		}
		owner.trial.messageCount=0;
		// Holds folder-plus-parent-name keys without the random suffix, so only the first file met
		// for a parent folder starts a new PST.
		ArrayList<String> createdFiles = new ArrayList<String>();	
		// Counts files whose extension is neither mbox, mbx nor empty; only the first 10 of them
		// are imported.
		int trailCount = 0;
		for(int i=0; i<MBoxPstMainFileTrial.fileCount; i++) {
			try {
				String mboxFile = (String) owner.trial.selectedFiles.get(i);
				extension = FilenameUtils.getExtension(mboxFile);
				File f = new File(mboxFile);
				mboxFileName = f.getName();
				uid = "2";
				try {
					// Characters 4 to 6 of a UUID string are hex digits, giving a three-character
					// suffix; "2" stays only if this throws.
					uid = UUID.randomUUID().toString().substring(4, 7);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (!owner.trial.singlePst)
				{
					//if file is not an mbox file
					if (!extension.trim().equals("mbox")  && !extension.trim().equals("mbx") && (!extension.trim().equals("")))
					{
						try{
							String directoryLocation;
							String parentDirectoryName = f.getParentFile().getName();
							// Pattern.quote makes parentDir match literally, e.g. parentDir "/in"
							// and file "/in/A.mbox/Inbox/m.eml" give "/A.mbox/Inbox/m.eml", which
							// the next two lines reduce to "/a".
							String relativePath = f.getAbsolutePath().replaceFirst("^" + Pattern.quote(owner.trial.parentDir),"");
							String relativeFolder = relativePath.replace("/" + parentDirectoryName + "/" + f.getName(), "");
							relativeFolder = relativeFolder.toLowerCase().replace(".mbox","").replace(".mbx", "");
							directoryLocation = owner.trial.destinationPath + "//" + relativeFolder;
							directoryLocation = directoryLocation.replace("////","//");
							directoryLocation = directoryLocation.replace("//","/");
							File dir = new File(directoryLocation);
							try {
								dir.mkdirs();
							} catch (Exception e) {
							}
							String pstFilename  = directoryLocation + "//" + parentDirectoryName + "_" + uid + ".pst";
							String pstBaseName = directoryLocation + "//" + parentDirectoryName;
							if(!createdFiles.contains(pstBaseName)){
								createdFiles.add(pstBaseName);
								if(owner.trial.storage != null){
									owner.trial.storage.dispose();
								}
								// The previous folder's storage is disposed first, so only one
								// storage is open at a time.
								owner.trial.storage=PersonalStorage.create(pstFilename, 0);
							}
						} catch(Exception exx){
							owner.trial.logger.info(exx.getMessage());
						}
					}
					else{
						String pstFilename;
						String mailLocation;
						// For "Inbox.mbox" the target is destinationPath + "//Inbox_" + uid +
						// ".pst"; with no extension the whole file name is kept.
						if (extension.equals("mbox")){
							mailLocation = owner.trial.destinationPath + "//" + mboxFileName.replace(".mbox", "");
							pstFilename  = mailLocation + "_" + uid + ".pst";
						}
						else if (extension.equals("mbx")){
							mailLocation = owner.trial.destinationPath + "//" + mboxFileName.replace(".mbx", "");
							pstFilename  = mailLocation + "_" + uid + ".pst";
						}
						else{
							mailLocation = owner.trial.destinationPath + "//" + mboxFileName;
							pstFilename  = mailLocation + "_" + uid + ".pst";
						}
						pstFilename = pstFilename.replace("////","//");
						owner.trial.storage=PersonalStorage.create(pstFilename, 0);
	
					}
				}
				// trial limit: at most 10 files of other types are imported
				if (!extension.trim().equals("mbox")  && !extension.trim().equals("mbx") && !extension.trim().equals("")) {
					if(trailCount<10){
						// Files past the tenth of this kind are still counted but are not
						// imported.
						owner.trial.importFile(mboxFile, mboxFileName);
					}
					trailCount++;
				}
				else{
					owner.trial.importFile(mboxFile, mboxFileName);
				}
				// Per-file storages are disposed right after their import, while a folder-grouped
				// storage stays open for the next file from the same folder.
				if (!owner.trial.singlePst && (extension.trim().equals("mbox") || extension.trim().equals("mbx") || extension.trim().equals(""))) {
						owner.trial.storage.dispose();
				}
			} catch (Exception ex) {
				owner.trial.logger.info(ex.getMessage());
			}
		}
		if(owner.trial.singlePst && owner.trial.storage != null) {
				owner.trial.storage.dispose();
		}
		
		try {
			// Any failure here is ignored, including storage being null when no PST was created.
			owner.trial.storage.dispose();
		} catch (Exception e) {
		}
		if (owner.trial.singlePst) {
				owner.trial.statusLabel.setText("PST file" +" ["  + fileName+ "] has been created on the desired location.");
		}
		else {
				owner.trial.statusLabel.setText("Multiple PST files has been created on the desired location.");
		}
		owner.trial.progressBar.setValue(10);
		JOptionPane.showMessageDialog(null, "<html>As you are using trial version, so maximum 10 items per MBOX file will get converted. <br />Click on Buy Now to purchase the full version.</html>");
		owner.trial.logger.info("End Logging");
		// This run's handler is closed, so its log gets no entries from later runs.
		if (handler != null) {
			owner.trial.logger.removeHandler(handler);
			handler.close();
		}
	}

}
