package com.belretec.resources.core.activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the core resources bundle.
 */
public class CoreResourcesPlugin extends Plugin {
	/** The bundle's symbolic name. */
	public static final String PLUGIN_ID = "com.belretec.resources.core"; //$NON-NLS-1$

	private static CoreResourcesPlugin fPlugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		fPlugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		fPlugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static CoreResourcesPlugin getDefault() {
		return fPlugin;
	}

	/**
	 * Writes an error to the bundle's log.
	 * 
	 * @param message the message, may be <code>null</code>
	 * @param e the exception, may be <code>null</code>
	 */
	public void logError(String message, Throwable e) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}
}
