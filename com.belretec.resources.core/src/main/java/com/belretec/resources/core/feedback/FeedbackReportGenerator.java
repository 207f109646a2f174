package com.belretec.resources.core.feedback;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.resources.core.activator.CoreResourcesPlugin;
import com.belretec.resources.core.nls.Messages;
import com.belretec.runtime.extensions.WRCoreExtensions;
import com.belretec.runtime.interfaces.feedback.IWRLogProvider;
import com.belretec.runtime.interfaces.feedback.IWRLogProvider2;
import com.belretec.runtime.jni.Env;
import com.belretec.runtime.utils.UtilityEnvironment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * 
 * <code>FeedbackReportGenerator</code> collects all registered log files and
 * creates the corresponding zip to the given output file. This report is meant
 * to assist the user in resolving problems by providing specialized support
 * such as workbench diagnostics.
 */
public class FeedbackReportGenerator {
	/**
	 * systemSummarySections ID
	 */
	public static final String WORKBENCH_CONSTANTS_PL_SYSTEM_SUMMARY_SECTIONS = "systemSummarySections"; //$NON-NLS-1$
	
	/**
	 * Class tag name
	 */
	public static final String WORKBENCH_CONSTANTS_TAG_CLASS = "class"; //$NON-NLS-1$

	/**
	 * Hard coded list of project files expected to be present at the root
	 * location of all WR projects. These may or may not be present according to
	 * the type of project
	 */
	public final static List<String> DEFAULT_PROJECT_FILES_LIST = 
			Collections.unmodifiableList(Arrays.asList(new String[] {
					".project", //$NON-NLS-1$
					".cproject", //$NON-NLS-1$
					".wrproject", //$NON-NLS-1$
					".wrmakefile" //$NON-NLS-1$
					}));
	
	/**
	 * Hard coded list of project directories expected to be present
	 * at the root location of all WR projects. 
	 */
	public final static List<String> DEFAULT_PROJECT_DIRS_LIST = 
			Collections.unmodifiableList(Arrays.asList(new String[] {
					".settings" //$NON-NLS-1$
					}));

	/**
	 * Matches "trace.log" and its backups with a single-digit suffix, such as "trace.log.bak_3"; a
	 * two-digit suffix like "bak_10" is not matched.
	 */
	Pattern TRACE_LOGS_PATTERN = Pattern.compile("trace.log(.bak_[0-9])?");
	
	/**
	 * Filter on the files in /etc. It will return only the files named
	 * fedora-release, redhat-release, SuSE-release, lsb-release, release and
	 * hosts.
	 * 
	 */
	private static class ReleaseFilenameFilter implements FilenameFilter {
		public ReleaseFilenameFilter() {
		}

		/**
		 * Only exact names are accepted, so a file is matched only when its name is spelled
		 * exactly as listed here.
		 */
		static private String[] etcFiles = { "fedora-release", //$NON-NLS-1$
				"redhat-release", //$NON-NLS-1$
				"SuSE-release", //$NON-NLS-1$
				"lsb-release", //$NON-NLS-1$
				"release", //$NON-NLS-1$
				"hosts" }; //$NON-NLS-1$
		static private List<String> etcFilesList = new ArrayList<String>(
				Arrays.asList(etcFiles));

		public boolean accept(File dir, String name) {
			if (etcFilesList.contains(name)) {
				return true;
			} else {
				return false;
			}
		}
	}

	// the output file
	private File fOutputFile;

	// the output stream for the zip file
	private ZipOutputStream fOutputStream = null;

	// lists of files
	private List<File> fZipFileList = null;
	/**
	 * Each inner list holds exactly two items: the entry directory as a String at index 0 and the
	 * File at index 1. run() casts them in that order.
	 */
	private List<List<Object>> fZipFileListWithDir = null;

	// list of filenames of entries
	private List<String> fNameList = null;
	// number used to unify the names of entries
	private int fUnifierValue = 0;
	
