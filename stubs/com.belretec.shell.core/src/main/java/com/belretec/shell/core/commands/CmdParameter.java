/*
 * Stand-in for the maker's command shell (com.belretec.shell.core): a parameter that takes the
 * next free word of the command line.
 */
package com.belretec.shell.core.commands;

public class CmdParameter {
	final String fName;
	final boolean fRequired;
	final String fDescription;
	String fValue;

	CmdParameter(String name, boolean required, String description) {
		fName = name;
		fRequired = required;
		fDescription = description;
	}

	public boolean hasValue() {
		return fValue != null;
	}

	public String getValue() {
		return fValue;
	}
}
