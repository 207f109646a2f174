/*
 * Stand-in for the maker's runtime bundle (com.belretec.runtime): the base class of the log
 * providers contributed to the extension point com.belretec.runtime.logProviders.
 */
package com.belretec.runtime.feedback;

import com.belretec.runtime.extensions.WRExecutableExtension;
import com.belretec.runtime.interfaces.feedback.IWRLogProvider;

public abstract class AbstractLogProvider extends WRExecutableExtension implements IWRLogProvider {
}
