package com.belretec.resources.ui.feedback;

import com.belretec.runtime.interfaces.feedback.IWRLogProvider;

import org.eclipse.core.runtime.IPath;

/**
 * A log provider that, once told to, gives no log locations at all, as a broken provider would.
 */
public class FailingLogProvider implements IWRLogProvider {
	static boolean fFail = false;

	@Override
	public IPath[] getLogLocations() {
		return fFail ? null : new IPath[0];
	}

	@Override
	public void notifyTempFilesExpired() {
	}
}
