package com.belretec.resources.core.interfaces.extensions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.resources.core.substitution.SubstitutionsGroup;

import org.eclipse.core.resources.IProject;

/**
 * Substitution providers interface.
 */
public interface IWRSubstitutionsProvider {
	/**
	 * Returns the substitutions group for the given platform.
	 * 
	 * @param platform Platform object.
	 * @return The substitutions group.
	 */
	SubstitutionsGroup provideSubstitutions(IWRInstallRegistry.IWRPlatform platform);
	
	/**
	 * Returns the substitutions group for the given project and location.
	 *
	 * @param project Project object.
	 * @param location Resource location.
	 * @return The substitutions group.
	 */
	SubstitutionsGroup provideSubstitutions(IProject project, String location);
}
