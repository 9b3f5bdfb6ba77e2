/*
 * Covers signing in and out: empty and wrong logins, keeping the session across a reload, the
 * local form of the OpenID Connect sign-in, changing one's password, and the reload offer after a
 * release change. Tests start on the login page and tell its fields apart from the OpenID Connect
 * form's fields, which carry the ids username and password.
 */
package com.peldavik.ui.webconsole.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.time.Duration;

/**
 * Open the console, log in and its errors, reload with the session, sign in
 * through OpenID Connect, change one's password and log out, the release-version check.
 */
public class StartAndSessionIT extends BrowserTest {

    /**
     * The console's own password input, kept apart from the OpenID Connect form's input that has
     * the id password.
     */
    private static final By LOGIN_PASSWORD = By.cssSelector("input[type=password]:not(#password)");

    @Test
    public void logsInAndKeepsTheSessionOnReload() {
        waitForText("Login to Cluster stand-in");
        waitForText("Local sign-in");
        // Pressing Login with nothing typed asks for a username first.
        click("Login");
        waitForText("Enter your username");
        type(By.cssSelector("input[type=text]:not(#username)"), "admin");
        click("Login");
        // With only a username given, the password is asked for next.
        waitForText("Enter your password");
        login("admin", "wrong");
        waitForText("Invalid user name or password");
        login("admin");
        waitForText("Dashboard");
        driver.navigate().refresh();
        waitForText("Dashboard");
        // No password input after the reload, so the session was kept and no new login was needed.
        assertTrue(driver.findElements(LOGIN_PASSWORD).isEmpty());
    }

    @Test
    public void signsInThroughOpenIdConnect() {
        // Uses the form fields with ids username, password and signin.
        click("Local sign-in");
        type(By.id("username"), "admin");
        type(By.id("password"), "admin");
        driver.findElement(By.id("signin")).click();
        waitForText("Dashboard");
    }

    @Test
    public void changesThePasswordAndLogsOut() {
        login("admin");
        waitForText("Dashboard");
        clickIcon("fa-user");
        click("Change password…");
        // The dialog has two password inputs: the first gets the text here, the second gets it on
        // the next line.
        type(By.cssSelector(".gwt-DialogBox input[type=password]"), "admin");
        driver.findElements(By.cssSelector(".gwt-DialogBox input[type=password]")).get(1).sendKeys("admin");
        driver.findElement(By.xpath("//button[text()='Change password']")).click();
        waitForText("Password changed");
        clickIcon("fa-user");
        click("Logout");
        waitForText("Login to Cluster stand-in");
    }

    @Test
    public void offersAReloadForAChangedReleaseVersion() {
        // A release version stored in the browser that differs from the served one makes the
        // console ask to reload after login.
        waitForText("Login to Cluster stand-in");
        ((JavascriptExecutor) driver).executeScript(
                "localStorage.setItem('Xssui.releaseVersion', 'an older version')");
        login("admin");
        Alert confirm = new WebDriverWait(driver, Duration.ofSeconds(20))
                .until(ExpectedConditions.alertIsPresent());
        assertEquals("A new version of the web console is available. Reload the page now?",
                confirm.getText());
        // Declining the reload keeps the current page, and the dashboard still loads.
        confirm.dismiss();
        waitForText("Dashboard");
    }
}
