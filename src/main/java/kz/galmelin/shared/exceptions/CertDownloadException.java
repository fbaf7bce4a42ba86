/*
 * Unchecked exception for a failed root certificate download; both constructors put the given text
 * into a fixed template and log the result with the exception itself.
 */
package kz.galmelin.shared.exceptions;

import kz.galmelin.common.BundleLogger;

/**
 * Возникает при неудачной попытке загрузить корневой сертификат удостоверяющего центра
 */
public class CertDownloadException extends RuntimeException {

	private final static String MESSAGE_TEMPLATE = "Error trying to download root certificate: %s";

	public CertDownloadException(String message) {
		super(String.format(MESSAGE_TEMPLATE, message));
		// Logging happens at construction, so an instance is logged even if it is never thrown.
		BundleLogger.LOGGER.error(String.format(MESSAGE_TEMPLATE, message), this);
	}

	public CertDownloadException(String message, Throwable cause) {
		super(String.format(MESSAGE_TEMPLATE, message), cause);
		BundleLogger.LOGGER.error(String.format(MESSAGE_TEMPLATE, message), this);
	}

}
