package kz.galmelin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.felix.framework.FrameworkFactory;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

import host.NCALayerHost;
import kz.galmelin.common.Constants;
import kz.gov.pki.osgi.layer.api.ModuleService;
import kz.gov.pki.osgi.layer.api.NCALayerService;
import pki.PkiStandIn;

/** Every job through the real bundle jar in the host stand-in, the dialog driven through its controls. */
class SignJobTest {
    /**
     * Relative to the working directory; start deletes it before the host loads the bundle, so the
     * first test can only find it if this run wrote it.
     */
    private static final Path CACHED_ROOT = Paths.get("galmelin-cache", "nca_gost_2022.cer");
    /**
     * Non-ASCII text, so the signed bytes exercise UTF-8 rather than plain ASCII.
     */
    private static final byte[] DATA = "Документ".getBytes(StandardCharsets.UTF_8);

    private static PkiStandIn pki;
    private static String keyStore;
    private static NCALayerHost host;

    @BeforeAll
    static void start() throws Exception {
        // Asked for port 0; the real port is read back through getPort for every URL below.
        pki = new PkiStandIn(Paths.get("target", "pki"), 0);
        keyStore = Paths.get("target", "pki", "user.p12").toString();
        String url = "http://127.0.0.1:" + pki.getPort() + "/";
        // Both properties are set before the host is built, so they are in place by the time the
        // bundle starts.
        System.setProperty("galmelin.ocsp.url", url);
        System.setProperty("galmelin.root.url", url);
        Files.deleteIfExists(CACHED_ROOT);
        // Built last, after the properties and the cache deletion it depends on.
        host = new NCALayerHost(new File("target/galmelin.jar"));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        pki.stop();
    }

