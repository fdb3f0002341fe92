/*
 * Opens the purchase page in the system's default browser when the control it is attached to
 * fires. Any failure to build the address or launch the browser is only printed, so the click then
 * has no visible effect.
 */
package unnamed;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

final class BuyLinkListener implements ActionListener {
	private MBoxPstMainFileTrial trial;


	BuyLinkListener(MBoxPstMainFileTrial o){
		trial = o;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Desktop.browse takes a URI, so the URL is converted with toURI before the call.
			Desktop.getDesktop().browse(new URL("https://www.vendor.example/mbox-to-pst-converter-for-mac/buy/").toURI());
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}	
	}
}
