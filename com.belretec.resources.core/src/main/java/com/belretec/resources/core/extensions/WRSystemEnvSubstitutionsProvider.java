/*
 * Supplies the system environment group; with isSystem true it keeps the exported variables
 * missing from the internal ones, and the group starts disabled.
 */
package com.belretec.resources.core.extensions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.resources.core.nls.Messages;
import com.belretec.resources.core.substitution.SubstitutionsGroup;

public class WRSystemEnvSubstitutionsProvider extends WRAbstractEnvSubstitutionsProvider {

	// provide System variables
	@Override
	public SubstitutionsGroup provideSubstitutions(IWRInstallRegistry.IWRPlatform platform) {
		return provideSubstitutions(platform, Messages.WRSystemEnvSubstitutionsProvider_System_environment, true, false, false);
	}

}
