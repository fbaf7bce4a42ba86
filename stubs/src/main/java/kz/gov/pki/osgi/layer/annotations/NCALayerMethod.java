/* Stand-in for the NCALayer module API. */
package kz.gov.pki.osgi.layer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a controller method, called by the name a request gives. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NCALayerMethod {
    String name();
}
