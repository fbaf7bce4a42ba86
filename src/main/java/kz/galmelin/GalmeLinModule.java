/*
 * Module service that passes each JSON request through a CommonInvoker built around an
 * EsedoController. Any exception thrown there becomes a JSON error response built by the same
 * invoker.
 */
package kz.galmelin;

import java.security.Security;

import kz.gov.pki.osgi.layer.api.ModuleService;
import kz.gov.pki.osgi.layer.nlcommons.CommonInvoker;
import kz.galmelin.common.BundleLogger;
import kz.galmelin.units.esedo.controller.EsedoController;

public class GalmeLinModule implements ModuleService {
    private CommonInvoker invoker;

    public GalmeLinModule() {
        try {
            // A discovery failure is caught here so construction goes on; logger calls then fall
            // back to the console.
            BundleLogger.LOGGER.discover();
        } catch (Exception ex) {
            // Log Service is not registered yet
            System.out.println("Log Service is not registered yet.");
        }

        try {
            invoker = new CommonInvoker(new EsedoController());
        } catch (Exception ex) {
            BundleLogger.LOGGER.error(ex.getMessage(), ex);
        }

        // Security.getProvider returns null when no provider of that name is installed, so null is
        // logged in that case.
        BundleLogger.LOGGER.info("Security provider: " + Security.getProvider("KALKAN"));
    }

    @Override
    public String process(String jsonString, String jsonInfo) {
        try {
            return invoker.invoke(jsonString, jsonInfo);
        } catch (Exception ex) {
            return invoker.buildJSONErrorResponse(ex);
        }
    }
}