	/** The list of projects for which project folder files should be included in the zip. */
	private List<IProject> fProjectList;
	
	/** The list of default project files to include in the zip. */
	private List<String> fDefaultProjectFilesList;
	
	/** The list of default project directories to include in the zip. */
	private List<String> fDefaultProjectDirsList;
	
	/**
	 * Creates the FeedbackReportGenerator with the file to output to
	 * 
	 * @param outputFile the file to output to
	 */
	public FeedbackReportGenerator(File outputFile) {
		// With this constructor the project list stays null, so no project files or per-project
		// provider logs are collected.
		fOutputFile = outputFile;
	}

	/**
	 * Creates the FeedbackReportGenerator with the file to output to
	 * 
	 * @param outputFile
	 *            the file to output to
	 * @param projects 
	 * @param defaultProjectFilesList 
	 * @param defaultProjectDirsList 
	 */
	public FeedbackReportGenerator(File outputFile, 
			List<IProject> projects, 
			List<String> defaultProjectFilesList,
			List<String> defaultProjectDirsList) {
		fOutputFile = outputFile;
		if (projects != null) {
			// Copied so that later changes to the caller's list do not affect this generator.
			fProjectList = new ArrayList<IProject>(projects);
		}
		if (defaultProjectFilesList != null) {
			fDefaultProjectFilesList = new ArrayList<String>(defaultProjectFilesList);
		}
		if (defaultProjectDirsList != null) {
			fDefaultProjectDirsList = new ArrayList<String>(defaultProjectDirsList);
		}
		
	}
	
