/*
 * Stand-in for the maker's runtime bundle (com.belretec.runtime): the base class of the classes
 * that bundles contribute to extension points.
 */
package com.belretec.runtime.extensions;

public abstract class WRExecutableExtension {
}
