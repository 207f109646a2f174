/*
 * Static helpers for workspace UI tests: get or create and open a named workspace project, fetch
 * the active workbench window's shell, pump the SWT event loop until a condition holds, and
 * collect a zip archive's entry names. The waitUntil helper uses Display.getCurrent, so it must be
 * called on the UI thread.
 */
package com.belretec.resources.ui.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TestUtil {
	public static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		// Opening happens on both branches, so a project that exists but is closed also comes back
		// open.
		project.open(null);
		return project;
	}

	public static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** Runs the event loop until the condition holds, for 30 seconds at most. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// When readAndDispatch reports no pending event, a 10 ms sleep keeps the loop from
			// spinning at full speed.
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		// The condition is checked again after the loop, so a timeout fails the test rather than
		// returning quietly.
		assertTrue(condition.getAsBoolean());
	}

	public static Set<String> entries(File zip) throws IOException {
		// The set is fully built before try-with-resources closes the archive, and duplicate entry
		// names collapse into one element.
		try (ZipFile zipFile = new ZipFile(zip)) {
			return zipFile.stream().map(ZipEntry::getName).collect(Collectors.toSet());
		}
	}
}
