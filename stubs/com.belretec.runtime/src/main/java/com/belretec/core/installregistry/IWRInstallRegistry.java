/*
 * Stand-in for the maker's install registry (com.belretec.core.installregistry): the packages of
 * the install under WIND_HOME, as WIND_HOME/install.properties lists them.
 */
package com.belretec.core.installregistry;

public interface IWRInstallRegistry {
	/** An installed package. */
	interface IWRPackage {
		String getName();

		String getSubType();
	}

	/** An installed package that is a platform. */
	interface IWRPlatform extends IWRPackage {
	}

	/**
	 * @return the install folder (the WIND_HOME environment variable), or null
	 */
	String getWindHome();

	/**
	 * @return the package of the running workbench, or null
	 */
	IWRPackage getCurrentWorkbench();

	/**
	 * @return the package of that name, or null
	 */
	IWRPackage getPackageByName(String name);

	/**
	 * @param name the platform name
	 * @param installedOnly only installed packages; every package of the registry is installed
	 * @return the default package of the platform of that name, or null
	 */
	IWRPlatform getDefaultPlatform(String name, boolean installedOnly);

	IWREnv getWREnv();
}
