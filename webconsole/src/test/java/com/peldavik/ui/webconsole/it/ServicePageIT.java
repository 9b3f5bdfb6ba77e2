/*
 * Opens one service's page from the Services list, shows its full log, downloads the log into a
 * temporary folder, and opens its status page in a second window through the proxy. Chrome is told
 * over DevTools to allow downloads into that folder, so the file can be found by its name.
 */
package com.peldavik.ui.webconsole.it;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * The service page with the proxy servlet as the page reaches it: a service's details, its log,
 * its status page through the proxy and the log download.
 */
public class ServicePageIT extends BrowserTest {

    /**
     * The service whose page is opened; its ID is used in the log line, the file name, the title
     * and the proxy URLs.
     */
    private static final String REGISTRY = "0d6c9a3e-2f41-4b7e-9a15-3c8e51f0a101";

    @Test
    public void showsTheServiceItsLogAndStatusPage() throws Exception {
        // A new temporary folder for each run, so older downloads cannot match.
        File downloads = Files.createTempDirectory("downloads").toFile();
        ((ChromeDriver) driver).executeCdpCommand("Browser.setDownloadBehavior",
                Map.of("behavior", "allow", "downloadPath", downloads.getAbsolutePath()));
        login("admin");
        click("Services");
        // Clicks the localhost cell nearest before "registry", which opens that service's page.
        waitFor(By.xpath("//div[text()='registry']/preceding::div[text()='localhost'][1]")).click();
        waitForText("Logs for the Registry Service running on localhost (127.0.0.1)");
        waitForText("available");
        new Select(waitFor(By.tagName("select"))).selectByVisibleText("show full log");
        waitFor(By.xpath("//*[contains(text(), 'I DIRECTORY_SERVICE " + REGISTRY + " running')]"));

        click("download log");
        // The name starts with the ID with dashes turned into underscores plus "_log_", as in
        // "0d6c9a3e_2f41_4b7e_9a15_3c8e51f0a101_log_", and ends in ".txt". The wait ends once
        // exactly one such file exists.
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> {
            File[] files = downloads.listFiles((dir, name) -> name.startsWith(
                    REGISTRY.replace('-', '_') + "_log_") && name.endsWith(".txt"));
            return files.length == 1;
        });

        String page = driver.getWindowHandle();
        click("Service status page");
        // Waits for the status page's window, then switches to the handle that is not the service
        // page's.
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> d.getWindowHandles().size() == 2);
        driver.switchTo().window(driver.getWindowHandles().stream().filter(h -> !h.equals(page))
                .findFirst().get());
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(
                ExpectedConditions.titleIs("DIRECTORY_SERVICE " + REGISTRY));
        // The page was reached through the proxy with the service's ID as uuid.
        assertTrue(driver.getCurrentUrl().contains("proxy?uuid=" + REGISTRY));
        // the status page's links lead through the proxy too
        assertTrue(driver.findElement(By.linkText("Log")).getAttribute("href")
                .endsWith("proxy?uuid=" + REGISTRY + "&page=log"));
    }
}
