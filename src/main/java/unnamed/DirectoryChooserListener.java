/*
 * Lets the user pick a destination through a save-style file dialog. It then records the chosen
 * directory, shows it in the destination field and prepares the logger and log file path that
 * ConversionThread reads later.
 */
package unnamed;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;
import java.util.logging.Logger;

final class DirectoryChooserListener implements ActionListener {
	private MBoxPstMainFileTrial trial;


	DirectoryChooserListener(MBoxPstMainFileTrial o){
		trial = o;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			FileDialog fd = new FileDialog(trial.frame, "Test", FileDialog.SAVE);
		    fd.setVisible(true);
		    // Cancelling leaves getFile null and changes nothing; the typed file name is ignored
		    // and only its directory is kept.
		    if(fd.getFile()!=null && !fd.getFile().equals("")){
		    	
		    	trial.destinationPath =  fd.getDirectory();
		    	trial.destinationField.setText(trial.destinationPath);
		    	trial.logger = Logger.getLogger("MyLog");
		        try {
		        	// A random three-character suffix gives each selection its own log file; the
		        	// replace collapses a doubled separator.
		        	trial.logFilePath= fd.getDirectory() + "/Log Files/mylogs_" + UUID.randomUUID().toString().substring(0, 3) + ".log";
		            trial.logFilePath = trial.logFilePath.replace("//","/");
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		   }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
