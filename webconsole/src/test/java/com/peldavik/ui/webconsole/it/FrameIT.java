package com.peldavik.ui.webconsole.it;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.Select;

/**
 * The side menu with its counts, status colours and active entry, the header and
 * the notification bar; the links between pages; the support dump behind the licence.
 */
public class FrameIT extends BrowserTest {

    @Test
    public void menuOpensEveryPageAndShowsCountsAndStatus() {
        login("admin");
        waitForHeader("Dashboard");
        clickIcon("fa-info-circle");
        click("Messages…");
        // the list of messages, with each earlier one's time ("[2026 Dec 17 12:59:04] - ...")
        waitFor(By.xpath("//*[text()='No messages yet.' or starts-with(text(), '[')]"));
        // the seeded three, or more when other tests created some
        waitFor(menuCell("Volumes", 1, "[number(normalize-space()) >= 3]"));
        assertEquals("rgba(229, 57, 53, 1)", waitFor(menuCell("Alerts", 2, "//i")).getCssValue("color"));
        assertEquals("rgba(251, 192, 45, 1)", waitFor(menuCell("Devices", 2, "//i")).getCssValue("color"));
        for (String module : new String[] {"Volumes", "Quotas", "Policy Rules", "Tasks", "Alerts",
                "Clients", "Services", "Devices", "Audit Log"}) {
            click(module);
            waitForHeader(module);
            waitFor(By.xpath("//td/div[text()='" + module + "' and contains(@style, 'bold')]"));
        }
        click("Configuration");
        waitForHeader("General");
        for (String page : new String[] {"License", "Health Manager", "S3 Gateway Services",
                "User Directory", "Directory Service", "SMTP", "Alerting Rules",
                "Notification Rules"}) {
            click(page);
            waitForHeader(page);
        }
    }

    @Test
    public void linksLandOnTheTargetWithItsFilter() {
        login("admin");
        click("One device requires manual intervention");
        waitForHeader("Devices");
        assertEquals("Group by status", new Select(waitFor(By.tagName("select")))
                .getFirstSelectedOption().getText());
        driver.navigate().back();
        click("Device 1004 on host-b is offline");
        waitForHeader("Alerts");
        assertEquals("device/offline-1004", waitFor(By.cssSelector("input.gwt-TextBox"))
                .getAttribute("value"));
        driver.navigate().back();
        waitForText("Device 1004 on host-b is offline");
        // the dashboard links to the rules while the policy engine is off; other tests may turn it on
        if (!driver.findElements(By.xpath("//*[normalize-space(text())='Policy Engine Rules']"))
                .isEmpty()) {
            click("Policy Engine Rules");
            waitForHeader("Policy Rules");
        }
    }

    @Test
    public void supportDumpIsBehindTheLicense() {
        login("admin");
        waitForHeader("Dashboard");
        clickIcon("fa-life-ring");
        click("Support…");
        waitForText("Support dumps are not part of your license.");
    }

    /**
     * The header above the page: unlike the menu's entries, it sits in no table.
     */
    private void waitForHeader(String title) {
        waitFor(By.xpath("//div[normalize-space(text())='" + title + "' and not(ancestor::table)]"));
    }

    /**
     * A cell of the menu entry's row, counted from the title's (1 the count, 2 the status dot),
     * and the path below it.
     */
    private By menuCell(String entry, int cell, String path) {
        return By.xpath("//td[div[text()='" + entry + "']]/following-sibling::td[" + cell + "]" + path);
    }
}
