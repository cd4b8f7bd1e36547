/*
 * Runs one shared Swing timer that calls redrawOnTimer, at each tick, on every registered listener
 * reporting isDrawable. start must be called before any tick happens, and add ignores a listener
 * that is already registered.
 */
package dgs.kiosks.sdk.ui.components;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

public class UIAnimationTimer implements ActionListener {
	private final static UIAnimationTimer ANIMATION_TIMER = new UIAnimationTimer();

	public static void start(){
		int interval = GraphicsTheme.getGraphicsThemeIntf().getTimerInterval();
		ANIMATION_TIMER.timer = new Timer(interval, ANIMATION_TIMER);
		ANIMATION_TIMER.timer.start();
	}

	private Timer timer;
	
	ArrayList<RedrawTimerListener> timerListeners = new ArrayList<RedrawTimerListener>();
	public static void add(RedrawTimerListener redrawTimerListener){
		if (!ANIMATION_TIMER.timerListeners.contains(redrawTimerListener))
			ANIMATION_TIMER.timerListeners.add(redrawTimerListener);
	}

	public static void remove(RedrawTimerListener redrawTimerListener){
		// Removal waits on the event queue because a listener may remove itself inside
		// redrawOnTimer while actionPerformed is still looping over this list.
		EventQueue.invokeLater(() -> ANIMATION_TIMER.timerListeners.remove(redrawTimerListener));

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		for(RedrawTimerListener rtl :timerListeners){
			if (rtl.isDrawable()) 
				rtl.redrawOnTimer();
		}
	}

}
