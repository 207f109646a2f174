/*
 * Stand-in for the maker's install registry (com.belretec.core.installregistry): expansion of
 * install variables.
 */
package com.belretec.core.installregistry;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WindUtils {
	/** $VAR, ${VAR} or $(VAR) */
	private static final Pattern VARIABLE = Pattern.compile("\\$(?:\\{(\\w+)\\}|\\((\\w+)\\)|(\\w+))"); //$NON-NLS-1$

	/**
	 * Expands $VAR, ${VAR} and $(VAR) with the package's variables, then the process environment.
	 * Unknown variables stay as they are.
	 * 
	 * @param pkg the package, or null for the process environment alone
	 */
	public static String expandPath(IWRPackage pkg, String path) {
		Map<String, String> vars = WRInstallRegistryFactory.getInstance().getWREnv().getVars(pkg);
		return expand(path, vars);
	}

	/**
	 * @param key a key of install.properties, such as <code>&lt;package&gt;.WIND_WELCOME_URL</code>
	 * @return its value expanded for the package, or null
	 */
	public static String expandString(IWRPackage pkg, String key) {
		String value = ((WRInstallRegistry) WRInstallRegistryFactory.getInstance()).getProperty(key);
		return value == null ? null : expandPath(pkg, value);
	}

	static String expand(String value, Map<String, String> vars) {
		Matcher m = VARIABLE.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
			String replacement = vars.containsKey(name) ? vars.get(name) : System.getenv(name);
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement != null ? replacement : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
