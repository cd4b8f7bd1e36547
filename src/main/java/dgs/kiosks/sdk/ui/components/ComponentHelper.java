package dgs.kiosks.sdk.ui.components;

import java.awt.Component;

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
		for (Component c = component; c != null; c = c.getParent()) {
			if (c instanceof RaspuiPage)
				return ((RaspuiPage) c).isHalfSizeInDesignTime();
		}
		return false;
	}

}
