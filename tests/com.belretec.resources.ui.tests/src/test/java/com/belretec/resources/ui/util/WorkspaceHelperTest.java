/*
 * Checks how WorkspaceHelper turns a filesystem location or a marker into an editor input. A
 * workspace file gives a FileEditorInput for that file, a file outside the workspace gives a
 * FileStoreEditorInput carrying the file's URI, and a location with no file gives null.
 */
package com.belretec.resources.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkspaceHelperTest {
	/**
	 * JUnit supplies a fresh temporary directory, which serves as a place outside the workspace.
	 */
	@TempDir
	File fDir;

	@Test
	void editorInputsForLocationsAndMarkers() throws CoreException, IOException {
		IProject project = TestUtil.project("helper");
		IFile file = project.getFile("a.txt");
		// Empty content is enough, since only the file's existence and location are checked.
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		File outside = new File(fDir, "outside.txt");
		outside.createNewFile();

		assertEquals(file, ((FileEditorInput) WorkspaceHelper.getEditorInputForLocation(file.getLocation())).getFile());
		assertEquals(outside.toURI(), ((FileStoreEditorInput) WorkspaceHelper.getEditorInputForLocation(new Path(outside.getPath()))).getURI());
		assertNull(WorkspaceHelper.getEditorInputForLocation(new Path(fDir.getPath() + "/missing.txt")));

		// A marker on the file itself resolves to that file.
		assertEquals(file, ((FileEditorInput) WorkspaceHelper.getEditorInputForMarker(file.createMarker(IMarker.PROBLEM))).getFile());
		// A project-level marker has no file resource, so this case depends on the path stored
		// under MARKER_ATTRIBUTE_PATH to reach the outside file.
		IMarker marker = project.createMarker(IMarker.PROBLEM);
		marker.setAttribute(WorkspaceHelper.MARKER_ATTRIBUTE_PATH, outside.getPath());
		assertEquals(outside.toURI(), ((FileStoreEditorInput) WorkspaceHelper.getEditorInputForMarker(marker)).getURI());
	}
}