	/**
	 * Runs the FeedbackReportGenerator
	 * 
	 * @param monitor
	 *            the IProgressMonitor for UI responsiveness
	 * @throws IOException
	 *             if creating or copying the zip file fails
	 * @throws InvocationTargetException
	 *             if collecting the files fails otherwise; no report is written
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException, IOException {
		File tmpFile = null;
		try {
			if (monitor != null) {
				// Five units of work are planned, one per checkpoint stage. The copy step reports
				// one more unit for each buffer on top of these.
				monitor.beginTask("Creating Zip File", 5);
			}

			// Create a name list
			fNameList = new ArrayList<String>();
			// Set the initial unifier value
			fUnifierValue = 0;

			// create an intermediate file to cache the zip file
			tmpFile = File.createTempFile("collectLogFiles", null);

			// create a new Zip output stream
			fOutputStream = new ZipOutputStream(new FileOutputStream(tmpFile));

			// get the workbench files from the wind home
			String installHomeString = WRInstallRegistryFactory.getInstance()
					.getWindHome();
			checkCancel(monitor);
			if (monitor != null) {
				monitor.worked(1);
			}

			// get the location of the workbench log
			IPath wsLog = Platform.getLogFileLocation();
			// addFile only queues the file. Files that do not exist are dropped later by
			// writeFileRaw's isFile check, so the backup may be queued even when it is absent.
			addFile(wsLog.toFile());
			// check if any backup exists.
			IPath bakPath = wsLog.removeLastSegments(1).append(".bak_0.log");
			addFile(bakPath.toFile());

			// add the setup.log
			addFile(new File(installHomeString, "setup.log")); //$NON-NLS-1$
			// add the install.properties
			addFile(new File(installHomeString, "install.properties")); //$NON-NLS-1$
			// add the installer log
			addFile(new File(installHomeString, "install-WRL7.log")); //$NON-NLS-1$
			
			// add any existing trace logs
			File[] traceLogFiles = wsLog.removeLastSegments(1).toFile().listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return TRACE_LOGS_PATTERN.matcher(name).matches();
				}
			});
			// listFiles returns null when the directory is missing or cannot be read.
			if (traceLogFiles != null && traceLogFiles.length > 0) {
				for (File f : traceLogFiles) {
					addFile(f);
				}
			}

			if (!UtilityEnvironment.isWindowsHost()) {
				// add any version release files
				File etcDir = new File(getEtcDir());
				String[] etcFiles = etcDir.list(new ReleaseFilenameFilter());
				if (etcFiles != null) {
					for (String etcFile : etcFiles) {
						File f = new File(etcDir, etcFile);
						if (f.isFile() && f.exists() && f.canRead()) {
							addFile(f);
						}
					}
				}
			} else { // on windows, add etc/hosts
				String windir = Env.getEnv("WINDIR");
				if (windir != null) {
					String etcPath = "%windir%/system32/drivers/etc";
					// Backslashes are turned into '/' first, because replaceAll would treat a
					// backslash in the replacement text as an escape. For example, C:\Windows
					// gives C:/Windows/system32/drivers/etc.
					etcPath = etcPath.replaceAll("%windir%",
							windir.replaceAll("\\\\", "/"));
					File etcDir = new File(etcPath);
					File f = new File(etcDir, "hosts");
					if (f.isFile() && f.exists() && f.canRead()) {
						addFile(f);
					}
				}
			}

			// add any license files
			File licenseDir = new File(installHomeString, "license"); //$NON-NLS-1$
			if (licenseDir.isDirectory() && licenseDir.exists()
					&& licenseDir.canRead()) {
				String files[] = licenseDir.list();
				if (files != null) {
					for (String file : files) {
						File f = new File(licenseDir, file);
						if (f.isFile() && f.exists() && f.canRead()) {
							addFile(f);
						}
					}
				}
			}

			// add the logs from the Core Extension
			IWRLogProvider logProviders[] = WRCoreExtensions.getLogProviders();
			for (IWRLogProvider logProvider : logProviders) {
				IPath logFiles[] = null;
				try {
					// A provider that throws is logged and skipped, so one failing provider does
					// not abort the whole report.
					logFiles = logProvider.getLogLocations();
				} catch (Throwable e) {
					CoreResourcesPlugin.getDefault().logError(
							Messages.FeedbackReportGenerator_ErrorDuringOperation, e);
					continue;
				}
				for (IPath logFile : logFiles) {
					File f = logFile.toFile();
					if (f != null && f.isFile() && f.exists() && f.canRead()) {
						addFile(f);
					}
				}
			}

			checkCancel(monitor);
			if (monitor != null) {
				monitor.worked(1);
			}

			// add the logs from the Core Extension 2
			IWRLogProvider2 logProviders2[] = WRCoreExtensions
					.getLogProviders2();

			// add project files if given. 
			if (fProjectList != null) {
				for(Iterator<IProject> nextProject = fProjectList.iterator(); nextProject.hasNext();) {
					IProject p = nextProject.next(); 
					// Closed projects are skipped. getLocation returns null for projects that have
					// no local file system location.
					if (!p.isOpen()) {
						continue;
					}
					// Check if project has a physical presence
					IPath projectRoot = p.getLocation();
					if (projectRoot == null) {
						continue;
					}
					if (fDefaultProjectFilesList != null) {
						for(Iterator<String>nextFile = fDefaultProjectFilesList.iterator(); nextFile.hasNext();) {
							String fileName = nextFile.next();
							File f = new File(projectRoot.toFile(), fileName);
							if (f.isFile() && f.exists() && f.canRead()) {
								addFile(p.getName(), f);								
							}
						}
					}
					if (fDefaultProjectDirsList != null) {
						for(Iterator<String>nextDir = fDefaultProjectDirsList.iterator(); nextDir.hasNext();) {
							String dirName = nextDir.next();
							File d = new File(projectRoot.toFile(), dirName);
							if (d.isDirectory() && d.exists() && d.canRead()) {
								String files[] = d.list();
								if (files != null) {
									for (String file : files) {
										File f = new File(d, file);
										if (f.isFile() && f.exists() && f.canRead()) {
											// The entry directory is "<project>/<dirName>", for
											// example "proj/.settings". The files are taken one
											// level deep only.
											addFile(new Path(p.getName() + "/" + dirName).toString(), f);								
										}
									}
								}								
							}
						}
					}
					// First add project related files
					for (IWRLogProvider2 element : logProviders2) {
						Map<String,List<IPath>> logFiles = null;
						try {
							// A failure here is logged and skips only this provider for this
							// project.
							logFiles = element.getDirectoryLogLocations(p);
						} catch (Throwable e) {
							CoreResourcesPlugin.getDefault().logError(
									Messages.FeedbackReportGenerator_ErrorDuringOperation, e);
							continue;
						}
						for (Iterator<Map.Entry<String, List<IPath>>> nextFile = logFiles.entrySet().iterator(); nextFile.hasNext();) {
							Map.Entry<String, List<IPath>> entry = nextFile.next();
							String dir = entry.getKey();
							List<IPath> pathList = entry.getValue();
							if (pathList != null) {
								for (Iterator<IPath> nextPath = pathList.iterator(); nextPath.hasNext();) {
									IPath file = nextPath.next();
									File f = file.toFile();
									if (f.isFile() && f.exists() && f.canRead()) {
										addFile(dir, f);
									}
								}
							}
						}
					}

				}
			}
			// Next add global files (files registered on providers when no projects are specified )
			// or files that are generated regardless of projects
			for (IWRLogProvider2 element : logProviders2) {
				Map<String,InputStream> streamLogs = null;
				try {
					streamLogs = element.getStreamLogEntries();
				} catch (Throwable e) {
					CoreResourcesPlugin.getDefault().logError(
							Messages.FeedbackReportGenerator_ErrorDuringOperation, e);
					continue;
				}
				for (Iterator<Map.Entry<String, InputStream>> nextLog = streamLogs.entrySet().iterator(); nextLog.hasNext();) {
					Map.Entry<String, InputStream> entry = nextLog.next();
					// Stream logs are written right away, before any queued file. They therefore
					// claim their names first, and a queued file with the same name gets the "_n"
					// suffix.
					writeStreamRaw(entry.getKey(), entry.getValue());
				}
			}

			checkCancel(monitor);
			if (monitor != null) {
				monitor.worked(1);
			}

			// write the files and clean up
			// add currently supported files
			if (fZipFileList != null) {
				// Entries are written in the order they were queued. Files without a directory
				// come first, then files with one, then the environment entry.
				for(Iterator<File>nextFile = fZipFileList.iterator(); nextFile.hasNext();) {
					File file = nextFile.next();
					writeFileRaw(null, file);
				}
			}
			if (fZipFileListWithDir != null) {
				for (Iterator<List<Object>> nextFileWithDir = fZipFileListWithDir.iterator(); nextFileWithDir.hasNext();) {
					List<Object> entry = nextFileWithDir.next();
					writeFileRaw((String) entry.get(0), (File) entry.get(1));
				}
			}
			writeEnvironment();

			checkCancel(monitor);
			if (monitor != null) {
				monitor.worked(1);
			}

			// closes the output stream
			fOutputStream.close();

			checkCancel(monitor);

			// notify the collector that temp files are expired
			for (IWRLogProvider logProvider : logProviders) {
				// Providers are notified only after the archive is closed. An exception or
				// cancellation before this point skips the notification.
				logProvider.notifyTempFilesExpired();
			}

			// finalize the output
			if (fOutputFile.exists() && !fOutputFile.delete()) {
				CoreResourcesPlugin.getDefault().logError(
						Messages.FeedbackReportGenerator_ErrorRemovingFile, null);
			}

			File parentDir = fOutputFile.getParentFile();
			if (parentDir != null && !parentDir.exists()
					&& !parentDir.mkdirs()) {
				CoreResourcesPlugin.getDefault().logError(
						Messages.FeedbackReportGenerator_ErrorCreatingDirectory, null);
			}

			cancelableCopyFile(monitor, tmpFile, fOutputFile);

		} catch (IOException ioe) {
			// rethrow
			throw ioe;
		} catch (Exception e) {
			if (e instanceof OperationCanceledException) {
				// Cancellation can happen during the copy and leave a partial file, which is
				// deleted here. A cancellation before the copy also deletes an existing output
				// file.
				if (!fOutputFile.delete()) {
					CoreResourcesPlugin.getDefault().logError(
							Messages.FeedbackReportGenerator_ErrorRemovingFile, null);
				}
			} else {
				CoreResourcesPlugin.getDefault().logError(
						Messages.FeedbackReportGenerator_ErrorDuringOperation, e);
				throw new InvocationTargetException(e, Messages.FeedbackReportGenerator_ErrorDuringOperation);
			}
		} finally {
			try {
				// Closing the zip stream again after a normal close has no effect. On early exits
				// this close releases the temp file so it can be deleted.
				if (fOutputStream != null)
					fOutputStream.close();
			} catch (IOException ioe) {
				// ignore
			}
			if (tmpFile != null && tmpFile.exists() && !tmpFile.delete()) {
				CoreResourcesPlugin.getDefault().logError(
						Messages.FeedbackReportGenerator_ErrorRemovingFile, null);
			}
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	private static String getEtcDir() {
		return "/etc";
	}

	private void cancelableCopyFile(IProgressMonitor monitor, File from, File to)
			throws OperationCanceledException, IOException {
		try {
			FileInputStream in = new FileInputStream(from);
			try {
				FileOutputStream out = new FileOutputStream(to);
				try {
					// The copy happens in 4096-byte chunks, so a 10000-byte file is read in three
					// chunks and reports three work units.
					byte[] buf = new byte[4096]; // Putting #bytes read out
													// should limit allocations
													// a bit.

					int count;
					while ((count = in.read(buf)) != -1) {
						if (monitor != null) {
							monitor.worked(1); // Report progress once per
												// buffer so that cancellation
												// is noticed during the copy.
							if (monitor.isCanceled()) {
								throw new OperationCanceledException();
							}
						}

						try {
							out.write(buf, 0, count);
						} catch (IOException ioe) {
							// Only write failures are wrapped with the destination path. Read
							// failures propagate unchanged.
							throw new IOException(NLS.bind(
									Messages.FeedbackReportGenerator_ErrorDuringCopy,
									to.getAbsolutePath(), ioe.getMessage()), ioe);
						}
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException ioe) {
			// rethrow
			throw ioe;
		}
	}

	/**
	 * Adds an input file to the list of files to be collected.
	 * 
	 * @param file
	 */
	public void addFile(File file) {
		// The list is never reset by run(). Files added before run() are included, and a second
		// run on the same instance writes them again.
		if (fZipFileList == null) {
			fZipFileList = new ArrayList<File>();
		}
		fZipFileList.add(file);
	}

