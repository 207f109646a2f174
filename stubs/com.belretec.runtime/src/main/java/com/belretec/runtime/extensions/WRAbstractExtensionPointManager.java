/*
 * Stand-in for the maker's runtime bundle (com.belretec.runtime): reads the elements contributed to
 * one extension point.
 */
package com.belretec.runtime.extensions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public abstract class WRAbstractExtensionPointManager<T> {
	private Map<String, WRExecutableExtensionProxy<T>> fExtensions;

	/**
	 * @return the full id of the extension point
	 */
	protected abstract String getExtensionPointId();

	/**
	 * @return the name of the contributed elements
	 */
	protected abstract String getConfigurationElementName();

	/**
	 * @return the contributed elements of that name, by their id, in contribution order
	 */
	public synchronized Map<String, WRExecutableExtensionProxy<T>> getExtensions() {
		if (fExtensions == null) {
			fExtensions = new LinkedHashMap<String, WRExecutableExtensionProxy<T>>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(getExtensionPointId())) {
				if (getConfigurationElementName().equals(element.getName())) {
					fExtensions.put(element.getAttribute("id"), new WRExecutableExtensionProxy<T>(element)); //$NON-NLS-1$
				}
			}
		}
		return fExtensions;
	}
}
