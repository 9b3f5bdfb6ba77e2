package com.peldavik.ui.webconsole.it;

import com.peldavik.stubs.ClusterState;
import com.peldavik.stubs.StandInManagementInterface;
import com.peldavik.stubs.host.StandInHost;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Base of the browser tests: one host for the whole run (its loopback services have fixed
 * ports), on the stand-in cluster from the seed, and a headless Chromium per test.
 */
public abstract class BrowserTest {

    private static String baseUrl;

    /** The stand-in cluster's state, for a test that needs the cluster as the seed starts it. */
    protected static ClusterState state;

    protected WebDriver driver;

    @Before
    public void openBrowser() throws Exception {
        synchronized (BrowserTest.class) {
            if (baseUrl == null) {
                state = new ClusterState(ClusterState.parseSeed(new InputStreamReader(
                        BrowserTest.class.getResourceAsStream(
                                StandInManagementInterface.SEED_RESOURCE),
                        StandardCharsets.UTF_8)));
                Server server = StandInHost.start(0, System.getProperty(StandInHost.WEB_APP,
                        "target/webconsole-1.0-SNAPSHOT"), state);
                baseUrl = "http://127.0.0.1:"
                        + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
            }
        }
        ChromeOptions options = new ChromeOptions();
        options.setBinary("/usr/bin/chromium");
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic",
                "--no-first-run", "--disable-background-networking", "--disable-component-update",
                "--disable-sync", "--window-size=1400,1000");
        driver = new ChromeDriver(options);
        driver.get(baseUrl);
    }

    @After
    public void closeBrowser() {
        driver.quit();
    }

    protected String baseUrl() {
        return baseUrl;
    }

    protected WebElement waitFor(By by) {
        return new WebDriverWait(driver, Duration.ofSeconds(20))
                .until(ExpectedConditions.visibilityOfElementLocated(by));
    }

    /**
     * The visible element whose own text is the given one.
     */
    protected WebElement waitForText(String text) {
        return waitFor(By.xpath("//*[normalize-space(text())='" + text + "']"));
    }

    protected void click(String text) {
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions.elementToBeClickable(
                By.xpath("//*[normalize-space(text())='" + text + "']"))).click();
    }

    /**
     * Logs in through the login dialog (not the host page's hidden form that it fills); the
     * password of a seeded user is its name.
     */
    protected void login(String user) {
        login(user, user);
    }

    protected void login(String user, String password) {
        type(By.cssSelector("input[type=text]:not(#username)"), user);
        type(By.cssSelector("input[type=password]:not(#password)"), password);
        click("Login");
    }

    /**
     * Clicks the shown one of the Font Awesome icons of the class (e.g. the side menu's
     * "fa-user").
     */
    protected void clickIcon(String iconClass) {
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> d.findElements(
                By.cssSelector("i." + iconClass)).stream().filter(WebElement::isDisplayed)
                .findFirst().orElse(null)).click();
    }

    protected void type(By field, String text) {
        WebElement element = waitFor(field);
        element.clear();
        element.sendKeys(text);
    }

    protected void button(String text) {
        waitFor(By.xpath("//button[normalize-space(text())='" + text + "']")).click();
    }

    /**
     * Opens the burger menu of the list row (or group) that shows the text.
     */
    protected void rowMenu(String rowText) {
        waitFor(By.xpath("//*[normalize-space(text())='" + rowText
                + "']/ancestor::*[.//*[text()='\u2630']][1]//*[text()='\u2630']")).click();
    }

    protected void waitForInvisible(String text) {
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions
                .invisibilityOfElementLocated(By.xpath("//*[normalize-space(text())='" + text + "']")));
    }
}
