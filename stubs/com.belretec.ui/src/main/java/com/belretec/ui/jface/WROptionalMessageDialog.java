/*
 * Stand-in for the maker's UI bundle (com.belretec.ui): message dialogs with a "do not show again"
 * toggle. The answer given with the toggle set is remembered under the dialog's key; from then on
 * the dialog is not shown and the remembered answer is given.
 */
package com.belretec.ui.jface;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class WROptionalMessageDialog {
	private static final String TOGGLE_MESSAGE = "Do not show this again"; //$NON-NLS-1$

	private static IPreferenceStore fDefaultStore;

	/**
	 * @param store where the answer is remembered, or null for this bundle's preferences
	 */
	public static void openWarningDialog(Shell shell, String title, String message, String key, IPreferenceStore store) {
		open(MessageDialog.WARNING, shell, title, message, key, store);
	}

	/**
	 * @param store where the answer is remembered, or null for this bundle's preferences
	 * @return IDialogConstants.YES_ID or IDialogConstants.NO_ID
	 */
	public static int openYesNoDialog(Shell shell, String title, String message, String key, IPreferenceStore store) {
		return open(MessageDialog.QUESTION, shell, title, message, key, store) == IDialogConstants.YES_ID
				? IDialogConstants.YES_ID : IDialogConstants.NO_ID;
	}

	private static int open(int kind, Shell shell, String title, String message, String key, IPreferenceStore store) {
		if (store == null) {
			if (fDefaultStore == null) {
				fDefaultStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.belretec.ui"); //$NON-NLS-1$
			}
			store = fDefaultStore;
		}
		String remembered = store.getString(key);
		if (MessageDialogWithToggle.ALWAYS.equals(remembered)) {
			return kind == MessageDialog.QUESTION ? IDialogConstants.YES_ID : IDialogConstants.OK_ID;
		}
		if (MessageDialogWithToggle.NEVER.equals(remembered)) {
			return IDialogConstants.NO_ID;
		}
		MessageDialogWithToggle dialog = MessageDialogWithToggle.open(kind, shell, title, message, TOGGLE_MESSAGE, false, store, key, SWT.NONE);
		return dialog.getReturnCode();
	}
}
