package dgs.kiosks.sdk.ui.testable;

import java.util.ArrayList;
import java.util.List;

/**
 * The shown page and its testable components, as the debug API reports them.
 */
public class PageSnapshot {

	String name;
	List<PageElementSnapshot> elements = new ArrayList<>();

	public void setName(String name) {
		this.name = name;
	}

	public List<PageElementSnapshot> getElements() {
		return elements;
	}

}
