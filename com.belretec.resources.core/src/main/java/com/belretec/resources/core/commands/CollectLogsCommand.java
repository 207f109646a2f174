/*
 * Implements a shell command that packs diagnostic logs into a zip archive, along with the
 * descriptions of the open workspace projects unless -np is given. The parameters declared in
 * declareParameters are read in execute. It picks the archive path, makes sure its folder exists,
 * settles any clash with an existing file and then hands the work to FeedbackReportGenerator.
 * Every outcome ends in one reportSuccess or reportError call on the callback, followed by a
 * return.
 */
package com.belretec.resources.core.commands;

import com.belretec.core.license.LicenseFeature;
import com.belretec.resources.core.feedback.FeedbackReportGenerator;
import com.belretec.resources.core.nls.Messages;
import com.belretec.shell.core.commands.AbstractCommand;
import com.belretec.shell.core.commands.CmdBooleanParameter;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class CollectLogsCommand extends AbstractCommand {
	private CmdParameter fZipPath;

	private CmdBooleanParameter fNoProjects;

	private CmdBooleanParameter fForce;

	private CmdBooleanParameter fHelp;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fZipPath = factory.parameter("<zip path>", false, "path where the"
				+ " log file will be generated");

		fNoProjects = factory.flag("-np", "omit project descriptions (if"
				+ " concerned about sensitive data)");

		fForce = factory.flag("-force", "overwrite log file if it already"
				+ " exists");

		fHelp = factory.flag("-help", "print help");
		fHelp.setExcludedFromHelp(true);
	}

	@Override
	protected void execute(ICommand.DoneExecute callback) {
		// Help short-circuits everything else, so no file is touched when -help comes with other
		// options.
		if (fHelp.getValue()) {
			reportSuccess(callback, formatHelp(-1));
			return;
		}

		File zipFile = null;

		if (fZipPath.hasValue()) {
			zipFile = getPath(fZipPath.getValue(), false).toFile();

			// Only a name ending in .zip is accepted, and the check is case sensitive, so out.ZIP
			// is rejected.
			if (!zipFile.getName().endsWith(".zip")) {
				reportError(callback, Messages.CollectLogsCommand_Error_WrongExtension_msg);
				return;
			}
		} else {
			//generate the archive in the temporary directory
			final SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMdd-HHmm", Locale.US);
			// The pattern yields eight date digits, a dash and four time digits. Two runs in the
			// same minute therefore get the same name, and the second one needs -force.
			final String defaultLogName = "wrtoollogs_"
					+ formatter
							.format(Calendar.getInstance().getTime().getTime())
					+ ".zip";
			zipFile = new File(System.getProperties()
					.getProperty("java.io.tmpdir"), defaultLogName);
		}

		// A bare file name has no parent and skips this step; otherwise missing folders are
		// created, and only a failed creation stops the command.
		if (zipFile.getParentFile() != null
				&& !zipFile.getParentFile().exists()
				&& !zipFile.getParentFile().mkdirs()) {
			reportError(
					callback,
					NLS.bind(
							Messages.CollectLogsCommand_Error_FailedToCreateParentFolder_msg,
							zipFile.getParentFile().getAbsolutePath()));
			return;
		}

		// Stays null when -np is given, and null is then what the generator receives as its
		// project list.
		List<IProject> projectList = null;

		//only opened projects are scanned
		if (!fNoProjects.getValue()) {
			projectList = getAllOpenedProjects();
		}

		// A directory at the target path is not a file, so here it is neither refused nor deleted.
		if (zipFile.isFile()) {
			if (!fForce.getValue()) {
				reportError(
						callback,
						NLS.bind(
								Messages.CollectLogsCommand_Error_FileAlreadyExists_msg,
								zipFile.getAbsolutePath()));
				return;
			}

			try {
				if (!zipFile.delete()) {
					reportError(
							callback,
							NLS.bind(
									Messages.CollectLogsCommand_Error_FailedToDeleteFile_msg,
									zipFile.getAbsolutePath()));
					return;
				}
			} catch (Exception e) {
				reportError(callback, e);
				return;
			}
		}

		final FeedbackReportGenerator gen = new FeedbackReportGenerator(
				zipFile, projectList,
				FeedbackReportGenerator.DEFAULT_PROJECT_FILES_LIST,
				FeedbackReportGenerator.DEFAULT_PROJECT_DIRS_LIST);

		try {
			gen.run(new NullProgressMonitor());
		} catch (final Exception e) {
			reportError(callback, e);
			return;
		}

		reportSuccess(callback, NLS.bind(
				Messages.CollectLogsCommand_LogGenerationSuccessful_msg,
				zipFile.getAbsolutePath()));
	}

	/**
	 * @return list of all opened projects from current workspace
	 */
	private List<IProject> getAllOpenedProjects() {
		final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();

		List<IProject> openProjects = new ArrayList<IProject>();

		for (final IProject p : projects) {
			// Closed projects and any project whose name starts with RemoteSystems are left out;
			// an empty workspace gives an empty list, not null.
			if ((p.isOpen()) && (!p.getName().startsWith("RemoteSystems"))) {
				openProjects.add(p);
			}
		}

		return openProjects;
	}

	@Override
	protected LicenseFeature getLicenseFeature() {
		return LicenseFeature.UNPROTECTED;
	}
}
