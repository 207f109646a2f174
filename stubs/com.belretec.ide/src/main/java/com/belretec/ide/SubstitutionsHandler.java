/*
 * Stand-in for the maker's IDE, which opens the substitution dialog from its own plug-ins: opens it
 * on the substitution manager of the default platform named by the command's parameter "platform",
 * and prints the manager's substitutions to standard output whenever the dialog saves them.
 */
package com.belretec.ide;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.resources.core.substitution.SubstitutionManager;
import com.belretec.resources.ui.substitution.SubstitutionDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class SubstitutionsHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final SubstitutionManager manager = new SubstitutionManager(
				WRInstallRegistryFactory.getInstance().getDefaultPlatform(event.getParameter("platform"), true), true); //$NON-NLS-1$
		new SubstitutionDialog(HandlerUtil.getActiveShellChecked(event), manager,
				dialog -> System.out.println(manager.getSubstitutions())).open();
		return null;
	}
}
