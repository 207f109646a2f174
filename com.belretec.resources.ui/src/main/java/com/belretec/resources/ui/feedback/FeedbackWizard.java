/*
 * Collects a feedback report for the projects checked on the wizard's single page into a zip file.
 * On Finish it first resolves and checks the zip path in a container run, asking before an
 * existing file is overwritten. It then runs FeedbackReportGenerator in a second forked,
 * cancelable run. IO failures from the generator show a warning dialog, but Finish still succeeds.
 * The page saves its widget values only when both runs complete.
 */
package com.belretec.resources.ui.feedback;

import com.belretec.resources.core.feedback.FeedbackReportGenerator;
import com.belretec.resources.core.util.Utils;
import com.belretec.resources.ui.activator.UIPlugin;
import com.belretec.resources.ui.internal.ImageConsts;
import com.belretec.resources.ui.nls.Messages;
import com.belretec.ui.jface.WROptionalMessageDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * The Feedback wizard Class Main Class
 */
public class FeedbackWizard extends Wizard {

	/**
	 * Created in addPages; performFinish and getZipFile read it, so they need addPages to have run
	 * first.
	 */
	FeedbackWizardFirstPage firstPage  = null;
	private static final String DONT_SHOW_AGAIN_KEY_FeedbackWizard = "FeedbackWizard"; //$NON-NLS-1$
	
	public FeedbackWizard() {
		setWindowTitle(Messages.FeedbackWizard_title);			// Set Dialog Title

		setDefaultPageImageDescriptor(UIPlugin.getDefault().getImageDescriptor(ImageConsts.WORKBENCH32));

		// Reuses this wizard's section of the plugin settings, creating it on first use, so stored
		// values carry over between openings.
		IDialogSettings workbenchSettings = UIPlugin.getDefault().getDialogSettings();
		IDialogSettings dialogSettings =  workbenchSettings.getSection(DONT_SHOW_AGAIN_KEY_FeedbackWizard);
		if (dialogSettings == null) {
			dialogSettings = workbenchSettings.addNewSection(DONT_SHOW_AGAIN_KEY_FeedbackWizard);
		}
		setDialogSettings(dialogSettings);
		// Gives the wizard dialog the progress area used by the runs in runInContext.
		setNeedsProgressMonitor(true);
	}

	/**
	 * Callback of dialog Finish button.
	 */
	@Override
	public boolean performFinish() {
		File zipFile = getZipFile();
		// Null here means no file, a missing parent directory, a declined overwrite, or an
		// interrupted or failed check; Finish then keeps the wizard open.
		if (zipFile == null)
			return false;

		IProject[] projects = firstPage.getCheckedProjects();
		final FeedbackReportGenerator gen = new FeedbackReportGenerator(
				zipFile, 
				Arrays.asList(projects), 
				FeedbackReportGenerator.DEFAULT_PROJECT_FILES_LIST, 
				FeedbackReportGenerator.DEFAULT_PROJECT_DIRS_LIST);

		IRunnableWithProgress zc = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					gen.run(monitor);
				} catch (final IOException ioe) {
					// The generator runs off the UI thread, so the warning goes through syncExec;
					// the exception is not rethrown.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							WROptionalMessageDialog.openWarningDialog(getShell(),
									Messages.FeedbackWizard_errorTitle,
									ioe.getMessage(),
									DONT_SHOW_AGAIN_KEY_FeedbackWizard,
									null);
						}
					});
				}
			}
		};

		// A cancel, or an unexpected exception that was logged as a warning, keeps the wizard open
		// and skips saving widget values.
		if (!runInContext(zc))
			return false;

		firstPage.saveWidgetValues();
		return true;
	}

	private boolean runInContext(IRunnableWithProgress zc) {
		boolean ok = true;
		try {
			// Forked and cancelable: a cancel arrives as InterruptedException, and a failure
			// inside the runnable as InvocationTargetException.
			getContainer().run(true, true, zc);
		} catch (InterruptedException e) {
			ok = false;
		} catch (InvocationTargetException e) {
			UIPlugin.getDefault().logWarning(e.getLocalizedMessage(), e);
			ok = false;
		}
		return ok;
	}

	@Override
	public void addPages() {
		firstPage = new FeedbackWizardFirstPage("collectLogsPage"); //$NON-NLS-1$
		addPage(firstPage);
	}
	
	private File getZipFile() {
		// This one-element array lets the runnable return its result; it stays null if the run is
		// interrupted or fails.
		final File [] result = new File[1];
		// The getter is taken from the page here on the UI thread; only its getFile call runs in
		// the worker.
		ValidateCanCreateFileJob.FileGetter fileGetter = firstPage.getZipFile();
		
		runInContext(new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				result[0] = getZipWritableFile(monitor, fileGetter);
			}
		});
		
		return result[0];
	}

	File getZipWritableFile(IProgressMonitor monitor, ValidateCanCreateFileJob.FileGetter fileGetter) {
		File zipFile = fileGetter.getFile(monitor);
		if (zipFile == null)
			return null;
		
		String name = zipFile.getName();
		// Appends .zip when that extension is missing, so report becomes report.zip; a name
		// already ending in .ZIP is kept as is.
		if (!Utils.getExtension(name).equalsIgnoreCase("zip")) { //$NON-NLS-1$
			zipFile = new File(zipFile.getParentFile(), name + ".zip"); //$NON-NLS-1$
		}

		File dir = zipFile.getParentFile();
		// A missing directory is not created; the caller treats null as failure.
		if (!dir.exists())
			return null;
		if (zipFile.exists()) {
			final boolean [] ok = new boolean[1];
			final String fileName = zipFile.toString();
			// This runs in the worker thread, so the question is asked on the UI thread; any
			// answer but Yes rejects the file.
			Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							if (IDialogConstants.YES_ID == WROptionalMessageDialog.openYesNoDialog(getShell(), 
									Messages.FeedbackWizard_dialog_title,
									NLS.bind(Messages.FeedbackWizard_dialog_message, fileName),
									DONT_SHOW_AGAIN_KEY_FeedbackWizard + ".overwriteZIPFile", //$NON-NLS-1$
									null)) {
								ok[0] = true;
							}
						}
					}
			);
			if (!ok[0])
				return null;
		}
		return zipFile;
	}
	
}
