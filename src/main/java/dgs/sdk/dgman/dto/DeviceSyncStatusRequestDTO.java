package dgs.sdk.dgman.dto;

/**
 * Asks the management server for the device's sync state.
 */
public class DeviceSyncStatusRequestDTO extends DeviceBaseRequestDTO {
}
