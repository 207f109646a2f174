/*
 * Builds a named group of environment-variable substitutions from the environment reported by the
 * install registry, for a platform or, when none is given, for the current workbench. Subclasses
 * call the protected provideSubstitutions with their own group name and flags, while the
 * project-based entry point returns null. Variables named in IGNORE are dropped, values pass
 * through Utils.slashify, and the isSystem flag decides which exported variables are kept.
 */
package com.belretec.resources.core.extensions;

import com.belretec.core.installregistry.IWREnv;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.resources.core.interfaces.extensions.IWRSubstitutionsProvider;
import com.belretec.resources.core.substitution.SubstitutionsGroup;
import com.belretec.resources.core.util.Utils;
import com.belretec.runtime.extensions.WRExecutableExtension;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;

public abstract class WRAbstractEnvSubstitutionsProvider extends WRExecutableExtension implements IWRSubstitutionsProvider {
	/**
	 * Names are matched against the upper-cased variable name, so a lower-case spelling such as
	 * path is dropped as well.
	 */
	final String[] IGNORE = {
			"CLEARCASE_CMDLINE",
			"EMAILADDRESS",
			"PROMPT",
			"USERDOMAIN",
			"PROCESSOR_IDENTIFIER",
			"WIND_REGISTRY",
			"OLDPWD",
			"OLD_PWD",
			"PWD",
			"TMP",
			"TEMP",
			"WIND_COMPONENTS",
			"WIND_COMPONENTS_LIBPATHS",
			"WIND_SAMPLES",
			"WIND_EXTENSIONS",
			"WIND_VXCONFIG",
			"WIND_COMPONENTS_LIBNAMES",
			"WIND_COMPONENTS_INCLUDES",
			"WIND_WRLINUX_LAUNCH_SCRIPT",
			"DFW_PLUGIN_PATH",
			"PATH",
			"WRSD_LICENSE_FILE",
			"LD_LIBRARY_PATH",
			"WIND_WRLINUX_LAYERS",
			"LM_A_APP_DISABLE_CACHE_READ",
			"MANPATH",
			"TCLLIBPATH",
			"INCLUDE",
			"LIB",
			"DEFLOGDIR"
	};

	@Override
	public SubstitutionsGroup provideSubstitutions(IProject project, String buildSpec) {
		// Nothing to do.
		return null;
	}

	protected SubstitutionsGroup provideSubstitutions(IWRInstallRegistry.IWRPlatform platform, String groupName, boolean isSystem, boolean isEclipse, boolean initiallyEnabled) {
		// A TreeMap keeps the group sorted by variable name.
		AbstractMap<String, String> substitutions = new TreeMap<String, String>();
		HashSet<String> ignoreVars = new HashSet<String>();
		ignoreVars.addAll(Arrays.asList(IGNORE));

		Map<String, String> globalVars = null;
		Map<String, String> internalVars = null;
		IWREnv wrenv = WRInstallRegistryFactory.getInstance().getWREnv();

		if (wrenv != null) {
			if (platform != null) {
				globalVars = new HashMap<String, String>(wrenv.getExportedVars(platform));
				internalVars = wrenv.getVars(platform);
			} else {
				internalVars = wrenv.getVars(WRInstallRegistryFactory.getInstance().getCurrentWorkbench());
				globalVars = wrenv.getExportedVars(WRInstallRegistryFactory.getInstance().getCurrentWorkbench());
			}

			for (Map.Entry<String, String> globalVar:globalVars.entrySet()) {
				if (!ignoreVars.contains(globalVar.getKey().toUpperCase())) {
					String value = Utils.slashify(globalVar.getValue());
					// With isSystem true, an exported variable is kept only if the internal set
					// lacks it; with isSystem false, it is kept only if the internal set has it.
					// The two kinds of group thus split the exported variables between them.
					if (internalVars.containsKey(globalVar.getKey()) != isSystem) {
						substitutions.put(globalVar.getKey(), value);
					}
				}
			}
		}

		// An empty result, including the case where no environment is available, yields null
		// instead of an empty group.
		return (substitutions.size() > 0) ? new SubstitutionsGroup(groupName, substitutions, true, isSystem, isEclipse, initiallyEnabled) : null;
	}
}
