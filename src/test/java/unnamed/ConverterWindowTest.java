/*
 * Exercises the converter window end to end, driving it on the Swing event thread while the test
 * thread waits for the modal dialogs it opens and answers them. Each test builds a fresh window,
 * picks sources through the Browse file chooser and a destination through the AWT file dialog,
 * then clicks Convert, keeps the notice text and waits for every ConversionThread before reading
 * the written stores. The assertions read each store as text, counting its "Folder: " and
 * "Message: " lines. The shared fields are the window under test and the last notice, both reset
 * for each test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the converter's real window under Xvfb, clicking its buttons and answering its dialogs
 * from the test.
 */
class ConverterWindowTest
{
	/**
	 * JUnit gives each test its own empty folder, so the fixed names "mail" and "out" never meet
	 * files from another test.
	 */
	@TempDir
	Path temp;
	private MBoxPstMainFileTrial trial;
	/**
	 * Message text of the last notice seen by convert; it stays null in tests that never convert.
	 */
	private String notice;

	@BeforeEach
	void openWindow () throws Exception
	{
		// The window is built and shown on the event thread, and waiting makes sure trial is set
		// before the test body reads it.
		SwingUtilities.invokeAndWait (() -> {
			trial = new MBoxPstMainFileTrial ();
			trial.frame.setVisible (true);
		});
	}

	@AfterEach
	void closeWindow () throws Exception
	{
		SwingUtilities.invokeAndWait (() -> trial.frame.dispose ());
	}

	@Test
	void constructorBuildsTheWholeWindow ()
	{
		Container pane = trial.frame.getContentPane ();
		// Buttons are found by the class of their listener rather than by label.
		for (Class<? extends ActionListener> listener : List.of (ConvertListener.class, BrowseListener.class, DirectoryChooserListener.class))
		{
			assertTrue (SwingUtilities.isDescendingFrom (button (listener), pane));
		}
		assertTrue (SwingUtilities.isDescendingFrom (button ("Single PST File"), pane));
		assertTrue (SwingUtilities.isDescendingFrom (button ("Multiple PST Files"), pane));
		// all searches the nested containers too, so exactly one text field and one progress bar
		// may exist anywhere in the window.
		assertEquals (1, all (pane, JTextField.class).size ());
		assertEquals (1, all (pane, JProgressBar.class).size ());
	}

	@Test
	void directoryModeListsMailFilesBelowTheFolder () throws Exception
	{
		Path mail = sourceTree ();
		// A file with no extension and an .mbx file are added to the four-file tree; the listing
		// is expected to hold five of the six files, leaving out notes.txt.
		write (mail.resolve ("inbox/nodot"), mbox ("n", 1));
		write (mail.resolve ("old.mbx"), mbox ("o", 1));
		chooseSources (true, mail.toFile ());
		// listed sorts its paths, so the expected list is sorted too and the model's own order
		// does not matter.
		assertEquals (Stream.of ("work.mbox", "inbox/a.eml", "inbox/2024/b.emlx", "inbox/nodot", "old.mbx").map (p -> mail.resolve (p).toString ()).sorted ().collect (Collectors.toList ()), listed ());
		assertEquals ("Total Files to be processed:- 5", trial.totalFilesLabel.getText ());

		// a cancelled folder dialog leaves nothing to process
		chooseSources (true);
		// A cancelled chooser must clear the earlier listing, not keep it.
		assertEquals (List.of (), listed ());
		assertEquals ("Total Files to be processed:- 0", trial.totalFilesLabel.getText ());
	}

	@Test
	void fileModeListsOnlyAcceptedFiles () throws Exception
	{
		Path mail = sourceTree ();
		// Of three chosen files notes.txt is rejected, leaving two, written here in sorted order.
		chooseSources (false, mail.resolve ("work.mbox").toFile (), mail.resolve ("notes.txt").toFile (), mail.resolve ("inbox/a.eml").toFile ());
		assertEquals (List.of (mail.resolve ("inbox/a.eml").toString (), mail.resolve ("work.mbox").toString ()), listed ());
		assertEquals ("Total Files to be processed:- 2", trial.totalFilesLabel.getText ());
	}

	@Test
	void destinationBrowseSetsFieldAndLogFile () throws Exception
	{
		Path out = Files.createDirectory (temp.resolve ("out"));
		chooseDestination (out);
		// The field gets the chosen folder with "/" added, and the name picked in the dialog is
		// not part of it.
		assertEquals (out + "/", trial.destinationField.getText ());
		// The log file's name ends in three hex digits; the second argument shows the actual path
		// if the match fails.
		assertTrue (trial.logFilePath.matches (Pattern.quote (out + "/Log Files/mylogs_") + "[0-9a-f]{3}\\.log"), trial.logFilePath);
	}

