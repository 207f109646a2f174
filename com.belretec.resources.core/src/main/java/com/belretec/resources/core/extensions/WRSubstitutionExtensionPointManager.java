/*
 * Gives one shared access point to the providers contributed through the substitutionsProvider
 * extension point, by way of a lazily created singleton held in a nested class.
 */
package com.belretec.resources.core.extensions;

import com.belretec.resources.core.interfaces.extensions.IWRSubstitutionsProvider;
import com.belretec.runtime.extensions.WRAbstractExtensionPointManager;
import com.belretec.runtime.extensions.WRExecutableExtensionProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WRSubstitutionExtensionPointManager extends WRAbstractExtensionPointManager<IWRSubstitutionsProvider> {
	/**
	 * The holder class is initialised only on the first getInstance call, so the manager is
	 * created lazily and once, under the JVM's class-initialisation locking.
	 */
	private static class LazyInstance {
		public static WRSubstitutionExtensionPointManager instance = new WRSubstitutionExtensionPointManager();
	}

	WRSubstitutionExtensionPointManager() {
	}

	public static WRSubstitutionExtensionPointManager getInstance() {
		return LazyInstance.instance;
	}

	@Override
	protected String getExtensionPointId() {
		return "com.belretec.resources.core.substitutionsProvider";
	}

	@Override
	protected String getConfigurationElementName() {
		return "substitutionProvider";
	}

	public IWRSubstitutionsProvider[] getSubstitutionProviders() {
		final List<IWRSubstitutionsProvider> contributions = new ArrayList<IWRSubstitutionsProvider>();

		final Collection<WRExecutableExtensionProxy<IWRSubstitutionsProvider>> providers = getExtensions().values();

		for (final WRExecutableExtensionProxy<IWRSubstitutionsProvider> provider : providers) {
			final IWRSubstitutionsProvider instance = provider.getInstance();

			// Providers whose instance is null are skipped, and an instance already collected (by
			// equals) is not added twice; the order follows the values returned by getExtensions.
			if ((instance != null) && (!contributions.contains(instance))) {
				contributions.add(instance);
			}
		}

		return contributions.toArray(new IWRSubstitutionsProvider[contributions.size()]);
	}
}
