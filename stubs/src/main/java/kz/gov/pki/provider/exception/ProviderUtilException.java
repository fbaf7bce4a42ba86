/* Stand-in for the Kalkan crypto library. */
package kz.gov.pki.provider.exception;

public class ProviderUtilException extends Exception {
    private final ProviderUtilExceptionCode code;

    public ProviderUtilException(ProviderUtilExceptionCode code, Throwable cause) {
        super(code.name(), cause);
        this.code = code;
    }

    public ProviderUtilExceptionCode getCode() {
        return code;
    }
}
