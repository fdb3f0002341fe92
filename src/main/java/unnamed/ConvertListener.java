package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Convert button. Each click starts a new ConversionThread, keeping the event dispatch thread free
 * for UI updates.
 */
final class ConvertListener implements ActionListener
{
	MBoxPstMainFileTrial trial;
	
	ConvertListener(MBoxPstMainFileTrial trial)
	{
		this.trial = trial;
	}
	
	@Override
	public final void actionPerformed (ActionEvent e)
	{
		new ConversionThread(this).start();
	}
}
