/*
 * Stand-in for the maker's install registry (com.belretec.core.installregistry). It reads
 * WIND_HOME/install.properties:
 *   packages = <name> ...                  the installed packages
 *   workbench = <name>                     the package of the running workbench
 *   <name>.subtype = <subtype>
 *   <name>.platform = <platform name>      the package is a platform of that name
 *   <name>.default = true                  the platform's default package
 *   <name>.var.<VAR> = <value>             a variable the package defines ($VAR expanded)
 *   <name>.exported = <VAR> ...            the variables of the package that it exports
 * and any other key, such as <name>.WIND_WELCOME_URL, for WindUtils.expandString.
 */
package com.belretec.core.installregistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

class WRInstallRegistry implements IWRInstallRegistry, IWREnv, IWREnvProcessFactory {
	private static class WRPackage implements IWRPackage {
		final String fName;
		final String fSubType;
		final Map<String, String> fVars = new LinkedHashMap<String, String>();
		final List<String> fExported = new ArrayList<String>();

		WRPackage(String name, String subType) {
			fName = name;
			fSubType = subType;
		}

		@Override
		public String getName() {
			return fName;
		}

		@Override
		public String getSubType() {
			return fSubType;
		}
	}

	private static class WRPlatform extends WRPackage implements IWRPlatform {
		final String fPlatformName;
		final boolean fDefault;

		WRPlatform(String name, String subType, String platformName, boolean isDefault) {
			super(name, subType);
			fPlatformName = platformName;
			fDefault = isDefault;
		}
	}

	private final String fWindHome;
	private final Properties fProperties = new Properties();
	private final Map<String, WRPackage> fPackages = new LinkedHashMap<String, WRPackage>();

	WRInstallRegistry(String windHome) {
		fWindHome = windHome;
		File file = new File(windHome != null ? windHome : "", "install.properties"); //$NON-NLS-1$ //$NON-NLS-2$
		if (windHome != null && file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				fProperties.load(in);
			} catch (IOException e) {
				// an unreadable install has no packages
			}
		}
		for (String name : words("packages")) { //$NON-NLS-1$
			String subType = getProperty(name + ".subtype"); //$NON-NLS-1$
			String platform = getProperty(name + ".platform"); //$NON-NLS-1$
			WRPackage pkg = platform == null ? new WRPackage(name, subType)
					: new WRPlatform(name, subType, platform, Boolean.parseBoolean(getProperty(name + ".default"))); //$NON-NLS-1$
			String prefix = name + ".var."; //$NON-NLS-1$
			for (String key : new TreeSet<String>(fProperties.stringPropertyNames())) {
				if (key.startsWith(prefix)) {
					pkg.fVars.put(key.substring(prefix.length()), WindUtils.expand(getProperty(key), Collections.<String, String> emptyMap()));
				}
			}
			for (String var : words(name + ".exported")) { //$NON-NLS-1$
				pkg.fExported.add(var);
			}
			fPackages.put(name, pkg);
		}
	}

	private String[] words(String key) {
		String value = getProperty(key);
		return value == null || value.isBlank() ? new String[0] : value.trim().split("\\s+"); //$NON-NLS-1$
	}

	String getProperty(String key) {
		String value = fProperties.getProperty(key);
		return value == null ? null : value.trim();
	}

	@Override
	public String getWindHome() {
		return fWindHome;
	}

	@Override
	public IWRPackage getCurrentWorkbench() {
		return getPackageByName(getProperty("workbench")); //$NON-NLS-1$
	}

	@Override
	public IWRPackage getPackageByName(String name) {
		return fPackages.get(name);
	}

	@Override
	public IWRPlatform getDefaultPlatform(String name, boolean installedOnly) {
		for (WRPackage pkg : fPackages.values()) {
			if (pkg instanceof WRPlatform && ((WRPlatform) pkg).fDefault && ((WRPlatform) pkg).fPlatformName.equals(name)) {
				return (WRPlatform) pkg;
			}
		}
		return null;
	}

	@Override
	public IWREnv getWREnv() {
		return this;
	}

	@Override
	public Map<String, String> getVars(IWRPackage pkg) {
		return pkg instanceof WRPackage ? new LinkedHashMap<String, String>(((WRPackage) pkg).fVars) : new HashMap<String, String>();
	}

	@Override
	public Map<String, String> getExportedVars(IWRPackage pkg) {
		Map<String, String> vars = new HashMap<String, String>(System.getenv());
		if (pkg instanceof WRPackage) {
			for (String var : ((WRPackage) pkg).fExported) {
				String value = ((WRPackage) pkg).fVars.get(var);
				if (value != null) {
					vars.put(var, value);
				}
			}
		}
		return vars;
	}

	@Override
	public String[] getPackageEnvironment(IWRPackage pkg, Map<String, String> extraVars) {
		Map<String, String> vars = new TreeMap<String, String>(getExportedVars(pkg));
		if (extraVars != null) {
			vars.putAll(extraVars);
		}
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, String> var : vars.entrySet()) {
			lines.add(var.getKey() + '=' + var.getValue());
		}
		return lines.toArray(new String[lines.size()]);
	}

	@Override
	public IWREnvProcessFactory getProcessFactory() {
		return this;
	}

	@Override
	public Process exec(IWRPackage pkg, String commandLine) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(commandLine.trim().split("\\s+")); //$NON-NLS-1$
		builder.environment().clear();
		builder.environment().putAll(getExportedVars(pkg));
		return builder.start();
	}
}
