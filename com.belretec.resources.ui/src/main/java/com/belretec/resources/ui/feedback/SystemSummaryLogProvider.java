/*
 * Produces a configuration report for the feedback logs. It creates every contribution to the
 * org.eclipse.ui systemSummarySections extension point, in sorted order, and lets each write its
 * section into a file under the plugin's state location. getLogLocations regenerates the file on
 * each call and returns its path only if the file exists, and notifyTempFilesExpired deletes it.
 * Failures while writing, closing, creating or deleting are logged to the plugin log rather than
 * thrown.
 */
package com.belretec.resources.ui.feedback;

import com.belretec.resources.ui.activator.UIPlugin;
import com.belretec.resources.ui.nls.Messages;
import com.belretec.runtime.interfaces.feedback.IWRLogProvider;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.about.ISystemSummarySection;
import org.osgi.framework.Bundle;

/**
 * Log provider that writes the system summary sections to a temporary file.
 */
public class SystemSummaryLogProvider implements IWRLogProvider {

    /**
     * Writes first, so the returned path reflects the file just produced; an empty array means no
     * file exists after the attempt.
     */
    public IPath[] getLogLocations() {
        getSystemSummary();
        if (fSystemSummaryFileLocation.toFile().exists()) {
            return new IPath[] { fSystemSummaryFileLocation };
        }
        return new IPath[0];
    }

    public void notifyTempFilesExpired() {
        // A failed deletion, including when the file never existed, is only logged.
        if (!fSystemSummaryFileLocation.toFile().delete()) {
            IStatus status =
                new Status(IStatus.ERROR, "com.belretec.resources.ui",
                    Messages.SystemSummaryLogProvider_FailedToRemoveTemporaryFile, null);
            UIPlugin.getDefault().getLog().log(status);
        }
    }

    private void getSystemSummary() {
        try {
            // Creates the state subfolder; if that fails, the FileWriter below throws and the
            // IOException is logged.
            fTempDir.toFile().mkdirs();
            // Opened in append mode, so repeated calls before the file is deleted add further
            // timestamped blocks to the same file.
            PrintWriter writer = new PrintWriter(new FileWriter(fSystemSummaryFileLocation.toFile(), true));
            writer.println("Configuration: " + new Date());
            appendExtensions(writer);
            writer.close();
            // PrintWriter hides write errors, so checkError after close is the only way to learn
            // that output was lost.
            if (writer.checkError()) {
                IStatus status =
                    new Status(IStatus.ERROR, "com.belretec.resources.ui",
                        Messages.SystemSummaryLogProvider_FailedToCloseTemporaryFile, null);
                UIPlugin.getDefault().getLog().log(status);
            }
        } catch (IOException e) {
            IStatus status =
                new Status(IStatus.ERROR, "com.belretec.resources.ui",
                    Messages.SystemSummaryLogProvider_FailedToWriteTemporaryFile, e);
            UIPlugin.getDefault().getLog().log(status);
        }
    }

    private void appendExtensions(PrintWriter writer) {

        IConfigurationElement[] extensions = getSortedExtensions();
        for (IConfigurationElement config : extensions) {
            Object obj = null;
            try {
                // A failed creation is logged and still yields a blank separator line, and the
                // loop goes on with the next extension.
                obj = createExtension(config, WORKBENCH_CONSTANTS_TAG_CLASS);
            } catch (CoreException e) {
                UIPlugin.getDefault().logError("appendExtensions", e);
            }
            writer.println();
            // Only objects implementing ISystemSummarySection write anything; other results leave
            // just the blank line.
            if (obj instanceof ISystemSummarySection) {
                ISystemSummarySection logSection = (ISystemSummarySection) obj;
                try {
                    logSection.write(writer);
                } catch (Exception e) {
                    // even if an extension throws an RTE, proceed with the rest of the extensions.
                }
            }
        }
    }

