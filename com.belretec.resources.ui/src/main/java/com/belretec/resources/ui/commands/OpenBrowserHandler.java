package com.belretec.resources.ui.commands;

import com.belretec.core.installregistry.WindUtils;
import com.belretec.resources.ui.activator.UIPlugin;

import java.io.File;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * Open URL handler
 * <p>
 * This handler expects the parameter {@value #PARAM_URL} to be set to
 * the URL of the page that should be handled.
 * </p>
 */
@SuppressWarnings("restriction")
public class OpenBrowserHandler extends AbstractHandler {

	private static final String PARAM_URL = "url"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final String urlParam = getUrlParameter(event);
		
		// Opening is deferred to the UI thread. Any failure there, including a malformed URL, is
		// logged rather than shown.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(urlParam);
					IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
					browser.openURL(url);
				} catch (Exception e) {
					UIPlugin.getDefault().logError("Cannot open URL: " + urlParam, e); //$NON-NLS-1$
				}
				
			}});
		
		return null;
	}

	/**
	 * Obtain URL from command invocation
	 * @param event
	 * @return The URL string.
	 */
	protected String getUrlParameter(ExecutionEvent event) {
		String urlParamRaw = event.getParameter(PARAM_URL);
		
		// Each "WIND_HOME" in the parameter becomes the file URI of the install directory with its
		// trailing slash removed. "WIND_HOME/docs/index.html" therefore yields
		// "<uri>/docs/index.html" with a single slash.
		String windHomeUrl = new File(WindUtils.expandPath(null, "${WIND_HOME}")).toURI().toString(); //$NON-NLS-1$
		if (windHomeUrl.charAt(windHomeUrl.length() - 1) == '/') {
			windHomeUrl = windHomeUrl.substring(0, windHomeUrl.length() - 1);
		}
		return urlParamRaw.replaceAll("WIND_HOME", windHomeUrl); //$NON-NLS-1$
	}
}
