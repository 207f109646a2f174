/*
 * Checks the build-name and project-name validators. Each returns an OK status, or an ERROR whose
 * message is the offending character in quotes, the localized reason, then the checked text in
 * quotes, with (non-ASCII) appended when the character failed the ASCII pass. Path and
 * workspace-path checks use the same message shape with their own reasons.
 */
package com.belretec.resources.core.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.resources.core.nls.Messages;
import com.belretec.resources.core.validators.WRBuildNameValidator;
import com.belretec.resources.core.validators.WRProjectNameValidator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

class ValidatorsTest {
	@Test
	void namesAreOkOrAnErrorNamingTheCharacter() {
		// Dots, underscores, hyphens and digits are accepted in these names.
		assertTrue(WRBuildNameValidator.validateBuildName("lib.a").isOK());
		assertTrue(WRProjectNameValidator.validateProjectName("my_project-1").isOK());

		// Message shape: '<character>' <reason> '<checked text>', checked exactly as a string.
		IStatus status = WRBuildNameValidator.validateBuildName("a/b$");
		assertEquals(IStatus.ERROR, status.getSeverity());
		// the first character of the list is named, not the first of the name
		assertEquals("'$' " + Messages.WRBuildNameValidator_Invalid_build_name + " 'a/b$'", status.getMessage());
		assertEquals("' ' " + Messages.WRProjectNameValidator_Invalid_project_name + " 'my project'",
				WRProjectNameValidator.validateProjectName("my project").getMessage());
	}

	@Test
	void asciiPassComesBeforeTheCharacterList() {
		// The ASCII pass runs first: é in é$ is reported, tagged (non-ASCII), before $ is
		// considered, and a tab counts as failing that pass, so it is named ahead of the blank in
		// a\tb c.
		assertEquals("'\u00e9' " + Messages.WRBuildNameValidator_Invalid_build_name + " '\u00e9$' (non-ASCII)",
				WRBuildNameValidator.validateBuildName("\u00e9$").getMessage());
		assertEquals("'\t' " + Messages.WRProjectNameValidator_Invalid_project_name + " 'a\tb c' (non-ASCII)",
				WRProjectNameValidator.validateProjectName("a\tb c").getMessage());
	}

	@Test
	void dotVariantRejectsTheDot() {
		// The dot variant also forbids ., so lib.a, valid for validateBuildName, fails here while
		// lib_a passes.
		assertEquals("'.' " + Messages.WRBuildNameValidator_Invalid_build_name + " 'lib.a'",
				WRBuildNameValidator.validateBuildNameIncludingDot("lib.a").getMessage());
		assertTrue(WRBuildNameValidator.validateBuildNameIncludingDot("lib_a").isOK());
	}

	@Test
	void pathAndWorkspaceMessages() {
		// validateWorkspacePath rejects [ with its own reason, but a non-ASCII character there is
		// reported with the project-path reason.
		assertTrue(WRProjectNameValidator.validateProjectPath(new Path("/ws/app")).isOK());
		assertEquals("' ' " + Messages.WRProjectNameValidator_Invalid_project_path + " '/ws/my app'",
				WRProjectNameValidator.validateProjectPath(new Path("/ws/my app")).getMessage());
		assertEquals("'[' " + Messages.WRProjectNameValidator_Unsupported_workspace_path + " '/ws[1]'",
				WRProjectNameValidator.validateWorkspacePath(new Path("/ws[1]")).getMessage());
		assertEquals("'\u00e9' " + Messages.WRProjectNameValidator_Invalid_project_path + " '/w\u00e9' (non-ASCII)",
				WRProjectNameValidator.validateWorkspacePath(new Path("/w\u00e9")).getMessage());
	}
}