    /**
     * JavaFX nodes and windows may only be touched on the FX application thread. The call is
     * queued there and its result awaited for up to 10 seconds. A TimeoutException or a wrapped
     * ExecutionException reaches the test if it fails.
     */
    private static <T> T onFx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /** The signing dialog once it shows. */
    private static Parent dialog() throws Exception {
        // Polls up to 200 times, 50 ms apart, which is roughly 10 seconds plus each onFx round
        // trip, because the dialog opens asynchronously after the request is relayed.
        for (int i = 0; i < 200; i++) {
            Parent root = onFx(() -> Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && w.isShowing() && "NCALayer [galmelin]".equals(((Stage) w).getTitle()))
                    .map(w -> w.getScene().getRoot()).findFirst().orElse(null));
            if (root != null) return root;
            Thread.sleep(50);
        }
        throw new AssertionError("the signing dialog did not open");
    }

    /**
     * Fills the path and password fields and fires submit in a single FX task. The state check
     * therefore sees what the button did at once. The result is true only when the window is still
     * showing and the error label is visible: a wrong password gives true, and an accepted one
     * closes the dialog and gives false.
     */
    private static boolean submit(Parent dialog, String path, String password) throws Exception {
        return onFx(() -> {
            ((TextField) dialog.lookup(".text-field")).setText(path);
            ((TextField) dialog.lookup(".password-field")).setText(password);
            ((Button) dialog.lookup(".submit-button")).fire();
            return dialog.getScene().getWindow().isShowing() && dialog.lookup(".error-message").isVisible();
        });
    }

    /**
     * args is spliced raw into the JSON array, so callers pass JSON text. A relay failure is
     * rethrown unchecked and surfaces as an ExecutionException from get.
     */
    private static CompletableFuture<JSONObject> sign(String args) {
        String request = "{\"module\":\"kz.galmelin\",\"method\":\"sign\",\"args\":[" + args + "]}";
        return CompletableFuture.supplyAsync(() -> {
            try {
                return new JSONObject(host.relay(request));
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    private static CompletableFuture<JSONObject> signData() {
        // One object argument; the host's invoker hands it to the module as its JSON text.
        return sign(new JSONObject().put("name", "doc.txt").put("data", Base64.getEncoder().encodeToString(DATA)).toString());
    }

    @Test
    void startCachesRootAndRequestWithoutNameGivesFailure() throws Exception {
        try (InputStream root = new URL("http://127.0.0.1:" + pki.getPort() + "/").openStream()) {
            assertArrayEquals(root.readAllBytes(), Files.readAllBytes(CACHED_ROOT));
        }
        // "aGk=" is Base64 for "hi"; only name is missing, so the failure must name that field.
        JSONObject answer = sign("{\"data\":\"aGk=\"}").get(30, TimeUnit.SECONDS);
        assertEquals("failure", answer.optString("status"), answer.toString());
        assertEquals("Поле \"name\" не найдено в теле запроса", answer.getString("message"));
    }

    @Test
    void moduleRegistersWhenNCALayerServiceComesAfterTheBundle() throws Exception {
        // A second, separate Felix in its own storage area, cleaned on first init. The bundle is
        // started first and NCALayerService is registered only afterwards. Exactly one
        // ModuleService for kz.galmelin must then appear. The KALKAN provider it serves was added
        // to Security by the host built in start.
        Framework framework = new FrameworkFactory().newFramework(Map.of(
                org.osgi.framework.Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, NCALayerHost.EXPORTS,
                org.osgi.framework.Constants.FRAMEWORK_STORAGE, "target/felix-late",
                org.osgi.framework.Constants.FRAMEWORK_STORAGE_CLEAN,
                org.osgi.framework.Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        try {
            BundleContext context = framework.getBundleContext();
            context.installBundle(new File("target/galmelin.jar").toURI().toString()).start();
            context.registerService(NCALayerService.class, () -> Security.getProvider("KALKAN"), null);
            assertEquals(1, context.getServiceReferences(ModuleService.class, "(module=kz.galmelin)").size());
        } finally {
            // Stopped in finally so a failed assertion does not leave this framework running next
            // to the shared host.
            framework.stop();
            framework.waitForStop(10_000);
        }
    }

    @Test
    void wrongPasswordKeepsDialogThenSignsWithOcsp() throws Exception {
        CompletableFuture<JSONObject> answer = signData();
        Parent dialog = dialog();
        // The first attempt must keep the dialog open with the error shown, and the second must
        // close it.
        assertTrue(submit(dialog, keyStore, "wrong"), "Неверный пароль is shown and the dialog stays");
        assertEquals("Неверный пароль", onFx(() -> ((Label) dialog.lookup(".error-message")).getText()));
        assertFalse(submit(dialog, keyStore, PkiStandIn.PASSWORD));

        // Only completes after the dialog has closed, because relay blocks until then.
        JSONObject res = answer.get(60, TimeUnit.SECONDS);
        assertEquals("success", res.getString("status"), res.toString());
        byte[] signature = Base64.getDecoder().decode(res.getString("content"));
        // Parsed without content, a detached signature carries no signed content.
        assertNull(new CMSSignedData(signature).getSignedContent(), "detached");
        // DATA is reattached so the signature can be verified over it.
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(DATA), signature);
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
        // Matching with null selects every certificate, so exactly two must be carried.
        assertEquals(2, cms.getCertificates().getMatches(null).size());
        // Verified with a separate BouncyCastle provider, not the KALKAN one the bundle signs
        // with.
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(cert)));
        // The GOST 34.11-2015 512-bit digest OID, as in the stub's DIGEST_GOST3411_2015_512.
        assertEquals("1.2.643.7.1.1.2.3", signer.getDigestAlgOID());

        AttributeTable attrs = signer.getSignedAttributes();
        assertEquals("doc.txt", value(attrs, Constants.OID_SIGNED_FILE_NAMES).toString());
        assertEquals("ESEDO", value(attrs, Constants.OID_SIGNING_DESCRIPTION).toString());
        assertArrayEquals(MessageDigest.getInstance("GOST3411-2012-512", new BouncyCastleProvider()).digest(DATA),
                ((ASN1OctetString) value(attrs, Constants.OID_SIGNING_HASH)).getOctets());
        // The OCSP response travels inside a signed attribute, not in the CMS revocation data.
        OCSPResp ocsp = new OCSPResp(((ASN1OctetString) value(attrs, Constants.OID_OCSP_RESPONSE)).getOctets());
        SingleResp single = ((BasicOCSPResp) ocsp.getResponseObject()).getResponses()[0];
        assertEquals(cert.getSerialNumber(), single.getCertID().getSerialNumber());
        // BouncyCastle reports a good status as null.
        assertNull(single.getCertStatus(), "status good");
    }

    /**
     * Returns the first value of the attribute, unwrapping ASN.1 strings so they compare with Java
     * strings. A missing attribute makes attrs.get return null and fails here with a
     * NullPointerException.
     */
    private static Object value(AttributeTable attrs, String oid) {
        Object value = attrs.get(new ASN1ObjectIdentifier(oid)).getAttrValues().getObjectAt(0);
        return value instanceof ASN1String ? ((ASN1String) value).getString() : value;
    }

    @Test
    void cancelGivesCancelled() throws Exception {
        CompletableFuture<JSONObject> answer = signData();
        Parent dialog = dialog();
        // Firing cancel closes the dialog without a key store, which must answer cancelled.
        onFx(() -> { ((Button) dialog.lookup(".cancel-button")).fire(); return null; });
        assertEquals("cancelled", answer.get(30, TimeUnit.SECONDS).getString("status"));
    }

    @Test
    void fileThatIsNoKeyStoreGivesFailure() throws Exception {
        CompletableFuture<JSONObject> answer = signData();
        // A file that is not a key store; submit's result is not checked, only the answer.
        submit(dialog(), new File("pom.xml").getAbsolutePath(), "123456");
        JSONObject res = answer.get(30, TimeUnit.SECONDS);
        assertEquals("failure", res.getString("status"));
        // The null default makes a missing message key fail here.
        assertNotNull(res.optString("message", null), res.toString());
    }

    @Test
    void testMainOpensTheDialog() throws Exception {
        // Run in this JVM, where the host has already started the JavaFX toolkit.
        kz.galmelin.Test.main(new String[0]);
        Parent dialog = dialog();
        // Cancelled so the window is closed and cannot be picked up by a later test's dialog
        // lookup.
        onFx(() -> { ((Button) dialog.lookup(".cancel-button")).fire(); return null; });
    }
}
