/*
 * Stand-in for the maker's runtime bundle (com.belretec.runtime): the process environment.
 */
package com.belretec.runtime.jni;

public class Env {
	/**
	 * @return the value of the environment variable, or null
	 */
	public static String getEnv(String name) {
		return System.getenv(name);
	}
}
