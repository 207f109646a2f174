package com.belretec.resources.ui.commands;

import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.resources.ui.nls.Messages;
import com.belretec.runtime.utils.ProcessMonitor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * A command to launch the Vxworks maintenance tool
 */
@SuppressWarnings("restriction")
public class MaintenanceHandler extends AbstractHandler {

	/**
	 * Appended after the installer path, so the leading space is required; the command reads
	 * "<path> -installerUpdateURLs none -list".
	 */
	private static final String INSTALLER_PARAMS = " -installerUpdateURLs none -list"; //$NON-NLS-1$
	private static final String INSTALLER_NAME = "wrInstaller"; //$NON-NLS-1$
	private static final String INSTALLER_PATH1 = "maintenance"; //$NON-NLS-1$
	private static final String INSTALLER_PATH2 = "wrInstaller"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// When no installer file exists, an information dialog is shown and nothing runs.
		// Otherwise the launch runs in a forked modal-context thread, and the display keeps
		// dispatching events meanwhile.
		if (installerAvailable()) {
			String installerCmd = getInstallerPath() + INSTALLER_PARAMS;

			if (isWindowsHost()) {
				// On these Windows versions the installer is launched through cmd.exe
				String osName = System.getProperty("os.name"); //$NON-NLS-1$
				// This is an exact, case-insensitive os.name match, so any other Windows name
				// starts the installer directly.
				if (osName.equalsIgnoreCase("Windows 8") //$NON-NLS-1$
						|| osName.equalsIgnoreCase("Windows 7") //$NON-NLS-1$
						|| osName.equalsIgnoreCase("Windows Vista")) { //$NON-NLS-1$
					installerCmd = "cmd.exe /C " + installerCmd; //$NON-NLS-1$
				}
			}

			final String finalInstallerCmd = installerCmd;
			try {
				ModalContext.run(new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						StringBuffer output = new StringBuffer();

						IWREnvProcessFactory factory = WRInstallRegistryFactory.getInstance().getWREnv().getProcessFactory();
						try {
							// The process is started through the environment's process factory for
							// the current workbench, and its output is collected into the local
							// buffer.
							Process p = factory.exec(WRInstallRegistryFactory.getInstance().getCurrentWorkbench(), finalInstallerCmd);
							ProcessMonitor.monitorProcess(p, new NullProgressMonitor(), output);
						} catch (IOException e) {
							throw new InvocationTargetException(e);
						}
					}
				}, true /* fork */, new NullProgressMonitor(), Display.getDefault());
			} catch (InvocationTargetException e) {
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						Messages.MaintenanceHandler_dlgTitle, e.getCause().getLocalizedMessage());
			} catch (InterruptedException e) {
			}
		}
		return null;
	}

	/**
	 * Find out if we are running on any Windows-like host.
	 * 
	 * @return true we are on Windows, false otherwise.
	 */
	private boolean isWindowsHost() {
		// The empty default keeps a missing os.name from failing on toLowerCase.
		if (System.getProperty("os.name", "") //$NON-NLS-1$ //$NON-NLS-2$
				.toLowerCase().startsWith("windows")) { //$NON-NLS-1$
			return true;
		}

		return false;
	}

	/**
	 * Check that we have Vxworks maintenance tool available
	 * 
	 * @return True if Vxworks maintenance is available, false otherwise.
	 */
	private boolean installerAvailable() {
		if (getInstallerPath().toFile().exists()) {
			return true;
		}

		MessageDialog.openInformation(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				Messages.MaintenanceHandler_dlgTitle,
				Messages.MaintenanceHandler_noInstaller);

		return false;
	}

	/**
	 * Construct our installer path.
	 * 
	 * @return IPath for Vxworks maintenance installer.
	 */
	private IPath getInstallerPath() {
		String windHome = WRInstallRegistryFactory.getInstance().getWindHome();
		// WIND_HOME must be set; the assertion fails otherwise.
		Assert.isNotNull(windHome);

		IPath windHomePath = new Path(windHome);

		String exeName = INSTALLER_NAME;

		if (isWindowsHost()) {
			exeName += ".exe"; //$NON-NLS-1$
		}
		IPath installerRootPath = windHomePath.append(INSTALLER_PATH1).append(INSTALLER_PATH2);

		// Try to get the installer compatible with the current workbench host type
		String hostTypeWB = WRInstallRegistryFactory.getInstance().getWREnv()
				.getVars(WRInstallRegistryFactory.getInstance().getCurrentWorkbench())
				.get("WIND_HOST_TYPE_WB").toString(); //$NON-NLS-1$
		IPath installerPath = installerRootPath.append(hostTypeWB).append(exeName);
		if (!installerPath.toFile().exists()) {
			// Installer doesn't exist for compatible host type to selected
			// workbench. Could be a problem as the native installer might not
			// work correctly or the interface may be different.

			// So now check if we can/could use the build host type installer.
			String hostType = WRInstallRegistryFactory.getInstance().getWREnv()
					.getVars(WRInstallRegistryFactory.getInstance().getCurrentWorkbench())
					.get("WIND_HOST_TYPE").toString(); //$NON-NLS-1$
			installerPath = installerRootPath.append(hostType).append(exeName);
			if (!installerPath.toFile().exists()) {
				// The build host installer is not installed either, so as
				// last attempt try to use any host installer that is
				// available...
				String detectedHostType = null;
				// listFiles returns null for a missing or unreadable directory, hence the null
				// checks. The prefix test accepts "wrInstaller" as well as "wrInstaller.exe", but
				// the returned path always uses this host's executable name.
				File[] directories = installerRootPath.toFile().listFiles();
				if (directories != null) {
					for (File directory : directories) {
						if (directory.isDirectory()) {
							File[] content = directory.listFiles();
							if (content != null) {
								for (File file : content) {
									if (file.isFile() && file.getName().startsWith(INSTALLER_PATH2)) {
										detectedHostType = directory.getName();
										break;
									}
								}

								if (detectedHostType != null) {
									installerPath = installerRootPath.append(detectedHostType).append(exeName);
									break;
								}
							}
						}
					}
				}
			}
		}

		return installerPath;
	}
}
