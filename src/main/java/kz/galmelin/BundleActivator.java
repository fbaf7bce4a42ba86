/*
 * Starts the bundle by setting up the shared logger and provider holders, then looks up the
 * NCALayerService. Once that service is available, it registers a GalmeLinModule under the
 * ModuleService interface with the property module=kz.galmelin. If the service is already present
 * at start, registration happens at once; otherwise a service listener waits for a REGISTERED
 * event and registers then.
 */
package kz.galmelin;

import java.util.Hashtable;

import kz.gov.pki.osgi.layer.api.ModuleService;
import kz.gov.pki.osgi.layer.api.NCALayerService;
import kz.galmelin.common.BundleKalkan;
import kz.galmelin.common.BundleLogger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class BundleActivator implements org.osgi.framework.BundleActivator {
    private BundleContext context;
    private NCALayerService ncalayer;

    @Override
    public void start(BundleContext context) throws Exception {
        // Stored before discovery because register and the listener both read this context.
        this.context = context;
        try {
            BundleLogger.LOGGER.discover();
            BundleKalkan.KALKAN.discover();
            discoverNCALayerService();
            // register returns early while ncalayer is null, so when the service was not found
            // this call does nothing and registration is left to the listener.
            register();
        } catch (Exception ex) {
            // Any discovery or registration failure is rethrown with its cause attached, so the
            // framework sees start fail.
            throw new Exception("Error trying start GalmeLin Bundle!", ex);
        }
    }

  @Override
    public void stop(BundleContext context) throws Exception {
    }

    public void register() {
        if (ncalayer == null) return;
        Hashtable<String, String> properties = new Hashtable<String, String>();
        properties.put("module", "kz.galmelin");
        context.registerService(ModuleService.class.getName(), new GalmeLinModule(), properties);
        BundleLogger.LOGGER.info("Module has been successfully registered.");
    }

    private void discoverNCALayerService() throws InvalidSyntaxException {
        String filter = "(objectClass=" + NCALayerService.class.getName() + ")";
        ServiceTracker<NCALayerService, NCALayerService> serviceTracker =
                new ServiceTracker<NCALayerService, NCALayerService>(context, context.createFilter(filter), null);
        serviceTracker.open();
        this.ncalayer = serviceTracker.getService();
        if (ncalayer == null) {
            // The listener uses the same objectClass filter, so only events for NCALayerService
            // reach it, and it acts only on REGISTERED events.
            context.addServiceListener(event -> {
                if (event.getType() == ServiceEvent.REGISTERED) {
                    ncalayer = serviceTracker.getService((ServiceReference<NCALayerService>) event.getServiceReference());
                    BundleLogger.LOGGER.info("Found NCALayer Service while listening");
                    register();
                }
            }, filter);
        } else {
            BundleLogger.LOGGER.info("Found NCALayerService on load");
        }
    }
}
