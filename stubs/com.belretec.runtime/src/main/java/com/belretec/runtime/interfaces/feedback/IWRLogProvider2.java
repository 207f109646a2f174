/*
 * Stand-in for the maker's runtime bundle (com.belretec.runtime): a contributor of per-project
 * files and of generated entries to the feedback report.
 */
package com.belretec.runtime.interfaces.feedback;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface IWRLogProvider2 {
	/**
	 * @param project the project whose files are collected
	 * @return the files to add, by the entry folder they go to
	 */
	Map<String, List<IPath>> getDirectoryLogLocations(IProject project);

	/**
	 * @return the entries to add, by entry name
	 */
	Map<String, InputStream> getStreamLogEntries();
}
