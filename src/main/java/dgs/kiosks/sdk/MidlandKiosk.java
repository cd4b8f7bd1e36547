/*
 * Turns on Midland metrics reporting for a kiosk service and supplies a listener that turns
 * database operations into metric sums. enable() first writes a default config file if none
 * exists, loads it through KioskCommonConfig and resolves the host placeholder. It gives up with a
 * warning when any required part is missing. With a full config it sets the metric prefix,
 * registers an endpoint provider that cycles through the configured endpoints, and enables
 * reporting; any exception along the way is logged as a warning instead of thrown.
 */
package dgs.kiosks.sdk;

import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.client.SdbListener;
import eu.prideno.common.sdb.client.SdbOperationType;
import eu.prideno.metrics.Metrics;
import eu.prideno.metrics.midland.MetricMidlandEndpoint;
import eu.prideno.metrics.midland.MetricsConnection;

import java.io.IOException;

/**
 * Midland metrics setup for kiosk systems.
 */
public class MidlandKiosk {

    /**
     * Round-robin class for round-robin through different Midland Endpoints (if provided more than one).
     */
    static class EndpointRoundRobin {
        /**
         * Position of the next endpoint, shared by every provider call and guarded by
         * synchronizing on the holder object.
         */
        int index = 0;
    }

    /**
     * Round-robin for MIDLAND endpoints.
     */
    private static final EndpointRoundRobin ENDPOINT_ROUND_ROBIN = new EndpointRoundRobin();

    /**
     * Enable Midland metrics for kiosk.
     */
    public static final void enable(String service) {
        try {
            tempMakeConfigIfNotExists();
            MidlandMetricsConfig midlandMetricsConfig = KioskCommonConfig.getMidlandMetricsConfig();
            if (midlandMetricsConfig == null) {
                Log.warning("Midland metrics config could not be loaded. Metrics will be ignored.");
                return;
            }
            // The loaded object is the one cached by KioskCommonConfig, so replacing @identity
            // with the identity string also changes what later getMidlandMetricsConfig calls
            // return.
            if ("@identity".equals(midlandMetricsConfig.getHost())) midlandMetricsConfig.setHost(KioskCommonConfig.getIdentityString());
            if (midlandMetricsConfig.getCmctx() == null || midlandMetricsConfig.getCmctx().isEmpty()) {
                Log.warning("Not configured company prefix for metrics. Metrics will be ignored.");
                return;
            }
            if (midlandMetricsConfig.getGrid() == null || midlandMetricsConfig.getGrid().isEmpty()) {
                Log.warning("Not configured grid prefix for metrics. Metrics will be ignored.");
                return;
            }
            if (midlandMetricsConfig.getHost() == null || midlandMetricsConfig.getHost().isEmpty()) {
                Log.warning("Can't calculate host identity for metrics. Metrics will be ignored.");
                return;
            }
            if (midlandMetricsConfig.getEndpoints() == null || midlandMetricsConfig.getEndpoints().length == 0) {
                Log.warning("No midland metrics endpoints were provided. Metrics will be ignored.");
                return;
            }

            // always set prefix in order to be clear about what is being reported, even if channel is still not established
            Metrics.setPrefix(midlandMetricsConfig.getCmctx(), midlandMetricsConfig.getGrid(), midlandMetricsConfig.getHost(), service);

            // inform user about our actions
            String endpointNames = midlandMetricsConfig.getEndpoints()[0].toString();
            // For example, three endpoints are logged as the first endpoint followed by "and 2
            // others".
            if (midlandMetricsConfig.getEndpoints().length > 1) endpointNames += " and " + (midlandMetricsConfig.getEndpoints().length - 1) + " others";
            Log.info("Metrics reporting as \"" + Log.MAGENTA + midlandMetricsConfig.getCmctx() + "." + midlandMetricsConfig.getGrid() + "." + midlandMetricsConfig.getHost() + Log.RESET + "\" to \"" + Log.MAGENTA + endpointNames + Log.RESET + "\"");

            // provide callback to get Midland Endpoint, round-robin through configured endpoints
            MetricsConnection.setProvider(() -> {
                // get one Midland endpoint provided in configuration
                int index = 0;
                MetricMidlandEndpoint[] endpoints = midlandMetricsConfig.getEndpoints();
                if (endpoints == null || endpoints.length == 0) return null;
                // Reading and advancing the index under one lock keeps concurrent calls from
                // getting the same slot; with three endpoints, successive calls return 0, 1, 2, 0.
                synchronized (ENDPOINT_ROUND_ROBIN) {
                    index = ENDPOINT_ROUND_ROBIN.index;
                    ENDPOINT_ROUND_ROBIN.index = (ENDPOINT_ROUND_ROBIN.index + 1) % endpoints.length;
                }
                return midlandMetricsConfig.getEndpoints()[index];
            });

            // enable Midland metrics
            Metrics.enableMidland();
        } catch (Exception ex) {
            // Catching here keeps a bad config or an unwritable default file from stopping the
            // caller's startup.
            Log.warning("Failed to initialize Midland metrics", ex);
        }
    }

    /**
     * Create a default Midland metrics config file if none exists.
     */
    private static void tempMakeConfigIfNotExists() throws IOException {
        // This runs only when the file is missing, so an existing file, even a broken one, is left
        // alone. The grid written depends on whether the DG MAN address contains
        // //console.example.
        if (!KioskCommonFiles.MIDLAND_METRICS_CONFIG_FILE.exists()) {
            KioskCommonFiles.MIDLAND_METRICS_CONFIG_FILE.getParentFile().mkdirs();
            StringList sl = new StringList();
            sl.add("{\n");
            sl.add("\tcmctx: \"dgs\",");
            if (KioskCommonConfig.getDgmanAddr().contains("//console.example")) sl.add("\tgrid: \"kiosk\",");
            else sl.add("\tgrid: \"test\",");
            // The @identity placeholder is replaced by the identity string when enable() loads the
            // file.
            sl.add("\thost: \"@identity\",");
            sl.add("\tendpoints: [");
            sl.add("\t\t{");
            sl.add("\t\t\thost: \"metrics-a.example\",");
            sl.add("\t\t\tport: 13091");
            sl.add("\t\t}");
            sl.add("\t]");
            sl.add("}");
            sl.saveToFile(KioskCommonFiles.MIDLAND_METRICS_CONFIG_FILE);
        }
    }

    /**
     * Create {@link SdbListener} to log all database operations as metrics.
     *
     * @return SdbListener that reports all database operations as metrics.
     */
    public static SdbListener createDatabaseMetricsListener() {
        return (type, rows, millis, success) -> {
            // Metric names come from the lowercased operation type; for example, DDL gives
            // db.ddl.count, db.ddl.success or db.ddl.error, and db.ddl.millis.
            String name = "db." + type.name().toLowerCase();
            Metrics.addSum(name + ".count", 1L);
            if (success) Metrics.addSum(name + ".success", 1L);
            else Metrics.addSum(name + ".error", 1L);
            Metrics.addSum(name + ".millis", millis);
            // Row counts are summed only for non-DDL operations that touched at least one row.
            if (type != SdbOperationType.DDL && rows > 0) Metrics.addSum(name + ".rows", rows);
        };
    }

}
