/*
 * Drives the console's configuration pages in a browser, as an admin and as a read-only user. The
 * tests check that edits save, that Discard brings back the saved values, and that pages outside
 * the licence send the browser to the dashboard. Each test logs in, moves by menu clicks or by an
 * address token after '#', fills inputs found by their label, and waits on texts or field values;
 * the LDAP form's timer is the one place it sleeps. All waits here share one WebDriverWait, built
 * before each test, that skips stale-element errors. The LDAP test runs its own loopback socket
 * server for the console to bind against.
 */
package com.peldavik.ui.webconsole.it;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/**
 * The configuration pages load, save, discard, and are read-only without full access.
 */
public class ConfigurationIT extends BrowserTest {

    /**
     * Rebuilt before every test by createWait; used by waitForValue and the lambda waits, which
     * retry their condition until it holds or 20 seconds pass.
     */
    private WebDriverWait wait;

    /**
     * The cast is needed because ignoring returns the FluentWait type; the call returns the same
     * WebDriverWait object, so the cast holds.
     */
    @Before
    public void createWait() {
        // a page that re-renders replaces the element between finding and reading it
        wait = (WebDriverWait) new WebDriverWait(driver, Duration.ofSeconds(20))
                .ignoring(StaleElementReferenceException.class);
    }

    @Test
    public void smtpSavesDiscardsAndSendsATestMail() {
        login("admin");
        click("Configuration");
        click("SMTP");
        // Port 1 on the loopback address gives the test mail a server that fails to deliver.
        type(field("Host"), "127.0.0.1");
        type(field("Port"), "1");
        type(field("Sender address"), "cluster@example.com");
        click("Save");
        waitForText("SMTP configuration updated");
        // Typed but not saved, so Discard should put back the saved host.
        type(field("Host"), "mail.example.com");
        click("Discard");
        waitForValue(field("Host"), "127.0.0.1");
        type(field("Recipients"), "ops@example.com");
        click("Send test e-mail");
        waitFor(By.xpath("//*[contains(text(),'Sending the mail through 127.0.0.1:1 failed')]"));
    }

    @Test
    public void usersAccessKeysCreatedAndDeleted() {
        login("admin");
        click("Configuration");
        click("User Directory");
        // Picks the first "Create access key" after alice's entry, which is the one on her row.
        waitFor(By.xpath("//*[text()='alice']/following::*[text()='Create access key'][1]")).click();
        click("Create new access key");
        waitForText("Access key ID:");
        // The key ID is read from the first div after its label, so the same ID can be found in
        // the list after the dialog closes.
        String keyId = driver.findElement(By.xpath("//*[text()='Access key ID:']/following::div[1]")).getText();
        click("Close");
        waitForText(keyId);
        // The delete control taken is the first one after the new key's ID, so only that key is
        // removed.
        driver.findElement(By.xpath("//*[text()='" + keyId + "']/following::*[text()='delete'][1]")).click();
        // Deleting asks for confirmation in a browser alert, which must be accepted before the row
        // goes away.
        wait.until(ExpectedConditions.alertIsPresent()).accept();
        wait.until(
                ExpectedConditions.invisibilityOfElementLocated(By.xpath("//*[text()='" + keyId + "']")));
    }

    /**
     * An LDAP directory against a loopback LDAP server that accepts the bind: added, tested with a
     * user, saved (and read as unchanged), edited, deleted; the seeded Keystone directory (one at
     * most) edited, tested with a user against the host's Keystone identity API, saved.
     */
    @Test
    public void userDirectories() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL. The backlog is
        // 1 and the socket is bound to loopback only. The try block closes the server after the
        // save, so everything after it runs without LDAP.
        try (ServerSocket ldapServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // Only one connection is ever accepted, so every bind must come over that one
                // connection.
                try (Socket connection = ldapServer.accept()) {
                    // each bind (of the bind user, then of the user) answered with success
                    while (connection.getInputStream().read(new byte[256]) > 0) {
                        connection.getOutputStream().write(new byte[] {0x30, 12, 2, 1, 1, 0x61, 7,
                                10, 1, 0, 4, 0, 4, 0});
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).start();
            login("admin");
            click("Configuration");
            click("Directory Service");
            click("Add LDAP Directory");
            type(field("Name"), "corp");
            type(field("URL"), "ldap://127.0.0.1:" + ldapServer.getLocalPort());
            type(field("Search base DN"), "ou=people,dc=example");
            type(field("User login attribute"), "uid");
            type(field("Username"), "admin");
            type(field("Password"), "secret");
            Thread.sleep(600); // the form's key-up timer (500 ms) marks the edits first
            click("Test LDAP configuration");
            waitFor(By.xpath("//*[contains(text(),'test was successful')]"));
            click("Save");
            waitForText("Directory service updated");
        }
        // Checked after the LDAP server has closed: the saved form reloads with the name "corp".
        waitForValue(field("Name"), "corp");
        // The test button is hidden once the directory is saved and unchanged.
        assertFalse(shown("Test LDAP configuration"));
        assertTrue(driver.findElement(By.xpath("//button[text()='Save']")).isEnabled());
        type(field("Name"), "corporate");
        click("Discard");
        waitForValue(field("Name"), "corp");
        click("DELETE SERVICE CONFIGURATION");
        // After the LDAP directory is deleted, the page shows the seeded Keystone directory.
        waitForValue(field("Name"), "Local Keystone");
        // Disabled because a Keystone directory already exists.
        assertFalse(driver.findElement(By.xpath("//button[text()='Add Keystone directory']")).isEnabled());
        type(field("Name"), "Keystone");
        type(field("Username"), "alice");
        type(field("Password"), "alice");
        click("Test Keystone configuration");
        waitFor(By.xpath("//*[contains(text(),'KEYSTONE authentication and configuration test was successful')]"));
        click("Save");
        // After the save the test button is hidden again, as it was for LDAP.
        waitForInvisible("Test Keystone configuration");
        waitForValue(field("Name"), "Keystone");
    }

