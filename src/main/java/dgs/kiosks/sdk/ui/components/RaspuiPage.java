package dgs.kiosks.sdk.ui.components;

import dgs.kiosks.sdk.ui.testable.IRaspuiTestable;
import dgs.kiosks.sdk.ui.testable.PageElementSnapshot;
import dgs.kiosks.sdk.ui.testable.RaspuiActionBuffer;

import eu.prideno.common.logging.Log;
import eu.prideno.common.utils.ThreadUtils;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * RaspuiPage is used to create a page, or form, of an application. 
 * Pages have an extended life cycle-event model, allowing tracking of page-animations 
 */
public abstract class RaspuiPage extends JComponent implements IRaspuiDesigntimeComponent, IRaspuiTestable {

	/**
	 * Animation stages are used in {@link #animate(AnimationStage, double)}
	 */
	public static enum AnimationStage {
		Idle,
		Showing,
		Hiding,
	}

	/**
	 * Lifecycle event to indicate that a page has been just activated
	 */
	protected void justShown() {     }

	/**
	 * Lifecycle event to indicate that a page has been just deactivated
	 */
	protected void justHidden() {    }

	/**
	 * Lifecycle event to indicate that a page is about to be shown to the user.
	 */
	protected void showing() {		}

	/**
	 * Lifecycle event to indicate that a page is hiding 
	 */
	protected void hiding() {		}

	/**
	 * This event is called during animation transitions between pages.
	 * @param animationStage The animation stage
	 * @param remainingTime The time value of the current stage
	 */
	protected void animate(AnimationStage animationStage, double remainingTime) {	}

	/**
	 * When defining a page used in a design-time environment,
	 * the actual runtime pixel size is typically defined absolute. For example, a 
	 * page designed to be 1080x765, will come to the screen in 1080x765 when used in the 
	 * actual execution. During design-time however we do not always want this page
	 * to cover the whole screen, hence it's desirable to work with a 'smaller' sized page. <br>
	 * <p>
	 * This property indicates if it is desired to automatically reduce by half the page-size 
	 * for the sake of design-time visibility.
	 * 
	 * @return True if the page should be 'halved' during design-time
	 */
	protected boolean isHalfSizeInDesignTime() {
		return true;
	}

	/**
	 * This method is called during initialization. When needed, Page methods like 
	 * {@link #isHalfSizeInDesignTime()} can be called to influence the creation of the 
	 * dimension. 
	 * @return The dimension of the page
	 */
	protected abstract Dimension createDimension();

	//dimension used within the editor; replaced by the full size once the page is used in runtime
	protected Dimension baseDimension = createDimension(false); 
	protected boolean runtimeUse = false; //are we already executing using the real size

	/**
	 * Integer halving in design time, for example 1080x765 becomes 540x382. In runtime, or when
	 * halving is off, the size is returned unchanged.
	 */
	private Dimension createDimension(boolean runtime){
		Dimension dim = createDimension();
		int w = dim.width;
		int h = dim.height;
		if (runtime || !isHalfSizeInDesignTime())
			return new Dimension(w,h);
		return new Dimension(w/2,h/2);
	}

	/**
	 * Undoes the design-time halving by doubling every child's bounds, and its preferred size only
	 * if one was set explicitly. For example, a child at (10,20) sized 100x40 becomes (20,40)
	 * sized 200x80.
	 */
	private void useInRuntime(Container container){
		for (Component com : container.getComponents()){
			if (isHalfSizeInDesignTime()){
				Dimension dim = com.getPreferredSize();
				com.setBounds(com.getX() * 2, com.getY() * 2, com.getWidth() * 2, com.getHeight() * 2);
				if (com.isPreferredSizeSet() && dim != null){
					com.setPreferredSize(new Dimension((int) dim.getWidth() * 2, (int) dim.getHeight() * 2));
				}
			}
			if (com instanceof IRaspuiDesigntimeComponent){
				((IRaspuiDesigntimeComponent)com).useInRuntime();
			}
			// Nested children are doubled too, because their bounds are relative to their own
			// parent, which was just doubled.
			if (com instanceof Container){
				useInRuntime((Container)com);
			}
		}
	}

	public void reattachTheme(){
		reattachTheme(this);
	}

	/**
	 * Walks the same tree as the runtime conversion but only re-signals runtime use, without
	 * touching any bounds.
	 */
	private void reattachTheme(Container container){
		for (Component com : container.getComponents()){
			if (com instanceof IRaspuiDesigntimeComponent){
				((IRaspuiDesigntimeComponent)com).useInRuntime();
			}
			if (com instanceof Container){
				reattachTheme((Container)com);
			}
		}
	}

	@Override
	/**Signal the start of using a component in runtime. In particular, we need to know this to adjust the size.*/
	public void useInRuntime(){
		useInRuntime(false);
	}

	/**
	 * Signal the start of using a component in runtime. In particular, we need to know this to adjust the size.
	 * @param skipTouchScreenTest if true, also not in TouchScreen runtime use, signal that this page 
	 * is used in runtime none the less
	 */
	public void useInRuntime(boolean skipTouchScreenTest){
		// Without the test, a page on a TouchScreen in design mode stays unscaled, and a page
		// already in runtime is not doubled a second time. Skipping the test also skips the
		// runtimeUse check, so each such call scales the children once more.
		if(!skipTouchScreenTest){
			// Returns null when the page is not yet attached to a TouchScreen, and then the
			// conversion goes ahead.
			TouchScreen touchScreen = TouchScreen.find(this);
			if(touchScreen != null && !touchScreen.isRuntimeUse()){
				return;
			}
			if (runtimeUse){
				return;
			}
		}
		runtimeUse = true;
		// From here on all four size getters report the full, unhalved size.
		baseDimension = createDimension(true);
		useInRuntime(this);
		revalidate();
		repaint();
	}


