/*
 * Supplies a substitutions group for a project, giving the substitution manager tests a
 * project-level variable to check, save and carry across a rename; for a platform it supplies
 * nothing.
 */
package com.belretec.resources.core.tests;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.resources.core.interfaces.extensions.IWRSubstitutionsProvider;
import com.belretec.resources.core.substitution.SubstitutionsGroup;

import java.util.TreeMap;

import org.eclipse.core.resources.IProject;

/**
 * Gives projects a group with the variable PRJ_OUT, the project's output folder.
 */
public class ProjectSubstitutionsProvider implements IWRSubstitutionsProvider {
	/**
	 * The group label is the key the tests pass to setChecked and isChecked to reach PRJ_OUT.
	 */
	static final String LABEL = "Project locations"; //$NON-NLS-1$

	@Override
	public SubstitutionsGroup provideSubstitutions(IWRPlatform platform) {
		// Returning null means no group for a platform, so in this class only the project overload
		// contributes.
		return null;
	}

	@Override
	public SubstitutionsGroup provideSubstitutions(IProject project, String location) {
		TreeMap<String, String> substitutions = new TreeMap<String, String>();
		// Example: a project located at /ws/subst gets PRJ_OUT = /ws/subst/out, and the tests then
		// expect /ws/subst/out/a.o to become $(PRJ_OUT)/a.o.
		substitutions.put("PRJ_OUT", project.getLocation() + "/out"); //$NON-NLS-1$ //$NON-NLS-2$
		return new SubstitutionsGroup(LABEL, substitutions, false, false, false, true);
	}
}
