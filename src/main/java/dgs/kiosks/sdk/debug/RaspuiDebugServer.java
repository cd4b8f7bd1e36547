package dgs.kiosks.sdk.debug;

import dgs.kiosks.sdk.RaspuiApplication;
import dgs.kiosks.sdk.debug.dto.CashEventDTO;
import dgs.kiosks.sdk.debug.dto.DeviceStatusDTO;
import dgs.kiosks.sdk.debug.dto.GpioRequestDTO;
import dgs.kiosks.sdk.devices.CashAccept;
import dgs.kiosks.sdk.devices.Switches;
import dgs.kiosks.sdk.paystation.basis.PreBasePage;
import dgs.kiosks.sdk.ui.components.RaspuiPage;
import dgs.kiosks.sdk.ui.testable.IRaspuiTestable;
import dgs.kiosks.sdk.ui.testable.IRaspuiTestableParent;
import dgs.kiosks.sdk.ui.testable.PageClickReport;
import dgs.kiosks.sdk.ui.testable.PageElementSnapshot;
import dgs.kiosks.sdk.ui.testable.PageSnapshot;
import dgs.kiosks.sdk.ui.testable.RaspuiActionBuffer;
import dgs.kiosks.sdk.ui.testable.RaspuiClickRequest;

import eu.prideno.common.logging.Log;
import eu.prideno.common.net.SocketIO;
import eu.prideno.common.utils.ThreadUtils;
import eu.prideno.sdk.common.Currency;
import eu.prideno.wwwsrv.impl.json.BasicJsonApiServer;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;

/**
 * Debugging API server.
 * 
 */
public class RaspuiDebugServer {

	/**
	 * Starts debug server.
	 * @throws IOException
	 */
	public static void start( Consumer<BasicJsonApiServer>... serverConsumer ) throws IOException {
		new RaspuiDebugServer().startServer( serverConsumer );
	}
	
	BasicJsonApiServer apiServer = null;
	ServerSocket statusSocket = null;
	
	@SuppressWarnings("unchecked")
	private void startServer( Consumer<BasicJsonApiServer>... serverConsumer ) throws IOException {

		RaspuiStatus.getInstance().setServer( this );
		
		if (apiServer==null) {

			apiServer = new BasicJsonApiServer();
			
			// handlers 
			apiServer.addMethod("screen", ()-> {
				Log.info("Screenshot requested by debug api server");
				return getScreenshot();
			});
	
			apiServer.addMethod("wait", ()-> {
				Log.info("Waiting for AWT toolkit idleness due to the debug api request");
				waitForIdleness();
				return null;
			});
			
			apiServer.addMethod("page", ()-> getPageSnapshot());
	
			apiServer.addMethod("busy", ()-> isBusy());
			
			apiServer.addMethod("click", RaspuiClickRequest.class, rcr -> {
				return tryToClick( rcr );
			});
			apiServer.addMethod("record", ()-> {
				List<PageClickReport> clicks = new ArrayList<PageClickReport>();
				RaspuiActionBuffer.flush( clicks );
				return clicks;
			});
			
			// reset
			apiServer.addMethod("reset", ()-> {
				Log.info("Application reset requested by debug api server");
				EventQueue.invokeLater(()-> {
					RaspuiApplication.getMainFrame().getTouchScreen().switchToPage(
						RaspuiApplication.getStartPage()
					);
				});
				return null;
			});
	
			// x-terminate
			apiServer.addMethod("x-terminate", ()-> {
				Log.warning("Application termination requested by debug api server");
				EventQueue.invokeLater(()-> Runtime.getRuntime().halt(5));
				return null;
			});
			
			// x-reboot
			apiServer.addMethod("x-reboot", ()-> {
				Log.warning("System reboot requested by debug api server");
				ProcessBuilder pb = new ProcessBuilder("shutdown", "/f", "/r", "/t", "15");
				pb.start();
				return null;
			});

			// x-cancel
			apiServer.addMethod("x-cancel", ()-> {
				Log.warning("System reboot cancelled by debug api server");
				ProcessBuilder pb = new ProcessBuilder("shutdown", "/a");
				pb.start();
				return null;
			});

			// cash-in
			apiServer.addMethod("cash-in", CashEventDTO.class, ce -> {
				Log.info("Cash in requested by debug api server (container = "+ce.getContainer()+", value = " 
					+ce.getValue()+", count = "+ce.getCount()+")");
				CashAccept.debugCashOperation( ce.getContainer(), ce.getValue(), ce.getCount(), Currency.PLN );
				return null;
			});
	
			// cash-done
			apiServer.addMethod("cash-done", ()-> {
				Log.info("Cash out done by debug server");
				CashAccept.debugCashOperationDone(); 
				return null;
			});

	
			// gpio
			apiServer.addMethod("gpio", GpioRequestDTO.class, gr-> {
				Log.info("GPIO forcedby debug server");
				Switches.debugSwitch( gr.getId(), gr.isValue());
				return null;
			});

			// dev-status
			apiServer.addMethod("dev-status", DeviceStatusDTO.class, ds-> {
				CashAccept.debugDeviceStatus(ds.getDevice(), ds.getRegister(), ds.isValue());
				return null;
			});

			// let other components to register their methods when server is already created
			if (serverConsumer!=null) {
				for (Consumer<BasicJsonApiServer> consumer : serverConsumer) {
					consumer.accept( apiServer );
				}
			}

			// HTTP API
			apiServer.startHttp(49089);
		}

		// status server
		startStatusServer();
		
	}

