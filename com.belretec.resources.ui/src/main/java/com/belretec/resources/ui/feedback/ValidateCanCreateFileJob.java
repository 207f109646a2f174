package com.belretec.resources.ui.feedback;

import com.belretec.resources.ui.nls.Messages;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;

/**
 * Validate that we can (try to) create a file at the specified file location.
 */
class ValidateCanCreateFileJob extends Job {
	/** Supplies the {@link File} instance which we should validate */
	public interface FileGetter {
		/**
		 * May return null when there is nothing to validate yet. Called on the job thread, so it
		 * may check the monitor.
		 */
		public File getFile(IProgressMonitor monitor);
	}

	final FileGetter fFileGetter;
	/** The wizard page to which we must report errors via #setErrorMessage(...) */
	final WizardPage fPage;

	public ValidateCanCreateFileJob(WizardPage page, FileGetter fileGetter) {
		// The job name includes the getter's toString().
		super("Validate can create file " + fileGetter);
		// A system job, so it is not shown in the progress UI. Results reach the user only through
		// the wizard page.
		setSystem(true);
		setPriority(Job.SHORT);
		this.fPage = page;
		this.fFileGetter = fileGetter;
	}

	/**
	 * Validate that we can (try to) create a file at the specified file location.
	 * Calls back to the UI we have specified, by calling {@link WizardPage#setErrorMessage(String)}
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// Get the file from the caller.
		final File file = fFileGetter.getFile(monitor);
		// A null file still sets an error on the page, so the page stays incomplete until a file
		// is supplied.
		if (file == null) {
			// Not in a state to validate right now.
			setErrorMessage(monitor, Messages.FeedbackWizardFirstPage_message);
			// Failed checks also return OK. The job status never carries a validation error; only
			// the page does.
			return Status.OK_STATUS;
		}

		// Four work units, one per check stage; the first is counted before any check.
		monitor.beginTask("Validate " + file, 4);
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;
		monitor.worked(1);
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;

		// must be absolute
		if (!file.isAbsolute()) {
			setErrorMessage(monitor, Messages.ValidateCanCreateFileJob_error_fileNotAbsolute);
			return Status.OK_STATUS;
		}
		monitor.worked(1);
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;

		// parent must be writeable (on some OSes)
		File parentFile = file.getParentFile();
		// The parent is null for a root or single-segment path, and then the parent checks are
		// skipped.
		if (parentFile != null) {
			String os_name = System.getProperty("os.name"); //$NON-NLS-1$
			// Lower-casing makes this a case-insensitive substring match on the OS name.
			boolean isWindows = (os_name.toLowerCase().indexOf("windows") != -1); //$NON-NLS-1$
			// parentFile.canWrite() is not checked on Windows
			if (!isWindows && !parentFile.canWrite()) {
				setErrorMessage(monitor, Messages.ValidateCanCreateFileJob_error_parentNotWritable);
				return Status.OK_STATUS;
			}
			// parent must be a directory
			if (!parentFile.isDirectory()) {
				setErrorMessage(monitor, Messages.ValidateCanCreateFileJob_error_parentNotWritable);
				return Status.OK_STATUS;
			}
		}

		monitor.worked(1);
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;

		// must be a file, not a directory
		if (file.isDirectory()) {
			setErrorMessage(monitor, Messages.FeedbackWizardFirstPage_message);
			return Status.OK_STATUS;
		}
		monitor.worked(1);
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;

		// if it exists, it must be writeable!
		if (file.exists() && !file.canWrite()) {
			// The path is joined straight onto the message, so the message text must supply its
			// own separator.
			setErrorMessage(monitor, file.getAbsolutePath() + Messages.ValidateCanCreateFileJob_error_fileNotWritable);
			return Status.OK_STATUS;
		}
		// This never clears an earlier error or marks the page complete.
		return Status.OK_STATUS;
	}

	/**
	 * Marks the wizard page as incomplete and shows the error message on it,
	 * later on the UI thread, unless cancelled or the page control is disposed.
	 */
	private void setErrorMessage(IProgressMonitor monitor, final String message) {
		// UIsync2async idiom!
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Checked again on the UI thread, so a run cancelled while waiting posts nothing.
				if (monitor.isCanceled())
					return;
				if (fPage.getControl().isDisposed())
					return;
				// display later!
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Posted with asyncExec, so the job waits only for the checks above, not
						// for the page update.
						fPage.setPageComplete(false);
						fPage.setErrorMessage(message);
					}
				});
			}
		});
	}
}
