/*
 * Edits the min_free_bytes parameter of an alert rule, then checks after a reload that the value
 * and unit were saved. It also filters the alert and notification rule lists. Each wait gets its
 * own 20-second WebDriverWait.
 */
package com.peldavik.ui.webconsole.it;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.time.Duration;

/**
 * The alert rules (a byte-size parameter is edited and saved) and the notification rules.
 */
public class RulesIT extends BrowserTest {

    /**
     * Searched again on every call, because a save or reload replaces the input element.
     */
    private WebElement bytesInput() {
        return waitFor(By.xpath("//*[text()='min_free_bytes']/following::input[1]"));
    }

    @Test
    public void editsAlertRuleAndListsNotificationRules() {
        login("admin");
        click("Configuration");
        click("Alerting Rules");
        // The seeded value, before any edit.
        assertEquals("100", bytesInput().getAttribute("value"));
        type(By.xpath("//*[text()='min_free_bytes']/following::input[1]"), "2");
        new Select(waitFor(By.xpath("//*[text()='min_free_bytes']/following::select[1]")))
                .selectByVisibleText("TiB");
        // The element is kept from before the save so that the wait can see it go stale.
        WebElement saved = bytesInput();
        click("Save");
        // the list is rebuilt after the save
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions.stalenessOf(saved));
        // The reload makes the page read back from the server what was stored.
        driver.navigate().refresh();
        // A new input is found after the reload and polled until its value is 2.
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(
                ExpectedConditions.attributeToBe(bytesInput(), "value", "2"));
        assertEquals("TiB", new Select(waitFor(By.xpath(
                "//*[text()='min_free_bytes']/following::select[1]"))).getFirstSelectedOption().getText());
        // Filtering by "free space" must hide the device/offline rule.
        type(By.cssSelector("input.gwt-TextBox"), "free space" + Keys.ENTER);
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions
                .invisibilityOfElementLocated(By.xpath("//*[text()='device/offline']")));

        click("Notification Rules");
        waitForText("ops@example.com");
        type(By.cssSelector("input.gwt-TextBox"), "nobody" + Keys.ENTER);
        // A filter that matches no rule shows the empty-list text.
        waitForText("No notification rules.");
    }
}
