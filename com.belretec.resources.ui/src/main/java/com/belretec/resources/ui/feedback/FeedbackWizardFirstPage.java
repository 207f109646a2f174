/*
 * Builds the first page of the log feedback wizard: a combo for the target zip path, with a browse
 * dialog and a five-entry history kept in dialog settings, and a checklist of open workspace
 * projects. Every edit to the combo and every press of the browse button goes through handleEvent
 * to validatePage. validatePage marks the page complete and schedules a ValidateCanCreateFileJob
 * that receives a FileGetter built from a snapshot of the combo text. Check changes in the project
 * list drive the enablement of the select-all and deselect-all buttons, and getCheckedProjects
 * hands the checked projects to the caller. createControl must run before any other method touches
 * the widgets.
 */
package com.belretec.resources.ui.feedback;

import com.belretec.resources.core.util.Utils;
import com.belretec.resources.ui.nls.Messages;
import com.belretec.ui.navigator.content.WRDecoratingLabelProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Wizard page for exporting log files.
 * 
 */
public final class FeedbackWizardFirstPage extends WizardPage implements Listener {

	/**
	 * Sets the title and the default message shown above the page controls.
	 */
	protected FeedbackWizardFirstPage(String pageName) {
		super(pageName);

		setTitle(Messages.FeedbackWizardFirstPage_title);
		setMessage(Messages.FeedbackWizardFirstPage_message);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL
			| GridData.FILL_VERTICAL));
		composite.setFont(parent.getFont());

		// create the various groups
		createZipFileGroup(composite);

		// Runs after createZipFileGroup, so the combo already exists and holds the tmpdir default;
		// a saved history entry then replaces that default.
		restoreWidgetValues();

		// Validates once up front so the page state and message reflect the initial path before
		// the user types anything.
		validatePage();

		// Registers the composite as the page control; the help context below is attached to
		// getControl(), so this must come first.
		setControl(composite);
		// context-sensitive help (F1)
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.belretec.resources.ui.collect_logs_context"); //$NON-NLS-1$
	}

	/**
	 * Creates the controls for the zip file field.
	 */
	protected void createZipFileGroup(Composite parent) {
		// create top level group
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL
			| GridData.FILL_VERTICAL));
		composite.setFont(parent.getFont());

		// Add info
		Label infoLabel = new Label(composite, SWT.WRAP);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		// A width hint of 60 average character widths keeps the wrapping info label from forcing
		// the dialog wider.
		data.widthHint = convertWidthInCharsToPixels(60);
		infoLabel.setLayoutData(data);
		infoLabel.setText(Messages.FeedbackWizardFirstPage_info_label);
		infoLabel.setFont(parent.getFont());
		
		// Separator
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		separator.setLayoutData(data);

		// zip file label
		Label zipDirLabel = new Label(composite, SWT.NONE);
		zipDirLabel.setText(Messages.FeedbackWizardFirstPage_zipdir_label);
		zipDirLabel.setFont(parent.getFont());

		// zip file entry field
		fZipDirNameField = new Combo(composite, SWT.DROP_DOWN);
		// Both Modify (typing) and Selection (picking a history entry) go to handleEvent, which
		// revalidates the page.
		fZipDirNameField.addListener(SWT.Modify, this);
		fZipDirNameField.addListener(SWT.Selection, this);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		fZipDirNameField.setLayoutData(data);
		fZipDirNameField.setFont(parent.getFont());

		// create the browse button
		fZipDirBrowseButton = new Button(composite, SWT.PUSH);
		fZipDirBrowseButton.setText(Messages.FeedbackWizardFirstPage_button_label);
		fZipDirBrowseButton.addListener(SWT.Selection, this);
		fZipDirBrowseButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fZipDirBrowseButton.setFont(parent.getFont());

		// Set default for field
		String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
		// The default target is logs.zip in the JVM temp directory, e.g. /tmp/logs.zip;
		// restoreWidgetValues may replace it later.
		final File tmpFile = new File(tmpDir, "logs.zip");

		fZipDirNameField.setText(tmpFile.getAbsolutePath());

		// Separator
		separator = new Label(composite, SWT.NONE);
		// An empty label spanning all three columns acts as vertical spacing.
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		separator.setLayoutData(data);

		// Selection of projects to collect logs for
		Label projectSelectionLabel = new Label(composite, SWT.NONE);
		projectSelectionLabel.setText(Messages.FeedbackWizardFirstPage_projectSelection_label);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		projectSelectionLabel.setLayoutData(data);
		projectSelectionLabel.setFont(parent.getFont());

		fLinkedProjectsViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		fLinkedProjectsViewer.setLabelProvider(//
			new WRDecoratingLabelProvider(new WorkbenchLabelProvider(), PlatformUI.getWorkbench().getDecoratorManager()
				.getLabelDecorator()));
		// For the workspace input, this content provider returns only open projects whose names do
		// not start with RemoteSystems.
		fLinkedProjectsViewer.setContentProvider(getContentProvider());
		fLinkedProjectsViewer.getTable().setFont(parent.getFont());

		data = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		// Spans two columns so the third column holds the panel with the select and deselect
		// buttons.
		data.horizontalSpan = 2;
		data.heightHint = convertHeightInCharsToPixels(8);
		fLinkedProjectsViewer.getTable().setLayoutData(data);
		// Setting the workspace as input is what fills the table through the content provider.
		fLinkedProjectsViewer.setInput(ResourcesPlugin.getWorkspace());
		// Covers check toggles made by the user; the select and deselect handlers and the default
		// check below call updateButtonsEnablement themselves after setAllChecked.
		fLinkedProjectsViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				updateButtonsEnablement();
			}
		});

		Composite buttonsPanel = new Composite(composite, SWT.NULL);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonsPanel.setLayout(layout);
		buttonsPanel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		buttonsPanel.setFont(parent.getFont());
		selectAll = new Button(buttonsPanel, SWT.PUSH);
		selectAll.setText(Messages.FeedbackWizardFirstPage_button_selectAll);
		selectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
            	// Returns early while the table is absent or already disposed.
            	if (fLinkedProjectsViewer == null || fLinkedProjectsViewer != null && fLinkedProjectsViewer.getTable() == null) {
            		return;
            	}
            	if (fLinkedProjectsViewer != null && fLinkedProjectsViewer.getTable() != null && fLinkedProjectsViewer.getTable().isDisposed()) {
            		return;
            	}
				fLinkedProjectsViewer.setAllChecked(true);
				updateButtonsEnablement();
			}
		});
		selectAll.setFont(parent.getFont());

		deselectAll = new Button(buttonsPanel, SWT.PUSH);
		deselectAll.setText(Messages.FeedbackWizardFirstPage_button_deselectAll);
		deselectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		deselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
            	if (fLinkedProjectsViewer == null || fLinkedProjectsViewer != null && fLinkedProjectsViewer.getTable() == null) {
            		return;
            	}
            	if (fLinkedProjectsViewer != null && fLinkedProjectsViewer.getTable() != null && fLinkedProjectsViewer.getTable().isDisposed()) {
            		return;
            	}
				fLinkedProjectsViewer.setAllChecked(false);
				updateButtonsEnablement();
			}
		});
		deselectAll.setFont(parent.getFont());

		//default checks all objects
		fLinkedProjectsViewer.setAllChecked(true);
		// Runs after setAllChecked so the buttons start consistent: with any projects listed,
		// select-all is disabled and deselect-all enabled.
		updateButtonsEnablement();
	}

    /**
     * Enables select-all only when some listed project is unchecked, and deselect-all only when at
     * least one is checked. For example, 3 rows with 3 checked turns select-all off and
     * deselect-all on, and an empty table disables both. Nothing changes while the table or either
     * button is missing or disposed.
     */
    protected void updateButtonsEnablement() {
    	if (fLinkedProjectsViewer == null || fLinkedProjectsViewer != null && fLinkedProjectsViewer.getTable() == null) {
    		return;
    	}
    	if (fLinkedProjectsViewer != null && fLinkedProjectsViewer.getTable() != null && fLinkedProjectsViewer.getTable().isDisposed()) {
    		return;
    	}
    	if (selectAll == null || selectAll.isDisposed()) {
    		return;
    	}
    	if (deselectAll == null || deselectAll.isDisposed()) {
    		return;
    	}
    	Object[] checkedElements = fLinkedProjectsViewer.getCheckedElements();
    	int itemsCount = fLinkedProjectsViewer.getTable().getItemCount(); 
    	selectAll.setEnabled(itemsCount > 0 && checkedElements.length < itemsCount);
    	deselectAll.setEnabled(itemsCount > 0 && checkedElements.length > 0);
	}

	/*
	 * (non-Javadoc) Method declared on Listener.
	 */
	public void handleEvent(Event event) {
		// The browse button and the combo share this listener. Only the button opens the file
		// dialog, and every event ends in revalidation, including the combo update the dialog
		// makes.
		if (event.widget == fZipDirBrowseButton) {
			handleZipDirBrowseButtonPressed();
		}

		validatePage();
	}

	/**
	 * An event handler for the zip file system browse button.
	 * 
	 * Let the user select a full path name as the zip file.
	 */
	private void handleZipDirBrowseButtonPressed() {
		// If the field names a directory or has no file name, logs.zip is appended so the dialog
		// proposes a file name, e.g. /tmp becomes /tmp/logs.zip.
		File logFile = new File(fZipDirNameField.getText());
		if (logFile.isDirectory() || logFile.getName().length() <= 0) {
			logFile = new File(logFile, "logs.zip");
		}

		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText(Messages.FeedbackWizardFirstPage_browseDialog_title);
		dialog.setFileName(logFile.getName());
		dialog.setFilterExtensions(new String[] { "*.zip", "*" });

		String path = null;
		// The dialog starts in the field's parent folder when that folder exists, otherwise in the
		// workspace root location.
		if (logFile.getParentFile() != null && logFile.getParentFile().exists()) {
			path = logFile.getParent();
		}

		if (path == null || path.length() == 0) {
			path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		}

		dialog.setFilterPath(path);

		// open() returns null on cancel, which leaves the field unchanged.
		String selectedFile = dialog.open();
		if (selectedFile != null) {
			logFile = new File(selectedFile);
			// A chosen path is taken only if its parent is an existing directory; setting the text
			// fires Modify and thus validatePage.
			if (logFile.getParentFile().isDirectory()) {
				fZipDirNameField.setText(selectedFile);
			}
		}
	}

	/**
	 * Marks the page complete and starts a background job that validates the zip file field.
	 */
	protected void validatePage() {
		// Only the latest job matters; cancelling the previous one lets its FileGetter return null
		// early when it checks the monitor.
		if (fValidateJob != null) {
			fValidateJob.cancel();
		}

		// Completion and the error message are reset here; the file check itself happens only in
		// the scheduled job.
		setPageComplete(true);
		setMessage(Messages.FeedbackWizardFirstPage_completed_message);
		setErrorMessage(null);

		fValidateJob = new ValidateCanCreateFileJob(this, getZipFile());
		fValidateJob.schedule();
	}

	/**
	 * Get zip file name, may be different from what was added by the user if invalid.
	 * 
	 * @param path
	 * @return String
	 */
	String getZipFileName(final String path) {
		// Trims surrounding whitespace, then normalises the trailing separator. A bare device such
		// as C: gains one (C:/, shown as C:\ on Windows), while /home/ loses it and becomes /home.
		IPath zipDir = new Path(path.trim());

		// system root device e.g. C: but no files 
		if (zipDir.getDevice() != null && zipDir.segmentCount() == 0) {
			// ensure trailing / e.g. C:/ so that file creation succeeds
			zipDir = zipDir.addTrailingSeparator();
		} else {
			// ensure no trailing / e.g. /home so that file creation succeeds
			zipDir = zipDir.removeTrailingSeparator();
		}

		return zipDir.toOSString();
	}

	ValidateCanCreateFileJob.FileGetter getZipFile() {
		// Reads the combo text now, on the UI thread, because getFile runs later inside the job
		// and uses only this captured string.
		final String fileName = fZipDirNameField.getText();
		return new ValidateCanCreateFileJob.FileGetter() {

			public File getFile(IProgressMonitor monitor) {
				// Null means no file: it is returned when the job was cancelled or the field was
				// empty.
				if (monitor.isCanceled()) {
					return null;
				}

				if (fileName == null || fileName.length() == 0) {
					return null;
				}

				monitor.beginTask("Verify file name " + fileName, 1);
				// The single work unit covers normalising the name through getZipFileName and
				// possibly adding a .zip suffix.
				File zipFile = new File(getZipFileName(fileName));

				// append .zip unless it is a directory or already ends with .zip
				if (!zipFile.isDirectory()) {
					// For a non-directory, .zip is appended unless the extension already equals
					// zip ignoring case, e.g. /tmp/report becomes /tmp/report.zip while
					// /tmp/logs.ZIP stays as it is.
					String fileNameNoDir = zipFile.getName();
					if (!Utils.getExtension(fileNameNoDir).equalsIgnoreCase("zip")) {
						zipFile = new File(zipFile.getParentFile(), fileNameNoDir + ".zip");
					}
				}
				monitor.worked(1);

				return zipFile;
			}
		};
	}

	/**
	 * Puts the normalised current path at the front of the history stored in dialog settings,
	 * starting a new list if none was stored yet.
	 */
	protected void saveWidgetValues() {
		// Update directory names history
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			String[] directoryNames = settings.getArray(STORE_ZIP_FILE_NAME);
			if (directoryNames == null) {
				directoryNames = new String[0];
			}

			directoryNames = addToHistory(directoryNames, getZipFileName(fZipDirNameField.getText()));
			settings.put(STORE_ZIP_FILE_NAME, directoryNames);
		}
	}

	/**
	 * Hook method for restoring widget values to the values that they held last time this wizard was used to
	 * completion.
	 */
	protected void restoreWidgetValues() {
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			String[] directoryNames = settings.getArray(STORE_ZIP_FILE_NAME);
			if (directoryNames != null) {
				// destination
				fZipDirNameField.setText(directoryNames[0]);
				for (int i = 0; i < directoryNames.length; i++) {
					fZipDirNameField.add(directoryNames[i]);
				}
			}
		}
	}

	/**
	 * Add the passed value to the history. Cycle the values if necessary.
	 * 
	 * @param history
	 * @param newEntry
	 * @return String[]
	 */
	protected String[] addToHistory(String[] history, String newEntry) {
		// Copies into an ArrayList because Arrays.asList is fixed-size, and the list overload
		// removes and inserts entries.
		List<String> historyList = new ArrayList<String>(Arrays.asList(history));
		addToHistory(historyList, newEntry);
		String[] result = new String[historyList.size()];
		historyList.toArray(result);
		return result;
	}

	/**
	 * Add the passed value to the history. Cycle the values if necessary.
	 * 
	 * @param history
	 * @param newEntry
	 */
	protected void addToHistory(List<String> history, String newEntry) {
		// Moving an existing entry to the front keeps the history free of duplicates. For example,
		// [a,b,c,d,e] plus c gives [c,a,b,d,e], while [a,b,c,d,e] plus f grows to six entries and
		// drops e, giving [f,a,b,c,d].
		history.remove(newEntry);
		history.add(0, newEntry);

		// since only one new item was added, we can be over the limit
		// by at most one item
		if (history.size() > COMBO_HISTORY_LENGTH) {
			history.remove(COMBO_HISTORY_LENGTH);
		}
	}

	// context-sensitive help (F1)
	public void performHelp() {
		// Shows the same help context that createControl attached to the page control.
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.belretec.resources.ui.collect_logs_context"); //$NON-NLS-1$
	}

	// constants
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	// widgets
	private Combo fZipDirNameField;

	private Button fZipDirBrowseButton;

	/**
	 * Key under which the path history array is stored in the wizard's dialog settings.
	 */
	private final static String STORE_ZIP_FILE_NAME = "FeedbackWizardFirstPage.STORE_ZIP_FILE_NAME"; //$NON-NLS-1$

	/**
	 * Maximum number of paths kept in the combo history.
	 */
	private final static int COMBO_HISTORY_LENGTH = 5;

	/**
	 * Checklist of projects; it is null until createControl runs, and getCheckedProjects treats
	 * that as no selection.
	 */
	CheckboxTableViewer fLinkedProjectsViewer;

	private Button selectAll;

	private Button deselectAll;

	/**
	 * The most recently scheduled validation job, kept so the next validatePage can cancel it.
	 */
	private ValidateCanCreateFileJob fValidateJob;

	private IStructuredContentProvider getContentProvider() {
		return new WorkbenchContentProvider() {
			public Object[] getChildren(Object element) {
				// WorkbenchContentProvider takes its top-level elements from getChildren, so for
				// the workspace input this returns the project rows; any other element has no
				// children.
				if (element instanceof IWorkspace) {
					IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
					List<IProject> openProjects = new ArrayList<IProject>();
					for (IProject p : projects) {
						// Closed projects and projects whose name starts with RemoteSystems are
						// left out of the list.
						if (!p.isOpen())
							continue;
						if (p.getName().startsWith("RemoteSystems")) {
							continue;
						} else {
							openProjects.add(p);
						}
					}
					return openProjects.toArray();
				}
				return new Object[] {};
			}
		};
	}

	public IProject[] getCheckedProjects() {
		if (fLinkedProjectsViewer == null) {
			return new IProject[0];
		}
		Object[] elements = fLinkedProjectsViewer.getCheckedElements();
		IProject[] projects = new IProject[elements.length];
		// The checked elements are the project rows supplied by the content provider, so they fit
		// into an IProject array.
		System.arraycopy(elements, 0, projects, 0, elements.length);
		return projects;
	}
}
