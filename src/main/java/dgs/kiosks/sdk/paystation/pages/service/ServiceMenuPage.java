package dgs.kiosks.sdk.paystation.pages.service;

import dgs.kiosks.sdk.paystation.basis.ServicePage;
import dgs.kiosks.sdk.ui.components.Button;
import dgs.kiosks.sdk.ui.components.Label;
import dgs.kiosks.sdk.ui.components.LabelType;
import dgs.kiosks.sdk.ui.components.RaspuiPage;
import dgs.kiosks.sdk.ui.components.TouchScreen;

import java.util.function.Supplier;

/**
 * The start page: a service menu with one button per entry, each opening its service page.
 */
public class ServiceMenuPage extends ServicePage {

    private int entries = 0;

    public ServiceMenuPage() {
        setOpaque(false);
        setLayout(null);
        Label labTitle = new Label();
        labTitle.setLabelType(LabelType.TITLE);
        labTitle.setText("Service menu");
        labTitle.setName("labTitle");
        add(labTitle);
        labTitle.setBounds(16, 8, 352, 24);
        addEntry("Automatic load", ServiceAutoLoadPage::new);
        addEntry("Card terminal", CardTerminalTestPanel::new);
    }

    /**
     * Adds an entry below the others; entries are added before the page is first shown.
     * @param text the button's text
     * @param page creates the page the entry opens
     */
    public void addEntry(String text, Supplier<RaspuiPage> page) {
        Button button = new Button();
        button.setText(text);
        button.setName("entry" + entries);
        button.addActionListener(e -> TouchScreen.find(this).switchToPage(page.get()));
        add(button);
        // Design-time bounds, doubled when the page is used in runtime.
        button.setBounds(20, 60 + 70 * entries++, 344, 60);
    }

}
