/*
 * Stand-in for the national CA's PKI: a small HTTP server on 127.0.0.1 that answers GET with its root
 * certificate (DER) and POST with an OCSP response. On its first start it makes, in the folder it is
 * given, the CA (ca.p12) and a user's key store (user.p12, the key's certificate issued by the CA and
 * the chain included), both with the password PASSWORD, and reuses them on later starts.
 */
package pki;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import kz.gov.pki.kalkan.Storage;
import kz.gov.pki.provider.utils.KeyStoreUtil;

/**
 * Acts as a CA and OCSP responder that knows a single certificate: the constructor reads the CA's
 * key and the user's certificate serial from the stores, and each POST is answered by matching the
 * requested IDs against that one serial and the CA as issuer. Unlike a real responder, it keeps no
 * revocation data, so it never answers revoked, and it never reports any certificate other than
 * that one as good.
 */
public class PkiStandIn {
    public static final String PASSWORD = "123456";
    private static final String SIGNATURE = "GOST3411-2012-512WITHECGOST3410-2012-512";
    private static final Provider BC = new BouncyCastleProvider();

    private final X509Certificate ca;
    private final PrivateKey caKey;
    private final BigInteger issued;
    private final HttpServer server;

    public PkiStandIn(Path dir, int port) throws Exception {
        Path caFile = dir.resolve("ca.p12");
        Path userFile = dir.resolve("user.p12");
        if (!Files.exists(userFile)) {
            Files.createDirectories(dir);
            KeyPair caPair = generate();
            KeyPair userPair = generate();
            X500Name caName = new X500Name("CN=PKI stand-in root CA");
            X509Certificate caCert = certificate(caName, caName, caPair.getPublic(), caPair.getPrivate(), true);
            // The user's store first: storing the CA's own entry marks caCert with its key's bag attributes.
            save(userFile, userPair.getPrivate(), certificate(caName, new X500Name("CN=PKI stand-in user"),
                    userPair.getPublic(), caPair.getPrivate(), false), caCert);
            save(caFile, caPair.getPrivate(), caCert);
        }
        KeyStore caStore = KeyStoreUtil.getKeyStore(Storage.PKCS12, caFile.toString(), PASSWORD.toCharArray(), BC);
        ca = (X509Certificate) caStore.getCertificate("key");
        caKey = (PrivateKey) caStore.getKey("key", PASSWORD.toCharArray());
        issued = ((X509Certificate) KeyStoreUtil.getKeyStore(Storage.PKCS12, userFile.toString(),
                PASSWORD.toCharArray(), BC).getCertificate("key")).getSerialNumber();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static KeyPair generate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("ECGOST3410-2012", BC);
        generator.initialize(new ECGenParameterSpec("Tc26-Gost-3410-12-512-paramSetA"));
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(X500Name issuer, X500Name subject, PublicKey key, PrivateKey signer,
            boolean isCA) throws Exception {
        Date now = new Date();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, new SecureRandom()),
                now, new Date(now.getTime() + 3650L * 24 * 3600 * 1000), subject, key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCA));
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(builder.build(signer(signer)));
    }

    private static ContentSigner signer(PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder(SIGNATURE).setProvider(BC).build(key);
    }

    private static void save(Path file, PrivateKey key, X509Certificate... chain) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", BC);
        store.load(null, null);
        store.setKeyEntry("key", key, PASSWORD.toCharArray(), chain);
        try (OutputStream out = Files.newOutputStream(file)) {
            store.store(out, PASSWORD.toCharArray());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = "POST".equals(exchange.getRequestMethod())
                    ? respond(exchange.getRequestBody().readAllBytes()) : ca.getEncoded();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception ex) {
            // Any failure, including a request body that does not parse, gets a bare HTTP 500
            // here. A standard OCSP responder would instead send an unsigned OCSP response whose
            // status is malformedRequest or internalError.
            exchange.sendResponseHeaders(500, -1);
        }
    }

    /** Signed by the CA: good for each requested certificate that it issued, unknown otherwise; the nonce echoed. */
    private byte[] respond(byte[] request) throws Exception {
        OCSPReq req = new OCSPReq(request);
        DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().setProvider(BC).build();
        X509CertificateHolder issuer = new JcaX509CertificateHolder(ca);
        BasicOCSPRespBuilder builder = new JcaBasicOCSPRespBuilder(ca.getPublicKey(), digests.get(RespID.HASH_SHA1));
        for (Req one : req.getRequestList()) {
            CertificateID id = one.getCertID();
            boolean ours = id.matchesIssuer(issuer, digests) && issued.equals(id.getSerialNumber());
            builder.addResponse(id, ours ? CertificateStatus.GOOD : new UnknownStatus());
        }
        Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        if (nonce != null) {
            builder.setResponseExtensions(new Extensions(nonce));
        }
        return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                builder.build(signer(caKey), new X509CertificateHolder[] { issuer }, new Date())).getEncoded();
    }

    /** Arguments: the port, and the folder for its keys (pki by default). */
    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 1 ? args[1] : "pki");
        PkiStandIn pki = new PkiStandIn(dir, Integer.parseInt(args[0]));
        System.out.println("PKI stand-in on http://127.0.0.1:" + pki.getPort() + "/, user key store "
                + dir.resolve("user.p12").toAbsolutePath() + ", password " + PASSWORD);
    }
}
