/*
 * Object identifier strings used as attribute types for the signed attributes that
 * SignedAttributesBuilder builds.
 */
package kz.galmelin.common;

public class Constants {
    public static String OID_SIGNING_HASH = "1.2.840.113549.1.9.4";
    public static String OID_OCSP_RESPONSE = "1.3.6.1.5.5.7.48.1.1";
    public static String OID_SIGNED_FILE_NAMES = "1.2.840.113549.1.9.77";
    public static String OID_SIGNING_DESCRIPTION = "1.2.840.113549.1.9.13";
}
