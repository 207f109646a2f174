/*
 * Stand-in for the maker's command shell (com.belretec.shell.core), a host program: an Eclipse
 * application that reads command lines from standard input, one a line, until the end of the
 * input or "exit", runs each registered command and prints its result or its error.
 */
package com.belretec.shell.core;

import com.belretec.shell.core.interfaces.ICommand;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class ShellApplication implements IApplication {
	/** A word, or a text in double quotes. */
	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)"); //$NON-NLS-1$

	@Override
	public Object start(IApplicationContext context) throws Exception {
		context.applicationRunning();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("exit")) { //$NON-NLS-1$
			execute(line, System.out);
		}
		return EXIT_OK;
	}

	@Override
	public void stop() {
	}

	/**
	 * Runs one command line and prints its result or its error.
	 * 
	 * @return whether the command succeeded
	 */
	public static boolean execute(String line, final PrintStream out) {
		List<String> words = new ArrayList<String>();
		Matcher m = WORD.matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		if (words.isEmpty()) {
			return true;
		}
		String name = words.remove(0);
		final boolean[] result = new boolean[1];
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.belretec.shell.core.commands")) { //$NON-NLS-1$
			if (name.equals(element.getAttribute("name"))) { //$NON-NLS-1$
				try {
					ICommand command = (ICommand) element.createExecutableExtension("class"); //$NON-NLS-1$
					command.run(name, words.toArray(new String[words.size()]), new ICommand.DoneExecute() {
						@Override
						public void done(boolean success, String message) {
							result[0] = success;
							out.println(success ? message : "Error: " + message); //$NON-NLS-1$
						}
					});
				} catch (CoreException e) {
					out.println("Error: " + e.getMessage()); //$NON-NLS-1$
				}
				return result[0];
			}
		}
		out.println("Unknown command: " + name); //$NON-NLS-1$
		return false;
	}
}
