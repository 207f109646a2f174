package com.belretec.resources.ui.commands;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.resources.ui.nls.Messages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Implements <em>Knowledge Portal</em> menu command
 * <p>
 * The product URL can be supplied via the JVM property:
 * <code>com.belretec.help.knowledge.url</code>
 * options:
 * {@link #PARAM_CONTENT_ID} and {@link #PARAM_PLATFORM}, either as handler
 * options (e.g. with the help menu) or as intro action parameters. 
 * <tt>contentId</tt> (cid) is concatenation of {@link #URL_DEFAULT}
 * and {@value #PARAM_CONTENT_ID} value (e. g. #PARAM_CONTENT_ID="ops.x"
 * is appended as "?cid=ops.x")
 * <p>
 * <tt>platform</tt> is taken as name of installed product: if name exactly
 * matches, the package is opened. If not, the name is taken as platform name
 * and default product on this platform is opened.
 */
@SuppressWarnings("restriction")
public class KnowledgeHandler extends AbstractHandler {

	private static final String PARAM_CONTENT_ID = "contentId"; //$NON-NLS-1$
	private static final String PARAM_PLATFORM = "platform"; //$NON-NLS-1$
	private static final String URL_PROPERTY = "com.belretec.help.knowledge.url"; //$NON-NLS-1$
	private static final String URL_DEFAULT = "https://knowledge.vendor.example/"; //$NON-NLS-1$
	private static final String WIND_WELCOME_URL = "WIND_WELCOME_URL"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A null URL means nothing resolved, so no shell is looked up and nothing opens.
		String url = getUrl(event);
		if (url == null)
			return null;
		final Shell shell = HandlerUtil.getActiveShellChecked(event);
		openUrl(url, shell);
		return null;
	}

	static void openUrl(final String url, final Shell shell) {

		// The busy cursor shows while the external browser launches. A malformed URL or a launch
		// failure is reported in an error dialog on the given shell.
		BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
			@Override
			public void run() {
				try {
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
				} catch (PartInitException | MalformedURLException e) {
					MessageDialog.openError(shell, Messages.KnowledgeHandler_dlgTitle, e.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * Resolution order: a package or platform welcome URL wins, then the default portal with the
	 * content id, then the JVM property. With contentId "ops.x" and no platform match, the result
	 * is URL_DEFAULT + "?cid=ops.x".
	 */
	private String getUrl(ExecutionEvent event) {
		String cidParam = event.getParameter(PARAM_CONTENT_ID);
		String platParam = event.getParameter(PARAM_PLATFORM);

		String urlProp = System.getProperty(URL_PROPERTY);
		String url = getPlatformUrl(platParam);
		if (url != null)
			return url;
		if (cidParam != null)
			return URL_DEFAULT + "?cid=" + cidParam; //$NON-NLS-1$

		return urlProp;
	}

	/**
	 * Returns null for a null or empty name. It also returns null when there is neither a package
	 * of exactly that name nor a default package for a platform of that name.
	 */
	static String getPlatformUrl(String platform) {
		if (platform == null || platform.length() == 0)
			return null;
		// try package name, than, if package not found, consider it a platform
		IWRInstallRegistry ir = WRInstallRegistryFactory.getInstance();
		IWRPackage pk = (IWRPackage) ir.getPackageByName(platform);
		if (pk == null)
			pk = ir.getDefaultPlatform(platform, true);

		if (pk == null)
			return null;
		Map<String, String> vars = ir.getWREnv().getExportedVars(pk);
		// Lookup order for the welcome URL: the package's exported WIND_WELCOME_URL, then
		// "<name>.WIND_WELCOME_URL", then "<subtype>.WIND_WELCOME_URL", each expanded against the
		// package. The result is null when all three are absent.
		String href = vars.get(WIND_WELCOME_URL);
		if (href == null) {
			href = WindUtils.expandString(pk, pk.getName() + '.' + WIND_WELCOME_URL);
			if (href == null)
				href = WindUtils.expandString(pk, pk.getSubType() + '.' + WIND_WELCOME_URL);
		}
		return href;
	}

}
