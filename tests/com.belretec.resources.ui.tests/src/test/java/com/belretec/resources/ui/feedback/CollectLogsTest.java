/*
 * Runs the collectLogs shell command as a user would type it, keeps its printed output in fOutput
 * for checks and failure messages, and inspects the zip it writes. One-time setup creates two
 * projects, one holding a settings file, and logs a line so a workspace log exists. The tests
 * cover the zip's entries, a failing log provider, the -np and -force options, refused paths and
 * options, help, and the default location in the temporary folder.
 */
package com.belretec.resources.ui.feedback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.resources.ui.util.TestUtil;
import com.belretec.shell.core.ShellApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The collectLogs command, typed in the shell.
 */
class CollectLogsTest {
	/**
	 * JUnit gives each test a fresh folder, so every test can reuse the name logs.zip.
	 */
	@TempDir
	File fDir;

	private String fOutput;

	@BeforeAll
	static void createWorkspace() throws Exception {
		IProject project = TestUtil.project("p1");
		if (!project.getFolder(".settings").exists()) {
			project.getFolder(".settings").create(true, true, null);
		}
		if (!project.getFile(".settings/org.test.prefs").exists()) {
			// Created only when absent so reruns against the same workspace do not fail on an
			// existing file.
			project.getFile(".settings/org.test.prefs").create(new ByteArrayInputStream("a=b".getBytes()), true, null);
		}
		TestUtil.project("p2");
		// the workspace log exists once something is logged
		Platform.getLog(CollectLogsTest.class).info("collecting logs");
	}

	private boolean type(String line) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// execute returns whether the command succeeded; the autoflushing stream makes the text
		// complete when read.
		boolean result = ShellApplication.execute(line, new PrintStream(out, true));
		fOutput = out.toString();
		return result;
	}

	@Test
	void zipHoldsTheLogsTheInstallTheProjectsAndTheEnvironment() throws Exception {
		File zip = new File(fDir, "logs.zip");
		assertTrue(type("collectLogs " + zip), fOutput);
		assertTrue(fOutput.contains(zip.getPath()), fOutput);

		Set<String> entries = TestUtil.entries(zip);
		// Expected entries: the workspace log, install logs and properties, the newest snapshot,
		// each project's files under its own name, and configuration and environment entries.
		for (String entry : new String[] { ".log", "setup.log", "install.properties", "install.properties_0", "20240101.log",
				"WRInstallSnapshot-20250101-120000.xml.gz", "p1/.project", "p1/.settings/org.test.prefs", "p2/.project",
				"configuration", "environment" }) {
			assertTrue(entries.contains(entry), entry + " in " + entries);
		}
		// only the newest snapshot
		assertFalse(entries.contains("WRInstallSnapshot-20240101-120000.xml.gz"), entries.toString());
		try (ZipFile zipFile = new ZipFile(zip)) {
			String environment = new String(zipFile.getInputStream(zipFile.getEntry("environment")).readAllBytes());
			// The environment entry holds NAME=value lines, checked through WIND_HOME.
			assertTrue(environment.contains("WIND_HOME=" + System.getenv("WIND_HOME")), environment);
		}
	}

	@Test
	void aFailingLogProviderIsAnErrorAndWritesNoZip() throws Exception {
		File zip = new File(fDir, "logs.zip");
		// The flag is static and read by the provider, so it is reset in finally to keep a failed
		// assertion from breaking later tests.
		FailingLogProvider.fFail = true;
		try {
			assertFalse(type("collectLogs " + zip), fOutput);
		} finally {
			FailingLogProvider.fFail = false;
		}
		assertFalse(zip.exists());
	}

	@Test
	void noProjectsWithNp() throws Exception {
		File zip = new File(fDir, "logs.zip");
		assertTrue(type("collectLogs -np " + zip), fOutput);
		// With -np no entry may lie under a project folder.
		assertTrue(TestUtil.entries(zip).stream().noneMatch(entry -> entry.startsWith("p1/")));
	}

	@Test
	void existingFileIsKeptWithoutForceAndReplacedWithIt() throws Exception {
		File zip = new File(fDir, "logs.zip");
		Files.writeString(zip.toPath(), "old");
		// Without -force an existing file is refused, the output names -force, and the old content
		// stays.
		assertFalse(type("collectLogs " + zip));
		assertTrue(fOutput.contains("-force"), fOutput);
		assertEquals("old", Files.readString(zip.toPath()));

		assertTrue(type("collectLogs -force " + zip), fOutput);
		assertTrue(TestUtil.entries(zip).contains("environment"));
	}

	@Test
	void wrongNamesFoldersAndOptionsAreRefusedAndHelpWritesNothing() throws Exception {
		// The extension check is case-sensitive: .ZIP is refused and nothing is written.
		assertFalse(type("collectLogs " + new File(fDir, "logs.ZIP")));
		assertFalse(new File(fDir, "logs.ZIP").exists());

		File file = new File(fDir, "file");
		file.createNewFile();
		// A path below an existing regular file is refused, and the message names the parent that
		// cannot be a folder.
		assertFalse(type("collectLogs " + file + "/sub/logs.zip"));
		assertTrue(fOutput.contains(file + "/sub"), fOutput);

		assertFalse(type("collectLogs -x"));
		// -help prints usage that does not list -help itself, counts as success, and writes no zip
		// even when a path is given.
		assertTrue(type("collectLogs -help " + new File(fDir, "help.zip")));
		assertTrue(fOutput.startsWith("Usage: collectLogs [-np] [-force] [<zip path>]"), fOutput);
		assertFalse(fOutput.contains("-help"), fOutput);
		assertFalse(new File(fDir, "help.zip").exists());
	}

	@Test
	void withoutPathTheZipGoesToTheTemporaryFolder() throws Exception {
		String tmpDir = System.getProperty("java.io.tmpdir");
		// The property is process-wide, so the test folder replaces it only for this run and the
		// old value is restored in finally.
		System.setProperty("java.io.tmpdir", fDir.getPath());
		try {
			assertTrue(type("collectLogs -np"), fOutput);
		} finally {
			System.setProperty("java.io.tmpdir", tmpDir);
		}
		String[] names = fDir.list();
		assertEquals(1, names.length);
		// The default name is wrtoollogs_ followed by eight digits, a hyphen and four digits,
		// ending in .zip.
		assertTrue(names[0].matches("wrtoollogs_\\d{8}-\\d{4}\\.zip"), names[0]);
	}
}
