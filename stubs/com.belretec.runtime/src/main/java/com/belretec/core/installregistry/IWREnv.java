/*
 * Stand-in for the maker's install registry (com.belretec.core.installregistry): the environment
 * of the installed packages.
 */
package com.belretec.core.installregistry;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;

import java.util.Map;

public interface IWREnv {
	/**
	 * @return the variables that the package itself defines
	 */
	Map<String, String> getVars(IWRPackage pkg);

	/**
	 * @return the process environment with the variables that the package exports over it
	 */
	Map<String, String> getExportedVars(IWRPackage pkg);

	/**
	 * @param extraVars variables put over the package's environment, or null
	 * @return the package's environment as sorted <code>NAME=value</code> lines
	 */
	String[] getPackageEnvironment(IWRPackage pkg, Map<String, String> extraVars);

	IWREnvProcessFactory getProcessFactory();
}
