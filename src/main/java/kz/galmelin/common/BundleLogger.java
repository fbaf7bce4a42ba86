/*
 * Single shared logger that forwards messages to the OSGi LogService when one is known. Otherwise
 * it prints them to standard output, or to standard error on the error paths. discover looks the
 * service up through a tracker and, if it is absent, subscribes to REGISTERED events to pick it up
 * later. Messages logged before that fall back to the console.
 */
package kz.galmelin.common;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;
import org.osgi.util.tracker.ServiceTracker;

public enum BundleLogger {
    LOGGER;

    /**
     * Read when the enum initialises, so this class too must be loaded by an OSGi bundle.
     */
    private static final BundleContext CONTEXT = FrameworkUtil.getBundle(BundleLogger.class).getBundleContext();

    private LogService service;
    private ServiceTracker<LogService, LogService> tracker;

    public void discover() throws InvalidSyntaxException {
        String filter = "(objectClass=" + LogService.class.getName() + ")";
        tracker = new ServiceTracker<LogService,LogService>(CONTEXT, CONTEXT.createFilter(filter), null);
        tracker.open();
        service = tracker.getService();
        if (service == null) {
            CONTEXT.addServiceListener(this::onServiceEvent, filter);
        } else {
            // service is already set at this point, so this message goes to the LogService rather
            // than the console.
            LOGGER.info("[GalmeLin] Log service is found on load");
        }
    }

    private void onServiceEvent(ServiceEvent event) {
        if (event.getType() == ServiceEvent.REGISTERED) {
            ServiceReference<LogService> ref = (ServiceReference<LogService>) event.getServiceReference();
            service = tracker.getService(ref);
            // The service is assigned first, so this message is sent through it.
            LOGGER.info("[GalmeLin] Log Service is found while listening");
        }
    }

    public void info(String msg) {
        if (service != null) {
            log(LogService.LOG_INFO, msg);
        } else {
            System.out.println(msg);
        }
    }

    public void debug(String msg) {
        if (service != null) {
            log(LogService.LOG_DEBUG, msg);
        } else {
            System.out.println(msg);
        }
    }

    public void error(String msg, Throwable e) {
        if (service != null) {
            log(LogService.LOG_ERROR, msg, e);
        } else {
            // In the console fallback only the message is printed; the throwable is not written
            // out.
            System.err.println(msg);
        }
    }

    public void log(int level, String msg) {
        if (service != null) {
            service.log(level, msg);
        } else {
            System.out.println(msg);
        }
    }

    public void log(int level, String msg, Throwable e) {
        if (service != null) {
            service.log(level, msg, e);
        } else {
            System.err.println(msg);
        }
    }
}