	/**
	 * Adds an input file to the list of files to be collected, in the given
	 * directory.
	 * 
	 * @param file
	 */
	public void addFile(String dir, File file) {
		if (fZipFileListWithDir == null) {
			fZipFileListWithDir = new ArrayList<List<Object>>();
		}
		List<Object> entry = new ArrayList<Object>();
		entry.add(dir);
		entry.add(file);
		fZipFileListWithDir.add(entry);
	}

	private void writeBytes(String name, byte[] contents) {
		if (fOutputStream != null) {
			try {
				// Every name is recorded even if writing fails, so a later duplicate still gets a
				// suffix.
				if (checkExistingName(name)) {
					name += "_" + fUnifierValue;
					++fUnifierValue;
				}
				fNameList.add(name);

				ZipEntry newEntry = new ZipEntry(name);
				fOutputStream.putNextEntry(newEntry);

				fOutputStream.write(contents);

				fOutputStream.closeEntry();
			} catch (ZipException e) {
				CoreResourcesPlugin.getDefault().logError("writeFile", e);
			} catch (IOException e) {
				CoreResourcesPlugin.getDefault().logError("writeBytes", e);
			}
		}
	}

	private boolean checkExistingName(String name) {
		// Linear scan over every name written so far in this run.
		return fNameList.contains(name);
	}

