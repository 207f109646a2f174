package com.belretec.resources.core.substitution;

import java.util.AbstractMap;
import java.util.LinkedHashMap;

/**
 * Substitutions group.
 */
public class SubstitutionsGroup {
	// Group label
	String fLabel = null;
	// Substitutions map
	AbstractMap<String, String> fSubstitutions = null;

	// Flag to indicate that a group contains environment variable substitutions.
	private boolean fIsEnvSubstitutionGroup = false;
	// Flag to indicate that a group contains system substitutions only.
	private boolean fIsSystemEnvSubstitutionGroup = false;
	// Flag to indicate that a group contains Eclipse environment substitutions only.
	private boolean fIsEclipseEnvSubstitutionGroup = false;

	/**
	 * Fixed at construction, since no setter exists.
	 */
	private boolean fIsInitiallyEnabled = false;
	
	/**
	 * The map is stored by reference, not copied, so later changes to the caller's map show
	 * through this group. The flags are not checked against each other.
	 */
	public SubstitutionsGroup(String aLabel, AbstractMap<String, String> aSubstitutions,
			boolean aIsEnvSubstitutionGroup, boolean aIsSystemEnvSubstitutionGroup,
			boolean aIsEclipseEnvSubstitutionGroup, boolean aIsInitiallyEnabled) {
		fLabel = aLabel;
		fSubstitutions = aSubstitutions;
		fIsEnvSubstitutionGroup = aIsEnvSubstitutionGroup;
		fIsSystemEnvSubstitutionGroup = aIsSystemEnvSubstitutionGroup;
		fIsEclipseEnvSubstitutionGroup = aIsEclipseEnvSubstitutionGroup;
		fIsInitiallyEnabled = aIsInitiallyEnabled;
	}

	public String getLabel() {
		return fLabel;
	}
	
	/**
	 * This returns the stored map itself, so caller edits change this group.
	 */
	public AbstractMap<String, String> getSubstitutions() {
		return fSubstitutions;
	}
	
	public boolean isEnvSubstitutionGroup() {
		return fIsEnvSubstitutionGroup;
	}
	
	public boolean isSystemEnvSubstitutionGroup() {
		return fIsSystemEnvSubstitutionGroup;
	}
	
	public boolean isEclipseEnvSubstitutionGroup() {
		return fIsEclipseEnvSubstitutionGroup;
	}

	public boolean isInitiallyEnabled() {
		return fIsInitiallyEnabled;
	}
	
	/**
	 * Sets the relevant substitutions.
	 * @param aSubstitutions New substitutions.
	 */
	public void setRelevantSubstitutions(LinkedHashMap<String, String> aSubstitutions) {
		// This replaces the whole map. A LinkedHashMap keeps insertion order.
		fSubstitutions = aSubstitutions;
	}
}
