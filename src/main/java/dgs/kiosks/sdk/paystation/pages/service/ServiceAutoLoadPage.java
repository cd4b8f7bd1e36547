/*
 * Shows a live table of the cash containers that receive money while cash acceptance is on. The
 * constructor snapshots each container's count into startingState and hides the prototype row
 * labels. Showing the page starts acceptance with this page as listener, and each stacked bill or
 * coin calls updateView. updateView clones the prototype labels into a new Row the first time a
 * container's count differs from its snapshot, then refreshes every Row from its container. Hiding
 * the page stops acceptance and runs Service.checkCash.
 */
package dgs.kiosks.sdk.paystation.pages.service;

import dgs.kiosks.sdk.devices.CashAcceptListener;
import dgs.kiosks.sdk.devices.Devices;
import dgs.kiosks.sdk.paystation.basis.ServicePage;
import dgs.kiosks.sdk.paystation.basis.ZoneAccessAllowed;
import dgs.kiosks.sdk.paystation.data.Formats;
import dgs.kiosks.sdk.paystation.data.Service;
import dgs.kiosks.sdk.ui.components.Button;
import dgs.kiosks.sdk.ui.components.Label;

import eu.prideno.sdk.common.Currency;
import eu.prideno.sdk.common.ushm.db.CashContainer;
import eu.prideno.sdk.common.ushm.db.DeviceDbConfig;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

public final class ServiceAutoLoadPage extends ServicePage implements CashAcceptListener, ZoneAccessAllowed {

    public ServiceAutoLoadPage() {

        initComponents();
        proDeviceCurrency.setText(Formats.getCurrencySymbol());
        // Counts are stored as strings, so updateView compares them as text and Row.update parses
        // them back. Only the containers listed here get a snapshot.
        DeviceDbConfig ddc = DeviceDbConfig.getInstance(true);
        for (CashContainer cc : ddc.getCashContainers()) {
            startingState.put(cc.getCashContainerId(), "" + cc.getCount());
        }
        updateView();
        // prototype labels only serve as templates for runtime rows
        for (Component c : getComponents()) {
            // copyLabel never names its labels, so any copies made by the updateView call above
            // stay visible while the named prototypes are hidden.
            if (c.getName() != null && c.getName().startsWith("pro")) {
                c.setVisible(false);
            }
        }
    }

    @Override
    protected void justHidden() {
        Devices.stopCashAccepting();
        Service.checkCash("Auto pay in");
    }

    @Override
    protected void justShown() {
        // With this page as listener, billStacked and coinStacked fire while the page is shown.
        // justHidden stops acceptance again.
        Devices.startCashAccepting(this);
        Service.pushCash();
    }

    /**
     * Maps container id to its count at construction time, as a string; this is the baseline for
     * the accepted column.
     */
    HashMap<String, String> startingState = new HashMap<>();
    /**
     * Maps container id to its display row. Entries are added on a container's first change and
     * are never removed.
     */
    HashMap<String, Row> rows = new HashMap<>();

    private Row copy(CashContainer cc) {
        Row row = new Row();
        row.labelAccepted = copyLabel(proDeviceAccepted);
        row.labelCapacity = copyLabel(proDeviceCapacity);
        row.labelCurrency = copyLabel(proDeviceCurrency);
        row.labelName = copyLabel(proDeviceName);
        row.labelState = copyLabel(proDeviceState);
        row.labelType = copyLabel(proDeviceType);
        row.labelValue = copyLabel(proDeviceValue);
        row.container = cc;
        rows.put(cc.getCashContainerId(), row);
        // rowIndex is incremented only after all seven labels are copied, so every label of one
        // row shares the same vertical offset.
        rowIndex++;
        return row;
    }
    /**
     * Counts the rows created so far; copyLabel multiplies it by the prototype height to stack
     * rows downward.
     */
    int rowIndex = 0;

