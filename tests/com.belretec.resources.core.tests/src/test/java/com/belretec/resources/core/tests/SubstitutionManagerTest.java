/*
 * Exercises the substitution manager against the default rtos platform and a workspace project. It
 * covers which groups the manager builds and in what order, turning absolute paths into variable
 * references and back, and matching values without regard to case. It also covers keeping a
 * project's checked states across save, rename and cache clearing. Expected strings are built from
 * the WIND_HOME and TEST_TOOLS_DIR environment variables, so they follow the machine that runs the
 * tests.
 */
package com.belretec.resources.core.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.resources.core.activator.CoreResourcesPlugin;
import com.belretec.resources.core.nls.Messages;
import com.belretec.resources.core.substitution.SubstitutionManager;
import com.belretec.resources.core.substitution.SubstitutionsGroup;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

class SubstitutionManagerTest {
	private static final String PLATFORM = Messages.WRPlatformEnvSubstitutionsProvider_Platform_environment;
	private static final String SYSTEM = Messages.WRSystemEnvSubstitutionsProvider_System_environment;
	private static final String ECLIPSE = Messages.WREclipseEnvSubstitutionsProvider_Eclipse_environment;
	/**
	 * Read once when the class loads; every expected path is built from these two, so the tests
	 * need both variables set.
	 */
	private static final String WIND_HOME = System.getenv("WIND_HOME");
	private static final String TOOLS = System.getenv("TEST_TOOLS_DIR");

	private static SubstitutionManager platformManager() {
		// The second argument is the case flag: the case test passes false to this same
		// constructor and expects case-insensitive matching.
		return new SubstitutionManager(WRInstallRegistryFactory.getInstance().getDefaultPlatform("rtos", true), true);
	}

	@Test
	void platformHasThreeSortedGroups() {
		List<SubstitutionsGroup> groups = platformManager().getGroupsWithSubstitutions();
		// Groups are expected in the fixed order platform, system, Eclipse, compared through their
		// labels.
		assertEquals(List.of(PLATFORM, SYSTEM, ECLIPSE), groups.stream().map(SubstitutionsGroup::getLabel).toList());

		// only what the platform defines and exports
		assertEquals(Set.of("RTOS_BASE"), groups.get(0).getSubstitutions().keySet());
		// The system group is expected to keep TEST_TOOLS_DIR but not TMP, and not RTOS_BASE
		// either, which the platform group already holds.
		Map<String, String> system = groups.get(1).getSubstitutions();
		assertEquals(TOOLS, system.get("TEST_TOOLS_DIR"));
		assertFalse(system.containsKey("TMP"));
		assertFalse(system.containsKey("RTOS_BASE"));
		assertEquals(ResourcesPlugin.getWorkspace().getRoot().getLocation().toString(),
				groups.get(2).getSubstitutions().get("workspace_loc"));
	}

	@Test
	void substituteAndExpandCheckedVariables() {
		SubstitutionManager manager = platformManager();
		// System variables are expected to start unchecked, so TEST_TOOLS_DIR is checked here;
		// RTOS_BASE needs no call because the platform group starts checked.
		manager.setChecked(SYSTEM, "TEST_TOOLS_DIR", true);
		String header = WIND_HOME + "/rtos-1.0/include/a.h";

		// Platform variables are written as $(NAME) and system ones as ${NAME};
		// <WIND_HOME>/rtos-1.0/include/a.h becomes $(RTOS_BASE)/include/a.h, so RTOS_BASE holds
		// <WIND_HOME>/rtos-1.0.
		assertEquals("$(RTOS_BASE)/include/a.h", manager.substitute(header));
		assertEquals("${TEST_TOOLS_DIR}/bin/cc", manager.substitute(TOOLS + "/bin/cc"));
		assertEquals(header, manager.expandSubstitutions("$(RTOS_BASE)/include/a.h"));
		assertEquals(TOOLS + "/bin/cc", manager.expandSubstitutions("${TEST_TOOLS_DIR}/bin/cc"));
		// Each checked variable is listed under two keys, $(NAME) and the bare $NAME, both mapping
		// to its value; unchecked variables are absent.
		assertEquals(Map.of("$(RTOS_BASE)", WIND_HOME + "/rtos-1.0", "$RTOS_BASE", WIND_HOME + "/rtos-1.0",
				"$(TEST_TOOLS_DIR)", TOOLS, "$TEST_TOOLS_DIR", TOOLS), manager.getSubstitutions());

		// Once RTOS_BASE is unchecked, the same header path must come back unchanged.
		manager.setChecked(PLATFORM, "RTOS_BASE", false);
		assertEquals(header, manager.substitute(header));
	}

