/*
 * Drives the knowledge, welcome, open-URL and maintenance commands through the workbench command
 * and handler services, so handlers are looked up as they would be from a menu.
 * RecordingBrowserSupport captures each URL a handler opens, and the list is cleared before every
 * test so each assertion sees only its own URLs. Maintenance is checked by writing small
 * shell-script installers under WIND_HOME that record their arguments, then deleting them in turn
 * to push the handler to its next fallback.
 */
package com.belretec.resources.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belretec.resources.ui.util.TestUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.intro.IIntroSite;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest {
	private static final String WIND_HOME = System.getenv("WIND_HOME");

	@BeforeEach
	void clearUrls() {
		// The URL list is static and shared by every test in the class, hence cleared first.
		RecordingBrowserSupport.URLS.clear();
	}

	private static void execute(String commandId, Map<String, String> parameters) throws Exception {
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		// generateCommand binds the parameter map to the command, and a null trigger event is
		// passed.
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand(ParameterizedCommand.generateCommand(commands.getCommand(commandId), parameters), null);
	}

	@Test
	void knowledgePortalOpensThePlatformUrlThenTheContentIdThenTheProperty() throws Exception {
		// In order, a known platform opens its local welcome page, an unknown platform falls back
		// to a portal URL carrying the contentId, and no parameters fall back to the URL in this
		// system property.
		System.setProperty("com.belretec.help.knowledge.url", "https://portal.example/"); //$NON-NLS-1$
		execute("com.belretec.resources.ui.knowledgePortal", Map.of("platform", "rtos", "contentId", "ops.x"));
		execute("com.belretec.resources.ui.knowledgePortal", Map.of("platform", "unknown", "contentId", "ops.x"));
		execute("com.belretec.resources.ui.knowledgePortal", Map.of());
		assertEquals(List.of("file:" + WIND_HOME + "/docs/rtos.html", "https://knowledge.vendor.example/?cid=ops.x",
				"https://portal.example/"), RecordingBrowserSupport.URLS);
	}

	@Test
	void welcomePageActionOpensThePlatformUrl() {
		// The proxy returns the test shell for any method called on the site.
		IIntroSite site = (IIntroSite) Proxy.newProxyInstance(IIntroSite.class.getClassLoader(),
				new Class<?>[] { IIntroSite.class }, (proxy, method, args) -> TestUtil.shell());
		Properties params = new Properties();
		params.setProperty("platform", "rtos");
		new KLIntroAction().run(site, params);
		assertEquals(List.of("file:" + WIND_HOME + "/docs/rtos.html"), RecordingBrowserSupport.URLS);
	}

	@Test
	void platformUrlOfAPackageOrAPlatform() {
		// the package's exported WIND_WELCOME_URL, then the <package>.WIND_WELCOME_URL key
		assertEquals("https://tools.example/welcome", KnowledgeHandler.getPlatformUrl("tools-2.0"));
		// A versioned package and its bare platform name resolve to the same page, while an
		// unknown name gives null.
		assertEquals("file:" + WIND_HOME + "/docs/rtos.html", KnowledgeHandler.getPlatformUrl("rtos-1.0"));
		assertEquals("file:" + WIND_HOME + "/docs/rtos.html", KnowledgeHandler.getPlatformUrl("rtos"));
		assertNull(KnowledgeHandler.getPlatformUrl("unknown"));
	}

	@Test
	void openUrlPutsTheInstallFolderInPlaceOfWindHome() throws Exception {
		// WIND_HOME at the start of the URL is replaced by the folder's file URI, which ends with
		// a slash for an existing directory, hence docs/a.html with no leading slash.
		execute("com.belretec.resources.ui.openUrl", Map.of("url", "WIND_HOME/docs/a.html"));
		// The URL arrives later than executeCommand returns, so the test polls until one is
		// recorded.
		TestUtil.waitUntil(() -> !RecordingBrowserSupport.URLS.isEmpty());
		assertEquals(new File(WIND_HOME).toURI() + "docs/a.html", RecordingBrowserSupport.URLS.get(0));
	}

	@Test
	void maintenanceRunsTheInstallerOfTheWorkbenchHostTypeThenOfTheBuildHostThenAnyHost() throws Exception {
		// An installer is written for the workbench host type and for the build host; each delete
		// below forces the next fallback, and other-host shows that a folder for any other host is
		// used last.
		File workbenchHost = installer("x86_64-linux");
		File buildHost = installer("x86-linux2");
		execute("com.belretec.resources.ui.maintenance", Map.of());
		assertRanWithItsArguments(workbenchHost);

		workbenchHost.delete();
		execute("com.belretec.resources.ui.maintenance", Map.of());
		assertRanWithItsArguments(buildHost);

		buildHost.delete();
		File otherHost = installer("other-host");
		execute("com.belretec.resources.ui.maintenance", Map.of());
		assertRanWithItsArguments(otherHost);
		otherHost.delete();
	}

	/** An installer that writes its arguments to a file beside it. */
	private static File installer(String hostType) throws IOException {
		File installer = new File(WIND_HOME, "maintenance/wrInstaller/" + hostType + "/wrInstaller");
		installer.getParentFile().mkdirs();
		// The script writes all its arguments to <installer>.args, $0 being its own path.
		Files.writeString(installer.toPath(), "#!/bin/sh\necho \"$@\" > \"$0.args\"\n");
		installer.setExecutable(true);
		return installer;
	}

	private static void assertRanWithItsArguments(File installer) throws IOException {
		File args = new File(installer.getPath() + ".args");
		// The arguments are fixed as -installerUpdateURLs none -list; the file is deleted so a
		// later run cannot be mistaken for this one.
		assertEquals("-installerUpdateURLs none -list", Files.readString(args.toPath()).trim());
		args.delete();
	}
}
