/* Stand-in for the Kalkan crypto library. */
package kz.gov.pki.provider.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.util.Arrays;

import kz.gov.pki.kalkan.Storage;
import kz.gov.pki.provider.exception.ProviderUtilException;
import kz.gov.pki.provider.exception.ProviderUtilExceptionCode;
import kz.gov.pki.provider.utils.model.SigningEntity;

public class KeyStoreUtil {

    /** Opens a key store file; a password that fails the store's integrity check is WRONG_KEYSTORE_PASSWORD. */
    public static KeyStore getKeyStore(Storage storage, String path, char[] password, Provider provider)
            throws Exception {
        KeyStore keyStore = KeyStore.getInstance(storage.name(), provider);
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        } catch (IOException ex) {
            if (ex.getCause() instanceof UnrecoverableKeyException) {
                throw new ProviderUtilException(ProviderUtilExceptionCode.WRONG_KEYSTORE_PASSWORD, ex);
            }
            throw ex;
        }
        return keyStore;
    }

    public static SigningEntity getSigningEntity(KeyStore keyStore, String alias, char[] password) throws Exception {
        return new SigningEntity((PrivateKey) keyStore.getKey(alias, password),
                Arrays.asList(keyStore.getCertificateChain(alias)));
    }
}