	/**
	 * Releases the API server reference.
	 */
	public void stop() {
		apiServer = null;
	}

	/**
	 * Takes screen shoot.
	 * @return image
	 * @throws Exception
	 */
	private BufferedImage getScreenshot() throws Exception {
		GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment
				.getLocalGraphicsEnvironment();

		int displayNumber = RaspuiApplication.getDb().getPropertyInt("com.display");
		
		Rectangle bounds = localGraphicsEnvironment.getScreenDevices()[displayNumber]
				.getDefaultConfiguration().getBounds();
		
		Robot robot = new Robot();

		return robot.createScreenCapture(bounds);
	}

	/**
	 * Waits for AWT toolkit idleness.
	 * @throws AWTException
	 */
	private void waitForIdleness() throws AWTException {
		Robot robot = new Robot();
		robot.waitForIdle();
	}

	/**
	 * Checks if current page is busy inside.
	 * @return status
	 * @throws Exception
	 */
	private boolean isBusy() throws Exception {
		// out params
		class Status { 
			boolean busy = false; 
		};
		
		Status s = new Status();
		
		// check the status
		EventQueue.invokeAndWait( ()-> {
			RaspuiPage selectedPage = RaspuiApplication.getMainFrame().getTouchScreen().getSelectedPage();
			
			// check only pre-base pages
			if (selectedPage instanceof PreBasePage) {
				PreBasePage pbp = (PreBasePage) selectedPage;
				s.busy = pbp.isBusy();
			}
		});
		
		return s.busy;
	}
	
	/**
	 * Gets page snapshot.
	 * @return snapshot of current page
	 * @throws Exception
	 */
	private PageSnapshot getPageSnapshot() throws Exception {
		
		PageSnapshot pageSnapshot = new PageSnapshot();
		
		EventQueue.invokeAndWait(()-> {
			RaspuiPage selectedPage = RaspuiApplication.getMainFrame().getTouchScreen().getSelectedPage();
			pageSnapshot.setName( selectedPage.getClass().getSimpleName() );
			addComponent( selectedPage, pageSnapshot );
		});
		
		return pageSnapshot;
	}

	/**
	 * Adds component structure to snapshot.
	 * @param component to analyze
	 * @param pageSnapshot snapshot
	 */
	private void addComponent(JComponent component, PageSnapshot pageSnapshot) {

		if (!component.isVisible())
			return;
		
		if (component.getParent()==null)
			return;
		
		// check if out of parent (min)
		if (component.getX() > component.getParent().getWidth())
			return;
		
		if (component.getY() > component.getParent().getHeight())
			return;

		// check if out of parent (max)
		if (component.getX()+component.getWidth() < 0)
			return;
		
		if (component.getY()+component.getHeight() < 0)
			return;

		
		if (component instanceof IRaspuiTestable) {
			IRaspuiTestable t = (IRaspuiTestable) component;
			
			PageElementSnapshot element = t.getSnapshot();

			if (component instanceof RaspuiPage) {
				element.setType( "Page" );
			} else {
				element.setType( component.getClass().getSimpleName() );
			}
			
			pageSnapshot.getElements().add(element);
		}
		
		// is element allowing to go deep into it?
		if (component instanceof IRaspuiTestableParent) {

			IRaspuiTestableParent tp = (IRaspuiTestableParent) component;
			if (!tp.listChildrenDebug())
				return;
		}
		
		// next component
		for (Component c : component.getComponents()) {

			if (c instanceof JComponent) {
				JComponent jc = (JComponent) c;
				addComponent( jc, pageSnapshot );
			}
		}
	}

