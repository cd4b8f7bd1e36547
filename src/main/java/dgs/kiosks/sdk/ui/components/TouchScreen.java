package dgs.kiosks.sdk.ui.components;

import dgs.kiosks.sdk.paystation.basis.BasePaymentPage;
import dgs.kiosks.sdk.paystation.basis.ServicePage;
import dgs.kiosks.sdk.ui.components.hints.HintDispatch;
import dgs.kiosks.sdk.ui.components.hints.IRaspuiHintedPage;

import eu.prideno.common.components.LayoutAdapter;
import eu.prideno.common.logging.Log;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Hosts the current page, the shrinking touch marker, the page history and animated page
 * transitions.
 */
public class TouchScreen extends JComponent implements RedrawTimerListener {

	int mx, my; 
	int timerOff = 10;
	int timerFrame = 0;
	String backgroundContext = "";

	private final boolean runtimeUse;

	static TouchScreen defaultTouchScreen;

	HintDispatch hintDispatch = new HintDispatch();
	TouchPointer touchPointer = new TouchPointer();
	public TouchScreen(boolean runtimeUse){
		// The static reference always points at the most recently constructed screen.
		defaultTouchScreen = this;
		addMouseMotionListener(mouseAdapter);
		addMouseListener(mouseAdapter);
		setLayout(layoutAdapter);
		touchPointer.setForeground(GraphicsTheme.getGraphicsThemeIntf().getTouchColor());
		hintDispatch.install(this);
		this.runtimeUse = runtimeUse;
	}	
	//---------------------------------------------------------------------------------------------------------------

	LayoutAdapter layoutAdapter = new LayoutAdapter(){
		@Override
		public void layoutContainer(Container parent) {
			// While a transition runs, the animation positions both pages; otherwise both fill the
			// screen.
			if (animation != null)
				animation.layout();
			else {
				if (lastPage != null){
					lastPage.setBounds(0, 0, getWidth(), getHeight());
				}
				if (selectedPage != null){					
					if(selectedPage instanceof BasePaymentPage){
						// Payment and service pages are offset to centre a 768x1024 area. On a
						// 1080x1920 screen the page is placed at (156,448) but keeps the full
						// screen size.
						selectedPage.setBounds((getWidth()-768)/2, (getHeight()-1024)/2, getWidth(), getHeight());
					}
					else if(selectedPage instanceof ServicePage){
						selectedPage.setBounds((getWidth()-768)/2, (getHeight()-1024)/2, getWidth(), getHeight());
					}
					else{
						selectedPage.setBounds(0, 0, getWidth(), getHeight());
					}
				}
			}

			if (timerFrame <= timerOff && touchPointer.getParent() != null){
				// The marker shrinks by 10 pixels per tick around the press point: 90 pixels at
				// frame 0 and 0 at frame 9.
				int t = 10 * ((timerOff - timerFrame) - 1);
				touchPointer.setBounds(Math.round(mx - t / 2), Math.round( my - t / 2), t, t);
			}
		}
	};

	MouseAdapter mouseAdapter = new MouseAdapter(){
		@Override
		public void mousePressed(MouseEvent e){
			// Removing first keeps a single instance of the marker. It is re-inserted at index
			// count-1, which is index 0 when one page is present, and Swing paints that index on
			// top.
			remove(touchPointer);
			add(touchPointer, getComponentCount() - 1);
			timerFrame = 0;
			mx = e.getX();
			my = e.getY();
			// Registering is idempotent; the timer ignores a listener it already holds.
			UIAnimationTimer.add(TouchScreen.this);
			validate();
		}
	};

	public void setBackgroundContext(String backgroundContext){
		this.backgroundContext = backgroundContext;
		repaint();
	}


	@Override
	protected void paintComponent(Graphics g){		
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		GraphicsTheme.getGraphicsThemeIntf().paintBackground(g2d, backgroundContext);
	}



