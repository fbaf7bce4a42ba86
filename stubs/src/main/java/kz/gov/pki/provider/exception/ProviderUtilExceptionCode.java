/* Stand-in for the Kalkan crypto library. */
package kz.gov.pki.provider.exception;

public enum ProviderUtilExceptionCode {
    WRONG_KEYSTORE_PASSWORD
}
