/*
 * Opens the feedback wizard in a non-blocking dialog before each test and closes it after, finding
 * the zip-path field by searching the first page's control tree. The tests finish the wizard with
 * one project unchecked, exercise the path history kept in the dialog settings, and wait for the
 * background path check to post its error messages.
 */
package com.belretec.resources.ui.feedback;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.resources.ui.activator.UIPlugin;
import com.belretec.resources.ui.nls.Messages;
import com.belretec.resources.ui.util.TestUtil;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FeedbackWizardTest {
	@TempDir
	File fDir;

	private FeedbackWizard fWizard;
	private WizardDialog fDialog;
	private Combo fZipField;

	@BeforeEach
	void open() {
		fWizard = new FeedbackWizard();
		fDialog = new WizardDialog(TestUtil.shell(), fWizard);
		// Without this, open would block until the dialog closed and the test could not drive it.
		fDialog.setBlockOnOpen(false);
		fDialog.open();
		// The first Combo found depth-first in the first page is taken as the zip-path field.
		fZipField = find((Composite) fWizard.firstPage.getControl());
	}

	@AfterEach
	void close() {
		fDialog.close();
	}

	private static Combo find(Composite parent) {
		for (Control child : parent.getChildren()) {
			// Depth-first: a Combo child is returned at once, a Composite is searched before later
			// siblings, and other controls are skipped.
			Combo combo = child instanceof Combo ? (Combo) child : child instanceof Composite ? find((Composite) child) : null;
			if (combo != null) {
				return combo;
			}
		}
		// null when no Combo exists anywhere below parent.
		return null;
	}

	@Test
	void finishWritesTheCheckedProjectsAndPutsThePathFirstInTheHistory() throws Exception {
		IProject checked = TestUtil.project("p1");
		IProject unchecked = TestUtil.project("p2");
		File zip = new File(fDir, "report.zip");
		fZipField.setText(zip.getPath());
		// Projects start checked in the viewer, so only p2 is unchecked.
		fWizard.firstPage.fLinkedProjectsViewer.setChecked(unchecked, false);

		assertTrue(fWizard.performFinish());
		Set<String> entries = TestUtil.entries(zip);
		assertTrue(entries.contains(checked.getName() + "/.project"), entries.toString());
		assertFalse(entries.contains(unchecked.getName() + "/.project"), entries.toString());
		// After finishing, the path must be first in the history array stored in the wizard's
		// settings section.
		assertEquals(zip.getPath(), UIPlugin.getDefault().getDialogSettings().getSection("FeedbackWizard")
				.getArray("FeedbackWizardFirstPage.STORE_ZIP_FILE_NAME")[0]);
	}

	@Test
	void historyKeepsFiveEntriesNewestFirst() {
		String[] history = { "a", "b", "c", "d", "e" };
		// A new entry goes in front and the oldest, e, drops out to keep five; an entry already
		// present moves to the front without a duplicate. The second call starts from the same
		// array, so addToHistory must leave its input unchanged.
		assertArrayEquals(new String[] { "f", "a", "b", "c", "d" }, fWizard.firstPage.addToHistory(history, "f"));
		assertArrayEquals(new String[] { "c", "a", "b", "d", "e" }, fWizard.firstPage.addToHistory(history, "c"));
	}

	@Test
	void relativePathsAndMissingFoldersGiveErrors() throws Exception {
		fZipField.setText("logs/report.zip");
		// The check runs in the background, so the test polls for the message; a relative path is
		// refused and the page stays incomplete.
		TestUtil.waitUntil(() -> Messages.ValidateCanCreateFileJob_error_fileNotAbsolute.equals(fWizard.firstPage.getErrorMessage()));
		assertFalse(fWizard.firstPage.isPageComplete());

		fZipField.setText(fDir + "/missing/report.zip");
		// A parent folder that does not exist is reported as not writable.
		TestUtil.waitUntil(() -> Messages.ValidateCanCreateFileJob_error_parentNotWritable.equals(fWizard.firstPage.getErrorMessage()));
	}
}