	@Override
	public void redrawOnTimer() {
		// This counter drives both the touch marker and transitions. A transition completes on the
		// first tick where timerFrame has reached timerOff; switchToPage resets the counter when a
		// transition starts.
		if (timerFrame < timerOff)
			timerFrame += 1;
		if (timerFrame >= timerOff){
			remove(touchPointer);
			// This runs inside the timer's listener loop, and the removal there is deferred for
			// that reason.
			UIAnimationTimer.remove(this);
			if (animation != null){
				animationComplete();
			}
		}
		// After completion the animation is null, so no frame is drawn on that tick.
		if (animation != null)
			animation.frame();
		invalidate();
		validate();
	}

	@Override
	public boolean isDrawable(){
		return isVisible();
	}	


	//-------------------------------------------------------- Page History & Switching -------------------------------

	ArrayList<RaspuiPage> pageHistoryStack = new ArrayList<RaspuiPage>();
	/**
	 * Clear the page history, so one cannot go back to the previous page any more
	 */
	public void clearPageHistory(){
		pageHistoryStack.clear();
	}

	public void goBack(int steps){
		if (!canGoBack(steps))
			return;
		// The history ends with the current page. For [A,B,C] and one step, lastIndex is 1; C is
		// dropped, switching appends B again, and removing index 1 leaves [A,B].
		int lastIndex = pageHistoryStack.size() -1 - steps;
		for (int i=0; i<steps; i++)
			pageHistoryStack.remove(pageHistoryStack.size()-1);

		switchToPage(pageHistoryStack.get(lastIndex), Animation.getRollbackAnimation());
		pageHistoryStack.remove(lastIndex);
	}
	public boolean canGoBack(int steps){
		//the history also holds the page currently shown
		return pageHistoryStack.size() - 1 - steps >= 0;
	}
	public boolean canGoBack(){
		return canGoBack(1);
	}

	RaspuiPage lastPage = null; //the page shown before the selected one, kept during transitions

	/** List of page listeners that are allowed to hook into the page switching lifecycle events */
	private List<PageListener> pageListeners = new ArrayList<>();
	public boolean addPageListener(PageListener e){
		return pageListeners.add(e);
	}
	public boolean removePageListener(PageListener e){
		return pageListeners.remove(e);
	}

	public RaspuiPage getSelectedPage(){
		return selectedPage;
	}


	/**
	 * The page currently shown
	 */
	RaspuiPage selectedPage = null;

	/**
	 * The page transition animation in progress, if any.
	 */
	Animation animation = null;
	public void switchToPage(RaspuiPage page, Animation animation){

		Log.info("Switching pages: " + selectedPage + " -> " + page);

		try{
			if(runtimeUse){
				// A failure here is logged and the switch continues with the page as it is.
				page.useInRuntime();
			}
		}catch(Exception ex){
			Log.warning("Error while setting runtime-use for page " + page, ex);
		}

		// The new page is pushed even if it is already the current page.
		pageHistoryStack.add(page);
		lastPage = selectedPage;
		selectedPage = page;
		this.animation = animation;

		// Hiding runs before showing, and both run before the listeners and before any animation
		// starts.
		if(lastPage != null){
			pageHiding(lastPage);
		}
		pageShowing(selectedPage);

		//signaling page changes to listeners
		pageListeners.forEach(p -> {
			// Each listener is isolated, so one failing listener does not stop the others or the
			// switch.
			try{
				p.pageChanging(lastPage, selectedPage);
			}catch(Exception ex){
				Log.warning("Error while invoking page change listener", ex);
			}
		});
		
		
		if (animation != null){
			Log.debug("Page transition start");
			animation.start(lastPage, selectedPage);
			timerFrame = 0;
			UIAnimationTimer.add(TouchScreen.this);
		}
		else {
			// Without animation the old page is removed and its just-hidden hooks run before the
			// new page's just-shown hooks.
			if (lastPage != null){
				remove(lastPage);
				lastPage.removeFocusControls();
				pageJustHidden(lastPage);
			}
			add(selectedPage);
			selectedPage.addFocusControls();
			pageJustShown(selectedPage);
		}
		invalidate();
		validate();
	}

