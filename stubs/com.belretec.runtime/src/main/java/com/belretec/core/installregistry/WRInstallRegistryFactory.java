/*
 * Stand-in for the maker's install registry (com.belretec.core.installregistry): gives the
 * registry of the install under WIND_HOME.
 */
package com.belretec.core.installregistry;

public class WRInstallRegistryFactory {
	private static IWRInstallRegistry fInstance;

	/**
	 * @return the registry, read from WIND_HOME/install.properties on first use
	 */
	public static synchronized IWRInstallRegistry getInstance() {
		if (fInstance == null) {
			fInstance = new WRInstallRegistry(System.getenv("WIND_HOME")); //$NON-NLS-1$
		}
		return fInstance;
	}
}
