/*
 * Exercises the console's list pages: sorting by a header, filtering through the text box, row
 * menus, grouping selects, and the query checker's hints. Each test logs in, goes to a list, and
 * waits for rows to appear or disappear instead of checking counts. Deregistering a client also
 * checks that the status page opens in a second browser window.
 */
package com.peldavik.ui.webconsole.it;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.time.Duration;

/**
 * The alert, audit log, client, device, quota and service lists.
 */
public class ListsIT extends BrowserTest {

    private void filter(String text) {
        // Enter applies the filter. An empty text followed by Enter clears it.
        type(By.cssSelector("input.gwt-TextBox"), text + Keys.ENTER);
    }

    @Test
    public void filtersAndSortsAlertsAndAuditLog() {
        login("monitor");
        click("Alerts");
        waitForText("Volume projects has files with errors");
        click("Status");
        // Clicking the header sorts by it, and the ▲ mark next to "Status" shows the sort.
        waitFor(By.xpath("//*[text()='Status']/following-sibling::*[text()='\u25b2']"));
        filter("offline");
        waitForInvisible("Volume projects has files with errors");
        waitForText("Device 1004 on host-b is offline");

        click("Audit Log");
        waitForText("analyze");
        filter("HealthManager");
        waitForInvisible("analyze");
        waitForText("submit");
    }

    @Test
    public void deregistersClientAndOpensStatusPage() {
        login("admin");
        click("Clients");
        filter("retired");
        // The localhost row must leave the list before the retired host's row menu is used.
        waitForInvisible("localhost");
        rowMenu("retired-host");
        click("Deregister\u2026");
        button("Deregister");
        // The filter stays "retired", so removing that client empties the list.
        waitForText("No clients.");

        filter("");
        rowMenu("localhost");
        String console = driver.getWindowHandle();
        click("Open status page");
        // Waits for the status page's window before switching to it.
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions.numberOfWindowsToBe(2));
        // Switches to the one handle that is not the console's window.
        for (String window : driver.getWindowHandles()) {
            if (!window.equals(console)) {
                driver.switchTo().window(window);
            }
        }
        waitFor(By.xpath("//h1[text()='CLIENT 7b1e4c2d-8a3f-4d6e-b5c9-1f2a3b4c5d01']"));
    }

    @Test
    public void queriesDevicesServicesAndQuotas() {
        login("admin");
        click("Devices");
        new Select(waitFor(By.tagName("select"))).selectByVisibleText("Group by status");
        waitForText("offline");
        click("Hostname");
        filter("id = 1004");
        // The row with id 1001 must go, since only id 1004 matches.
        waitForInvisible("1001");
        // as typed, what may follow at the caret
        type(By.cssSelector("input.gwt-TextBox"), "hostname ");
        waitForText("Expected an operator after \"hostname\". Expected one of: =, !=, in");

        click("Services");
        new Select(waitFor(By.tagName("select"))).selectByVisibleText("Group by service type");
        filter("serviceType = \"metadata\"");
        waitForInvisible("0d6c9a3e-2f41-4b7e-9a15-3c8e51f0a103");
        // Of two services, only the metadata one (…a102) stays under the filter.
        waitForText("0d6c9a3e-2f41-4b7e-9a15-3c8e51f0a102");

        click("Volumes");
        rowMenu("archive");
        click("Edit volume quota");
        type(By.cssSelector(".gwt-DialogBox input[type=text]"), "5");
        button("Save");
        click("Quotas");
        // The quota of 5 set on archive shows up on the Quotas page.
        waitForText("file count: 1 of 5");
        filter("targetName = \"home\"");
        waitForInvisible("archive");
    }
}
