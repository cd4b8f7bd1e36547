package eu.prideno.common.files;

/**
 * What {@link StringList#map} does with a key whose value is empty.
 */
public enum StringListEmptyValueAction {
    /** The key is put in the map with an empty value. */
    AddEmpty,
    /** The key is left out of the map. */
    Ignore
}
