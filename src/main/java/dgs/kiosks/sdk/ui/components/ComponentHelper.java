package dgs.kiosks.sdk.ui.components;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Helpers for components placed on pages.
 */
public class ComponentHelper {

	/**
	 * @param component a component
	 * @return true if the nearest page holding the component is halved in design time; false when
	 * no page holds it
	 */
	public static boolean isDesignTimeHalfSize(Component component) {
		RaspuiPage page = (RaspuiPage) SwingUtilities.getAncestorOfClass(RaspuiPage.class, component);
		return page != null && page.isHalfSizeInDesignTime();
	}

}
