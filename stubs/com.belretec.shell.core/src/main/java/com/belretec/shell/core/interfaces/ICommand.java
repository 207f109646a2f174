/*
 * Stand-in for the maker's command shell (com.belretec.shell.core): a command of the shell.
 */
package com.belretec.shell.core.interfaces;

public interface ICommand {
	/** Receives the result of a command. */
	interface DoneExecute {
		/**
		 * @param success whether the command succeeded
		 * @param message the text to show the user
		 */
		void done(boolean success, String message);
	}

	/**
	 * Runs the command with the words that follow its name on the command line.
	 */
	void run(String name, String[] args, DoneExecute callback);
}
