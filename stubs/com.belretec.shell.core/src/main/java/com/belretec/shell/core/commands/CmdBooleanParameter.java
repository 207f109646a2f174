/*
 * Stand-in for the maker's command shell (com.belretec.shell.core): a flag, set when the command
 * line holds its name.
 */
package com.belretec.shell.core.commands;

public class CmdBooleanParameter {
	final String fName;
	final String fDescription;
	boolean fValue = false;
	boolean fExcludedFromHelp = false;

	CmdBooleanParameter(String name, String description) {
		fName = name;
		fDescription = description;
	}

	public boolean getValue() {
		return fValue;
	}

	public void setExcludedFromHelp(boolean excluded) {
		fExcludedFromHelp = excluded;
	}
}
