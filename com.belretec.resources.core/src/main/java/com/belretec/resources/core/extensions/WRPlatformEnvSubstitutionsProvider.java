/*
 * Supplies the platform environment group; with isSystem false it keeps the exported variables
 * that also appear among the internal ones, and the group starts enabled.
 */
package com.belretec.resources.core.extensions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.resources.core.nls.Messages;
import com.belretec.resources.core.substitution.SubstitutionsGroup;

public class WRPlatformEnvSubstitutionsProvider extends WRAbstractEnvSubstitutionsProvider {

	// provide Environment variables
	@Override
	public SubstitutionsGroup provideSubstitutions(IWRInstallRegistry.IWRPlatform platform) {
		return provideSubstitutions(platform, Messages.WRPlatformEnvSubstitutionsProvider_Platform_environment, false, false, true);
	}

}