    private Label copyLabel(Label pro) {
        Label label = new Label();
        label.useInRuntime();
        // Each copy keeps the prototype's x, width and height and is shifted down by whole rows.
        // With the prototypes at y 170 and height 21, row 0 lands on y 170, row 1 on y 191 and row
        // 2 on y 212.
        label.setBounds(pro.getX(), pro.getY() + (pro.getHeight() * rowIndex), pro.getWidth(), pro.getHeight());
        label.setTranslate(false);
        // Copies start with the prototype's text. update later overwrites every label except
        // labelCurrency, which keeps the currency symbol the constructor put on proDeviceCurrency.
        label.setText(pro.getText());
        // The copy is added to the prototype's parent, this page, so it shares the same absolute
        // coordinates.
        pro.getParent().add(label);
        return label;
    }

    @Override
    public void billStacked(int count, String container, int value, Currency currency) {
        // Counts are reread from the device configuration, so a container's row appears with its
        // first stacked bill or coin.
        updateView();
        Service.logOperation("Bill stacked into " + container + ", Value = " + value);
    }

    @Override
    public void coinStacked(int count, String container, int value, Currency currency) {
        updateView();
        Service.logOperation("Coin stacked into " + container + ", Value = " + value);
    }

    class Row {

        Label labelType;
        Label labelName;
        Label labelValue;
        Label labelCurrency;
        Label labelAccepted;
        Label labelState;
        Label labelCapacity;
        CashContainer container;

        void update() {
            labelType.setText(Devices.getContainerNameLang(container.getName()));
            labelName.setText("");
            showValue(labelValue, container);
            labelCapacity.setText("" + container.getCapacity());
            // Accepted is the current count minus the snapshot. A container at 17 when the page
            // was built and at 22 now shows 5.
            labelAccepted.setText("" + (container.getCount() - Integer.parseInt(startingState.get(container.getCashContainerId()))));
            labelState.setText("" + container.getCount());
        }
    }

    private void showValue(Label label, CashContainer cc) {
        // The value is held in hundredths: integer division gives the whole part, and the
        // remainder, padded to two digits, gives the fraction. 250 gives 2.50, and 205 gives 2 and
        // 5, padded to 2.05.
        int v = cc.getValue();
        String i = String.valueOf(v / 100);
        String f = String.valueOf(v % 100);
        if (f.length() == 1) {
            f = "0" + f;
        }
        label.setText(i + "." + f);
    }

    public void updateView() {

        DeviceDbConfig ddc = DeviceDbConfig.getInstance(true);
        for (CashContainer cc : ddc.getCashContainers()) {
            // Every container returned here must have a snapshot, because ss is dereferenced
            // without a null check. Because the comparison is on strings, any change in count, up
            // or down, qualifies.
            String ss = startingState.get(cc.getCashContainerId());
            if (!ss.equals("" + cc.getCount())) {
                Row row = rows.get(cc.getCashContainerId());
                // Only the first change creates a row; later changes just refresh it below. Row
                // order therefore follows the order in which containers first changed.
                if (row == null) {
                    copy(cc);
                }
            }
        }

        // All rows are refreshed, not only the changed one, so every accepted and state column
        // shows the latest counts.
        for (Row row : rows.values()) {
            row.update();
        }

    }

