/*
 * Holds one shared set of kiosk status values and turns it into JSON for the debug server's status
 * connections. Every setter is synchronized, changes its field only when the new value differs,
 * and then calls notifyDebugServer, which bumps the registered server's status counter. Each
 * status connection thread polls that counter and, when it has grown, sends getAsJson to its
 * client. Until setServer is called, changes are stored but no one is notified.
 */
package dgs.kiosks.sdk.debug;

import com.google.gson.Gson;
import com.jezhumble.javasysmon.JavaSysMon;

import java.util.Objects;

/**
 * Status of the main application frame. 
 */
public class RaspuiStatus {

	/**
	 * Created eagerly at class load; the debug server registers itself on this instance, and its
	 * status connections read this same instance.
	 */
	private static final RaspuiStatus INSTANCE = new RaspuiStatus();
	
	public static RaspuiStatus getInstance() {
		return INSTANCE;
	}

	/**
	 * Stays null until setServer runs, and while it is null notifyDebugServer does nothing.
	 */
	private RaspuiDebugServer debugServer = null;
	
	private final StatusObject statusObject = new StatusObject();
	
	/**
	 * Serialized by Gson under its field names, so renaming a field changes the JSON keys that
	 * status clients receive; by Gson's default settings a null dispenseContainers is left out of
	 * the output.
	 */
	class StatusObject {
		boolean idle, emulationAllowed, cashAccepted, awaitingCashOut, barcodesAccepted, cardTerminalAccepted, awaitingCardTerminal;
		long processId; String osName; 
		String dispenseContainers = null;
		int cashRequested = 0;
		long transactionId; long serviceId;
	}
	
	/**
	 * The pid and OS name are filled in once here; if JavaSysMon fails, the exception is
	 * swallowed, leaving processId at 0 and osName null.
	 */
	public RaspuiStatus() {
		try {
			JavaSysMon jsm = new JavaSysMon();
			statusObject.processId = jsm.currentPid();
			statusObject.osName = jsm.osName();
		} catch (Exception e) {			
		}
	}
	
	public synchronized boolean isIdle() {
		return statusObject.idle;
	}

	/**
	 * The change check keeps repeated calls from waking status clients: calling setIdle(true)
	 * twice bumps the counter only once.
	 */
	public synchronized void setIdle(boolean idle) {
		if (statusObject.idle != idle) {
			statusObject.idle = idle;
			notifyDebugServer();
		}
	}

	public synchronized boolean isEmulationAllowed() {
		return statusObject.emulationAllowed;
	}

	public synchronized void setEmulationAllowed(boolean emulationAllowed) {
		if (statusObject.emulationAllowed != emulationAllowed) {
			statusObject.emulationAllowed = emulationAllowed;
			notifyDebugServer();
		}
	}

	public synchronized boolean isCashAccepted() {
		return statusObject.cashAccepted;
	}

	public synchronized void setCashAccepted(boolean cashAccepted) {
		if (statusObject.cashAccepted != cashAccepted) {
			statusObject.cashAccepted = cashAccepted;
			notifyDebugServer();
		}
	}

	public synchronized boolean isAwaitingCashOut() {
		return statusObject.awaitingCashOut;
	}

	public synchronized void setAwaitingCashOut(boolean awaitingCashOut) {
		if (statusObject.awaitingCashOut != awaitingCashOut) {
			statusObject.awaitingCashOut = awaitingCashOut;
			notifyDebugServer();
		}
	}

	public synchronized boolean isBarcodesAccepted() {
		return statusObject.barcodesAccepted;
	}

	public synchronized void setBarcodesAccepted(boolean barcodesAccepted) {
		if (statusObject.barcodesAccepted != barcodesAccepted) {
			statusObject.barcodesAccepted = barcodesAccepted;
			notifyDebugServer();
		}
	}

	public synchronized String getDispenseContainers() {
		return statusObject.dispenseContainers;
	}

	public synchronized void setDispenseContainers(String dispenseContainers) {
		// Objects.equals treats two nulls as equal, so clearing a value that is already null sends
		// no update.
		if (!Objects.equals(statusObject.dispenseContainers, dispenseContainers)) {
			statusObject.dispenseContainers = dispenseContainers;
			notifyDebugServer();
		}
	}

	public synchronized boolean isCardTerminalAccepted() {
		return statusObject.cardTerminalAccepted;
	}

	public synchronized void setCardTerminalAccepted(boolean cardTerminalAccepted) {
		if (statusObject.cardTerminalAccepted != cardTerminalAccepted) {
			statusObject.cardTerminalAccepted = cardTerminalAccepted;
			notifyDebugServer();
		}
	}

	public synchronized boolean isAwaitingCardTerminal() {
		return statusObject.awaitingCardTerminal;
	}

	public synchronized void setAwaitingCardTerminal(boolean awaitingCardTerminal) {
		if (statusObject.awaitingCardTerminal != awaitingCardTerminal) {
			statusObject.awaitingCardTerminal = awaitingCardTerminal;
			notifyDebugServer();
		}
	}
	
	public synchronized long getTransactionId() {
		return statusObject.transactionId;
	}

	public synchronized void setTransactionId(long transactionId) {
		if (statusObject.transactionId != transactionId) {
			statusObject.transactionId = transactionId;
			notifyDebugServer();
		}
	}
	
	public synchronized long getCashRequested() {
		return statusObject.cashRequested;
	}

	public synchronized void setCashRequested(int cashRequested) {
		if (statusObject.cashRequested != cashRequested) {
			statusObject.cashRequested = cashRequested;
			notifyDebugServer();
		}
	}

	public synchronized long getServiceId() {
		return statusObject.serviceId;
	}

	public synchronized void setServiceId(long serviceId) {
		if (statusObject.serviceId != serviceId) {
			statusObject.serviceId = serviceId;
			notifyDebugServer();
		}
	}
	
	private static final Gson GSON = new Gson(); 
	
	/**
	 * Runs under this object's lock, so the JSON never shows a setter's change half applied.
	 */
	public synchronized String getAsJson() {
		return GSON.toJson( statusObject );
	}

	void setServer(RaspuiDebugServer raspuiDebugServer) {
		this.debugServer  = raspuiDebugServer;
	}

	/**
	 * Called while this object's lock is held; updateStatus then takes the server's own lock,
	 * giving the order status lock first, then server lock.
	 */
	private void notifyDebugServer() {
		if (debugServer!=null) {
			debugServer.updateStatus();
		}
	}
}
