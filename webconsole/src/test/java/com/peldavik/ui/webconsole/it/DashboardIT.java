/*
 * Checks the dashboard against seeded cluster data as an admin: alert dialogs, usage and
 * top-consumer figures, silencing an alert from its row menu, and the one-time switch to the
 * policy engine. The switch is done only if its link is still shown, and afterwards the link must
 * be gone.
 */
package com.peldavik.ui.webconsole.it;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.time.Duration;
import java.util.List;

/**
 * The dashboard.
 */
public class DashboardIT extends BrowserTest {

    private static final String POLICY_ENGINE_LINK = "Switch the cluster to using the Policy Engine";

    @Test
    public void showsHealthUsageTopActivityAndAlerts() {
        login("admin");
        click("Degraded fault-tolerance");
        waitForText("Device 1004 is OFFLINE");
        click("Close");
        click("One device requires manual intervention");
        // This text comes from the device page reached through the link; back returns to the
        // dashboard.
        waitForText("NV-1600");
        driver.navigate().back();
        // device usage, utilization (latest value) and the top consumer, from the seeded metrics
        waitForText("2.1 TB of 8.0 TB");
        waitForText("120 GB of 500 GB");
        waitForText("41%");
        waitForText("80%");
        waitForText("850 IOPS");
        // the key store is not set up: nothing to unlock
        assertFalse(isShown("Key Store requires unlock"));

        String alert = "Volume projects has files with errors";
        List<WebElement> menus = driver.findElements(By.xpath(
                "//*[normalize-space(text())='" + alert + "']/following::*[normalize-space(text())='☰'][1]"));
        // The first ☰ after the alert's text is the menu on that alert's row.
        menus.get(0).click();
        click("Silence for 1 hour");
        // Silencing must remove the alert from the list; the other alert must still be shown.
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions.invisibilityOfElementLocated(
                By.xpath("//*[normalize-space(text())='" + alert + "']")));
        waitForText("Device 1004 on host-b is offline");

        // the policy-engine notice, unless another test switched the cluster already
        if (isShown(POLICY_ENGINE_LINK)) {
            click(POLICY_ENGINE_LINK);
            waitForText("Switch to Policy Engine");
            click("Proceed");
            waitForText("Device 1004 on host-b is offline");
        }
        // The dashboard shows its usage again after the switch, and the link must stay hidden from
        // now on.
        waitForText("2.1 TB of 8.0 TB");
        assertFalse(isShown(POLICY_ENGINE_LINK));
    }

    /**
     * Trims spaces before comparing the text and returns on the first displayed match.
     */
    private boolean isShown(String text) {
        for (WebElement element : driver.findElements(By.xpath("//*[normalize-space(text())='" + text + "']"))) {
            if (element.isDisplayed()) {
                return true;
            }
        }
        return false;
    }
}
