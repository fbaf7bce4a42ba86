/*
 * Builds an OCSP request for a certificate, posts it to a configurable responder URL, and returns
 * the raw response bytes. The issuer certificate named in the request is downloaded from a
 * configurable URL into a local cache folder and kept in a static field. Verify downloads it again
 * when none is held or when the held one has expired. The CertificateID uses the name of the
 * shared provider, so that provider must be discovered before Verify runs.
 */
package kz.galmelin.shared;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;

import kz.gov.pki.kalkan.asn1.DEROctetString;
import kz.gov.pki.kalkan.asn1.ocsp.OCSPObjectIdentifiers;
import kz.gov.pki.kalkan.asn1.x509.X509Extension;
import kz.gov.pki.kalkan.asn1.x509.X509Extensions;
import kz.gov.pki.kalkan.ocsp.CertificateID;
import kz.gov.pki.kalkan.ocsp.OCSPReq;
import kz.gov.pki.kalkan.ocsp.OCSPReqGenerator;
import kz.galmelin.common.BundleKalkan;
import kz.galmelin.shared.exceptions.CertDownloadException;

public class OCSPService {
  /**
   * Both URLs can be overridden with system properties, which are read once when the class loads.
   */
  private static final String OCSP_SERVICE_URL = System.getProperty("galmelin.ocsp.url", "http://ocsp.pki.gov.kz");
  private static final String ROOT_CERTIFICATE_URL = System.getProperty("galmelin.root.url",
      "https://pki.gov.kz/cert/nca_gost_2022.cer");
  /**
   * A relative path, so the cache folder is resolved against the process working directory.
   */
  private static final String CACHE_PATH = "./galmelin-cache";
  private static final String CACHE_NAME = "nca_gost_2022.cer";
  private static X509Certificate LastDownloaded = null;

  /**
   * True when nothing has been downloaded yet, or when the current time is after the held
   * certificate's notAfter date.
   */
  private static boolean NeedRefresh() {
    if (LastDownloaded == null) {
      return true;
    }

    return new Date().after(LastDownloaded.getNotAfter());
  }

  public static byte[] Verify(X509Certificate target) throws Exception {
    if (NeedRefresh())
      Download();

    // An eight-byte random nonce goes into the request as a non-critical extension, wrapped as an
    // octet string inside another octet string.
    byte[] nonce = new byte[8];
    SecureRandom sr = new SecureRandom();
    sr.nextBytes(nonce);

    OCSPReqGenerator generator = new OCSPReqGenerator();
    // Identifies the target by its serial number together with SHA-1 hashes taken from the cached
    // issuer certificate. The shared provider's name is used, so getProvider must not be null
    // here.
    CertificateID certificateID = new CertificateID(CertificateID.HASH_SHA1,
        LastDownloaded,
        target.getSerialNumber(), BundleKalkan.KALKAN.getProvider().getName());
    generator.addRequest(certificateID);
    Hashtable<Object, X509Extension> ext = new Hashtable<Object, X509Extension>();
    ext.put(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, new X509Extension(false,
        new DEROctetString(new DEROctetString(nonce))));
    generator.setRequestExtensions(new X509Extensions(ext));

    OCSPReq req = generator.generate();
    // Send via HttpURLConnection
    HttpURLConnection connection = null;
    try {
      URL url = new URL(OCSP_SERVICE_URL);
      byte[] data = req.getEncoded();
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      // Connect and read each time out after ten seconds; a timeout surfaces as an exception from
      // Verify.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      connection.setRequestProperty("Content-Type", "application/ocsp-request");
      connection.setRequestProperty("Content-Length",
          String.valueOf(data.length));

      try (OutputStream os = connection.getOutputStream()) {
        os.write(data);
        os.flush();
      }
      // Get response
      int status = connection.getResponseCode();
      // Any status other than 200 fails with an IOException, and the body is not read in that
      // case.
      if (status != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP error: " + status);

      }

      try (InputStream is = connection.getInputStream();
          ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {

        // Copies the body in 4096-byte chunks until read returns -1, then returns the collected
        // bytes as they are.
        byte[] chunk = new byte[4096];
        int read;
        while ((read = is.read(chunk)) != -1) {
          buffer.write(chunk, 0, read);
        }

        return buffer.toByteArray();
      }
    } finally {
      // Disconnects on every path, including after an exception.
      if (connection != null)
        connection.disconnect();
    }
  }

  public static void Download() throws Exception {
    // mkdir creates only this one folder, so the working directory itself must already exist and
    // be writable.
    File cache = Paths.get(CACHE_PATH).toFile();
    if (!cache.exists()) {
      if (!cache.mkdir()) {
        throw new CertDownloadException("Could not create galmelin-cache folder");
      }
    }

    Path path = Paths.get(CACHE_PATH, CACHE_NAME)
        .normalize()
        .toAbsolutePath();
    File file = path.toFile();
    if (!file.exists()) {
      if (!file.createNewFile()) {
        throw new CertDownloadException("Could not create certificate file");
      }
    }

    HttpURLConnection connection = null;
    // Opening the stream truncates the cached file, so every download overwrites any earlier copy.
    try (FileOutputStream target = new FileOutputStream(file)) {
      URL url = new URL(ROOT_CERTIFICATE_URL);
      connection = (HttpURLConnection) url.openConnection();

      connection.setRequestMethod("GET");
      connection.setConnectTimeout(10_000);
      connection.setReadTimeout(30_000);

      int status = connection.getResponseCode();
      if (status != HttpURLConnection.HTTP_OK) {
        throw new CertDownloadException("Unexpected HTTP Response status: " + status);
      }

      try (InputStream source = connection.getInputStream()) {
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = source.read(buffer)) != -1) {
          target.write(buffer, 0, bytesRead);
        }
      }
    } catch (CertDownloadException ex) {
      // A CertDownloadException passes through unchanged; any other failure, such as an I/O error,
      // is wrapped in one so callers see a single exception type.
      throw ex;
    } catch (Exception ex) {
      throw new CertDownloadException(ex.toString(), ex);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }

    // The certificate is parsed back from the cached file after the write stream has closed.
    // LastDownloaded changes only when parsing succeeds.
    try (InputStream is = Files.newInputStream(path)) {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      LastDownloaded = (X509Certificate) cf.generateCertificate(is);
    }
  }
}
