package dgs.kiosks.sdk.devices;

import dgs.kiosks.sdk.data.DBHelper;

/**
 * The kiosk's switches (GPIO inputs: doors, keys, sensors).
 */
public final class Switches {

    /**
     * Forces switch {@code id} to {@code value}; the state is kept and recorded as the state
     * gpio/{@code id}.
     */
    public static void debugSwitch(int id, boolean value) {
        DBHelper.setState("gpio", "" + id, "" + value);
    }
}
