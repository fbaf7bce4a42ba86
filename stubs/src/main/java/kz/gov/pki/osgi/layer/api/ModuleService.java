/* Stand-in for the NCALayer module API. */
package kz.gov.pki.osgi.layer.api;

/** A module's entry point: the host passes it a web page's request and returns its answer. */
public interface ModuleService {
    String process(String jsonString, String jsonInfo);
}
