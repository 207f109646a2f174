/*
 * Stand-in for the maker's command shell (com.belretec.shell.core): declares the parameters of a
 * command and fills them from its command line.
 */
package com.belretec.shell.core.commands;

import java.util.ArrayList;
import java.util.List;

public class CmdParameterFactory {
	final List<CmdParameter> fParameters = new ArrayList<CmdParameter>();
	final List<CmdBooleanParameter> fFlags = new ArrayList<CmdBooleanParameter>();

	/**
	 * @param required whether the command line must give it
	 */
	public CmdParameter parameter(String name, boolean required, String description) {
		CmdParameter parameter = new CmdParameter(name, required, description);
		fParameters.add(parameter);
		return parameter;
	}

	public CmdBooleanParameter flag(String name, String description) {
		CmdBooleanParameter flag = new CmdBooleanParameter(name, description);
		fFlags.add(flag);
		return flag;
	}

	/**
	 * A word equal to a flag's name sets that flag, other words fill the parameters in the order
	 * declared.
	 * 
	 * @return the error to show the user, or null
	 */
	String parse(String[] words) {
		int next = 0;
		words: for (String word : words) {
			for (CmdBooleanParameter flag : fFlags) {
				if (flag.fName.equals(word)) {
					flag.fValue = true;
					continue words;
				}
			}
			if (word.startsWith("-")) { //$NON-NLS-1$
				return "Unknown option: " + word; //$NON-NLS-1$
			}
			if (next >= fParameters.size()) {
				return "Too many arguments: " + word; //$NON-NLS-1$
			}
			fParameters.get(next++).fValue = word;
		}
		for (CmdParameter parameter : fParameters) {
			if (parameter.fRequired && !parameter.hasValue()) {
				return "Missing argument: " + parameter.fName; //$NON-NLS-1$
			}
		}
		return null;
	}
}
