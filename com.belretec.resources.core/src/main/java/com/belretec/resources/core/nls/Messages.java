/*
 * Supplies localized message text for validators, substitution providers, log collection and
 * feedback reporting as public static String fields. The static block has Eclipse NLS fill each
 * field from the bundle named by BUNDLE_NAME, matching property keys to field names. Callers read
 * the fields directly.
 */
package com.belretec.resources.core.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved in this package; it must stay in step with the
	 * bundle file's location.
	 */
	private static final String BUNDLE_NAME = "com.belretec.resources.core.nls.Messages"; //$NON-NLS-1$

	// Validators
	public static String WRBuildNameValidator_Invalid_build_name;
	public static String WRProjectNameValidator_Invalid_project_name;
	public static String WRProjectNameValidator_Invalid_project_path;
	public static String WRProjectNameValidator_Unsupported_workspace_path;
	
	// Substitution Providers
	public static String WRSystemEnvSubstitutionsProvider_System_environment;
	public static String WRPlatformEnvSubstitutionsProvider_Platform_environment;
	public static String WREclipseEnvSubstitutionsProvider_Eclipse_environment;

	/**
	 * As with every field here, renaming one requires renaming the same key in the bundle.
	 */
	public static String SubstitutionManager_no_valid_path;
	
	// FeedbackReportGenerator
	public static String FeedbackReportGenerator_ErrorDuringCopy;
	public static String FeedbackReportGenerator_ErrorDuringOperation;
	public static String FeedbackReportGenerator_ErrorRemovingFile;
	public static String FeedbackReportGenerator_ErrorCreatingDirectory;
	
	// HeadlessSystemSummaryLogProvider
	public static String HeadlessSystemSummaryLogProvider_FailedToRemoveTemporaryFile;
	public static String HeadlessSystemSummaryLogProvider_FailedToCloseTemporaryFile;
	public static String HeadlessSystemSummaryLogProvider_FailedToWriteTemporaryFile;
	
	// CollectLogsCommand
	public static String CollectLogsCommand_Error_FileAlreadyExists_msg;
	public static String CollectLogsCommand_Error_FailedToDeleteFile_msg;
	public static String CollectLogsCommand_Error_FailedToCreateParentFolder_msg;
	public static String CollectLogsCommand_Error_WrongExtension_msg;
	public static String CollectLogsCommand_LogGenerationSuccessful_msg;
	
	static {
		// Runs once when the class loads, so the fields are filled before any caller reads them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
