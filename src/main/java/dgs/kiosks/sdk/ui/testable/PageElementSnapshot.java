package dgs.kiosks.sdk.ui.testable;

import java.awt.Component;
import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * One testable component of the shown page, as the debug API reports it (coordinates relative to
 * the page).
 */
public class PageElementSnapshot {

	String type;
	String name;
	String value;
	String guid;
	int x, y, width, height;

	/**
	 * A component at its position on the given page, named by its name or else its class's simple name.
	 */
	public static PageElementSnapshot of(Component c, Component page, String guid, String value) {
		Point p = SwingUtilities.convertPoint(c.getParent(), c.getLocation(), page);
		PageElementSnapshot es = new PageElementSnapshot();
		es.x = p.x;
		es.y = p.y;
		es.width = c.getWidth();
		es.height = c.getHeight();
		es.guid = guid;
		es.name = c.getName() == null ? c.getClass().getSimpleName() : c.getName();
		es.value = value;
		return es;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