    /**
     * The prototype row labels sit at y 170 under the header labels at y 140. The constructor
     * hides them, so their sample texts are never shown.
     */
    private void initComponents() {

        labTitle = new Label();
        proDeviceType = new Label();
        proDeviceName = new Label();
        proDeviceCurrency = new Label();
        proDeviceValue = new Label();
        proDeviceAccepted = new Label();
        proDeviceCapacity = new Label();
        btnCancel = new Button();
        labSubtitle = new Label();
        labCapCapacity = new Label();
        labCapState = new Label();
        proDeviceState = new Label();
        labCapAccepted = new Label();
        labCapDevice = new Label();

        //======== this ========
        labTitle.setText("Automatic load");
        labTitle.setThemeFontAspect(1);
        labTitle.setName("labTitle");
        add(labTitle);
        labTitle.setBounds(20, 70, 350, 30);

        //---- proDeviceType ----
        proDeviceType.setText("Coin hopper");
        proDeviceType.setTranslate(false);
        proDeviceType.setName("proDeviceType");
        add(proDeviceType);
        proDeviceType.setBounds(10, 170, 80, 21);

        //---- proDeviceName ----
        proDeviceName.setText("Hopper #1");
        proDeviceName.setTranslate(false);
        proDeviceName.setName("proDeviceName");
        add(proDeviceName);
        proDeviceName.setBounds(90, 170, 70, 21);

        //---- proDeviceCurrency ----
        proDeviceCurrency.setText("PLN");
        proDeviceCurrency.setTranslate(false);
        proDeviceCurrency.setName("proDeviceCurrency");
        add(proDeviceCurrency);
        proDeviceCurrency.setBounds(200, 170, 30, 21);

        //---- proDeviceValue ----
        proDeviceValue.setText("0.20");
        proDeviceValue.setTranslate(false);
        proDeviceValue.setName("proDeviceValue");
        add(proDeviceValue);
        proDeviceValue.setBounds(160, 170, 40, 21);

        //---- proDeviceAccepted ----
        proDeviceAccepted.setText("5");
        proDeviceAccepted.setThemeColorAspect(3);
        proDeviceAccepted.setTranslate(false);
        proDeviceAccepted.setName("proDeviceAccepted");
        add(proDeviceAccepted);
        proDeviceAccepted.setBounds(230, 170, 50, 21);

        //---- proDeviceCapacity ----
        proDeviceCapacity.setText("450");
        proDeviceCapacity.setTranslate(false);
        proDeviceCapacity.setName("proDeviceCapacity");
        add(proDeviceCapacity);
        proDeviceCapacity.setBounds(330, 170, 50, 21);

        //---- btnCancel ----
        btnCancel.setActionCommand("cancel");
        btnCancel.setText("Close");
        btnCancel.setName("btnCancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancelActionPerformed(e);
            }
        });
        add(btnCancel);
        btnCancel.setBounds(240, 440, 130, 60);

        //---- labSubtitle ----
        labSubtitle.setText("Cash acceptance has been enabled");
        labSubtitle.setThemeFontAspect(4);
        labSubtitle.setName("labSubtitle");
        add(labSubtitle);
        labSubtitle.setBounds(20, 110, 350, 21);

        //---- labCapCapacity ----
        labCapCapacity.setText("Capa.");
        labCapCapacity.setName("labCapCapacity");
        add(labCapCapacity);
        labCapCapacity.setBounds(330, 140, 50, 21);

        //---- labCapState ----
        labCapState.setText("State");
        labCapState.setName("labCapState");
        add(labCapState);
        labCapState.setBounds(280, 140, 50, 21);

        //---- proDeviceState ----
        proDeviceState.setText("17");
        proDeviceState.setThemeColorAspect(3);
        proDeviceState.setTranslate(false);
        proDeviceState.setName("proDeviceState");
        add(proDeviceState);
        proDeviceState.setBounds(280, 170, 50, 21);

        //---- labCapAccepted ----
        labCapAccepted.setText("Accp.");
        labCapAccepted.setName("labCapAccepted");
        add(labCapAccepted);
        labCapAccepted.setBounds(230, 140, 50, 21);

        //---- labCapDevice ----
        labCapDevice.setText("Device");
        labCapDevice.setName("labCapDevice");
        add(labCapDevice);
        labCapDevice.setBounds(10, 140, 150, 21);
    }

    private Button btnCancel;
    private Label labCapAccepted;
    private Label labCapCapacity;
    private Label labCapDevice;
    private Label labCapState;
    private Label labSubtitle;
    private Label labTitle;
    private Label proDeviceAccepted;
    private Label proDeviceCapacity;
    private Label proDeviceCurrency;
    private Label proDeviceName;
    private Label proDeviceState;
    private Label proDeviceType;
    private Label proDeviceValue;


    private void btnCancelActionPerformed(ActionEvent e) {
        // The log entry is written before goBack. This handler does not stop cash acceptance
        // itself; justHidden does that.
        Service.logOperation("Leaving auto load");
        goBack();
    }

}
