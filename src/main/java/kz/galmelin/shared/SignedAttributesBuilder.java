/*
 * Fluent builder that collects CMS attributes into one vector and returns them as an
 * AttributeTable. Each add method appends one attribute keyed by an OID from Constants. These are
 * the file names as a UTF-8 string, a fixed description, a digest computed with the
 * GOST3411-2015-512 algorithm from the shared provider, and the raw OCSP response for the signer.
 * Failures in hashing and in OCSP are logged and skipped, so the built table may lack those
 * attributes.
 */
package kz.galmelin.shared;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import kz.gov.pki.kalkan.asn1.ASN1EncodableVector;
import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;
import kz.gov.pki.kalkan.asn1.DEROctetString;
import kz.gov.pki.kalkan.asn1.DERSet;
import kz.gov.pki.kalkan.asn1.DERUTF8String;
import kz.gov.pki.kalkan.asn1.cms.Attribute;
import kz.gov.pki.kalkan.asn1.cms.AttributeTable;
import kz.galmelin.common.BundleKalkan;
import kz.galmelin.common.BundleLogger;
import kz.galmelin.common.Constants;

public class SignedAttributesBuilder {
  /**
   * Encoded with the platform default charset.
   */
  private static final byte[] description = "ESEDO".getBytes();
  private final ASN1EncodableVector vector = new ASN1EncodableVector();

  public SignedAttributesBuilder(byte[] data) {
  }

  public SignedAttributesBuilder addFileNames(String fileNames) {
    this.vector.add(
        new Attribute(
            new DERObjectIdentifier(Constants.OID_SIGNED_FILE_NAMES),
            new DERSet(new DERUTF8String(fileNames.getBytes(StandardCharsets.UTF_8)))));
    return this;
  }

  public SignedAttributesBuilder verifyByOCSP(X509Certificate signer) {
    try {
      // Makes a network request and may first download the issuer certificate, so this call can
      // block for many seconds.
      byte[] info = OCSPService.Verify(signer);
      this.vector.add(
          new Attribute(
              new DERObjectIdentifier(Constants.OID_OCSP_RESPONSE),
              new DERSet(new DEROctetString(info))));
    } catch(Exception ex) {
      BundleLogger.LOGGER.error("Could not OCSP", ex);
    }
    return this;
  }

  public SignedAttributesBuilder addDesc() {
    this.vector.add(
        new Attribute(
            new DERObjectIdentifier(Constants.OID_SIGNING_DESCRIPTION),
            new DERSet(new DERUTF8String(description))));
    return this;
  }

  public SignedAttributesBuilder addHash(byte[] data) {
    try {
      // Requests the digest from the shared provider, so discovery must have found it first;
      // otherwise the error is logged and no hash attribute is added.
      MessageDigest messageDigest = MessageDigest.getInstance("GOST3411-2015-512", BundleKalkan.KALKAN.getProvider());
      byte[] hash = messageDigest.digest(data);
      this.vector.add(
          new Attribute(
              new DERObjectIdentifier(Constants.OID_SIGNING_HASH),
              new DERSet(new DEROctetString(hash))));
    } catch (Exception ex) {
      BundleLogger.LOGGER.error("SignedAttributesBuilder: Не удалось рассчитать хэш подписываемого контента!", ex);
    }
    return this;
  }

  public AttributeTable build() {
    return new AttributeTable(this.vector);
  }
}
