/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan;

/** Key store kinds; the name is the KeyStore type. */
public enum Storage {
    PKCS12
}
