package eu.prideno.common.files;

/**
 * What {@link StringList#map} does with a key that appears more than once.
 */
public enum StringListDuplicateAction {
    /** The later value replaces the earlier one. */
    Replace
}
