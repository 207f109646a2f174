/*
 * Stand-in for the maker's install registry (com.belretec.core.installregistry): starts processes
 * in the environment of a package.
 */
package com.belretec.core.installregistry;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;

import java.io.IOException;

public interface IWREnvProcessFactory {
	/**
	 * @param commandLine the program and its arguments, separated by white space
	 * @return the started process
	 */
	Process exec(IWRPackage pkg, String commandLine) throws IOException;
}
