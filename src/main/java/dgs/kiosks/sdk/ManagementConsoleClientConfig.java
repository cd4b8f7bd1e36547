package dgs.kiosks.sdk;

/**
 * A management console's client configuration, read from a JSON {@code .console} file of the
 * provisioning (see {@link KioskCommonConfig#getMasterConsoleConfig()}).
 */
public class ManagementConsoleClientConfig {

    /**
     * The console's address (address).
     */
    private String address;

    /**
     * Identity string of the device at the console (identityString).
     */
    private String identityString;

    /**
     * Token of the device at the console (token).
     */
    private String token;

    /**
     * Get the console's address.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Get identity string of the device at the console.
     */
    public String getIdentityString() {
        return identityString;
    }

    /**
     * Get token of the device at the console.
     */
    public String getToken() {
        return token;
    }

}
