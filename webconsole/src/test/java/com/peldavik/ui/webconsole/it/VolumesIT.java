/*
 * Browser test of the volume list. It checks the tenant groups, the default order, sorting by
 * logical usage, a text filter, and the expanded row with per-user and tenant usage.
 */
package com.peldavik.ui.webconsole.it;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.time.Duration;

/**
 * The volume list grouped by tenant, filtered, sorted, with volume and tenant details.
 */
public class VolumesIT extends BrowserTest {

    @Test
    public void listsFiltersSortsAndExpandsVolumes() {
        login("admin");
        click("Volumes");
        waitForText("Media (1 volumes)");
        // home starts above projects; after the click on Logical usage the order flips, which is
        // polled for up to 20 s.
        assertTrue(isAbove("home", "projects"));

        click("Logical usage");
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> isAbove("projects", "home"));

        // The filter proj hides home, which the wait checks through its invisibility.
        type(By.cssSelector("input.gwt-TextBox"), "proj" + Keys.ENTER);
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions.invisibilityOfElementLocated(
                By.xpath("//*[normalize-space(text())='home']")));
        waitForText("projects");

        waitFor(By.xpath("//*[normalize-space(text())='projects']/preceding::*[normalize-space(text())='+'][1]"))
                .click();
        waitForText("carol: 73 MB");
        waitForText("root@localhost");
        // Clicks the first details link, which shows the research tenant's usage.
        driver.findElements(By.xpath("//*[normalize-space(text())='details']")).get(0).click();
        waitForText("research: 126 MB");
    }

    /**
     * Compares the y coordinates of the first elements with each text, and is true only when first
     * lies strictly higher on the page.
     */
    private boolean isAbove(String first, String second) {
        return driver.findElement(By.xpath("//*[normalize-space(text())='" + first + "']")).getLocation().getY()
                < driver.findElement(By.xpath("//*[normalize-space(text())='" + second + "']")).getLocation().getY();
    }
}