	@Test
	void singlePstInDirectoryModeHoldsAFolderChainPerSourcePath () throws Exception
	{
		Path out = convertInto (true, true, sourceTree ().toFile ());
		String pst = only (out, "pst_single_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.pst");
		String store = Files.readString (out.resolve (pst));
		for (String folder : List.of ("/work", "/inbox", "/inbox/2024"))
		{
			assertTrue (store.contains ("Folder: " + folder + "\n"), folder);
		}
		// The trailing "\n" keeps "/inbox" from also counting the messages of "/inbox/2024".
		assertEquals (2, count (store, "Message: /work\n"));
		assertEquals (1, count (store, "Message: /inbox\n"));
		assertEquals (1, count (store, "Message: /inbox/2024\n"));
		// mboxrd quoting is undone, and an emlx file's plist is not part of its message
		assertTrue (store.contains ("Subject: b\r\n") && store.contains ("\nFrom the mbox\n") && store.contains ("\n>From kept\n"));
		assertFalse (store.contains ("plist"));
		assertFalse (store.contains ("notes"));

		assertEquals ("PST file [" + pst + "] has been created on the desired location.", trial.statusLabel.getText ());
		assertTrue (notice.contains ("maximum 10 items per MBOX file"));
		String log = Files.readString (out.resolve ("Log Files").resolve (only (out.resolve ("Log Files"), "mylogs_[0-9a-f]{3}\\.log")));
		assertTrue (log.contains ("Start Logging") && log.contains ("End Logging"));
	}

	@Test
	void singlePstRunEndsWhenItsStoreCannotBeCreated () throws Exception
	{
		chooseSources (true, sourceTree ().toFile ());
		Path out = Files.createDirectory (temp.resolve ("out"));
		chooseDestination (out);
		// Deleting the chosen folder makes the store impossible to create; the run must still show
		// the notice and leave the progress bar at 10.
		Files.delete (out);
		convert (true);
		assertTrue (notice.contains ("maximum 10 items per MBOX file"));
		assertEquals (10, trial.progressBar.getValue ());
	}

	@Test
	void singlePstInFileModeHoldsAFolderPerFile () throws Exception
	{
		Path mail = sourceTree ();
		String store = convertToSinglePst (false, mail.resolve ("work.mbox").toFile (), mail.resolve ("inbox/a.eml").toFile ());
		// In file mode the folder is named after the file with its first letter upper-cased and
		// its extension kept, so work.mbox gives "/Work.mbox".
		assertEquals (2, count (store, "Message: /Work.mbox\n"));
		assertEquals (1, count (store, "Message: /A.eml\n"));
	}

	@Test
	void multiplePstMakesAStorePerMboxFileAndPerMessageFolder () throws Exception
	{
		Path out = convertInto (true, false, sourceTree ().toFile ());
		// Multiple mode mirrors the source tree below the destination: work.mbox gives
		// work_xxx.pst at the top, the inbox folder gives mail/inbox_xxx.pst and inbox/2024 gives
		// mail/inbox/2024_xxx.pst.
		assertEquals (2, count (Files.readString (out.resolve (only (out, "work_[0-9a-f]{3}\\.pst"))), "Message: /work\n"));
		Path inbox = out.resolve ("mail");
		assertEquals (1, count (Files.readString (inbox.resolve (only (inbox, "inbox_[0-9a-f]{3}\\.pst"))), "Message: /inbox\n"));
		Path year = inbox.resolve ("inbox");
		assertEquals (1, count (Files.readString (year.resolve (only (year, "2024_[0-9a-f]{3}\\.pst"))), "Message: /inbox/2024\n"));
		assertEquals ("Multiple PST files has been created on the desired location.", trial.statusLabel.getText ());
	}

	@Test
	void trialImportsAtMostTenMessageFilesPerRun () throws Exception
	{
		Path mail = temp.resolve ("mail");
		// Eleven message files are written, one more than the limit of ten.
		for (int i = 0; i < 11; i ++)
		{
			write (mail.resolve (i + ".eml"), message ("m" + i, "body"));
		}
		assertEquals (10, count (convertToSinglePst (true, mail.toFile ()), "Message: "));
	}

