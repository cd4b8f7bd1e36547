package dgs.sdk.dgman.dto;

/**
 * The device-init API's answer to the start of a build's installation.
 */
public class InstallationStartDTO
{
}
