/*
 * Holds one shared security Provider, taken from the NCALayerService that a service tracker finds
 * on the bundle's context. discover must run before getProvider can return anything. If the
 * service is absent at that point, the provider is filled in later when a matching REGISTERED
 * event arrives, and until then getProvider returns null.
 */
package kz.galmelin.common;

import java.security.Provider;

import kz.gov.pki.osgi.layer.api.NCALayerService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public enum BundleKalkan {
    KALKAN;

    /**
     * Resolved when the enum class initialises, so this class must be loaded by an OSGi bundle.
     */
    private static final BundleContext CONTEXT = FrameworkUtil.getBundle(BundleKalkan.class).getBundleContext();

    private NCALayerService ncalayer;
    private Provider provider;
    private ServiceTracker<NCALayerService, NCALayerService> tracker;

    public void discover() throws InvalidSyntaxException {
        String filter = "(objectClass=" + NCALayerService.class.getName() + ")";
        tracker = new ServiceTracker<NCALayerService, NCALayerService>(CONTEXT, CONTEXT.createFilter(filter), null);
        tracker.open();
        this.ncalayer = tracker.getService();
        if (ncalayer == null) {
            CONTEXT.addServiceListener(this::onServiceEvent, filter);
        } else {
            provider = ncalayer.getProvider();
        }
    }

    public void onServiceEvent(ServiceEvent event) {
        if (event.getType() == ServiceEvent.REGISTERED) {
            ServiceReference<NCALayerService> ref = (ServiceReference<NCALayerService>) event.getServiceReference();
            ncalayer = tracker.getService(ref);
            provider = this.ncalayer.getProvider();
        }
    }

    public Provider getProvider() {
        return this.provider;
    }

    public String getProviderName() {
        // Throws NullPointerException while no provider has been found.
        return this.provider.getName();
    }
}
