package com.belretec.resources.ui.activator;

import com.belretec.resources.ui.internal.ImageConsts;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the resources UI bundle.
 */
public class UIPlugin extends AbstractUIPlugin {
	/** The bundle's symbolic name. */
	public static final String PLUGIN_ID = "com.belretec.resources.ui"; //$NON-NLS-1$

	private static UIPlugin fPlugin;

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
	public static UIPlugin getDefault() {
		return fPlugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		registry.put(ImageConsts.WORKBENCH32, imageDescriptorFromPlugin(PLUGIN_ID,
				ImageConsts.IMAGE_DIR_ROOT + ImageConsts.IMAGE_DIR_WIZBAN + ImageConsts.WORKBENCH32 + ".png")); //$NON-NLS-1$
	}

	/**
	 * @param key a key of {@link ImageConsts}
	 * @return the image descriptor registered under the key, or <code>null</code>
	 */
	public ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

	/**
	 * Writes an error to the bundle's log.
	 */
	public void logError(String message, Throwable e) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}

	/**
	 * Writes a warning to the bundle's log.
	 */
	public void logWarning(String message, Throwable e) {
		getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message, e));
	}
}
