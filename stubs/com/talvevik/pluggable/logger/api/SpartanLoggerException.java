// Stand-in for the Spartan pluggable logger framework, which can't be had: its checked exception.
package com.talvevik.pluggable.logger.api;

public class SpartanLoggerException extends Exception {
	private static final long serialVersionUID = 1L;

	public SpartanLoggerException(String message, Throwable cause) {
		super(message, cause);
	}
}
