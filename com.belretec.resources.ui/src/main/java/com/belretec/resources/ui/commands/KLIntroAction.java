/*
 * Lets an intro page open a product welcome page by resolving its platform parameter through
 * KnowledgeHandler.
 */
package com.belretec.resources.ui.commands;

import java.util.Properties;

import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

/**
 * Implements IIntroAction interface for <@link KnowledgeHandler>
 * 
 */
public class KLIntroAction implements IIntroAction {

	private static final String PARAM_PLATFORM = "platform"; //$NON-NLS-1$

	@Override
	public void run(IIntroSite site, Properties params) {
		String platArg = params.getProperty(PARAM_PLATFORM);
		String url = KnowledgeHandler.getPlatformUrl(platArg);
		// Null for a missing or empty parameter or an unknown package or platform; then nothing
		// opens.
		if (url != null) {
			KnowledgeHandler.openUrl(url, site.getShell());
		}
	}
}
