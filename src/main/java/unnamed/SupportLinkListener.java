/*
 * Opens the support page in the default browser when its control fires. Address, launch or URI
 * errors are only printed, so the click then has no effect.
 */
package unnamed;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

final class SupportLinkListener implements ActionListener {
	private MBoxPstMainFileTrial trial;


	SupportLinkListener(MBoxPstMainFileTrial o){
		trial = o;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// browse needs a URI, so the URL is converted first.
			Desktop.getDesktop().browse(new URL("https://www.vendor.example/support/").toURI());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

}
