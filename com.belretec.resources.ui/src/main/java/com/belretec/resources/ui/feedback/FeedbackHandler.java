/*
 * Opens the feedback wizard in a modal dialog on the active shell when the Help menu command runs.
 */
package com.belretec.resources.ui.feedback;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class handles the action of the Feedback button in Help menu.
 */
public class FeedbackHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		FeedbackWizard wiz = new FeedbackWizard();
		WizardDialog dlg = new WizardDialog(shell, wiz);
		// This blocks until the wizard finishes or is cancelled; the dialog result is ignored and
		// the handler returns null.
		dlg.open();
		
		return null;
	}

}
