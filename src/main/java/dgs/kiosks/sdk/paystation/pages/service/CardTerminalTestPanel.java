/*
 * Runs a connection test against the current card terminal when the page is shown and streams the
 * raw exchange into a colored log. Showing the page registers logConsumer with
 * CardTerminalConnectionLogger and then queues startTest on the event thread. testConnection later
 * hands its outcome to testResult, which records it and reveals labResult. Each logged chunk is
 * re-posted to the event thread before logByte appends it to eLog. The Back button cancels the
 * shared cancellationSemaphore before leaving, and hiding the page unregisters the consumer.
 */
package dgs.kiosks.sdk.paystation.pages.service;

import dgs.cterm.CardTerminal;
import dgs.cterm.CardTerminalFactory;
import dgs.cterm.data.CardTerminalOperationResult;
import dgs.cterm.utils.CardTerminalConnectionLogger;
import dgs.cterm.utils.ConnectionActor;
import dgs.kiosks.sdk.RaspuiApplication;
import dgs.kiosks.sdk.data.DBHelper;
import dgs.kiosks.sdk.paystation.basis.ServicePage;
import dgs.kiosks.sdk.ui.components.Button;
import dgs.kiosks.sdk.ui.components.Label;
import dgs.kiosks.sdk.ui.components.LabelType;

