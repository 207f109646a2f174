/*
 * Stand-in for the maker's runtime bundle (com.belretec.runtime): facts about the host.
 */
package com.belretec.runtime.utils;

public class UtilityEnvironment {
	public static boolean isWindowsHost() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