	/**
	 * Writes a file to an archive, taking its name from the File ("unmunged")
	 */
	private void writeFileRaw(String dir, File file) {
		// Missing files and directories are skipped silently and reserve no name.
		if (fOutputStream != null && file.isFile()) {
			try {
				ZipEntry newEntry = null;
				String name = null;
				if (dir != null) {
					// Zip entry names always use '/', on Windows too.
					name = dir + "/" + file.getName(); //$NON-NLS-1$
				} else {
					name = file.getName();
				}
				if (checkExistingName(name)) {
					// One counter is shared by all names and the suffix goes after the extension.
					// For example, a second "hosts" becomes "hosts_0", and a later duplicate
					// "setup.log" becomes "setup.log_1".
					name += "_" + fUnifierValue;
					++fUnifierValue;
				}
				fNameList.add(name);
				newEntry = new ZipEntry(name);
				newEntry.setTime(file.lastModified());

				fOutputStream.putNextEntry(newEntry);

				// copy the contents
				BufferedOutputStream out = new BufferedOutputStream(
						fOutputStream);
				InputStream in = new BufferedInputStream(new FileInputStream(
						file));

				try {
					int c;

					while ((c = in.read()) >= 0) {
						out.write(c);
					}
				} finally {
					in.close();
				}

				// The flush must come before closeEntry so the buffered bytes land in this entry.
				out.flush();
				fOutputStream.closeEntry();
			} catch (ZipException e) {
				CoreResourcesPlugin.getDefault().logError("writeFile", e);
			} catch (IOException e) {
				CoreResourcesPlugin.getDefault().logError("writeFile", e);
			}
		}
	}

