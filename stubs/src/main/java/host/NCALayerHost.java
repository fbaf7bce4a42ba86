/*
 * Stand-in for NCALayer, the host that loads this module: starts Apache Felix and the JavaFX toolkit,
 * serves NCALayerService with the Kalkan stand-in's provider, installs and starts the bundle jar it is
 * given, and relays requests, one JSON a line on standard input, to the ModuleService that the
 * request's "module" names, printing each answer on a line. At the end of input it stops.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;

import org.apache.felix.framework.FrameworkFactory;
import org.json.JSONObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

import kz.gov.pki.kalkan.jce.provider.KalkanProvider;
import kz.gov.pki.osgi.layer.api.ModuleService;
import kz.gov.pki.osgi.layer.api.NCALayerService;

public class NCALayerHost {
    /** What the bundle imports from the host, served from this class path. */
    public static final String EXPORTS = String.join(",",
            "kz.gov.pki.osgi.layer.api", "kz.gov.pki.osgi.layer.annotations", "kz.gov.pki.osgi.layer.nlcommons",
            "kz.gov.pki.kalkan", "kz.gov.pki.kalkan.asn1", "kz.gov.pki.kalkan.asn1.cms", "kz.gov.pki.kalkan.asn1.ocsp",
            "kz.gov.pki.kalkan.asn1.x509", "kz.gov.pki.kalkan.ocsp", "kz.gov.pki.kalkan.jce.provider",
            "kz.gov.pki.kalkan.jce.provider.cms", "kz.gov.pki.provider.exception", "kz.gov.pki.provider.utils",
            "kz.gov.pki.provider.utils.model", "org.bouncycastle.asn1;version=1.87",
            "org.osgi.service.log;version=1.3", "org.json;version=20260814",
            "javafx.application", "javafx.beans.binding", "javafx.beans.property", "javafx.beans.value",
            "javafx.collections", "javafx.embed.swing", "javafx.event", "javafx.geometry", "javafx.scene",
            "javafx.scene.control", "javafx.scene.image", "javafx.scene.input", "javafx.scene.layout", "javafx.stage");
    private static final String INFO = "{\"host\":\"NCALayer stand-in\"}";

    private final Framework framework;

    public NCALayerHost(File bundle) throws Exception {
        // Kept running when a window closes: every sign opens its dialog through Platform.runLater.
        Platform.setImplicitExit(false);
        Platform.startup(() -> { });

        Provider kalkan = new KalkanProvider();
        Security.addProvider(kalkan);

        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, EXPORTS);
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        framework = new FrameworkFactory().newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        context.registerService(NCALayerService.class, () -> kalkan, null);
        context.installBundle(bundle.toURI().toString()).start();
    }

    public String relay(String request) throws Exception {
        String module = new JSONObject(request).getString("module");
        BundleContext context = framework.getBundleContext();
        for (ServiceReference<ModuleService> ref : context.getServiceReferences(ModuleService.class,
                "(module=" + module + ")")) {
            return context.getService(ref).process(request, INFO);
        }
        throw new IllegalArgumentException("No module " + module);
    }

    public void stop() throws Exception {
        framework.stop();
        framework.waitForStop(10_000);
        Platform.exit();
    }

    /** Argument: the bundle jar. */
    public static void main(String[] args) throws Exception {
        NCALayerHost host = new NCALayerHost(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                System.out.println(host.relay(line));
            } catch (Exception ex) {
                System.out.println(new JSONObject().put("error", true).put("message", String.valueOf(ex.getMessage())));
            }
        }
        host.stop();
    }
}
