/*
 * Holds the translated UI strings for this plug-in. A static initializer runs when the class is
 * first used and calls NLS.initializeMessages, which assigns each public static String field the
 * text whose key matches its name in the bundle. A field renamed without renaming its key in the
 * properties files loses its text.
 */
package com.belretec.resources.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files on the class path, which resolves to Messages.properties
	 * and its locale variants in this package.
	 */
	private static final String BUNDLE_NAME = "com.belretec.resources.ui.nls.Messages"; //$NON-NLS-1$

	/**
	 * The fields stay non-final because NLS assigns them reflectively after the class has loaded.
	 */
	public static String SubstitutionsDialog_windowtitle;
	public static String SubstitutionsDialog_title;
	public static String SubstitutionsDialog_message;
	public static String SubstitutionsDialog_applyButtonLabel;
	public static String SubstitutionsDialog_enableAllButtonLabel;
	public static String SubstitutionsDialog_disableAllButtonLabel;
	public static String SubstitutionsDialog_restoreDefaults;
	public static String SubstitutionsDialog_envVars;
	public static String SubstitutionsDialog_eclipseVars;
	public static String SubstitutionsDialog_wrenvVars;
	public static String SubstitutionsDialog_buildMacros;
	public static String SubstitutionsDialog_globalBuildMacros;
	public static String SubstitutionsDialog_projectLocations;
	public static String SubstitutionsDialog_tablecolPathsegmentLabel;
	public static String SubstitutionsDialog_tablecolBuildMacroLabel;
	public static String SubstitutionsDialog_buttonCasesensitive;
	public static String SubstitutionsDialog_casesensitivecheckTitle;
	public static String SubstitutionsDialog_casesensitivecheckMessage;
	public static String SubstitutionsDialog_caseSensitiveFileSystemTitle;
	public static String SubstitutionsDialog_caseSensitiveFileSystemMessage;
	public static String SubstitutionsDialog_Variable;
	public static String SubstitutionsDialog_Value;

	public static String FeedbackWizard_title;
	public static String FeedbackWizard_dialog_title;
	public static String FeedbackWizard_dialog_message;
	public static String FeedbackWizard_errorTitle;
	public static String FeedbackWizardFirstPage_title;
	/**
	 * ValidateCanCreateFileJob also reuses this text as an error when no file is supplied yet or
	 * the path names a directory.
	 */
	public static String FeedbackWizardFirstPage_message;
	public static String FeedbackWizardFirstPage_info_label;
	public static String FeedbackWizardFirstPage_zipdir_label;
	public static String FeedbackWizardFirstPage_button_label;
	public static String FeedbackWizardFirstPage_projectSelection_label;
	public static String FeedbackWizardFirstPage_browseDialog_title;
	public static String FeedbackWizardFirstPage_completed_message;
	public static String FeedbackWizardFirstPage_button_selectAll;
	public static String FeedbackWizardFirstPage_button_deselectAll;

	public static String ValidateCanCreateFileJob_error_fileNotAbsolute;
	/**
	 * The same text is shown whether the parent is not writable or is not a directory.
	 */
	public static String ValidateCanCreateFileJob_error_parentNotWritable;
	/**
	 * Appended directly after an absolute path with no separator, so the text must begin with its
	 * own leading space or punctuation.
	 */
	public static String ValidateCanCreateFileJob_error_fileNotWritable;
	
	public static String KnowledgeHandler_dlgTitle;
	public static String MaintenanceHandler_noInstaller;
	public static String MaintenanceHandler_dlgTitle;

	public static String SystemSummaryLogProvider_FailedToRemoveTemporaryFile;
	public static String SystemSummaryLogProvider_FailedToCloseTemporaryFile;
	public static String SystemSummaryLogProvider_FailedToWriteTemporaryFile;
	public static String SystemSummaryLogProvider_ErrorCreatingExtension;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