	/**
	 * Clicks on component.
	 * @param rcr click request
	 * @return true, if click was properly simulated
	 * @throws Exception
	 */
	private boolean tryToClick( RaspuiClickRequest rcr ) throws Exception {
		boolean[] clicked = { false };

		// the page is walked and clicked on the event thread
		EventQueue.invokeAndWait( ()-> {
			RaspuiPage selectedPage = RaspuiApplication.getMainFrame().getTouchScreen().getSelectedPage();
			clicked[0] = findComponentToClick( selectedPage, rcr );
		});

		return clicked[0];
	}

	/**
	 * Finds component by click request.
	 * @param component component
	 * @param rcr click request
	 * @return true, if click was done
	 */
	private boolean findComponentToClick(JComponent component, RaspuiClickRequest rcr) {

		if (!component.isVisible())
			return false;
		
		if (component.getParent()==null)
			return false;
		
		// check if out of parent (min)
		if (component.getX() > component.getParent().getWidth())
			return false;
		
		if (component.getY() > component.getParent().getHeight())
			return false;

		// check if out of parent (max)
		if (component.getX()+component.getWidth() < 0)
			return false;
		
		if (component.getY()+component.getHeight() < 0)
			return false;

		if (component instanceof IRaspuiTestable) {
			IRaspuiTestable t = (IRaspuiTestable) component;
			
			PageElementSnapshot element = t.getSnapshot();

			// check if component to click
			if (foundComponentToClick( element, rcr )) {
				
				// do click
				t.debugClick( rcr.getX(), rcr.getY() );
					
				// done clicking !
				return true;
			}
		}
		
		for (Component c : component.getComponents()) {

			if (c instanceof JComponent) {
				JComponent jc = (JComponent) c;

				// check if should click in some part of the UI
				if (findComponentToClick( jc, rcr ))
					return true;
			}
		}
		
		return false;
	}

	/**
	 * Checks if element is the one to click.
	 * @param element UI element
	 * @param rcr click request
	 * @return true, if this is proper component to click
	 */
	private boolean foundComponentToClick(PageElementSnapshot element, RaspuiClickRequest rcr) {

		if (rcr.getFactor().equalsIgnoreCase("value"))
			return element.getValue().equalsIgnoreCase( rcr.getValue() );

		if (rcr.getFactor().equalsIgnoreCase("name"))
			return element.getName().equalsIgnoreCase( rcr.getValue() );
		
		if (rcr.getFactor().equalsIgnoreCase("guid"))
			return element.getGuid().equalsIgnoreCase( rcr.getValue() );
		
		if (rcr.getFactor().equalsIgnoreCase("point")) 
			return element.getX() <= rcr.getX() && (element.getX()+element.getWidth()) >= rcr.getX()
				&& element.getY() <= rcr.getY() && (element.getY()+element.getHeight()) >= rcr.getY();
		
		return false;
	}

	/**
	 * Wait and notify status.
	 * @throws IOException
	 */
	private void startStatusServer() throws IOException {
		statusSocket = new ServerSocket( 49088 );

		Thread t1 = new Thread(()-> {
			
			while (true) {

				try {
					Socket s = statusSocket.accept();
					
					Thread t2 = new Thread(()-> {
						try {
							processStatusConnection( s );
						} catch (IOException ex) {
							ThreadUtils.sleep(1000);
						}
					});
					t2.start();
					
				} catch (Exception e) {
				}
				
			}
		}, "status-server");
		
		t1.start();
	}

	final Object cs = new Object();
	long statusCounter = 1;
	
	private void processStatusConnection(Socket s) throws IOException {
		
		try (SocketIO io = new SocketIO( s )) {
			
			long lastKnownStatus = 0;
			
			int timeout = 100;
			
			while (true) {
				boolean send = false;
				
				synchronized (cs) {

					if (statusCounter>lastKnownStatus) {
						// condition changed, send the notification
						lastKnownStatus = statusCounter;
						send = true;
					}
				}
				
				if (send) {
					io.writeInt( 1 );
					io.writeString( RaspuiStatus.getInstance().getAsJson() );
					io.readInt();
				} else {
					if (--timeout <= 0) {
						io.writeInt( 0 );
						// "0" means no payload follows; still wait for the client's answer
						io.readInt();
						timeout=100;
					}
				}
				
				// sleep a bit before next check
				ThreadUtils.sleep( 282 );
			}			
		}
	}

	void updateStatus() {
		synchronized (cs) {
			statusCounter++;
		}
	}
}
