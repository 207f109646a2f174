/*
 * Stand-in for the maker's runtime bundle (com.belretec.runtime): a contributor of files to the
 * feedback report.
 */
package com.belretec.runtime.interfaces.feedback;

import org.eclipse.core.runtime.IPath;

public interface IWRLogProvider {
	/**
	 * @return the files to add to the report
	 */
	IPath[] getLogLocations();

	/**
	 * Called once the report is written, so temporary files can be removed.
	 */
	void notifyTempFilesExpired();
}