    /**
     * The licence's details; file encryption is behind the licence: no menu entry, and its address
     * leads to the dashboard.
     */
    @Test
    public void licenseAndEncryption() {
        login("admin");
        click("Configuration");
        click("License");
        waitForText("IMPLICIT_EVALUATION");
        waitForText("unlimited");
        waitForText("License usage by capacity");
        assertFalse(shown("File Encryption"));
        // Opened by its address because there is no menu entry. Landing on "System Health" shows
        // the redirect to the dashboard.
        open("EncryptionConfigState:");
        waitForText("System Health");
    }

    /**
     * The certificate and signing-request pages are behind their licensed feature, opened by
     * address too (their server call is tested directly).
     */
    @Test
    public void certificatesAndSigningRequests() {
        login("admin");
        // Each token is opened from inside the Configuration section, and each must lead back to
        // the dashboard.
        for (String page : new String[] {"CsrConfigState:", "CertificateConfigState:"}) {
            click("Configuration");
            open(page);
            waitForText("System Health");
        }
    }

    /**
     * S3 gateway with an LDAP access-key attribute, health manager, device manager.
     */
    @Test
    public void s3HealthAndDeviceManager() {
        login("admin");
        click("Configuration");
        click("S3 Gateway Services");
        waitForValue(field("User object class"), "posixAccount"); // loaded, not typed into first
        type(field("User object class"), "inetOrgPerson");
        click("Save");
        waitForText("Configuration was successfully updated");
        waitForValue(field("User object class"), "inetOrgPerson");
        click("Health Manager");
        click("Save");
        waitForText("Health manager configuration was successfully updated");
        // Reached by address; the test clicks no menu entry for it.
        open("DeviceManagerConfigState:");
        type(field("Device tags (comma-separated)"), "ssd");
        click("Save");
        waitForText("Device manager configuration was successfully updated");
        type(field("Device tags (comma-separated)"), "hdd");
        click("Discard");
        waitForValue(field("Device tags (comma-separated)"), "ssd");
    }

    /**
     * Networks (general and security), general, DNS and NFS.
     */
    @Test
    public void networksGeneralDnsAndNfs() {
        login("admin");
        // The token's part after the colon picks the page's GENERAL section.
        open("NetworkConfigState:GENERAL");
        click("Add network");
        type(field("Service networks"), "10.0.0.0/16");
        click("Save");
        waitForText("Network configuration updated.");
        waitForValue(field("Service networks"), "10.0.0.0/16");
        open("NetworkConfigState:SECURITY");
        waitForText("Network encryption is not part of the license.");
        click("General");
        type(field("Cluster name"), "renamed");
        click("Discard");
        // Discard brings back the cluster name loaded from the server in place of "renamed".
        waitForValue(field("Cluster name"), "stand-in");
        // Saved with no changes; the confirmation still has to appear.
        click("Save");
        waitForText("Configuration updated.");
        open("DnsConfigState:");
        click("Save");
        waitForText("DNS configuration saved");
        open("NfsConfigState:");
        // Exports are edited in a textarea, which field cannot find because it looks only for
        // inputs.
        By exports = By.xpath("//*[text()='Exports (one a line)']/following::textarea[1]");
        type(exports, "/projects");
        click("Save");
        waitForText("Configuration successfully saved.");
        // The reload reads the exports back from the server, so the value must have been stored,
        // not only kept in the page.
        driver.navigate().refresh();
        waitForValue(exports, "/projects");
    }

    /**
     * Without full access (the read-only super user) the pages show their data without Save.
     */
    @Test
    public void readOnlyWithoutFullAccess() {
        login("monitor");
        click("Configuration");
        click("SMTP");
        // Both conditions are checked again on every poll until the Host input is disabled and no
        // displayed Save exists.
        wait.until(d -> !d.findElement(field("Host")).isEnabled() && !shown("Save"));
        click("Directory Service");
        waitForText("LDAP Directories");
        wait.until(d -> !shown("Add LDAP Directory") && !shown("Save"));
    }

    /**
     * Matches the exact text with no space trimming. True if at least one matching element is
     * displayed, so hidden copies in the page do not count.
     */
    private boolean shown(String text) {
        return driver.findElements(By.xpath("//*[text()='" + text + "']")).stream()
                .anyMatch(WebElement::isDisplayed);
    }

    /**
     * Only the part after '#' changes, so the token goes to the console's own navigation.
     */
    private void open(String token) {
        driver.get(baseUrl() + "#" + token);
    }

    /**
     * Polls until the field's value equals the text, for example "corp" after the LDAP reload.
     */
    private void waitForValue(By field, String value) {
        wait.until(
                ExpectedConditions.attributeToBe(field, "value", value));
    }

    /**
     * The input that follows the label.
     */
    private By field(String label) {
        // The following axis takes the first input anywhere after the label in document order, not
        // just a sibling. normalize-space lets labels with extra spaces match.
        return By.xpath("//*[normalize-space(text())='" + label + "']/following::input[1]");
    }
}
