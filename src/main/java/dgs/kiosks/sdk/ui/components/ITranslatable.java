/*
 * Gives access to the raw text held by a translatable component.
 */
package dgs.kiosks.sdk.ui.components;

public interface ITranslatable {
    String getText();

}
