/*
 * Checks the resource utilities: splitting a build command line into words, parsing NAME=value
 * macro text, and mapping between absolute locations and workspace variable forms using real
 * workspace projects. createProject is shared with the substitution manager tests and opens a
 * project, creating it first only when absent, so it can be called again for a name that already
 * exists.
 */
package com.belretec.resources.core.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belretec.resources.core.util.Utils;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

class UtilsTest {
	@Test
	void splitBuildCmdSplitsOnBlanksAndShellOperators() {
		// &&, || and ; split words even without blanks around them, single-quoted text stays one
		// word with its quotes, a run of blanks gives no empty word, and a lone & or | inside a
		// word such as a&b does not split it.
		assertEquals(List.of("make", "all", "&&", "echo", "'a b'", "||", "true", ";", "ls", "a&b", "c|d"),
				Utils.splitBuildCmd("make  all&&echo 'a b'||true;ls a&b c|d"));
		// an escaped double quote does not end the quoted text
		assertEquals(List.of("echo", "\"a \\\" b\"", "x"), Utils.splitBuildCmd("echo \"a \\\" b\" x"));
	}

	@Test
	void unquoteMacroValues() {
		// An empty input gives a null value, a bare name gets the value 1, FOO= gives an empty
		// value, outer blanks are trimmed, quotes around the value are removed, and a
		// backslash-escaped quote becomes a plain quote.
		assertArrayEquals(new String[] { "", null }, Utils.unquoteMacro(""));
		assertArrayEquals(new String[] { "FOO", "1" }, Utils.unquoteMacro("FOO"));
		assertArrayEquals(new String[] { "FOO", "" }, Utils.unquoteMacro("FOO="));
		assertArrayEquals(new String[] { "FOO", "a b" }, Utils.unquoteMacro(" FOO=\"a b\" "));
		assertArrayEquals(new String[] { "FOO", "a\"b" }, Utils.unquoteMacro("FOO=a\\\"b"));
		// an outer-quoted macro keeps the quotes of its value
		assertArrayEquals(new String[] { "FOO", "\"a b\"" }, Utils.unquoteMacro("'FOO=\"a b\"'"));
	}

	@Test
	void workspacePathsAgainstRealProjects() throws CoreException {
		IProject app = createProject("app");
		IProject lib = createProject("lib");
		app.getFolder("src").create(true, true, null);
		lib.getFolder("inc").create(true, true, null);
		String appLoc = app.getLocation().toString();
		String libLoc = lib.getLocation().toString();

		// $(PRJ_ROOT_DIR) and ${PRJ_ROOT_DIR} both name the given project's folder; %Proj-lib%
		// names project lib by its name and WS_ROOT_DIR the workspace root, so both work with a
		// null project.
		assertEquals(appLoc + "/src/a.c", Utils.expandWorkspacePath(app, "$(PRJ_ROOT_DIR)/src/a.c"));
		assertEquals(appLoc + "/src", Utils.expandWorkspacePath(app, "${PRJ_ROOT_DIR}/src"));
		assertEquals(libLoc + "/inc", Utils.expandWorkspacePath(null, "%Proj-lib%/inc"));
		assertEquals(ResourcesPlugin.getWorkspace().getRoot().getLocation() + "/x",
				Utils.expandWorkspacePath(null, "$(WS_ROOT_DIR)/x"));

		// The reverse mapping uses PRJ_ROOT_DIR for the given project's own paths, even ones that
		// do not exist such as out/x.o, and %Proj-name% for another project's paths.
		assertEquals("$(PRJ_ROOT_DIR)/src", Utils.unexpandProjectPath(app, appLoc + "/src", true, false, null));
		assertEquals("$(PRJ_ROOT_DIR)/out/x.o", Utils.unexpandProjectPath(app, appLoc + "/out/x.o", true, false, null));
		assertEquals("%Proj-lib%/inc", Utils.unexpandProjectPath(app, libLoc + "/inc", true, false, null));
		// a missing path in the workspace keeps its form when the workspace variable is not allowed
		String missing = ResourcesPlugin.getWorkspace().getRoot().getLocation() + "/other/x.o";
		assertEquals(missing, Utils.unexpandProjectPath(app, missing, false, false, Set.of(Utils.PRJ_ROOT_DIR)));

		// With true, a path whose folders do not exist still resolves to the project whose
		// location contains it.
		assertEquals(app, Utils.findProject(new Path(appLoc + "/src/missing/a.c"), true));
	}

	static IProject createProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// open is called every time because an existing project may be closed; create runs only
		// for a new name.
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		return project;
	}
}
