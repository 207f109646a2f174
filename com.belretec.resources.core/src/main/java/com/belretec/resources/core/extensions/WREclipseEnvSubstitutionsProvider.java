/*
 * Supplies the Eclipse group of substitutions, built from the Eclipse dynamic string variables
 * rather than from the install registry. The override of the protected method does not use the
 * platform and keeps only the names in SUPPORTED_VARS. The group is marked as both system and
 * Eclipse and starts disabled.
 */
package com.belretec.resources.core.extensions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.resources.core.nls.Messages;
import com.belretec.resources.core.substitution.SubstitutionsGroup;
import com.belretec.resources.core.util.Utils;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

public class WREclipseEnvSubstitutionsProvider extends WRAbstractEnvSubstitutionsProvider {
	final String[] SUPPORTED_VARS = {
			"workspace_loc"
	};

	// provide Eclipse variables
	@Override
	public SubstitutionsGroup provideSubstitutions(IWRInstallRegistry.IWRPlatform platform) {
		return provideSubstitutions(platform, Messages.WREclipseEnvSubstitutionsProvider_Eclipse_environment, true, true, false);
	}

	@Override
	protected SubstitutionsGroup provideSubstitutions(IWRInstallRegistry.IWRPlatform platform, String groupName, boolean isSystem, boolean isEclipse, boolean initiallyEnabled)
	{
		List<String> supportedVars = Arrays.asList(SUPPORTED_VARS);
		IStringVariableManager variableManager = VariablesPlugin.getDefault().getStringVariableManager();
		AbstractMap<String, String> substitutions = new TreeMap<String, String>();
		IDynamicVariable[] dynVar = variableManager.getDynamicVariables();
		for (IDynamicVariable variable : dynVar) {
			try {
				if (supportedVars.contains(variable.getName())) {
					// Each variable is resolved with a null argument. One that throws
					// CoreException is skipped entirely, while one that resolves to null or empty
					// is still listed with an empty value.
					String value = variable.getValue(null);
					if ((value != null) && (value.length() > 0)) {
						substitutions.put(variable.getName(), Utils.slashify(value));
					} else {
						// No matter if the variable is defined or not, we put it in the list
						substitutions.put(variable.getName(), ""); //$NON-NLS-1$
					}
				}
			} catch (CoreException e) {
				// variables that cannot be resolved are skipped
			}
		}
		// Unlike the base class, this returns a group even when no supported variable was found.
		return new SubstitutionsGroup(groupName, substitutions, true, isSystem, isEclipse, initiallyEnabled);
	}
}
