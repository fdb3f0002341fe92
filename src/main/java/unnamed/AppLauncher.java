/*
 * Builds the main converter window and makes it visible, printing any exception instead of passing
 * it on.
 */
package unnamed;

final class AppLauncher implements Runnable
{

	@Override
	public final void run ()
	{
		try 
		{
			MBoxPstMainFileTrial window = new MBoxPstMainFileTrial ();
			window.frame.setVisible (true);
		} 
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
}
