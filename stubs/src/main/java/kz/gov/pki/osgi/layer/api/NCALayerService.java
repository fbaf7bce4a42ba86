/* Stand-in for the NCALayer module API. */
package kz.gov.pki.osgi.layer.api;

import java.security.Provider;

/** What the host serves its modules: the crypto provider. */
public interface NCALayerService {
    Provider getProvider();
}
