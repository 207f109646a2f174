/*
 * Stand-in for the maker's runtime bundle (com.belretec.runtime): the log providers contributed
 * to the extension point com.belretec.runtime.logProviders.
 */
package com.belretec.runtime.extensions;

import com.belretec.runtime.interfaces.feedback.IWRLogProvider;
import com.belretec.runtime.interfaces.feedback.IWRLogProvider2;

import java.util.ArrayList;
import java.util.List;

public class WRCoreExtensions {
	private static final WRAbstractExtensionPointManager<Object> fLogProviders = new WRAbstractExtensionPointManager<Object>() {
		@Override
		protected String getExtensionPointId() {
			return "com.belretec.runtime.logProviders"; //$NON-NLS-1$
		}

		@Override
		protected String getConfigurationElementName() {
			return "logProvider"; //$NON-NLS-1$
		}
	};

	public static IWRLogProvider[] getLogProviders() {
		return getInstances(IWRLogProvider.class).toArray(new IWRLogProvider[0]);
	}

	public static IWRLogProvider2[] getLogProviders2() {
		return getInstances(IWRLogProvider2.class).toArray(new IWRLogProvider2[0]);
	}

	private static <T> List<T> getInstances(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (WRExecutableExtensionProxy<Object> proxy : fLogProviders.getExtensions().values()) {
			Object instance = proxy.getInstance();
			if (type.isInstance(instance)) {
				result.add(type.cast(instance));
			}
		}
		return result;
	}
}
