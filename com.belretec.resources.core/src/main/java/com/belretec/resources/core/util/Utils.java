package com.belretec.resources.core.util;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Static path, macro and command line helpers for workspace resources.
 */
public final class Utils {
	// $(PRJ_ROOT_DIR) and ${PRJ_ROOT_DIR} expand to the location of the context project.
	public static final String PRJ_ROOT_DIR_VARNAME = "PRJ_ROOT_DIR"; //$NON-NLS-1$
	/**
	 * Both patterns match only at the start. Group 1 captures the rest, so "${PRJ_ROOT_DIR}/src"
	 * yields "/src".
	 */
	private static final Pattern PRJ_ROOT_C_PATTERN = Pattern.compile("\\$\\{" + PRJ_ROOT_DIR_VARNAME + "\\}(.*)"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern PRJ_ROOT_B_PATTERN = Pattern.compile("\\$\\(" + PRJ_ROOT_DIR_VARNAME + "\\)(.*)"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The parenthesis form is the one written back by unexpandProjectPath.
	 */
	public static final String PRJ_ROOT_DIR = "$(" + PRJ_ROOT_DIR_VARNAME + ")"; //$NON-NLS-1$ //$NON-NLS-2$

	// $(WS_ROOT_DIR) and ${WS_ROOT_DIR} expand to the location of the workspace root.
	public static final String WS_ROOT_DIR_VARNAME = "WS_ROOT_DIR"; //$NON-NLS-1$
	private static final Pattern WS_ROOT_C_PATTERN = Pattern.compile("\\$\\{" + WS_ROOT_DIR_VARNAME + "\\}(.*)"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern WS_ROOT_B_PATTERN = Pattern.compile("\\$\\(" + WS_ROOT_DIR_VARNAME + "\\)(.*)"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String WS_ROOT_DIR = "$(" + WS_ROOT_DIR_VARNAME + ")"; //$NON-NLS-1$ //$NON-NLS-2$

	// Determine at static bind time the platform's preference.
	// If sSeparatorIsBackSlash is false, the separator is '/'.
	private static boolean sSeparatorIsBackSlash = (File.separatorChar == '\\');

	/**
	 * Converts back slashes to forward slashes on platforms using a back slash separator, keeping
	 * a leading UNC prefix.
	 */
	public static String slashify(String path) {
		if (sSeparatorIsBackSlash) {
			// The UNC prefix keeps both back slashes. For example, \\srv\share\a becomes
			// \\srv/share/a.
			boolean isUNC = path.startsWith("\\\\"); //$NON-NLS-1$
			if (isUNC)
				return "\\\\" + path.substring(2).replace('\\', '/'); //$NON-NLS-1$
			return path.replace('\\', '/');
		}
		// On other platforms a back slash can be part of a file name, so the path is returned
		// unchanged.
		return path;
	}

	/**
	 * Find the resource container in the workspace that is the project responsible for the path
	 * location. There is some presumed order in the evaluation of containers. Projects are the
	 * first choice, and then any of the other choices. First of the other types of containers
	 * and resources wins.
	 *
	 * @param location
	 *            the path in query
	 * @param projectMustBeOpen
	 *            when true the resource or project must be open to be considered
	 */
	public static IProject findProject(IPath location, boolean projectMustBeOpen) {
		IProject result = null;
		if (location == null || location.isEmpty())
			return result;

		// Use the absolute path.
		location = new Path(location.toFile().getAbsolutePath());

		// Slowly work backwards to a directory on the disk.
		while (location.segmentCount() > 0 && (!location.toFile().exists() || !location.toFile().isDirectory()))
			location = location.removeLastSegments(1);
		if (location.segmentCount() <= 0)
			return result;

		IWorkspaceRoot r = ResourcesPlugin.getWorkspace().getRoot();
		// One location can map to several containers, for nested projects or linked folders.
		IContainer[] containers = r.findContainersForLocationURI(location.toFile().toURI());
		if (containers == null || containers.length == 0)
			return result;

		for (IContainer cont : containers) {
			if (!cont.exists())
				continue;

			// A project container ends the search and overrides any earlier pick. If it is closed
			// while an open one is required, the result is null.
			if (cont instanceof IProject) {
				// A project is the best resource to locate.
				if (!projectMustBeOpen || ((IProject)cont).isOpen())
					result = (IProject)cont;
				else
					result = null;
				break;
			} else {
				// The first non-project container supplies its enclosing project.
				if (result == null) {
					if (!projectMustBeOpen || (cont.getProject() != null && cont.getProject().isOpen()))
						result = cont.getProject();
				} else if (result.isLinked(IResource.CHECK_ANCESTORS) && !cont.isLinked(IResource.CHECK_ANCESTORS)) {
					if (!projectMustBeOpen || (cont.getProject() != null && cont.getProject().isOpen()))
						result = cont.getProject();
					else
						result = null;
				} else if (result.isLinked(IResource.CHECK_ANCESTORS) == cont.isLinked(IResource.CHECK_ANCESTORS)) {
					// Both are linked or not, so the choice is based on the project containment.
					if (cont.getProject() != null && result != cont.getProject() && result.getLocation().isPrefixOf(cont.getProject().getLocation())) {
						// With nested projects the inner one wins. For example, /ws/outer/inner is
						// preferred over /ws/outer.
						if (!projectMustBeOpen || cont.getProject().isOpen())
							result = cont.getProject();
						else
							result = null;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Unlike findProject, no parent walking is done. The location must be an existing directory
	 * that is itself a project, and the last matching project wins.
	 */
	public static IProject getProject(IPath location, boolean projectMustBeOpen) {
		IProject result = null;
		if (location == null || location.isEmpty() || !location.toFile().exists() || !location.toFile().isDirectory())
			return result;

		// Use the absolute path.
		location = new Path(location.toFile().getAbsolutePath());

		IWorkspaceRoot r = ResourcesPlugin.getWorkspace().getRoot();
		IContainer[] containers = r.findContainersForLocationURI(location.toFile().toURI());
		if (containers == null || containers.length == 0)
			return result;

		for (IContainer cont : containers) {
			if (!cont.exists())
				continue;

			if (cont instanceof IProject) {
				// A project is the best resource to locate.
				if (!projectMustBeOpen || ((IProject)cont).isOpen())
					result = (IProject)cont;
				else
					result = null;
			}

		}

		return result;
	}

	/**
	 * The location must exist. Directories are looked up as containers and files as files.
	 * Projects win, then unlinked resources, then those in the innermost project.
	 */
	public static IResource getResource(IPath location) {
		IResource result = null;
		if (location == null || location.isEmpty() || !location.toFile().exists())
			return result;

		// Use the absolute path.
		location = new Path(location.toFile().getAbsolutePath());

		IWorkspaceRoot r = ResourcesPlugin.getWorkspace().getRoot();
		Object[] containers = null;
		if (location.toFile().isDirectory())
			containers = r.findContainersForLocationURI(location.toFile().toURI());
		else
			containers = r.findFilesForLocationURI(location.toFile().toURI());
		if (containers == null || containers.length == 0)
			return result;

		for (Object obj : containers) {
			// Both lookups return IResource subtypes, so the cast holds.
			IResource resource = (IResource)obj;
			if (!resource.exists())
				continue;

			if (resource instanceof IProject) {
				// A project is the best resource to locate.
				result = resource;
				break;
			} else if (result == null) {
				result = resource;
			} else if (result.isLinked(IResource.CHECK_ANCESTORS) && !resource.isLinked(IResource.CHECK_ANCESTORS)) {
				result = resource;
			} else if (result.isLinked(IResource.CHECK_ANCESTORS) == resource.isLinked(IResource.CHECK_ANCESTORS)) {
				// Both are linked or not, so the choice is based on the project containment.
				if (result.getProject() != null && resource.getProject() != null && result.getProject() != resource.getProject() && result.getProject().getLocation().isPrefixOf(resource.getProject().getLocation()))
					result = resource;
			}

		}

		return result;
	}

	// %Proj-projectName% expands to the path of the named project.
	private static final Pattern PROJ_VAR_PATTERN = Pattern.compile("%Proj-([^%]*)%(.*)"); //$NON-NLS-1$

	/**
	 * Expand workspace path variables to their actual locations. The goal is to treat workspace
	 * components equal to file system components and expand them. This could be useful for
	 * executing external console commands from within the workspace rather than relative workspace
	 * paths those commands do not understand.
	 *
	 * @param project
	 *            If non-<code>null</code> then project relative variables must be evaluated for
	 *            this project. Set to <code>null</code> if there is no context project for the
	 *            given path.
	 * @param path
	 *            the string path to convert.
	 *
	 * @return String path expanded.
	 */
	public static String expandWorkspacePath(IProject project, String path) {
		// Nothing to expand without a '$' or '%' marker.
		if (-1 == path.indexOf('$') && -1 == path.indexOf('%'))
			return path;

		// First check to see if this is a %Proj-xxx% than can be
		// expanded. This should always be at the front of the path.
		Pattern p = PROJ_VAR_PATTERN;
		// The project variable must lead the path. For example, "%Proj-lib%/inc" with project lib
		// at /ws/lib gives /ws/lib/inc. An unknown project leaves the path unchanged.
		Matcher m = p.matcher(path);
		if (m.matches()) {
			String projName = m.group(1);
			String relPathStr = m.group(2);
			path = replaceWorkspacePath(path, m, projName, relPathStr);
		}
		// Without a context project, the project root variable stays in the result as literal
		// text.
		if (null != project) {
			// The parenthesis form is tried first, then the brace form. Only a variable at the
			// very start is expanded, and only once.
			p = PRJ_ROOT_B_PATTERN;
			m = p.matcher(path);
			if (!m.matches()) {
				p = PRJ_ROOT_C_PATTERN;
				m = p.matcher(path);
			}
			if (m.matches()) {
				String relPathStr = m.group(1);
				path = replaceWorkspacePath(path, m, project.getName(), relPathStr);
			}
		}

		// The workspace variable is expanded last. Each pattern must match from the first
		// character, so after an earlier expansion the path starts with a location and this no
		// longer matches.
		p = WS_ROOT_B_PATTERN;
		m = p.matcher(path);
		if (!m.matches()) {
			p = WS_ROOT_C_PATTERN;
			m = p.matcher(path);
		}
		if (m.matches()) {
			String relPathStr = m.group(1);
			path = replaceWorkspacePath(path, m, null, relPathStr);
		}

		return path;
	}

	/**
	 * Replaces the matched variable with the location of the named project, or of the workspace
	 * root when no project name is given, followed by the relative path.
	 */
	private static String replaceWorkspacePath(String path, Matcher m, String projName, String relPathStr) {
		IResource res = null;
		IPath loc = null;
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		if (projName != null) {
			res = root.findMember(projName);
			if (res != null)
				loc = res.getLocation();
		} else {
			loc = root.getLocation();
		}
		if (loc != null) {
			// The rest is joined as plain text, so it must start with a separator to form a child
			// path. For example, loc /ws/p plus "/src" gives /ws/p/src.
			IPath relPath = new Path(loc.toString() + relPathStr);
			String projLoc = slashify(relPath.toOSString());
			// Make sure that any '$' in the replacement is treated as a literal.
			projLoc = projLoc.replace("$", "\\$"); //$NON-NLS-1$ //$NON-NLS-2$
			// The pattern spans the whole input, since matches() succeeded and the trailing group
			// takes the rest, so the result is just the expanded location.
			path = m.replaceFirst(projLoc);
		}
		return path;
	}

	/**
	 * A relative path entry if not absolute is converted to an existing path in the file system
	 * based on the context project. It is a bit of a kludge.
	 *
	 * @param project
	 *            If non-<code>null</code> then the path can be found as an existing relative path
	 * @param path
	 *            the path to evaluate.
	 *
	 * @return IPath the resolved path, but may be still relative path.
	 */
	public static IPath expandProjectPath(IProject project, IPath path) {
		// Null or absolute paths, or a missing project, return the path unchanged.
		if (null != project && null != path && !path.isAbsolute()) {
			IPath loc = project.getLocation();
			if (loc != null) {
				loc = loc.append(path);
				// The file system is tried first. Otherwise the workspace tree is asked, since a
				// member's location can lie outside the project directory.
				if (loc.toFile().exists()) {
					path = loc;
				} else {
					IResource res = project.findMember(path);
					if (res != null) {
						loc = res.getLocation();
						if (loc != null)
							path = loc;
					}
				}
			}
		}

		return path;
	}

	/**
	 * Create a path that is relative, and uses variable names like, PRJ_ROOT_DIR, WS_ROOT_DIR,
	 * %Proj-projectName%. This allows the build area to be relatively arranged so binaries can be
	 * compared file to file without pointing to different locations on disk.
	 *
	 * @param project
	 *            the IProject context in question
	 * @param path
	 *            the path to convert to the relative path
	 * @param caseSensitive
	 *            whether or not to compare strings using a case sensitive technique. Some
	 *            platforms are not case sensitive like Windows.
	 * @param allowedSet
	 *            specifies the allowed transformations, or <code>null</code> to allow all.
	 * @return the converted string
	 */
	public static String unexpandProjectPath(IProject project, String path, boolean caseSensitive, boolean forceProjectPrefix, Set<String> allowedSet) {
		if (path == null)
			return path;

		// new path MUST use slash
		path = slashify(path);

		// Without a context project, only the slash conversion is applied.
		if (null != project) {
			IPath orgPath = new Path(path);
			path = unexpandResourcePath(project, path, caseSensitive, allowedSet, orgPath, orgPath);
		}

		return path;
	}

	private static String unexpandResourcePath(IProject context, String path, boolean caseSensitive, Set<String> allowedSet, IPath orgPath, IPath newPath) {
		// Only existing paths resolve to a resource. Other paths go to the context project branch
		// below.
		IResource res = getResource(newPath);
		boolean converted = false;
		if (res != null) {
			IProject cProject = res.getProject();
			// The resource must lie physically inside its project's directory. Otherwise only the
			// workspace form below applies.
			if (cProject != null && cProject.getLocation() != null && cProject.getLocation().isPrefixOf(res.getLocation())) {
				// Paths in the context project become $(PRJ_ROOT_DIR)/rel, and paths in other
				// projects become %Proj-name%/rel. For example, /ws/lib/inc/a.h with context app
				// gives %Proj-lib%/inc/a.h.
				if (cProject.equals(context) && (allowedSet == null || allowedSet.contains(Utils.PRJ_ROOT_DIR))) {
					IPath pPath = new Path(Utils.PRJ_ROOT_DIR).append(res.getProjectRelativePath());
					path = slashify(pPath.toOSString());
					converted = true;
				} else if (allowedSet == null || allowedSet.contains("%Proj-" + cProject.getName() + "%")) { //$NON-NLS-1$ //$NON-NLS-2$
					IPath pPath = new Path("%Proj-" + cProject.getName() + "%").append(res.getProjectRelativePath()); //$NON-NLS-1$ //$NON-NLS-2$
					path = slashify(pPath.toOSString());
					converted = true;
				}
			}
			if (!converted && (allowedSet == null || allowedSet.contains(Utils.WS_ROOT_DIR)) && ResourcesPlugin.getWorkspace().getRoot().getLocation().isPrefixOf(newPath)) {
				// Uses the resource's workspace path, for example $(WS_ROOT_DIR)/lib/inc/a.h.
				IPath wsPath = new Path(Utils.WS_ROOT_DIR).append(res.getFullPath());
				path = slashify(wsPath.toOSString());
			}
		} else if (context != null) {
			IPath projLoc = context.getLocation();
			// The case-insensitive test lowercases both sides only for comparison. The kept
			// segments come from newPath with their original case.
			if (projLoc != null && (allowedSet == null || allowedSet.contains(Utils.PRJ_ROOT_DIR)) && ((caseSensitive && projLoc.isPrefixOf(newPath)) || (!caseSensitive && new Path(projLoc.toOSString().toLowerCase()).isPrefixOf(new Path(newPath.toOSString().toLowerCase()))))) {
				// The path lies inside the context project, change to pattern substitution.
				int segs = projLoc.segmentCount();
				// For example, projLoc /ws/app has 2 segments, so /ws/app/out/x.o becomes out/x.o
				// and then $(PRJ_ROOT_DIR)/out/x.o.
				newPath = newPath.removeFirstSegments(segs).makeRelative();
				IPath pPath = new Path(Utils.PRJ_ROOT_DIR).append(newPath);
				path = slashify(pPath.toOSString());
			} else if ((allowedSet == null || allowedSet.contains(Utils.WS_ROOT_DIR)) && ((caseSensitive && ResourcesPlugin.getWorkspace().getRoot().getLocation().isPrefixOf(newPath)) || (!caseSensitive && new Path(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString().toLowerCase()).isPrefixOf(new Path(newPath.toOSString().toLowerCase()))))) {
				IPath wsPath = new Path(Utils.WS_ROOT_DIR).append(newPath.makeRelativeTo(ResourcesPlugin.getWorkspace().getRoot().getLocation()));
				path = slashify(wsPath.toOSString());
			} else if (newPath != orgPath) {
				path = slashify(newPath.toOSString());
			}
		}

		return path;
	}

	/**
	 * Expand the Eclipse like variables ${project_loc}, ${project_name}, and ${workspace_loc}.
	 * Take ${project_loc} and convert it to the project location on disk taking the string variable
	 * ${project_loc} into the replacement.
	 *
	 * @param path
	 *            the path to replace string variables in
	 *
	 * @param project
	 *            the context project for variable expansion
	 *
	 * @return the string
	 */
	public static String expandEclipseProjectPath(String path, IProject project) {
		// See if Project is non-null.
		if (null != project && null != project.getLocation()) {
			IPath location = project.getLocation();
			String projLoc = location.toString();
			// Make sure that any '$' in the replacement is treated as a literal.
			projLoc = projLoc.replace("$", "\\$"); //$NON-NLS-1$ //$NON-NLS-2$
			// \Q and \E make the ${ } characters match literally.
			path = path.replaceAll("\\Q${project_loc}\\E", projLoc); //$NON-NLS-1$
			String projName = project.getName();
			// Make sure that any '$' in the replacement is treated as a literal.
			projName = projName.replace("$", "\\$"); //$NON-NLS-1$ //$NON-NLS-2$
			path = path.replaceAll("\\Q${project_name}\\E", projName); //$NON-NLS-1$
		}

		IPath wloc = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		if (null != wloc) {
			String wsLoc = wloc.toString();
			// Make sure that any '$' in the replacement is treated as a literal.
			wsLoc = wsLoc.replace("$", "\\$"); //$NON-NLS-1$ //$NON-NLS-2$
			path = path.replaceAll("\\Q${workspace_loc}\\E", wsLoc); //$NON-NLS-1$
		}

		return path;
	}

	/**
	 * @param fileName
	 * @return the dot-free extension or an empty string if none
	 */
	public static String getExtension(String fileName) {
		String ext = ""; //$NON-NLS-1$
		if (null != fileName) {
			// Find the extension dot but not at the very beginning.
			int i = fileName.lastIndexOf('.');
			// A leading dot, as in .project, or a trailing dot gives no extension. The result is
			// lowercased, so Main.C gives c.
			if (i > 0 && i < fileName.length() - 1)
				ext = fileName.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	public static String getBase(File file) {
		return getBase(null != file ? file.getName() : null);
	}

	public static String getBase(String base) {
		if (null == base)
			return ""; //$NON-NLS-1$

		// Find the extension dot but not at the very beginning.
		int i = base.lastIndexOf('.');
		// Same dot rule as getExtension. For example, a.tar.gz gives a.tar and .project is
		// unchanged.
		if (i > 0 && i < base.length() - 1)
			base = base.substring(0, i);
		return base;
	}

	/**
	 * Splits on whitespace outside quotes. "&&", "||" and ";" become tokens of their own, and
	 * quotes stay in tokens. For example, make all&&echo 'a b' gives make, all, &&, echo, 'a b'. A
	 * single & or | stays in its token.
	 */
	public static List<String> splitBuildCmd(String cmd) {
		List<String> allOptions = new LinkedList<String>();

		boolean insideOfQuotes = false;
		boolean insideOfSingleQuotes = false;
		boolean startedEscapedQuote = false;

		int startIndex = 0;
		for (int i = 0; i < cmd.length(); i++) {
			char c = cmd.charAt(i);

			if (!insideOfQuotes && !insideOfSingleQuotes) {
				if (Character.isWhitespace(c)) {
					if ((i - startIndex) > 0) {
						allOptions.add(cmd.substring(startIndex, i));
					}
					startIndex = i + 1;
					continue;
				}
				if (c == '&' || c == '|') {
					if (i < (cmd.length() - 1) && cmd.charAt(i + 1) == c) {
						if ((i - startIndex) > 0) {
							allOptions.add(cmd.substring(startIndex, i));
						}
						allOptions.add(c + "" + c); //$NON-NLS-1$
						// Skips the second character of the pair.
						startIndex = ++i + 1;
						continue;
					}
				}
				if (c == ';') {
					if ((i - startIndex) > 0) {
						allOptions.add(cmd.substring(startIndex, i));
					}

					allOptions.add(";"); //$NON-NLS-1$
					startIndex = i + 1;
					continue;
				}
			}

			// A backslash escapes only inside quotes.
			if (c == '\\' && (insideOfQuotes || insideOfSingleQuotes))
				startedEscapedQuote = true;
			else if (c == '\'') {
				if (startedEscapedQuote)
					startedEscapedQuote = false;
				else
					insideOfSingleQuotes = !insideOfSingleQuotes;
			} else if (c == '"') {
				if (startedEscapedQuote)
					startedEscapedQuote = false;
				else
					insideOfQuotes = !insideOfQuotes;
			} else if (startedEscapedQuote) {
				startedEscapedQuote = false;
			}
		}
		if ((!insideOfQuotes || !insideOfSingleQuotes) && startIndex < cmd.length()) {
			allOptions.add(cmd.substring(startIndex));
		}
		return allOptions;
	}

	public static String[] unquoteMacro(String macro) {
		return unquoteMacro(macro, '=');
	}

	/**
	 * Unquote the macro name and value split by the separator character, as in -Dxxx=yyyy. A
	 * separator inside quotes does not split. The whole macro can be quoted, and whitespace around
	 * the name and value is removed.
	 *
	 * @param macro
	 *            command line option containing a possibly quoted name and value
	 * @param separator
	 *            the character separating the name from the value, by default '='
	 * @return array of two items, name and value
	 */

	public static String[] unquoteMacro(String macro, char separator) {
		String[] result = new String[2];
		result[0] = "";
		result[1] = null;

		// Only null or empty input yields a null value. Every other path returns a non-null value.
		if (null == macro || macro.length() == 0)
			return result;

		// Remove front and back whitespace.
		macro = macro.trim();

		// Recognize if the entire macro was outer-quoted.
		boolean haveOuterQuotes = false;
		if (macro.length() > 1) {
			if (macro.charAt(0) == '\'' && macro.charAt(macro.length() - 1) == '\'') {
				// Take off outer quotes.
				macro = macro.substring(1, macro.length() - 1);
				haveOuterQuotes = true;
			} else if (macro.charAt(0) == '"' && macro.charAt(macro.length() - 1) == '"') {
				// Take off outer quotes.
				macro = macro.substring(1, macro.length() - 1);
				haveOuterQuotes = true;
			}
		}

		String name = null;
		String value = null;

		// Start by assuming you are outside of quotes.
		boolean outsideOfQuotes = true;
		// Start by assuming you are not in a single quote.
		boolean outsideOfSingleQuotes = true;

		char c = 0;
		int i = 0;
		// Leaves i at the first unquoted separator, or at the length when there is none.
		for (i = 0; i < macro.length(); i++) {
			c = macro.charAt(i);
			// If you are outside of nested quotes.
			if (c == separator) {
				if (outsideOfQuotes && outsideOfSingleQuotes) {
					// At this point we keep everything after the
					// separator as a value.
					break;
				}
			} else if (c == '"')
				outsideOfQuotes = !outsideOfQuotes;
			else if (c == '\'')
				outsideOfSingleQuotes = !outsideOfSingleQuotes;
		}

		// Special condition, the separator is the last character so the value is explicitly empty.
		boolean emptyValue = i == (macro.length() - 1);
		name = macro.substring(0, i);
		name = name.trim();

		// Now take apart the two key values carefully unwrapping quotes and
		// and ignoring \ till later.
		if (name.length() > 1) {
			// Strip off outermost quotes.
			if (name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'') {
				name = name.substring(1, name.length() - 1);
				name = name.trim();
			} else if (name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"') {
				name = name.substring(1, name.length() - 1);
				name = name.trim();
			}
		}

		// Process any value that might be present.
		if (name.length() > 0 && i < macro.length()) {
			value = macro.substring(i + 1, macro.length());

			// Unless the whole macro was quoted, remove the quotes and
			// escapes from the value.
			value = value.trim();
			// With outer quotes, the value keeps its inner quotes and backslashes.
			if (!haveOuterQuotes) {
				char[] valueChar = value.toCharArray();
				StringBuilder sb = new StringBuilder();
				char activeQuote = 0;
				boolean escape = false;
				for (char c2 : valueChar) {
					switch (c2) {
					// For example, "a\"b" gives a"b. A quote of the other kind inside a quoted
					// section is kept, and a trailing lone backslash is dropped.
					case '\'':
					case '"':
						if (escape) {
							escape = false;
							sb.append(c2);
							break;
						}
						if (activeQuote == 0) {
							// Starting a quoted section.
							activeQuote = c2;
							break;
						} else if (activeQuote == c2) {
							// Ending a quoted section.
							activeQuote = 0;
							break;
						}
						// Just tuck this in the list.
						sb.append(c2);
						break;
					case '\\':
						if (escape) {
							escape = false;
							sb.append(c2);
						} else
							escape = true;
						break;
					// A backslash before an ordinary character is kept, so C:\dir stays intact.
					default:
						if (escape) {
							sb.append('\\');
							escape = false;
						}
						sb.append(c2);
						break;
					}
				}
				value = sb.toString();
			}
		}

		if (value == null)
			value = "";
		// FOO gives value 1, FOO= gives an empty value, and FOO=bar gives bar.
		if (value.length() == 0 && !emptyValue)
			value = "1";

		// Finally return the result.
		result[0] = name;
		result[1] = value;

		return result;
	}

	public static String quotePathIfNecessary(String path) {
		// If the path is already double-quoted, then don't
		// quote again. The user may have made a decision
		// to be fussy about how the parameter shows up
		// on the command line.
		if ((path.length() != 0 && (path.charAt(0) == '"' || path.charAt(path.length() - 1) == '"')))
			return path;

		// Quote strings that have a space or use the back
		// slash character. It is very hard to figure out
		// whether or not you are dealing with an escape or a
		// slash.
		if (path.indexOf(' ') >= 0 || path.indexOf('\\') >= 0)
			path = quote(path);

		return path;
	}

	public static String quote(String str) {
		int len = str.length();
		char[] source = str.toCharArray();
		// For example, a"b becomes "a\"b". The extra slot holds the terminator, which is left out
		// of the string.
		char[] target = new char[2 * len + 3]; // At worst the string doubles
		// in size, plus the quotes and the terminator.
		int tIndx = 0;
		target[tIndx++] = '"';
		for (int sIndx = 0; sIndx < len; ++sIndx) {
			char ch = source[sIndx];
			if ((ch == '"' || ch == '\\')) {
				target[tIndx++] = '\\';
			}
			target[tIndx++] = ch;
		}
		target[tIndx++] = '"';
		target[tIndx++] = '\0';
		return new String(target, 0, tIndx - 1);
	}

	public static String unquote(String str) {
		// If the path is already double-quoted... remove it.
		str = str.trim();
		// Only strings starting with a double quote are processed. Every unescaped quote is
		// dropped, not just the outer ones.
		if (str.length() == 0 || str.charAt(0) != '"')
			return str;

		int len = str.length();
		char[] source = str.toCharArray();
		// The output is never longer than the input. A kept backslash replaces the one that was
		// skipped.
		char[] target = new char[len + 1];
		boolean escaped = false;
		int tIndx = 0;
		for (int sIndx = 0; sIndx < len; ++sIndx) {
			char ch = source[sIndx];
			// Do not copy unescaped quotes.
			if (ch == '"' && !escaped)
				continue;
			if (ch == '\\' && !escaped)
				escaped = true;
			else {
				// Keep the back slash unless it escapes a quote or a back slash.
				if (ch != '"' && ch != '\\' && escaped)
					target[tIndx++] = '\\';
				escaped = false;
				target[tIndx++] = ch;
			}
		}
		target[tIndx++] = '\0';
		return new String(target, 0, tIndx - 1);
	}

	/**
	 * Some macros must be passed out on the command line with a -D in front.
	 *
	 * @param name
	 *            the macro name
	 * @param value
	 *            the macro value, may be <code>null</code>
	 * @return the -D option, or an empty string if the name is <code>null</code>
	 */
	public static String assembleMacro(String name, String value) {
		String val = "";

		if (null == name)
			return val;

		name = name.trim();

		if (null == value)
			value = "";
		else
			value = value.trim();

		// For example, FOO with value a b gives -DFOO="a b". A value already containing a quote is
		// not quoted again, and a null or empty value gives -DFOO.
		if (value.length() > 0) {
			// Only quote if the whole value has a space in it that hasn't been
			// quoted.
			if (value.indexOf(' ') >= 0 && value.indexOf('"') < 0 && value.indexOf('\'') < 0)
				value = Utils.quote(value);

			val = name + "=" + value;
		} else
			val = name;

		val = "-D" + val;
		return val;
	}

	/**
	 * Simple adapter putting all the adapter manager in one place.
	 *
	 * @param <T>
	 *            the return type to adapt to.
	 * @param sourceObject
	 *            the source to adapt.
	 * @param adapterType
	 *            the type to adapt to
	 * @return the adapted result or null if not available
	 */
	public static <T> T getAdapter(Object sourceObject, Class<T> adapterType) {
		// A null adapter type fails the assertion instead of returning null.
		Assert.isNotNull(adapterType);
		if (sourceObject == null) {
			return null;
		}
		if (adapterType.isInstance(sourceObject)) {
			return adapterType.cast(sourceObject);
		}

		if (sourceObject instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable)sourceObject;
			T result = adaptable.getAdapter(adapterType);
			if (result != null) {
				// Sanity-check
				Assert.isTrue(adapterType.isInstance(result));
				return result;
			}
		}

		// A PlatformObject already consults the adapter manager from its own getAdapter, so it is
		// not asked twice.
		if (!(sourceObject instanceof PlatformObject)) {
			T result = Platform.getAdapterManager().getAdapter(sourceObject, adapterType);
			if (result != null) {
				return result;
			}
		}

		return null;
	}
}
