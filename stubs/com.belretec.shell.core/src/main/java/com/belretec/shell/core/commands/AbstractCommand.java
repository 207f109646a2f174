/*
 * Stand-in for the maker's command shell (com.belretec.shell.core): the base class of the shell's
 * commands. Only a command of the unprotected licence feature runs: there is no licence server.
 */
package com.belretec.shell.core.commands;

import com.belretec.core.license.LicenseFeature;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public abstract class AbstractCommand implements ICommand {
	private String fName;
	private CmdParameterFactory fFactory;

	protected abstract void declareParameters(CmdParameterFactory factory);

	protected abstract void execute(ICommand.DoneExecute callback);

	protected abstract LicenseFeature getLicenseFeature();

	@Override
	public void run(String name, String[] args, DoneExecute callback) {
		if (getLicenseFeature() != LicenseFeature.UNPROTECTED) {
			reportError(callback, "No licence for " + getLicenseFeature()); //$NON-NLS-1$
			return;
		}
		fName = name;
		fFactory = new CmdParameterFactory();
		declareParameters(fFactory);
		String error = fFactory.parse(args);
		if (error != null) {
			reportError(callback, error + System.lineSeparator() + formatHelp(-1));
			return;
		}
		execute(callback);
	}

	protected void reportSuccess(ICommand.DoneExecute callback, String message) {
		callback.done(true, message);
	}

	protected void reportError(ICommand.DoneExecute callback, String message) {
		callback.done(false, message);
	}

	protected void reportError(ICommand.DoneExecute callback, Exception e) {
		callback.done(false, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
	}

	/**
	 * @param column where the descriptions start, or a negative number for after the longest name
	 * @return the usage text of the parameters that are not excluded from help
	 */
	protected String formatHelp(int column) {
		StringBuilder usage = new StringBuilder("Usage: " + fName); //$NON-NLS-1$
		StringBuilder lines = new StringBuilder();
		int width = column;
		if (width < 0) {
			for (CmdBooleanParameter flag : fFactory.fFlags) {
				width = Math.max(width, flag.fName.length() + 4);
			}
			for (CmdParameter parameter : fFactory.fParameters) {
				width = Math.max(width, parameter.fName.length() + 4);
			}
		}
		for (CmdBooleanParameter flag : fFactory.fFlags) {
			if (!flag.fExcludedFromHelp) {
				usage.append(" [" + flag.fName + ']'); //$NON-NLS-1$
				lines.append(System.lineSeparator() + String.format("  %-" + (width - 2) + "s%s", flag.fName, flag.fDescription)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		for (CmdParameter parameter : fFactory.fParameters) {
			usage.append(parameter.fRequired ? " " + parameter.fName : " [" + parameter.fName + ']'); //$NON-NLS-1$ //$NON-NLS-2$
			lines.append(System.lineSeparator() + String.format("  %-" + (width - 2) + "s%s", parameter.fName, parameter.fDescription)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return usage.append(lines).toString();
	}

	/**
	 * @param mustExist whether only an existing file or folder is accepted
	 * @return the argument as a path, resolved against the shell's working folder, or null when it
	 *         must exist and does not
	 */
	protected IPath getPath(String arg, boolean mustExist) {
		IPath path = new Path(arg);
		if (!path.isAbsolute()) {
			path = new Path(System.getProperty("user.dir")).append(path); //$NON-NLS-1$
		}
		return mustExist && !path.toFile().exists() ? null : path;
	}
}