	@Test
	void trialImportsAtMostTenMessagesPerMboxFile () throws Exception
	{
		// Twelve messages in one mbox file, two more than the limit of ten.
		Path mbox = write (temp.resolve ("big.mbox"), mbox ("m", 12));
		assertEquals (10, count (convertToSinglePst (false, mbox.toFile ()), "Message: /Big.mbox\n"));
	}

	@Test
	void buyNowOpensThePurchasePage () throws Exception
	{
		assertEquals ("https://www.vendor.example/mbox-to-pst-converter-for-mac/buy/", browsed (button (BuyLinkListener.class)));
	}

	@Test
	void supportButtonOpensTheSupportPage () throws Exception
	{
		assertEquals ("https://www.vendor.example/support/", browsed (button (SupportLinkListener.class)));
	}

	// mail/work.mbox (2 messages), mail/inbox/a.eml, mail/inbox/2024/b.emlx and mail/notes.txt
	private Path sourceTree () throws Exception
	{
		Path mail = temp.resolve ("mail");
		write (mail.resolve ("work.mbox"), mbox ("w", 2));
		write (mail.resolve ("inbox/a.eml"), message ("a", "body"));
		String b = message ("b", "body");
		// The emlx layout is a byte-count line, the message and then a plist; b is all ASCII, so
		// its length equals its byte count.
		write (mail.resolve ("inbox/2024/b.emlx"), b.length () + "\n" + b + "<?xml version=\"1.0\"?>\n<plist version=\"1.0\"><dict/></plist>\n");
		write (mail.resolve ("notes.txt"), "notes");
		return mail;
	}

	private static String message (String subject, String body)
	{
		return "From: a@example.com\nTo: b@example.com\nSubject: " + subject + "\n\n" + body + "\n";
	}

	private static String mbox (String prefix, int count)
	{
		StringBuilder text = new StringBuilder ();
		for (int i = 0; i < count; i ++)
		{
			// Each message follows its own "From " separator line and ends with a blank line, and
			// its body carries the quoted lines that test unquoting.
			text.append ("From a@example.com Mon Jan  1 00:00:00 2024\n").append (message (prefix + i, ">From the mbox\n>>From kept")).append ("\n");
		}
		return text.toString ();
	}

	private static Path write (Path file, String text) throws Exception
	{
		Files.createDirectories (file.getParent ());
		return Files.writeString (file, text);
	}

	private static int count (String text, String part)
	{
		// Pattern.quote makes the part literal, and find counts occurrences that do not overlap.
		Matcher matcher = Pattern.compile (Pattern.quote (part)).matcher (text);
		int n = 0;
		while (matcher.find ())
		{
			n ++;
		}
		return n;
	}

	// the name of the one file in dir that matches
	private static String only (Path dir, String regex) throws Exception
	{
		try (Stream<Path> files = Files.list (dir))
		{
			List<String> names = files.map (p -> p.getFileName ().toString ()).filter (n -> n.matches (regex)).collect (Collectors.toList ());
			// Fails, naming the regex and folder, when no file or more than one matches.
			assertEquals (1, names.size (), regex + " in " + dir);
			return names.get (0);
		}
	}

	private List<String> listed ()
	{
		ListModel<?> model = trial.list.getModel ();
		List<String> paths = new ArrayList<> ();
		for (int i = 0; i < model.getSize (); i ++)
		{
			paths.add (model.getElementAt (i).toString ());
		}
		paths.sort (null);
		return paths;
	}

	// cancels the dialog when no file is given
	private void chooseSources (boolean directoryMode, File... files) throws Exception
	{
		SwingUtilities.invokeAndWait (() -> button (directoryMode ? "Directory Mode" : "File Mode").doClick ());
		// invokeLater rather than invokeAndWait, because the click opens a modal dialog that holds
		// the event thread until it closes, while this thread goes on to look for it.
		SwingUtilities.invokeLater (button (BrowseListener.class)::doClick);
		JFileChooser chooser = all (showing (JDialog.class), JFileChooser.class).get (0);
		// Closing the chooser on the event thread lets the pending Browse click return.
		SwingUtilities.invokeAndWait (() -> {
			if (files.length == 0)
			{
				chooser.cancelSelection ();
				return;
			}
			if (directoryMode)
			{
				// Directory mode takes a single folder; file mode takes several files.
				chooser.setSelectedFile (files [0]);
			}
			else
			{
				chooser.setSelectedFiles (files);
			}
			chooser.approveSelection ();
		});
		// Running an empty task waits until the Browse click, queued earlier, has finished filling
		// the list and the label.
		SwingUtilities.invokeAndWait (() -> { });
	}

