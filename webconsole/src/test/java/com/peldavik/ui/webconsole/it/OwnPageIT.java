package com.peldavik.ui.webconsole.it;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.time.Duration;

/**
 * The own page is behind the licensed feature FEATURE_MANAGEMENT_UNPRIVILEGED_USER, which
 * the stand-in does not grant: an unprivileged user finds no menu entry, and the page at its
 * address shows none of its boxes. Its server calls are tested in XssuiServiceImplTest.
 */
public class OwnPageIT extends BrowserTest {

    @Test
    public void ownPageIsBehindTheLicense() {
        login("alice");
        waitForText("Dashboard");
        assertTrue(hidden("My Peldavik"));
        driver.get(baseUrl() + "#MyPeldavikPageState:");
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> !hidden("My Peldavik"));
        assertTrue(hidden("My Usage") && hidden("My Access Keys"));
    }

    private boolean hidden(String text) {
        return driver.findElements(By.xpath("//*[text()='" + text + "']")).stream()
                .noneMatch(WebElement::isDisplayed);
    }
}