import eu.prideno.common.intf.CancellationSemaphore;
import eu.prideno.common.sdb.client.AlertSeverity;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class CardTerminalTestPanel extends ServicePage {

    /**
     * Each chunk is queued onto the Swing event thread instead of being written to eLog from the
     * calling thread. The lambda is kept in one field so that justHidden unregisters the same
     * instance justShown registered.
     */
    private final BiConsumer<ConnectionActor, String> logConsumer = (actor, data) -> {
        EventQueue.invokeLater(() -> {
            logByte(actor, data);
        });
    };
    /**
     * Built with 30 seconds expressed as 30000 milliseconds. The same semaphore goes to
     * testConnection and is cancelled by the Back button.
     */
    private final CancellationSemaphore cancellationSemaphore = new CancellationSemaphore(TimeUnit.SECONDS.toMillis(30));
    /**
     * Set by startTest and read by testResult for the type and address it records, so testResult
     * depends on startTest having run first.
     */
    CardTerminal cardTerminal;

    CardTerminalTestPanel() {
        initComponents();
        labResult.setVisible(false);
        labProgress.setText("Processing...");
        // refreshConfig fetches its own terminal from the factory, so the type and address labels
        // are filled before any test starts.
        refreshConfig();

    }

    @Override
    protected void justShown() {
        CardTerminalConnectionLogger.registerConsumer(logConsumer);
        // startTest runs on a later event-thread turn, after this method returns. Because the
        // consumer is registered first, bytes sent during the test are already logged.
        EventQueue.invokeLater(this::startTest);
    }

    @Override
    protected void justHidden() {
        CardTerminalConnectionLogger.unregisterConsumer(logConsumer);
    }

    private void startTest() {
        cardTerminal = CardTerminalFactory.current().get();
        // testResult is passed as the completion callback. The progress text below is set only
        // once testConnection has returned.
        cardTerminal.testConnection(this::testResult, cancellationSemaphore);
        labProgress.setText("Awaiting terminal response...");
    }

    /**
     * Records the outcome under the state keys cterm.test, cterm.type and cterm.address, raises an
     * error alert when the test failed, then shows it.
     */
    private void testResult(CardTerminalOperationResult result) {
        labProgress.setText("Test complete");
        // "" + result stores the result's toString text under the state key.
        DBHelper.setState("cterm.test", null, "" + result);
        DBHelper.setState("cterm.type", null, cardTerminal.getType());
        DBHelper.setState("cterm.address", null, cardTerminal.getAddress());
        // Only ERROR raises an alert; any other result is recorded without one.
        if (result == CardTerminalOperationResult.ERROR)
            RaspuiApplication.getDb().addAlert("cterm", "cterm.test", "Card terminal connection test failed at " + cardTerminal.getAddress(), AlertSeverity.Error);
        labResult.setText("" + result);
        labResult.setVisible(true);
    }

    private void refreshConfig() {
        CardTerminal cterm = CardTerminalFactory.current().get();
        labType.setText(cterm.getType());
        labAddress.setText(cterm.getAddress());

    }

    /**
     * Remembers who sent the previous chunk so that logByte can start a new line when the sender
     * changes. It is not reset on hide, and eLog keeps its text as well.
     */
    private ConnectionActor lastActor = ConnectionActor.PC;

    private void logByte(ConnectionActor actor, String string) {
        Color color = Color.gray;
        // PC text is red and TERMINAL text is blue, matching the legend in eLog1. Any other actor
        // keeps the gray default, because the switch has no default branch.
        switch (actor) {
            case PC:
                color = Color.red;
                break;
            case TERMINAL:
                color = Color.blue;
                break;
        }
        // JTextPane.replaceSelection does nothing on a non-editable pane, so editing is switched
        // on just for this append and switched off again at the end.
        eLog.setEditable(true);
        StyleContext sc = StyleContext.getDefaultStyleContext();
        AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, color);

        int len = eLog.getDocument().getLength();
        // A chunk opens a new line when the log already has text and either the sender changed or
        // the chunk begins with <ACK>, <STX> or <NAK>. For example, PC "<STX>12" followed by PC
        // "34" stays on one line, while a following TERMINAL "<ACK>" starts a new line. The len
        // check keeps the first line from starting empty.
        if (len > 0 && (lastActor != actor || string.startsWith("<ACK>") || string.startsWith("<STX>") || string.startsWith("<NAK>"))) {
            string = "\n" + string;
        }

        lastActor = actor;

        // With the caret at the end and nothing selected, setCharacterAttributes sets the input
        // attributes. replaceSelection then inserts the chunk at the end in the chosen color
        // without recoloring earlier text.
        eLog.setCaretPosition(len);
        eLog.setCharacterAttributes(aset, false);
        eLog.replaceSelection(string);

        eLog.setEditable(false);
    }

    /**
     * This method is called from within the constructor to initialize the
     * content.
     */
    private void initComponents() {

        labResult = new Label();
        button3 = new Button();
        label4 = new Label();
        labProgress = new Label();
        label7 = new Label();
        label8 = new Label();
        labType = new Label();
        labAddress = new Label();
        label6 = new Label();
        jScrollPane2 = new JScrollPane();
        eLog = new JTextPane();
        label9 = new Label();
        eLog1 = new JTextPane();
        label10 = new Label();

        //======== panel ========
        setOpaque(false);
        // With a null layout, every component is placed only by its setBounds call.
        setLayout(null);

        //---- labResult ----
        labResult.setLabelType(LabelType.VALUE);
        labResult.setText("Result");
        labResult.setName("labResult");
        add(labResult);
        labResult.setBounds(120, 208, 248, 21);

        //---- button3 ----
        button3.setText("Back");
        button3.setName("button3");
        button3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button3ActionPerformed(e);
            }
        });
        add(button3);
        button3.setBounds(8, 440, 104, 60);

        //---- label4 ----
        label4.setText("Connection test");
        label4.setName("label4");
        add(label4);
        label4.setBounds(16, 32, 352, 16);

        //---- labProgress ----
        labProgress.setLabelType(LabelType.VALUE);
        labProgress.setText("Initializing...");
        labProgress.setName("labProgress");
        add(labProgress);
        labProgress.setBounds(120, 184, 248, 21);

        //---- label7 ----
        label7.setLabelType(LabelType.KEY);
        label7.setText("Protocol");
        label7.setName("label7");
        add(label7);
        label7.setBounds(16, 96, 96, 32);

        //---- label8 ----
        label8.setLabelType(LabelType.KEY);
        label8.setText("Address");
        label8.setName("label8");
        add(label8);
        label8.setBounds(16, 128, 96, 32);

        //---- labType ----
        labType.setLabelType(LabelType.VALUE);
        labType.setText("Unknown");
        labType.setName("labType");
        add(labType);
        labType.setBounds(120, 96, 248, 32);

        //---- labAddress ----
        labAddress.setLabelType(LabelType.VALUE);
        labAddress.setText("Unknown");
        labAddress.setName("labAddress");
        add(labAddress);
        labAddress.setBounds(120, 128, 248, 32);

        //---- label6 ----
        label6.setLabelType(LabelType.KEY);
        label6.setText("Action");
        label6.setName("label6");
        add(label6);
        label6.setBounds(16, 184, 96, 21);

        //======== jScrollPane2 ========
        {
            jScrollPane2.setName("jScrollPane2");

            //---- eLog ----
            eLog.setFont(new Font("Monospaced", Font.PLAIN, 11));
            eLog.setName("eLog");
            jScrollPane2.setViewportView(eLog);
        }
        add(jScrollPane2);
        jScrollPane2.setBounds(120, 248, 248, 192);

        //---- label9 ----
        label9.setLabelType(LabelType.KEY);
        label9.setText("Log");
        label9.setName("label9");
        add(label9);
        label9.setBounds(16, 248, 96, 21);

        //---- eLog1 ----
        eLog1.setEditable(false);
        eLog1.setContentType("text/html");
        eLog1.setFont(new Font("Dialog", Font.PLAIN, 11));
        eLog1.setText("<html>\r\n  <head>\r\n\r\n  </head>\r\n  <body>\r\n    <p style=\"margin-top: 0; font-family: sans-serif; font-size: 8px;\">\r\n      <span style=\"color: red\">red</span> - host, " + "      \n" + "      <span style=\"color: blue\">blue</span> - terminal\n    </p>\r\n  </body>\r\n</html>\r\n");
        eLog1.setName("eLog1");
        eLog1.setOpaque(false);
        add(eLog1);
        eLog1.setBounds(120, 440, 248, 16);

        //---- label10 ----
        label10.setLabelType(LabelType.TITLE);
        label10.setText("Card terminal management");
        label10.setName("label10");
        add(label10);
        label10.setBounds(16, 8, 352, 24);
    }

    Button button3;
    JTextPane eLog;
    JTextPane eLog1;
    JScrollPane jScrollPane2;
    Label labAddress;
    Label labProgress;
    Label labResult;
    Label labType;
    Label label10;
    Label label4;
    Label label6;
    Label label7;
    Label label8;
    Label label9;

    private void button3ActionPerformed(ActionEvent e) {
        // The semaphore is cancelled before goBack, so the pending test is signalled through the
        // semaphore it was given.
        cancellationSemaphore.cancel();
        goBack();
    }

}