	/**
	 * Writes the contents of a stream to an archive under the given entry name
	 */
	private void writeStreamRaw(String name, InputStream input) {
		if (fOutputStream != null && input != null) {
			try {
				ZipEntry newEntry = null;

				if (checkExistingName(name)) {
					name += "_" + fUnifierValue;
					++fUnifierValue;
				}
				fNameList.add(name);
				newEntry = new ZipEntry(name);
				// Stream entries have no file, so they are stamped with the current time.
				newEntry.setTime((new Date()).getTime());

				fOutputStream.putNextEntry(newEntry);

				// copy the contents
				BufferedOutputStream out = new BufferedOutputStream(
						fOutputStream);
				InputStream in = new BufferedInputStream(input);

				try {
					int c;

					while ((c = in.read()) >= 0) {
						out.write(c);
					}
				} finally {
					// Closing the wrapper also closes the provider's stream, so this method takes
					// ownership of it.
					in.close();
				}

				out.flush();
				fOutputStream.closeEntry();
			} catch (ZipException e) {
				CoreResourcesPlugin.getDefault().logError("writeFile", e);
			} catch (IOException e) {
				CoreResourcesPlugin.getDefault().logError("writeFile", e);
			}

		}
	}

	/**
	 * Appends the environment information
	 * 
	 */
	private void writeEnvironment() {
		String env = getEnvironment();
		if (env != null) {
			// getBytes uses the platform default charset.
			writeBytes("environment", env.getBytes());
		}
	}

	/**
	 * Generates the expected environment for the current user. Gets the
	 * environment from the current workbench package.
	 * 
	 * @return String containing the environment
	 */
	private String getEnvironment() {
		StringBuilder sb = new StringBuilder();
		String[] envp = WRInstallRegistryFactory
				.getInstance()
				.getWREnv()
				.getPackageEnvironment(
						WRInstallRegistryFactory.getInstance()
								.getCurrentWorkbench(), null);
		sb.append("Environment: " + (new Date()));
		String sep = System.getProperties().getProperty("line.separator");
		sb.append(sep);
		// A null environment array still produces the header line with the timestamp.
		if (envp != null) {
			for (String line : envp) {
				sb.append(line);
				sb.append(sep);
			}
		}

		return sb.toString();
	}

	private void checkCancel(IProgressMonitor monitor)
			throws OperationCanceledException {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}
}
