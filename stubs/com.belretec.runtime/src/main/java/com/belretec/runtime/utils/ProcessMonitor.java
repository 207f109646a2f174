/*
 * Stand-in for the maker's runtime bundle (com.belretec.runtime): waits for a process and
 * collects its output.
 */
package com.belretec.runtime.utils;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProcessMonitor {
	/**
	 * Reads the standard and error output of the process into the buffer until the process ends.
	 * Cancelling the monitor ends the process.
	 * 
	 * @return the exit code of the process
	 */
	public static int monitorProcess(Process process, IProgressMonitor monitor, StringBuffer output) throws IOException {
		InputStream out = process.getInputStream();
		InputStream err = process.getErrorStream();
		while (true) {
			boolean ended = !process.isAlive();
			read(out, output);
			read(err, output);
			if (ended) {
				return process.exitValue();
			}
			if (monitor.isCanceled()) {
				process.destroy();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				process.destroy();
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void read(InputStream in, StringBuffer output) throws IOException {
		byte[] buf = new byte[4096];
		int available;
		while ((available = in.available()) > 0) {
			int count = in.read(buf, 0, Math.min(available, buf.length));
			output.append(new String(buf, 0, count));
		}
	}
}
