package dgs.kiosks.sdk.ui.components.lang;

import dgs.kiosks.sdk.ui.components.ITranslatable;

import eu.prideno.common.files.StringList;

import java.io.File;
import java.io.IOException;

/**
 * Translation of texts shown on the screen through a key=value file (original text=translation).
 */
public class Language {

	private static StringList translations = null;

	/**
	 * Loads the translation file; without the file no language is supported.
	 * @param file the key=value file
	 * @throws IOException when the file can't be read
	 */
	public static void load(File file) throws IOException {
		StringList sl = null;
		if (file.exists()) {
			sl = new StringList();
			sl.loadFromFile(file.getPath());
		}
		translations = sl;
	}

	/**
	 * @return true when a translation file is loaded
	 */
	public static boolean isLanguageSupported() {
		return translations != null;
	}

	/**
	 * @param translatable the component
	 * @return the translation of the component's text, or the text itself when there is none
	 */
	public static String get(ITranslatable translatable) {
		String text = translatable.getText();
		if (translations == null || text == null)
			return text;
		String translated = translations.getValue(text);
		return translated == null ? text : translated;
	}

}
