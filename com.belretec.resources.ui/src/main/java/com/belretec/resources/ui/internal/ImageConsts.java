/*
 * Path fragments for bundled icons: a root folder and icon subfolders, each ending in a slash so
 * they join directly, as in icons/obj16/.
 */
package com.belretec.resources.ui.internal;

public interface ImageConsts {
	public static final String IMAGE_DIR_ROOT = "icons/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_DLCL = "dlcl16/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_ELCL = "elcl16/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_DTOOL = "dtool16/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_ETOOL = "etool16/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_OBJ = "obj16/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_OVR = "ovr16/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_WIZBAN = "wizban/"; //$NON-NLS-1$
	/**
	 * Unlike the folder constants, this name carries no trailing slash.
	 */
	public static final String WORKBENCH32 = "workbench32";
}
