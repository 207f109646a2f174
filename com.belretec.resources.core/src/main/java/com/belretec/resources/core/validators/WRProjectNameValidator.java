package com.belretec.resources.core.validators;

import com.belretec.resources.core.nls.Messages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 *
 * <p>
 * Name validation utility functions.
 * </p>
 * <p>
 * All methods are static.
 * </p>
 */
public class WRProjectNameValidator {
	
	/**
	 * These message texts are read once, when the class is initialized.
	 */
	private static String fInvalidProjectNameMessage = Messages.WRProjectNameValidator_Invalid_project_name;
	private static String fInvalidProjectPathMessage = Messages.WRProjectNameValidator_Invalid_project_path;
	private static String fUnsupportedWorkspacePathMessage = Messages.WRProjectNameValidator_Unsupported_workspace_path;
	/**
	 * These characters are not allowed in project names.
	 */
	private static final char[] INVALID_PROJECT_CHARS = new char[] {
		' ', '$', '^', '(', ')', '{', '}', '<', '>', '\\', '/',
		'|',  
		'*', '?', '!', '"', '\'', '`',
		':',
		';',
		'#',
		'%',
		'=' 
	};
	
	/**
	 * These characters are not allowed in absolute path names.
	 */
	private static final char[] INVALID_PATH_CHARS = new char[] {
		' ', '$', '^', '(', ')', '{', '}', '<', '>', '[', ']',
	};

	/**
	 * Returns a status indicating if a potential project name is valid.
	 * Project names cannot have spaces, /, \ or any other character that may impact the building process.
	 */
	public static IStatus validateProjectName(String projectName) {
		// reject control and non-ASCII characters
		char c = validateASCII(projectName);
		// The ASCII check runs first, so a non-ASCII character is reported ahead of any listed
		// one.
		if (c != 0) {
			return new Status(IStatus.ERROR, "com.belretec.resources.core", 77, "'" + c + "' " + fInvalidProjectNameMessage + " '" + projectName + "' (non-ASCII)", null); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		}
		
		// types of illegal characters
		for (int i = 0; i < INVALID_PROJECT_CHARS.length; i++) {
			// Compared with build names, this list also rejects space, '^', braces, '!', ';' and
			// the backquote. The first hit in list order is reported, not the first in the name.
			if (projectName.indexOf(INVALID_PROJECT_CHARS[i]) != -1) {
				return new Status(IStatus.ERROR, "com.belretec.resources.core", 77, "'" + INVALID_PROJECT_CHARS[i] + "' " + fInvalidProjectNameMessage + " '" + projectName + "'", null); //$NON-NLS-2$ //$NON-NLS-1$
			}
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Returns a status indicating if a potential project path is valid.
	 * Project paths cannot have characters that may impact the building process.
	 */
	public static IStatus validateProjectPath(IPath projectPath) {
		// Only the string form is checked. Separators and ':' are not in INVALID_PATH_CHARS, so a
		// string such as C:/ws/proj passes if it has no space, '$', '^', bracket, brace or
		// parenthesis.
		String projectName = projectPath.toString();
		// check for control and non-ASCII characters
		char c = validateASCII(projectName);
		if (c != 0) {
			return new Status(IStatus.ERROR, "com.belretec.resources.core", 77, "'" + c + "' " + fInvalidProjectPathMessage + " '" + projectName + "' (non-ASCII)", null); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		}
		
		// types of illegal characters
		for (int i = 0; i < INVALID_PATH_CHARS.length; i++) {
			if (projectName.indexOf(INVALID_PATH_CHARS[i]) != -1) {
				return new Status(IStatus.ERROR, "com.belretec.resources.core", 77, "'" + INVALID_PATH_CHARS[i] + "' " + fInvalidProjectPathMessage + " '" + projectName + "'", null); //$NON-NLS-2$ //$NON-NLS-1$
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Returns a status indicating if a potential project path is valid, assuming that it is a
	 * potential new filesystem location within a workspace.  That just means ensuring 
	 * that no characters that we don't support are used.
	 * @param workspacePath
	 */
	public static IStatus validateWorkspacePath(IPath workspacePath) {
		// These are the same checks as validateProjectPath. Only the message for a listed
		// character differs.
		String projectName = workspacePath.toString();
		
		// reject control and non-ASCII characters
		char c = validateASCII(projectName);
		if (c != 0) {
			return new Status(IStatus.ERROR, "com.belretec.resources.core", 77, "'" + c + "' " + fInvalidProjectPathMessage + " '" + projectName + "' (non-ASCII)", null); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		}
		
		// types of illegal characters
		for (int i = 0; i < INVALID_PATH_CHARS.length; i++) {
			if (projectName.indexOf(INVALID_PATH_CHARS[i]) != -1) {
				// Only this branch uses the unsupported-workspace message. The non-ASCII branch
				// above reports the project-path message.
				return new Status(IStatus.ERROR, "com.belretec.resources.core", 77, "'" + INVALID_PATH_CHARS[i] + "' " + fUnsupportedWorkspacePathMessage + " '" + projectName + "'", null); //$NON-NLS-2$ //$NON-NLS-1$
			}
		}
		return Status.OK_STATUS;
	}

	// returns 0 if no invalid characters are found
	private static char validateASCII(String name) {
		// A null name throws NullPointerException here, and an empty one returns 0.
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Characters from 0x20 through 0x7E inclusive are accepted; 0x7F (DEL) is a control character.
			if ((c < 0x20) || (c >= 0x7F)) {
				return c;
			}
		}
		return 0;
	}

}
