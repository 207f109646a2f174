/*
 * Records URLs instead of opening them: each browser this support creates appends every URL it is
 * asked to open, as a string, to the shared URLS list that CommandsTest reads and clears.
 */
package com.belretec.resources.ui.commands;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * The workbench's browser support in the tests: records the URLs instead of opening them.
 */
public class RecordingBrowserSupport extends AbstractWorkbenchBrowserSupport {
	/**
	 * Static so every browser created here and the test class see one list.
	 */
	static final List<String> URLS = new ArrayList<String>();

	@Override
	public IWebBrowser createBrowser(int style, final String browserId, String name, String tooltip) {
		return new IWebBrowser() {
			@Override
			public String getId() {
				return browserId;
			}

			@Override
			public void openURL(URL url) {
				URLS.add(url.toString());
			}

			@Override
			public boolean close() {
				// close reports success, since nothing was opened.
				return true;
			}
		};
	}

	@Override
	public IWebBrowser createBrowser(String browserId) {
		// The single-id form delegates with the AS_EXTERNAL style and no name or tooltip.
		return createBrowser(AS_EXTERNAL, browserId, null, null);
	}
}
