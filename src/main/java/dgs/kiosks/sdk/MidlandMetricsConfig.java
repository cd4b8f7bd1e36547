package dgs.kiosks.sdk;

import eu.prideno.metrics.midland.MetricMidlandEndpoint;

/**
 * Holds configuration for Midland Metrics.
 */
public class MidlandMetricsConfig {
    
    /**
     * Company prefix (cmctx).
     */
    private String cmctx;
    
    /**
     * Grid prefix (grid).
     */
    private String grid;

    /**
     * Host prefix (host).
     */
    private String host;

    /**
     * Configured endpoints.
     */
    private MetricMidlandEndpoint[] endpoints;

    /**
     * Get Company prefix (cmctx).
     */
    public String getCmctx() {
        // All fields are null until set or loaded from JSON by field name. MidlandKiosk treats
        // null or empty values as not configured.
        return cmctx;
    }

    /**
     * Set Company prefix (cmctx).
     */
    public void setCmctx(String cmctx) {
        this.cmctx = cmctx;
    }

    /**
     * Get Grid prefix (grid).
     */
    public String getGrid() {
        return grid;
    }

    /**
     * Set Grid prefix (grid).
     */
    public void setGrid(String grid) {
        this.grid = grid;
    }

    /**
     * Get Host prefix (host).
     */
    public String getHost() {
        return host;
    }

    /**
     * Set Host prefix (host).
     */
    public void setHost(String host) {
        // MidlandKiosk calls this to replace the "@identity" placeholder with the device identity
        // string.
        this.host = host;
    }

    /**
     * Get configured endpoints.
     */
    public MetricMidlandEndpoint[] getEndpoints() {
        // The provider reads this array on every connection, so setEndpoints changes which
        // endpoints later connections use.
        return endpoints;
    }

    /**
     * Set configured endpoints.
     */
    public void setEndpoints(MetricMidlandEndpoint[] endpoints) {
        this.endpoints = endpoints;
    }

}
