package com.belretec.resources.ui.substitution;

/**
 * Notified when a substitution in a {@link SubstitutionDialog} is updated.
 */
public interface IVariableSubstitutionListener {
	/**
	 * Receives the dialog whose substitution entry changed.
	 */
	void onUpdateSubstitution(SubstitutionDialog pageWithUserEntry);
}
