/*
 * Styles a Label can derive from its base font when painting.
 */
package dgs.kiosks.sdk.ui.components;

public enum LabelType {
    NORMAL,
    TITLE,
    KEY,
    VALUE
}