	private void chooseDestination (Path dir) throws Exception
	{
		SwingUtilities.invokeLater (button (DirectoryChooserListener.class)::doClick);
		// The destination is picked through an AWT FileDialog, not a JFileChooser.
		FileDialog dialog = showing (FileDialog.class);
		dialog.setDirectory (dir + "/");
		dialog.setFile ("output");
		// Hiding the dialog ends its modal show, so the click goes on with the directory and file
		// set here.
		dialog.setVisible (false);
		SwingUtilities.invokeAndWait (() -> { });
	}

	// converts the sources into one store in a new destination folder and returns the store's text
	private String convertToSinglePst (boolean directoryMode, File... sources) throws Exception
	{
		Path out = convertInto (directoryMode, true, sources);
		return Files.readString (out.resolve (only (out, "pst_single_.*\\.pst")));
	}

	// chooses the sources and a new destination folder, which it returns, and converts
	private Path convertInto (boolean directoryMode, boolean singlePst, File... sources) throws Exception
	{
		chooseSources (directoryMode, sources);
		// createDirectory fails if "out" already exists, so convertInto can run only once per
		// test.
		Path out = Files.createDirectory (temp.resolve ("out"));
		chooseDestination (out);
		convert (singlePst);
		return out;
	}

	// clicks Convert and keeps the text of the notice shown at the end
	private void convert (boolean singlePst) throws Exception
	{
		SwingUtilities.invokeAndWait (() -> button (singlePst ? "Single PST File" : "Multiple PST Files").doClick ());
		// Queued for later because Convert shows a modal notice that holds the event thread until
		// it is closed.
		SwingUtilities.invokeLater (button (ConvertListener.class)::doClick);
		JDialog dialog = showing (JDialog.class);
		notice = all (dialog, JOptionPane.class).get (0).getMessage ().toString ();
		SwingUtilities.invokeAndWait (dialog::dispose);
		// The conversion goes on in ConversionThread instances, so each is joined before the
		// caller reads the stores or the log.
		for (Thread thread : Thread.getAllStackTraces ().keySet ())
		{
			if (thread instanceof ConversionThread)
			{
				thread.join ();
			}
		}
	}

	// clicks the button and returns the URL that the browser stand-in in stubs/browser received
	private static String browsed (AbstractButton button) throws Exception
	{
		Path output = Paths.get (System.getenv ("BROWSER_STUB_OUTPUT"));
		// Removing an old file keeps a URL from an earlier click from being read.
		Files.deleteIfExists (output);
		SwingUtilities.invokeAndWait (button::doClick);
		// Polls for up to 200 × 50 ms, or 10 seconds, until the file appears.
		for (int i = 0; i < 200 && ! Files.exists (output); i ++)
		{
			Thread.sleep (50);
		}
		Thread.sleep (200);
		// trim drops the trailing line break.
		return Files.readString (output).trim ();
	}

	private AbstractButton button (Class<? extends ActionListener> listener)
	{
		// Takes the first button with a listener of that class and throws if none has one.
		return all (trial.frame, AbstractButton.class).stream ().filter (b -> Arrays.stream (b.getActionListeners ()).anyMatch (listener::isInstance)).findFirst ().orElseThrow ();
	}

	private AbstractButton button (String text)
	{
		// startsWith lets a label with extra text after it still match.
		return all (trial.frame, AbstractButton.class).stream ().filter (b -> b.getText ().startsWith (text)).findFirst ().orElseThrow ();
	}

	private static <T extends Window> T showing (Class<T> type) throws InterruptedException
	{
		// Waits for up to 400 × 50 ms, or 20 seconds, before failing.
		for (int i = 0; i < 400; i ++)
		{
			for (Window window : Window.getWindows ())
			{
				// isShowing skips windows that getWindows still returns after they are hidden or
				// disposed.
				if (type.isInstance (window) && window.isShowing ())
				{
					return type.cast (window);
				}
			}
			Thread.sleep (50);
		}
		throw new AssertionError ("no " + type.getSimpleName () + " was shown");
	}

	/**
	 * Searches depth-first, adding a matching container before any matches inside it.
	 */
	private static <T> List<T> all (Container container, Class<T> type)
	{
		List<T> found = new ArrayList<> ();
		for (Component child : container.getComponents ())
		{
			if (type.isInstance (child))
			{
				found.add (type.cast (child));
			}
			if (child instanceof Container)
			{
				found.addAll (all ((Container) child, type));
			}
		}
		return found;
	}
}
