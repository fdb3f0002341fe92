/*
 * Builds the trial converter's Swing window and holds the state its listeners share: the chosen
 * source paths, the selection mode, the root prefix and the open PersonalStorage. The Browse
 * listener fills foundFiles through collectFiles and then selectedFiles. importFile copies one
 * mbox, mbx, extension-less, eml or emlx file into storage, which must be set beforehand. It
 * builds folders that mirror the source path in directory mode, or one folder per file in file
 * mode. messageCount and progressCount persist across importFile calls, so the status label and
 * progress bar show running values.
 */
package unnamed;

import com.aspose.email.FolderInfo;
import com.aspose.email.License;
import com.aspose.email.MailMessage;
import com.aspose.email.MapiMessage;
import com.aspose.email.MboxrdStorageReader;
import com.aspose.email.PersonalStorage;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FilenameUtils;

public class MBoxPstMainFileTrial
{
	public JFrame frame;
	JTextField destinationField;
	Logger logger;
	String logFilePath = "";
	boolean singlePst = true;
	String parentDir = "";
	private ImageIcon icon;
	JRadioButton singlePstButton = null;
	private JRadioButton multiplePstButton = null;
	public static int fileCount = 0;
	JLabel statusLabel = new JLabel ("");
	JLabel totalFilesLabel = new JLabel ("");
	private JTree folderTree = new JTree ();
	private JScrollPane listScrollPane = new JScrollPane ();
	JList list = new JList ();
	/**
	 * Every file path found under the chosen folder, unfiltered; collectFiles appends to it and
	 * the Browse listener clears it.
	 */
	ArrayList foundFiles = new ArrayList ();
	JProgressBar progressBar = new JProgressBar ();
	/**
	 * Null until the first Browse, then the paths that passed the extension filter.
	 */
	ArrayList selectedFiles = null;
	/**
	 * importFile compares only against "file", so any other value takes the path-mirroring branch.
	 */
	String selectionMode = "folder";
	String sourcePath = "";
	private Integer sequence = 0;
	String baseDirectory = "";	
	/**
	 * Absolute path of the chosen folder; importFile removes this many characters from the front
	 * of each path.
	 */
	String rootPrefix = "";
	private TreePath selectedTreePath = null;
	private boolean busy = false;
	private boolean running = false;
	String destinationPath;	
	PersonalStorage storage = null;	
	Integer progressStep = 1;
	private Integer failures = 0;
	/**
	 * Running total of messages added across all imported files; it is not reset in the shown
	 * code.
	 */
	Integer messageCount = 0;
	/**
	 * Drives the progress bar; it cycles from 1 to 11 and then restarts.
	 */
	private Integer progressCount = 0;
	
	public static void main (String [] args)
	{
		// Swing components are built on the event dispatch thread by queuing the launcher there.
		EventQueue.invokeLater(new AppLauncher());
			
	}

