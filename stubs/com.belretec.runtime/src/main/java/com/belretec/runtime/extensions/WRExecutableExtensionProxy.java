/*
 * Stand-in for the maker's runtime bundle (com.belretec.runtime): one contributed element, whose
 * class is created on first use.
 */
package com.belretec.runtime.extensions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class WRExecutableExtensionProxy<T> {
	private final IConfigurationElement fElement;
	private T fInstance;
	private boolean fCreated = false;

	public WRExecutableExtensionProxy(IConfigurationElement element) {
		fElement = element;
	}

	/**
	 * Creates the element's class once.
	 * 
	 * @return the instance, or null (logged) when it cannot be created
	 */
	@SuppressWarnings("unchecked")
	public synchronized T getInstance() {
		if (!fCreated) {
			fCreated = true;
			try {
				fInstance = (T) fElement.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException | ClassCastException e) {
				Platform.getLog(WRExecutableExtensionProxy.class).log(new Status(IStatus.ERROR,
						fElement.getContributor().getName(), "Cannot create " + fElement.getAttribute("class"), e)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return fInstance;
	}
}
