/*
 * Stand-in for the maker's licence bundle (com.belretec.core.license): the licensed features a
 * command may ask for. No licence server can be reached here, so the shell stand-in runs only
 * commands of the unprotected feature.
 */
package com.belretec.core.license;

public enum LicenseFeature {
	/** A feature that needs no licence. */
	UNPROTECTED
}