	/**
	 * Create the application.
	 */
	@SuppressWarnings("unchecked")
	public MBoxPstMainFileTrial ()
	{
		try {
			// Runs before any component is built; loadLicense catches its own exceptions, so the
			// window is built whether or not it succeeds.
			loadLicense();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		frame = new JFrame ();
		frame.setTitle ("Mailvita MBox to PST Converter for MAC - Trial Version");
		frame.setType (Window.Type.POPUP);
		frame.setBounds (100, 100, 745, 622);
		frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		// With no layout manager, each component is placed by the absolute setBounds values below,
		// and the frame is made non-resizable at the end so they stay in place.
		frame.getContentPane ().setLayout (null);
		// Centres the frame on screen, replacing the 100,100 position from setBounds while keeping
		// the 745×622 size.
		frame.setLocationRelativeTo(null);
		
		// Any exception here, for example from a missing image resource, jumps to the final catch,
		// so later components are not added while the frame still opens.
		try
		{
			icon=new ImageIcon (getClass ().getResource("/resources/mboxtopst.png"));
			JLabel bannerLabel = new JLabel(icon);
			bannerLabel.setBounds(2, 6, 740, 70);
			frame.getContentPane ().add (bannerLabel);
			
			JPanel sourcePanel = new JPanel();
			sourcePanel.setBorder(null);
			sourcePanel.setBounds(2, 79, 737, 49);
			
			
			frame.getContentPane ().add(sourcePanel);
			sourcePanel.setLayout(null);
			
			JLabel sourceLabel = new JLabel("Click to select  Single/Multiple MBox Files");
			sourceLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
			sourceLabel.setBounds(123, 17, 248, 16);
			sourcePanel.add(sourceLabel);
			
			icon=new ImageIcon (getClass ().getResource("/resources/1.png"));
			JLabel stepOneLabel = new JLabel(icon);
			stepOneLabel.setBounds(22, 6, 37, 32);
			sourcePanel.add(stepOneLabel);
			
			final JPanel modePanel = new JPanel ();
			modePanel.setBorder(null);
			modePanel.setBackground(SystemColor.window);
			modePanel.setBounds(374, 6, 357, 36);
			sourcePanel.add(modePanel);
			modePanel.setLayout(null);
			
			final JRadioButton dirModeButton = new JRadioButton ("Directory Mode");
			dirModeButton.setSelected(true);
			dirModeButton.setBounds(6, 6, 128, 23);
			dirModeButton.setForeground(new Color(0, 0, 128));
			modePanel.add(dirModeButton);
			
			final JRadioButton fileModeButton = new JRadioButton ("File Mode");
			fileModeButton.setBounds(133, 6, 92, 23);
			fileModeButton.setForeground(new Color(0, 0, 128));
			modePanel.add(fileModeButton);
			
			// The group makes the two mode buttons mutually exclusive, with Directory Mode
			// selected to start.
			final ButtonGroup modeGroup = new ButtonGroup ();
			modeGroup.add (fileModeButton);
			modeGroup.add (dirModeButton);
			
			icon=new ImageIcon (getClass ().getResource("/resources/browse.png"));
			final JButton browseButton = new JButton (icon);
			// Only the directory button is passed; the listener reads it at click time and treats
			// "not selected" as file mode.
			browseButton.addActionListener(new BrowseListener(this, dirModeButton));
			browseButton.setText("Browse");
			browseButton.setBounds(230, 5, 121, 29);
			browseButton.setForeground(new Color(0, 0, 128));
			modePanel.add(browseButton);
			
			listScrollPane.setSize (736, 204);
			listScrollPane.setLocation (3, 134);
			frame.getContentPane ().add (listScrollPane);

			JPanel destinationPanel = new JPanel ();
			destinationPanel.setBorder (null);

			destinationPanel.setBounds(5, 441, 737, 43);
			frame.getContentPane ().add (destinationPanel);
			destinationPanel.setLayout (null);

			JLabel destinationLabel = new JLabel ("Choose Destination path");
			destinationLabel.setBounds (77, 14, 171, 16);
			destinationPanel.add (destinationLabel);
			

			destinationField = new JTextField ();
			destinationField.setBounds (256, 9, 357, 26);


			destinationField.setColumns (10);
			destinationPanel.add (destinationField);
			progressBar.setForeground(Color.MAGENTA);
			progressBar.setBackground(Color.YELLOW);

			progressBar.setBounds(65, 495, 623, 20);

			frame.getContentPane ().add (progressBar);
			
			list.setVisibleRowCount(100);
			list.setForeground(new Color(0, 0, 128));
			listScrollPane.setViewportView(list);
			
			icon=new ImageIcon (getClass ().getResource("/resources/convert.png"));
			JButton convertButton = new JButton(icon);
			convertButton.addActionListener(new ConvertListener(this));
			convertButton.setBounds (300, 560, 100, 27);
			frame.getContentPane ().add (convertButton);
			
			icon=new ImageIcon (getClass ().getResource("/resources/support.png"));
			statusLabel.setForeground(new Color(0, 100, 0));
			statusLabel.setFont(new Font("Lucida Grande", Font.BOLD, 12));
			statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
			statusLabel.setBounds(2, 521, 740, 27);
			frame.getContentPane().add(statusLabel);
			// listScrollPane was already added above; Container.add removes a component from its
			// current parent first, so it is still present only once.
			frame.getContentPane().add(listScrollPane);
			
			JButton supportButton = new JButton(icon);
			supportButton.addActionListener(new SupportLinkListener(this));
			supportButton.setBounds(687, 555, 32, 32);
			frame.getContentPane().add(supportButton);
			
			icon=new ImageIcon (getClass ().getResource("/resources/browse.png"));
			JButton destinationBrowseButton = new JButton(icon);
			destinationBrowseButton.addActionListener(new DirectoryChooserListener(this));
			destinationBrowseButton.setText("Browse");
			destinationBrowseButton.setForeground(new Color(0, 0, 128));
			destinationBrowseButton.setBounds(610, 7, 121, 29);
			destinationPanel.add(destinationBrowseButton);
			
			icon=new ImageIcon (getClass ().getResource("/resources/3.png"));
			JLabel stepThreeLabel = new JLabel(icon);
			stepThreeLabel.setBounds(22, 7, 37, 32);
			destinationPanel.add(stepThreeLabel);
			totalFilesLabel.setForeground(new Color(139, 0, 0));
			totalFilesLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
			
			
			totalFilesLabel.setBounds(5, 342, 636, 16);
			frame.getContentPane().add(totalFilesLabel);
			
			JPanel outputPanel = new JPanel();
			outputPanel.setLayout(null);
			outputPanel.setBorder(null);
			outputPanel.setBounds(5, 369, 737, 63);
			frame.getContentPane().add(outputPanel);
			
			JLabel outputLabel = new JLabel("Choose the Output option");
			outputLabel.setBounds(77, 13, 179, 16);
			outputPanel.add(outputLabel);
			
			singlePstButton = new JRadioButton("Single PST File having different folder for each MBox File");
			// Single-PST output is the default, like the singlePst field's initial value.
			singlePstButton.setSelected(true);
			singlePstButton.setBounds(261, 6, 391, 23);
			outputPanel.add(singlePstButton);
			
			multiplePstButton = new JRadioButton("Multiple PST Files for each Mbox File.");
			multiplePstButton.setBounds(261, 29, 385, 23);
			outputPanel.add(multiplePstButton);
			
			ButtonGroup outputGroup = new ButtonGroup();
	        outputGroup.add(singlePstButton);
	        outputGroup.add(multiplePstButton);
			
			icon=new ImageIcon (getClass ().getResource("/resources/2.png"));
			JLabel stepTwoLabel = new JLabel(icon);
			stepTwoLabel.setBounds(22, 13, 37, 32);
			outputPanel.add(stepTwoLabel);
			
			icon=new ImageIcon (getClass ().getResource("/resources/4.png"));
			JLabel stepFourLabel = new JLabel(icon);
			stepFourLabel.setBounds(251, 555, 37, 32);
			frame.getContentPane().add(stepFourLabel);
			
			icon=new ImageIcon (getClass ().getResource("/resources/buy.png"));
			JButton buyButton = new JButton(icon);
			buyButton.addActionListener(new BuyLinkListener(this));
			buyButton.setText("Buy Now");
			buyButton.setBounds(545, 550, 117, 43);
			frame.getContentPane().add(buyButton);
			
			frame.setResizable(false);
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}

	}

	/**
	 * Copies the messages of one source file into storage, under a folder chosen by selectionMode.
	 * Errors are logged through logger with a numbered marker plus path and fName, and are never
	 * thrown, so one bad file does not stop the caller. fName names the folder only in file mode.
	 */
	public final void importFile (String path, String fName)
	{
		MboxrdStorageReader reader = null;
		try {
			System.out.println (path);
			// getExtension gives the text after the last dot of the file name, or "" if there is
			// none; it is compared case-sensitively below.
			String ext = FilenameUtils.getExtension (path);
			FolderInfo rootFolder = null;
			FolderInfo subFolder = null;
			
			rootFolder = storage.getRootFolder ();
			
			if (! selectionMode.equals ("file"))
			{
				
				String fPath = FilenameUtils.removeExtension (path);
				System.out.println (fPath +"111111");
				// Relies on path starting with rootPrefix, which holds for paths collected below
				// the chosen folder.
				fPath = fPath.substring (rootPrefix.length ());
				
				if (fPath.startsWith ("/"))
				{
					fPath = fPath.substring (1);
				}
				
				String [] folders = fPath.split("/");
				
				int len = folders.length;
				// For eml/emlx, the last component is the message's own file name, so it is
				// dropped. For mbox files, the base name becomes the innermost folder. With
				// rootPrefix "/m", "/m/Work/Inbox.mbox" gives folders Work and Inbox, while
				// "/m/Work/a.eml" gives only Work.
				if (path.toLowerCase().endsWith(".eml") || path.toLowerCase().endsWith(".emlx"))
				{
					len = len - 1;
				}
				for (int i = 0;i < len; i++)
				{
					try
					{
						String searchString = folders[i];
						// Each level reuses an existing subfolder or adds one and then descends,
						// so rootFolder ends at the deepest folder.
						subFolder = rootFolder.getSubFolder (searchString, true);
						if (subFolder == null)
						{
							rootFolder = rootFolder.addSubFolder (searchString);
						}
						else
						{
							rootFolder = subFolder;
						}
					}
					catch(Exception e)
					{
						// A failing level is logged and skipped, and the remaining names are
						// created under the last folder reached.
						logger.info (e.getMessage ());
						logger.info ("1111111111");
						logger.info (path + fName);
						
					}
				}
			}
			else
			{
				String folderName = fName;
				// Capitalizes the first letter, e.g. "inbox" becomes "Inbox"; an empty fName
				// throws here and ends in the outer catch.
				folderName = folderName.substring (0, 1).toUpperCase () + folderName.substring (1);
				subFolder = rootFolder.getSubFolder (folderName,	true);
				if (subFolder == null)
				{
					rootFolder = rootFolder.addSubFolder (folderName);
				}
				else
				{
					rootFolder = subFolder;
				}
			}
			
			
			// Files with no extension are read as mbox.
			if (ext.trim ().equals ("mbox") || ext.trim ().equals ("mbx") || ext.trim().equals (""))
			{
				try
				{
					reader = new MboxrdStorageReader (path, true);
				}
				catch (Exception e) {
					// If construction fails, reader stays null and the read below throws into the
					// outer catch.
					logger.info (e.getMessage ());
					logger.info ("4444444444");
					logger.info (path + fName);
				}
				// The first message is read before the loop. Each later read happens after the
				// current message was added or failed.
				MailMessage m = reader.readNextMessage ();
				int mCount = 0;
				while (m != null)
				{
					try
					{
						// Each MailMessage is converted to a MapiMessage before it is added to the
						// current folder.
						rootFolder.addMessage (MapiMessage.fromMailMessage (m));
						messageCount ++;
						m = reader.readNextMessage ();
						
						// Shows the running total across all files, e.g. "25 messages processed.
						// [path]".
						statusLabel.setText (messageCount.toString () + " messages processed. [" + path + "]");
						// Shows values 1 to 11; after 11 is shown the counter resets to 0, so the
						// next message shows 1.
						progressBar.setValue (++progressCount);
						if (progressCount > 10)
						{
							progressCount = 0;
						}
						// The counter is checked after the increment, so at most 10 messages
						// (mCount 1 to 10) are taken from each file.
						mCount ++;
						// only a limited number of messages is converted per file
						if (mCount >= 10)
						{
							// Leaving the loop early still reaches the dispose call below.
							break;
						}
					}
					catch (Exception e)
					{
						// A message that fails to convert or add is logged, and the loop
						// continues.
						logger.info (e.getMessage ());	
						logger.info ("2222222222222");
						logger.info (path + fName);
						// count failed attempts too, so they use up the same limit
						mCount ++;
						if (mCount >= 10)
						{
							break;
						}
						// the message that failed is skipped
						m = reader.readNextMessage ();
					}
				}
				// Releases the reader after the loop ends on a null message or a break.
				reader.dispose ();
			}
			else
			{
				// Any other extension, such as eml or emlx, is loaded from the path as one
				// message.
				rootFolder.addMessage (MapiMessage.fromMailMessage (path));
				messageCount ++;
				statusLabel.setText (messageCount.toString () + " messages processed. [" + path + "]");
				progressBar.setValue (++progressCount);
				if (progressCount > 10)
				{
					progressCount = 0;
				}
			}
			
		}
		catch (Exception e)
		{
			// Catches failures from folder lookup, a null storage or reader, and single-message
			// loading.
			logger.info (e.getMessage ());	
			logger.info ("3333333333");
			logger.info (path + fName);
			// An mbox file whose reading failed is released here.
			if (reader != null)
			{
				reader.dispose ();
			}
		}
		
	}
	
	/**
	 * Reads the bundled resource, turns it into license bytes with xorBytes and passes them to the
	 * Aspose License object. On any exception it prints the message and returns, leaving the
	 * caller unaffected.
	 */
	private void loadLicense()
	{
		com.aspose.email.License licEmail;
		try {
				InputStream is = (getClass().getResourceAsStream("/resources/a.c"));
				byte[] licBytes = IOUtils.toByteArray(is);
				byte[] key = "LICENSE_KEY_PLACEHOLDER".getBytes();
				licBytes = xorBytes(licBytes, key);
				is = new ByteArrayInputStream(licBytes);
				
				licEmail = new com.aspose.email.License();
				licEmail.setLicense(is);
				// Printed only if setLicense returned without throwing.
				System.out.print("valid");
			}
			catch (Exception e) {
				System.out.println (e.getMessage ());
				return;
			}
	}
	
	/**
	 * Returns a new array in which every byte is XORed with the single value key[0]^key[1]^key[2].
	 * The key needs at least three bytes, and any beyond the third are ignored. Applying it twice
	 * with the same key restores the input, and an empty input gives an empty array.
	 */
	private static byte[] xorBytes(byte[] inputFileBytes, byte[] key) {
		byte[] outputFileBytes = new byte[inputFileBytes.length];
	
		for(int i = 0; i < inputFileBytes.length; i++) {
	    byte b = inputFileBytes[i];
	    b = (byte) (b ^ key[0] ^ key[1] ^ key[2]);
	    outputFileBytes[i] = b;
		}
		return outputFileBytes;
	}
	
	// collects the paths of all files below a directory, recursively
	public final void collectFiles (String path)
	{
		// Results are appended to foundFiles, which is not cleared here, so callers clear it first
		// as the Browse listener does.
		File root = new File (path);
		File [] list = root.listFiles ();
		
		// listFiles returns null when the path is not a directory or cannot be read; such a folder
		// simply adds nothing.
		if (list == null)
		{
			return;
		}
	
		for (File f: list)
		{
			if (f.isDirectory())
			{
				// Depth-first: a subfolder's files are added before the parent's later entries, in
				// the unsorted order listFiles returns.
				collectFiles (f.getAbsolutePath ());
	        }
	    	else
	    	{
	    		foundFiles.add (f.getAbsoluteFile ().toString ());
	        }
	    }
	}


}