	/**
	 * When a page is switched-to, a few hooks are signaled. Any page can simply
	 * override, as protected method, Page#justShown in order to hook on 
	 * to the page activation event.
	 * @param page 
	 */
	private void pageJustShown(RaspuiPage page){
		if (page != null){
			if (page instanceof IRaspuiHintedPage){
				hintDispatch.setPage(page, (IRaspuiHintedPage) page);
			}
			
			try{
				page.justShown();
			}
			catch (Exception ex) {
				Log.warning("Unhandled error on justShown of " + page.getClass().getSimpleName(), ex);			
			}

			try{
				Runnable onEmbeddedPanelShow = page.getOnEmbeddedPanelShow();
				if (onEmbeddedPanelShow != null)
					onEmbeddedPanelShow.run();
			}
			catch (Exception ex) {
				Log.warning("Unhandled error on embedded panel justShown of " + page.getClass().getSimpleName(), ex);			
			}
		}
	}

	/**
	 * When a page has been hidden, we signal it. Any page can simply
	 * override, as protected method, Page#justHidden in order to hook on 
	 * to the page de-activation event.
	 * @param page 
	 */
	private void pageJustHidden(RaspuiPage page){
		if (page != null){
			if (page instanceof IRaspuiHintedPage){
				hintDispatch.clear();
			}

			try{
				page.justHidden();
			}
			catch (Exception ex) {
				Log.warning("Unhandled error on justHidden of " + page.getClass().getSimpleName(), ex);			
			}

			try{
				Runnable onEmbeddedPanelHide = page.getOnEmbeddedPanelHide();
				if (onEmbeddedPanelHide != null)
					onEmbeddedPanelHide.run();
			}
			catch (Exception ex) {
				Log.warning("Unhandled error on embedded panel justHidden of " + page.getClass().getSimpleName(), ex);			
			}
		}
	}

	/**
	 * When a page is about to be shown, we signal it. Any page can simply
	 * override, as protected method, Page#showing in order to hook on 
	 * to be aware that the page is now showing.
	 * @param page 
	 */
	private void pageShowing(RaspuiPage page){
		page.showing(); //signal that the page started to show		
	}

	/**
	 * When a page is about to be hidden, we signal it. Any page can simply
	 * override, as protected method, Page#hiding in order to hook on 
	 * to be aware that the page is now hiding.
	 * @param page 
	 */
	private void pageHiding(RaspuiPage page){
		page.hiding(); //signal that the page started to hide		
	}


	public void switchToPage(RaspuiPage page){
		// Called regardless of runtimeUse. Inside it, TouchScreen.find only sees this screen if
		// the page is already attached.
		page.useInRuntime();
		switchToPage(page,null);
	}

	/**
	 * Called after an animation completed, to finish switching the page
	 */
	void animationComplete(){
		// Order matters: the old page's hooks and focus go first, then the new page is attached if
		// the animation has not done so, and is announced.
		if (lastPage != null){
			lastPage.removeFocusControls();
			pageJustHidden(lastPage); 
		}
		FocusControl.getFocusControl(null).clearFocus();
		if (selectedPage.getParent() == null)
			add(selectedPage);
		selectedPage.addFocusControls();
		pageJustShown(selectedPage); 
		animation = null;
		if (lastPage != null)
			remove(lastPage); //remove existing one to prevent allowing RaspuiPage to stay in memory
		lastPage = null;
		invalidate();
		validate();
		repaint();
	}

	public boolean isRuntimeUse(){
		return runtimeUse;
	}

	public static TouchScreen find(Component component){
		// Walks up the parents and returns the nearest TouchScreen, or null when there is none or
		// the component is null.
		if (component == null) return null;
		if (component instanceof TouchScreen)
			return (TouchScreen) component;
		
		do{
			component = component.getParent();
			if (component instanceof TouchScreen)
				return (TouchScreen) component;
		}
		while(component != null);
		return null;
	}
}
