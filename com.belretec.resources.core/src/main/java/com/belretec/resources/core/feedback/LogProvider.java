package com.belretec.resources.core.feedback;

import com.belretec.core.installregistry.WindUtils;
import com.belretec.runtime.feedback.AbstractLogProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * 
 * LogProvider provides the capability for the FeedbackReportGenerator to pick
 * up workbench installer log files that can be generated. This is made possible
 * by extending the <code>AbstractLogProvider</code> class.
 */
public class LogProvider extends AbstractLogProvider {
	/**
	 * DateFormat pattern used in the creation of installer install snapshot
	 * files
	 */
	private static final DateFormat INSTALL_SNAPSHOT_DATE_FORMAT = new SimpleDateFormat(
			"yyyyMMdd-HHmmss"); //$NON-NLS-1$

	/** Pattern used to filter the names of installer log files stored in Wind Home */
	Pattern INSTALLER_PATTERN = Pattern.compile("[0-9]*.log"); //$NON-NLS-1$

	/**
	 * Pattern used to filter the names of installer install snapshot files
	 * stored in Wind Home
	 */
	Pattern INSTALLER_INSTALL_SNAPSHOTS = Pattern
			.compile("WRInstallSnapshot-[0-9]{8}-[0-9]{6}.xml.gz"); //$NON-NLS-1$

	/**
	 * default constructor
	 */
	public LogProvider() {
	}

	/**
	 * Gets location of Workbench Installer log files
	 */
	@Override
	public IPath[] getLogLocations() {

		// Create the list
		List<IPath> logFileLocations = new ArrayList<IPath>();

		// Attempt to collect each type of log file, and have any success added
		// to the list provided by this log provider
		getInstallerLogLocations(logFileLocations);
		// Installer logs are added first, then at most one snapshot file.
		getInstallerInstallSnapshotRecipe(logFileLocations);

		// Return the list as an array
		return logFileLocations.toArray(new IPath[logFileLocations
				.size()]);
	}

	/**
	 * No temporary files are created, so there is nothing to clean up.
	 */
	@Override
	public void notifyTempFilesExpired() {
		// ignore
	}

	/**
	 * Attempts to collect the version-dependent installer log files.
	 * 
	 * @param logFileLocations
	 *            to used to add the log files to, if any are found
	 */
	private void getInstallerLogLocations(Collection<IPath> logFileLocations) {
		// Both host folders are searched whatever the current host is. A folder that is missing
		// simply makes listFiles return null.
		for (String host : new String[] { "x86-win32", //$NON-NLS-1$
				"x86-linux2" }) { //$NON-NLS-1$
			// Get all the .log files in
			// $WIND_HOME/maintenance/wrInstaller/<host>/configuration
			File[] installerLogFiles = new File(WindUtils
					.expandPath(null, "$WIND_HOME"), //$NON-NLS-1$
					"maintenance/wrInstaller/" + host + "/configuration" //$NON-NLS-1$ //$NON-NLS-2$
					).listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return INSTALLER_PATTERN.matcher(name).matches();
				}
			});

			// If files were found, add all the installer log files in the
			// naming pattern of installer log files to the list
			if (installerLogFiles != null) {
				// We also add all the installer log files that we find to
				// logFileLocations
				for (File installerLogFile : installerLogFiles) {
					// Absolute paths are used so the generator can open the files directly.
					logFileLocations
							.add(new Path(installerLogFile.getAbsolutePath()));
				}
			}
		}
	}

	/**
	 * Attempts to retrieve the installer install snapshot files
	 * 
	 * @param logFileLocations
	 *            to used to add the log files to, if any are found
	 */
	private void getInstallerInstallSnapshotRecipe(
			Collection<IPath> logFileLocations) {
		// Get the list of snapshot files
		File[] installerSnapshotFiles = new File(WindUtils
				.expandPath(null, "$WIND_HOME"), //$NON-NLS-1$
				"etc/wr.profile.d/snapshots" //$NON-NLS-1$
				).listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return INSTALLER_INSTALL_SNAPSHOTS.matcher(name).matches();
			}
		});

		// If files were found, find the one with the most recent time stamp and
		// add it to the list of files to add to the feedback report
		if (installerSnapshotFiles != null) {
			File latestSnapshot = null;
			Date latestSnapshotDate = null;
			for (File snapshot : installerSnapshotFiles) {
				// The stamp is the text between the first '-' and the first '.'. For example,
				// "WRInstallSnapshot-yyyyMMdd-HHmmss.xml.gz" yields "yyyyMMdd-HHmmss".
				String dateTimeString = snapshot.getName().substring(
						snapshot.getName().indexOf('-') + 1,
						snapshot.getName().indexOf('.'));
				if (dateTimeString != null) {
					try {
						Date dateTime = INSTALL_SNAPSHOT_DATE_FORMAT
								.parse(dateTimeString);
						// The first file whose stamp parses becomes the initial candidate.
						if (latestSnapshot == null
								&& latestSnapshotDate == null) {
							// Initialize with the first file
							latestSnapshot = snapshot;
							latestSnapshotDate = dateTime;
						} else if (latestSnapshotDate.compareTo(dateTime) < 0) {
							// If a later date/time, update
							latestSnapshot = snapshot;
							latestSnapshotDate = dateTime;
						}
					} catch (ParseException e) {
						// skip snapshots whose time stamp cannot be parsed
					}
				}
			}

			// Add the latest snapshot to the list
			if (latestSnapshot != null) {
				// Only the newest snapshot is reported. Older ones are left out of the report.
				logFileLocations.add(new Path(latestSnapshot.getAbsolutePath()));
			}
		}
	}
}
