/*
 * Opens the substitution dialog non-blocking on a case-sensitive manager for the default rtos
 * platform, counting calls to the change listener and recording the case setting it reads. The
 * tests check that OK applies and closes, that Apply applies and stays open, that restoreDefaults
 * brings back each group's default checked states, and that the content provider leads each
 * variable back to its own group even when two groups share a name.
 */
package com.belretec.resources.ui.substitution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.resources.core.nls.Messages;
import com.belretec.resources.core.substitution.SubstitutionManager;
import com.belretec.resources.core.substitution.SubstitutionsGroup;
import com.belretec.resources.ui.util.TestUtil;

import java.util.TreeMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.jupiter.api.Test;

class SubstitutionDialogTest {
	/**
	 * Apply's button id in the dialog; buttonPressed is driven with it directly, as with OK_ID.
	 */
	private static final int APPLY_ID = 100;

	private SubstitutionManager fManager;
	private int fNotifications = 0;
	private boolean fCaseSensitive = false;

	private SubstitutionDialog open() {
		fManager = new SubstitutionManager(WRInstallRegistryFactory.getInstance().getDefaultPlatform("rtos", true), true);
		// The listener runs once per apply, counting it and keeping the case setting the dialog
		// reports.
		SubstitutionDialog dialog = new SubstitutionDialog(TestUtil.shell(), fManager, d -> {
			fNotifications++;
			fCaseSensitive = d.useCaseSenstive();
		});
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	void disableAllThenOkUnchecksEverythingAndNotifiesOnce() {
		SubstitutionDialog dialog = open();
		assertFalse(fManager.getSubstitutions().isEmpty());
		dialog.setAllVariableStates(false);
		// OK applies: with every variable unchecked getSubstitutions becomes empty, the listener
		// fires once, and the dialog closes, so its shell is null.
		dialog.buttonPressed(IDialogConstants.OK_ID);

		assertTrue(fManager.getSubstitutions().isEmpty());
		assertEquals(1, fNotifications);
		// the box was left as the case-sensitive manager set it
		assertTrue(fCaseSensitive);
		assertNull(dialog.getShell());
	}

	@Test
	void restoreDefaultsBringsBackTheGroupStatesAndApplyKeepsTheDialogOpen() {
		SubstitutionDialog dialog = open();
		dialog.setAllVariableStates(true);
		// setAllVariableStates(true) is undone by the defaults before Apply, so the system
		// WIND_HOME ends unchecked and the platform RTOS_BASE checked, with one notification.
		dialog.restoreDefaults();
		dialog.buttonPressed(APPLY_ID);

		assertTrue(fManager.isChecked(Messages.WRPlatformEnvSubstitutionsProvider_Platform_environment, "RTOS_BASE"));
		assertFalse(fManager.isChecked(Messages.WRSystemEnvSubstitutionsProvider_System_environment, "WIND_HOME"));
		assertEquals(1, fNotifications);
		assertNotNull(dialog.getShell());
		dialog.close();
	}

	@Test
	void aVariableOfTwoGroupsHasItsOwnGroupAsParent() {
		SubstitutionsGroup first = group("first", "/a");
		SubstitutionsGroup second = group("second", "/b");
		SubstitutionDialog.SubstitutionsContentProvider provider = new SubstitutionDialog.SubstitutionsContentProvider();
		// Both groups hold SHARED, so parent lookup must tell the two entries apart instead of
		// going by the name alone.
		Object inFirst = provider.getChildren(first)[0];
		Object inSecond = provider.getChildren(second)[0];

		assertSame(first, provider.getParent(inFirst));
		assertSame(second, provider.getParent(inSecond));
	}

	private static SubstitutionsGroup group(String label, String value) {
		TreeMap<String, String> substitutions = new TreeMap<String, String>();
		substitutions.put("SHARED", value);
		return new SubstitutionsGroup(label, substitutions, true, false, false, true);
	}
}
