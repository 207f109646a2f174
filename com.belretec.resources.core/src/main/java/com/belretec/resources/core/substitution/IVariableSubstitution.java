package com.belretec.resources.core.substitution;

/**
 * introduceVariables and expandVariables convert a location in opposite directions between literal
 * and variable forms.
 */
public interface IVariableSubstitution {
	/**
	 * Introduce variables in the given location
	 * @param location Location where substitutions should be introduced.
	 * @return Location string with substitutions.
	 */
	String introduceVariables(String location);
	 
	/**
	 * Expands variables in the given location
	 * @param location Location where substitutions should be expanded.
	 * @return Location string with substitutions expanded.
	 */
	String expandVariables(String location);
}
