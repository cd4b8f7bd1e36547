package dgs.kiosks.sdk;

/**
 * A management console's client configuration, read from a JSON {@code .console} file of the
 * provisioning (see {@link KioskCommonConfig#getMasterConsoleConfig()}).
 */
public class ManagementConsoleClientConfig
{
}