	@Test
	void caseInsensitiveManagerSubstitutesAValueInAnyCase() {
		SubstitutionManager manager = new SubstitutionManager(WRInstallRegistryFactory.getInstance().getDefaultPlatform("rtos", true), false);
		// With the flag false, the value matches in any case: RTOS-1.0 written in upper case still
		// becomes $(RTOS_BASE).
		assertEquals("$(RTOS_BASE)/include/a.h", manager.substitute(WIND_HOME + "/RTOS-1.0/include/a.h"));
	}

	/**
	 * The bare $NAME form must match the whole name, so $TEST_TOOLS_DIR/bin/cc expands to
	 * <TOOLS>/bin/cc and not to a shorter name's value followed by the rest.
	 */
	@Test
	void bareVariableIsNotExpandedInsideALongerName() {
		// TEST_TOOLS has the longer value, so it is tried first
		assertEquals(TOOLS + "/bin/cc", platformManager().expandSubstitutions("$TEST_TOOLS_DIR/bin/cc"));
	}

	@Test
	void projectStateIsSavedRestoredRenamedAndCleared() throws CoreException {
		IProject project = UtilsTest.createProject("subst");
		// The cast picks the constructor overload that takes a String location, passed here as
		// null.
		SubstitutionManager manager = new SubstitutionManager(project, true, (String) null);
		assertTrue(manager.isChecked(ProjectSubstitutionsProvider.LABEL, "PRJ_OUT"));
		assertEquals("$(PRJ_OUT)/a.o", manager.substitute(project.getLocation() + "/out/a.o"));

		manager.setChecked(ProjectSubstitutionsProvider.LABEL, "PRJ_OUT", false);
		// A fresh manager for the same project reads the saved file, so the unchecked PRJ_OUT is
		// expected to survive.
		manager.saveSubstitutionsToFile();
		assertFalse(new SubstitutionManager(project, true, (String) null).isChecked(ProjectSubstitutionsProvider.LABEL, "PRJ_OUT"));

		project.move(new Path("renamed"), true, null);
		IProject renamed = ResourcesPlugin.getWorkspace().getRoot().getProject("renamed");
		// After the move, handleProjectRename gets the old and new names; the old state file must
		// be gone and a manager for the renamed project must still see PRJ_OUT unchecked.
		manager.handleProjectRename("subst", "renamed");
		assertFalse(stateFile("subst").exists());
		SubstitutionManager renamedManager = new SubstitutionManager(renamed, true, (String) null);
		assertFalse(renamedManager.isChecked(ProjectSubstitutionsProvider.LABEL, "PRJ_OUT"));

		renamedManager.saveSubstitutionsToFile();
		// clearCache is expected to delete the renamed project's state file even though it was
		// just saved, so a new manager falls back to the default, PRJ_OUT checked.
		renamedManager.clearCache();
		assertFalse(stateFile("renamed").exists());
		assertTrue(new SubstitutionManager(renamed, true, (String) null).isChecked(ProjectSubstitutionsProvider.LABEL, "PRJ_OUT"));
	}

	private static File stateFile(String projectName) {
		// State files sit in the core plug-in's state location, named after the project with
		// FILE_ENDING appended.
		return CoreResourcesPlugin.getDefault().getStateLocation().append(projectName + SubstitutionManager.FILE_ENDING).toFile();
	}
}