    /**
     * Return the system summary sections from registered extensions for <code>systemSummarySections</code> in
     * alphabetical order by id or section title.
     */
    private IConfigurationElement[] getSortedExtensions() {

        IConfigurationElement[] extArr = Platform.getExtensionRegistry().getConfigurationElementsFor(
            "org.eclipse.ui", WORKBENCH_CONSTANTS_PL_SYSTEM_SUMMARY_SECTIONS); //$NON-NLS-1$
        // sort extensions
        Arrays.sort(extArr, new Comparator<Object>() {
            // A collator for the default locale gives locale-aware ordering of ids and titles.
            Collator collator = Collator.getInstance(Locale.getDefault());

            public int compare(Object arg0, Object arg1) {
                IConfigurationElement entity0 = (IConfigurationElement) arg0;
                IConfigurationElement entity1 = (IConfigurationElement) arg1;
                // sort by id, if available
                String id0 = entity0.getAttribute("id"); //$NON-NLS-1$
                String id1 = entity1.getAttribute("id"); //$NON-NLS-1$
                // Ids decide only when both exist and differ. For example, ids a.one and b.two
                // order by id, but if either id is missing the titles decide, and a missing title
                // compares as empty.
                if (id0 != null && id1 != null && !id0.equals(id1)) {
                    return collator.compare(id0, id1);
                }
                // then sort by section title
                String name0 = entity0.getAttribute("sectionTitle"); //$NON-NLS-1$
                String name1 = entity1.getAttribute("sectionTitle"); //$NON-NLS-1$
                if (name0 == null) {
                    name0 = ""; //$NON-NLS-1$
                }
                if (name1 == null) {
                    name1 = ""; //$NON-NLS-1$
                }
                return collator.compare(name0, name1);
            }
        });

        return extArr;
    }

    private Object createExtension(final IConfigurationElement config, final String classAttribute)
        throws CoreException {
        // If plugin has been loaded create extension.
        // Otherwise, show busy cursor then create extension.
        try {
            // The declaring bundle's state chooses the path. An active bundle creates the object
            // directly, and any other state creates it inside BusyIndicator.showWhile, which runs
            // the task on the current thread under a busy cursor.
            Bundle bundle = Platform.getBundle(config.getDeclaringExtension().getNamespaceIdentifier());
            if (bundle.getState() == org.osgi.framework.Bundle.ACTIVE) {
                return config.createExecutableExtension(classAttribute);
            } else {
                // One-element arrays carry the result and any CoreException out of the Runnable,
                // whose run method cannot throw checked exceptions.
                final Object[] ret = new Object[1];
                final CoreException[] exc = new CoreException[1];
                BusyIndicator.showWhile(null, new Runnable() {
                    public void run() {
                        try {
                            ret[0] = config.createExecutableExtension(classAttribute);
                        } catch (CoreException e) {
                            exc[0] = e;
                        }

                    }
                });
                if (exc[0] != null) {
                    throw exc[0];
                }
                return ret[0];
            }
        } catch (CoreException core) {
            // CoreExceptions pass through unchanged, and any other exception is wrapped in a
            // CoreException carrying this plug-in's id.
            throw core;
        } catch (Exception e) {
            throw new CoreException(
                new Status(IStatus.ERROR, "com.belretec.resources.ui", IStatus.ERROR,
                    Messages.SystemSummaryLogProvider_ErrorCreatingExtension, e));
        }
    }

    public final static String WORKBENCH_CONSTANTS_PL_SYSTEM_SUMMARY_SECTIONS = "systemSummarySections"; //$NON-NLS-1$
    public final static String WORKBENCH_CONSTANTS_TAG_CLASS = "class"; //$NON-NLS-1$

    /**
     * Evaluated at construction, so UIPlugin's default instance must exist when this provider is
     * created.
     */
    private final IPath fTempDir = UIPlugin.getDefault().getStateLocation().append("systemSummaryLogs");
    /**
     * The single report file that every call appends to and that notifyTempFilesExpired deletes.
     */
    private final IPath fSystemSummaryFileLocation = fTempDir.append("configuration");
}
