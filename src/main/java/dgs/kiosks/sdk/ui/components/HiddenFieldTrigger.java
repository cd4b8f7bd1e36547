/*
 * Lists the gestures a HiddenField can use as its trigger.
 */
package dgs.kiosks.sdk.ui.components;

public enum HiddenFieldTrigger {
    TipleClickInTwoSeconds;
}