	/**
	 * Preferred, minimum, maximum and size all return the same dimension, so layout managers
	 * cannot stretch or shrink the page. getWidth and getHeight still report the bounds actually
	 * set.
	 */
	@Override
	public Dimension getPreferredSize() {
		return baseDimension;
	}

	@Override
	public Dimension getSize() {
		return baseDimension;
	}

	@Override
	public Dimension getMinimumSize(){
		return baseDimension;
	}

	@Override
	public Dimension getMaximumSize(){
		return baseDimension;
	}

	public String toString(){
		return getClass().getSimpleName();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// Design time draws a red frame of the design size, a faint vertical centre line and a
		// faint horizontal line at y=70.
		if (!runtimeUse){
			//do not say anything on runtime, but show the design size during design time
			g.setColor(Color.red);
			g.drawRect(0, 0, baseDimension.width, baseDimension.height);
			Color clTransparent = new Color(1f, 0f, 0f, 0.3f);
			g.setColor(clTransparent);
			g.drawLine(baseDimension.width / 2, 0, baseDimension.width / 2, baseDimension.height);
			g.drawLine(0, 70, baseDimension.width, 70);
		}
		else {
			//just a white page, just to make sure the next page
			//does not appear on top of the old one
			g.setColor(Color.white);
			// The fill uses the real bounds, not the base dimension, so nothing behind the page
			// shows through during a transition.
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Only direct children are registered or unregistered; focus clients nested deeper are not
	 * visited.
	 */
	private void updateFocusControls(boolean showing, Container container){
		for(Component com : container.getComponents()){
			if (com instanceof IRaspuiFocusClient) {
				IRaspuiFocusClient client = (IRaspuiFocusClient) com;
				FocusControl fc = FocusControl.getFocusControl(client);
				if (showing)
					fc.registerFocusable(client);
				else 
					fc.unregisterFocusable(client);
			}
		}
	}

	void addFocusControls(){
		updateFocusControls(true, this);
	}

	void removeFocusControls(){
		updateFocusControls(false, this);
	}

	/**
	 * Just like a page can have different life periods to which event-handling code can be connected, the same 
	 * goes for the embedded panel.
	 * @return A code block to execute when the panel is shown
	 */
	public Runnable getOnEmbeddedPanelShow() {
		return onEmbeddedPanelShow;
	}

	/**
	 * Just like a page can have different life periods to which event-handling code can be connected, the same 
	 * goes for the embedded panel.
	 * @param onEmbeddedPanelShow Runnable A code block to execute when the panel is shown
	 */
	public void setOnEmbeddedPanelShow(Runnable onEmbeddedPanelShow) {
		this.onEmbeddedPanelShow = onEmbeddedPanelShow;
	}

	public Runnable getOnEmbeddedPanelHide() {
		return onEmbeddedPanelHide;
	}

	/**
	 * Just like a page can have different life periods to which event-handling code can be connected, the same 
	 * goes for the embedded panel.
	 * @param onEmbeddedPanelHide Runnable A code block to execute when the panel is hidden
	 */
	public void setOnEmbeddedPanelHide(Runnable onEmbeddedPanelHide) {
		this.onEmbeddedPanelHide = onEmbeddedPanelHide;
	}

	private Runnable onEmbeddedPanelShow;
	private Runnable onEmbeddedPanelHide;

	public RaspuiPage(){
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Any failure while recording the press is swallowed, so recording never
				// interrupts normal input handling.
				try{
					RaspuiActionBuffer.click(RaspuiPage.this, e.getX(), e.getY());
				}catch (Exception ex) {
					//ignored
				}
				// The page covers its touch screen, which shows the touch marker: pass the press on.
				if (getParent() != null)
					getParent().dispatchEvent(SwingUtilities.convertMouseEvent(RaspuiPage.this, e, getParent()));
			}
		});
	}


	//state for virtual components
	String guid = UUID.randomUUID().toString();
	@Override
	public PageElementSnapshot getSnapshot() {
		// The page reports itself at its own origin with its current bounds. The name falls back
		// to the class name and doubles as the value.
		PageElementSnapshot es = new PageElementSnapshot();
		es.setX(0);
		es.setY(0);
		es.setWidth(getWidth());
		es.setHeight(getHeight());
		es.setGuid(guid);
		String name = getName();
		if (name == null) name = getClass().getSimpleName();
		es.setName(name);
		es.setValue(name); 
		return es;
	}

	@Override
	public void debugClick(int x, int y) {
		try{
			// Robot needs a non-headless display; when it cannot be created, only a log line is
			// written.
			Robot robot = new Robot();
			Point loc = new Point(0, 0);
			// The x and y arguments are relative to the page, so the page origin is converted to
			// screen coordinates first.
			SwingUtilities.convertPointToScreen(loc, this);
			robot.mouseMove(loc.x + x, loc.y + y);
			// The short pauses let each move, press and release arrive as a separate event.
			ThreadUtils.sleep(5);
			robot.mousePress(MouseEvent.BUTTON1_DOWN_MASK);
			ThreadUtils.sleep(5);
			robot.mouseRelease(MouseEvent.BUTTON1_DOWN_MASK);
		}catch (AWTException ex) {
			Log.info("Failing to click in debug mode");
		}
	}

}
