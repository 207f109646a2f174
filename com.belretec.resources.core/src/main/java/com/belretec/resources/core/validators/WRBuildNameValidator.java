package com.belretec.resources.core.validators;

import com.belretec.resources.core.nls.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * All methods are static. Both public checks run the same two passes and differ only in their
 * character list, so the two lists must be kept in step.
 */
public class WRBuildNameValidator {
        
    private static String fInvalidBuildNameMessage = Messages.WRBuildNameValidator_Invalid_build_name;
    
    /*
     * These characters are not allowed in build names.
     */
    private static final char[] INVALID_BUILD_CHARS = new char[] {
        '$', '(', ')', '<', '>', '\\', '/',
        '|',  
        '*', '?', '"', '\'',
        ':',
        '#', '%', '=' 
    };

    /*
     * These characters, including the dot, are not allowed in build names.
     */
    private static final char[] INVALID_BUILD_CHARS_INCL_DOT = new char[] {
        '$', '(', ')', '<', '>', '\\', '/',
        '|',  
        '*', '?', '"', '\'',
        ':',
        '#', '%', '=',
        '.'
    };

    
    /**
     * Returns a status indicating if a potential build name is valid.
     * Build names cannot have control or non-ASCII characters, /, \ or any other character that may impact the building process.
     */
    public static IStatus validateBuildName(String projectName) {
        // reject control and non-ASCII characters
        char c = validateASCII(projectName);
        // The ASCII pass runs first, so a name with both a non-ASCII and a listed character
        // reports the non-ASCII one.
        if (c != 0) {
            return new Status(IStatus.ERROR, "com.belretec.resources.core", 77, "'" + c + "' " + fInvalidBuildNameMessage + " '" + projectName + "' (non-ASCII)", null); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
        }
        
        // types of illegal characters
        for (int i = 0; i < INVALID_BUILD_CHARS.length; i++) {
            // The first hit in array order is reported, not the first in the name: for "a/b$" the
            // message names '$', since '$' precedes '/' in the list.
            if (projectName.indexOf(INVALID_BUILD_CHARS[i]) != -1) {
                return new Status(IStatus.ERROR, "com.belretec.resources.core", 77, "'" + INVALID_BUILD_CHARS[i] + "' " + fInvalidBuildNameMessage + " '" + projectName + "'", null); //$NON-NLS-2$ //$NON-NLS-1$
            }
        }

        // An empty name passes both passes.
        return Status.OK_STATUS;
    }
    
    /**
     * Returns a status indicating if a potential build name is valid.
     * Like {@link #validateBuildName(String)}, but a dot is not allowed either.
     */
    public static IStatus validateBuildNameIncludingDot(String projectName) {
        // reject control and non-ASCII characters
        char c = validateASCII(projectName);
        if (c != 0) {
            return new Status(IStatus.ERROR, "com.belretec.resources.core", 77, "'" + c + "' " + fInvalidBuildNameMessage + " '" + projectName + "' (non-ASCII)", null); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
        }
        
        // types of illegal characters
        for (int i = 0; i < INVALID_BUILD_CHARS_INCL_DOT.length; i++) {
            // The extra '.' means "lib.a" fails here but passes validateBuildName.
            if (projectName.indexOf(INVALID_BUILD_CHARS_INCL_DOT[i]) != -1) {
                return new Status(IStatus.ERROR, "com.belretec.resources.core", 77, "'" + INVALID_BUILD_CHARS_INCL_DOT[i] + "' " + fInvalidBuildNameMessage + " '" + projectName + "'", null); //$NON-NLS-2$ //$NON-NLS-1$
            }
        }

        return Status.OK_STATUS;
    }
    

    // returns 0 if no invalid characters are found
    private static char validateASCII(String name) {
        // A null name throws NullPointerException here instead of yielding a status.
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Only characters from 0x20 through 0x7E inclusive pass; 0x7F (DEL) is a control character.
            if ((c < 0x20) || (c >= 0x7F)) {
                return c;
            }
        }
        return 0;
    }

    
}
