package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Convert button. Each click starts a new ConversionThread, keeping the event dispatch thread free
 * for UI updates. A click while a conversion is still running is ignored, as runs share storage and
 * counters.
 */
final class ConvertListener implements ActionListener
{
	MBoxPstMainFileTrial trial;
	private ConversionThread conversion;
	
	ConvertListener(MBoxPstMainFileTrial trial)
	{
		this.trial = trial;
	}
	
	@Override
	public final void actionPerformed (ActionEvent e)
	{
		if (conversion == null || ! conversion.isAlive ())
		{
			conversion = new ConversionThread(this);
			conversion.start();
		}
	}
}
