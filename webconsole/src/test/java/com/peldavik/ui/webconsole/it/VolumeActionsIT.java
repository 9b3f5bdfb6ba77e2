/*
 * Browser tests for the volume page. They cover creating, renaming and erasing volumes; editing
 * labels, quota, networks and buckets; running tasks, the analyze query, reports and downloads;
 * checking actions that are not licensed; and managing tenants. Shared helpers log in and open the
 * volume page, find a row by its name cell and open the ☰ menu nearest before it, and read an
 * element's class to compare how menu entries are shown. Names of created volumes and tenants
 * carry System.nanoTime modulo 100000, which is at most five digits.
 */
package com.peldavik.ui.webconsole.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.peldavik.proto.MGMTAPI;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Volume actions, volume tasks and queries, tenants and the key store.
 */
public class VolumeActionsIT extends BrowserTest {

    /**
     * An XPath condition for the research tenant's group header, whose text starts with Research (
     * followed by a count. Because it contains '(', menuOf uses it as a condition.
     */
    private static final String RESEARCH = "starts-with(normalize-space(text()), 'Research (')";

    /** Create (with a policy), rename, delete and cancel the erasure. */
    @Test
    public void createsRenamesAndErasesAVolume() {
        String name = createVolume(true);
        // The rename input is the first input after the Volume name label.
        menuOf(name, "Rename volume");
        type(By.xpath("//*[text()='Volume name']/following::input[1]"), name + "b");
        click("Save");
        waitForText(name + "b");
        menuOf(name + "b", "Delete volume and erase data");
        click("Delete");
        waitForText("scheduled for deletion");
        // Reopens the menu of the renamed row so its entries can be compared after the deletion
        // was scheduled.
        menuOf(name + "b");
        // The two entries carry different classes, so they are styled differently once the volume
        // waits for deletion.
        assertNotEquals(classOf("Cancel volume erasure"), classOf("Rename volume"));
        click("Cancel volume erasure");
        click("Cancel erasure");
        // Waits up to 20 s for the notice to disappear, which shows that the erasure was canceled.
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions.invisibilityOfElementLocated(
                By.xpath("//*[normalize-space(text())='scheduled for deletion']")));
        click("Policy Rules");
        // With a policy, the volume gets its own rule, listed under a name that starts with
        // Volume- and the volume name.
        waitFor(By.xpath("//*[starts-with(normalize-space(text()), 'Volume-" + name + "')]"));
    }

    /**
     * Without the policy engine, as the seeded cluster starts, nothing offers a volume
     * configuration, so selecting one stops at the empty configuration field.
     */
    @Test
    public void selectsNoConfigurationWithoutPolicyEngine() {
        MGMTAPI.SystemConfiguration system = state.getSystemConfiguration();
        // state holds the cluster behind the browser session; the policy engine flag is turned off
        // for this test only.
        state.setSystemConfiguration(system.toBuilder().setPolicyEngineEnabled(false).build());
        try {
            openVolumes();
            menuOf("home", "Select volume configuration");
            waitForText("Select Volume Configuration");
            click("Save");
            waitForText("Configuration field is empty.");
        } finally {
            // Restores the configuration even when a step fails, so later tests see the policy
            // engine as it was.
            state.setSystemConfiguration(system);
        }
    }

    /** Labels, quota, access networks, S3 bucket. */
    @Test
    public void editsLabelsQuotaNetworksAndBucket() {
        String name = createVolume(false);
        menuOf(name, "Edit volume labels");
        click("Add label");
        type(By.xpath("//*[text()='Edit Labels']/following::input[1]"), "gold");
        click("Save");
        waitForText("labels: gold");
        menuOf(name, "Edit volume quota");
        // Sets a quota of 10 GB; the empty volume then shows 0% of logical disk space.
        type(By.xpath("//*[text()='Logical disk space (GB)']/following::input[1]"), "10");
        click("Save");
        waitForText("0% logical disk space");
        menuOf(name, "Configure access networks");
        type(By.xpath("//*[text()='Networks']/following::textarea[1]"), "10.0.0.0/8");
        click("Save");
        // Access networks are stored in the tenant's configuration, so the success message names
        // the research tenant.
        waitForText("Tenant domain configuration \"Research\" successfully updated.");
        menuOf(name, "Publish volume as S3 bucket");
        click("Publish");
        // A published volume shows its bucket and labels together in one text.
        waitForText("bucket " + name + " · labels: gold");
        menuOf(name);
        // Once the volume is published, Unpublish is styled differently from Publish.
        assertNotEquals(classOf("Unpublish S3 bucket"), classOf("Publish volume as S3 bucket"));
        click("Unpublish S3 bucket");
        click("Unpublish");
        waitForText("Volume \"" + name + "\" successfully unpublished");
        // The networks show in the expanded row, and the bucket text is gone from the page.
        expand(name);
        waitForText("10.0.0.0/8");
        assertTrue(driver.findElements(By.xpath("//*[text()='bucket " + name + " · labels: gold']")).isEmpty());
    }

    /** Snapshots and mirrored volumes are licensed; the stand-in grants neither. */
    @Test
    public void offersNoSnapshotsOrMirrorsWithoutLicence() {
        openVolumes();
        expand("home");
        waitForText("no snapshots");
        menuOf("home");
        // Create snapshot differs from an available entry, while Delete snapshot(s) and Disconnect
        // mirrored volume are styled the same as it.
        assertNotEquals(classOf("Rename volume"), classOf("Create snapshot"));
        assertEquals(classOf("Create snapshot"), classOf("Delete snapshot(s)"));
        assertEquals(classOf("Create snapshot"), classOf("Disconnect mirrored volume"));
        // Escape closes the open menu before the Volume ▾ menu is opened.
        driver.findElement(By.tagName("body")).sendKeys(Keys.ESCAPE);
        click("Volume ▾");
        // Create mirrored volume is styled unlike Create volume.
        assertNotEquals(classOf("Create volume"), classOf("Create mirrored volume"));
    }

    /** Tasks, the analyze query, the report and the downloads. */
    @Test
    public void runsTasksQueriesReportAndDownloads() throws Exception {
        openVolumes();
        menuOf("projects", "Scrub volume");
        click("Start task");
        // Waits for a notice that starts with Scrub task and contains submitted.
        waitFor(By.xpath("//*[starts-with(normalize-space(text()), 'Scrub task') and contains(text(), 'submitted.')]"));
        menuOf("projects");
        // Copy files and Recode files look alike, and both look unlike Scrub volume.
        assertNotEquals(classOf("Scrub volume"), classOf("Copy files"));
        assertEquals(classOf("Copy files"), classOf("Recode files"));
        driver.findElement(By.tagName("body")).sendKeys(Keys.ESCAPE);

        expand("projects");
        click("Analyze now");
        // Clicks the first Cancel after Analyze now, which stops the running analysis; the second
        // run is left to finish.
        waitFor(By.xpath("//*[text()='Analyze now']/following::*[text()='Cancel'][1]")).click();
        waitForText("Analysis cancelled.");
        click("Analyze now");
        waitForText("Analysis finished.");

        // A fresh temporary directory receives the downloads, so counting its files counts only
        // this test's downloads.
        File dir = Files.createTempDirectory("downloads").toFile();
        Map<String, Object> download = new HashMap<>();
        download.put("behavior", "allow");
        download.put("downloadPath", dir.getAbsolutePath());
        ((ChromeDriver) driver).executeCdpCommand("Browser.setDownloadBehavior", download);
        click("download");
        waitFor(By.xpath("//*[text()='download list']")).click();
        // Both reports must arrive: exactly two files, one file-error report and one
        // failure-domain report of a volume. dir.list() is read again on each poll.
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> dir.list().length == 2
                && String.join(" ", dir.list()).contains("file-error-report-volume-")
                && String.join(" ", dir.list()).contains("file-failure-domain-report-volume-"));

        // The report opens in a second window; the loop switches to the handle that is not the
        // original page.
        String page = driver.getWindowHandle();
        click("volume report");
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> d.getWindowHandles().size() == 2);
        for (String handle : driver.getWindowHandles()) {
            if (!handle.equals(page)) {
                driver.switchTo().window(handle);
            }
        }
        // 3 files, 2 with errors, matches the counts of the projects volume.
        waitForText("3 files, 2 with errors.");
    }

    /** Tenants; the key store needs the licensed encryption feature. */
    @Test
    public void createsRenamesAndDeletesATenant() {
        // Keeps up to five digits of the nanosecond clock; for example, a clock ending in
        // 4271234567 gives ten34567.
        String name = "ten" + System.nanoTime() % 100000;
        openVolumes();
        // no key store button (initialize or unlock) without the licensed encryption feature
        for (WebElement button : driver.findElements(By.tagName("button"))) {
            assertFalse(button.isDisplayed() && button.getText().isEmpty());
        }
        click("Tenant ▾");
        click("Create tenant");
        type(By.xpath("//*[text()='Create Tenant Domain']/following::input[1]"), name);
        click("Create");
        // The tenant's group header starts with its name and ' ('. Since the condition contains
        // '(', menuOf takes it as it is.
        String group = "starts-with(normalize-space(text()), '" + name + " (')";
        waitFor(By.xpath("//*[" + group + "]"));
        menuOf(group);
        click("Rename tenant");
        type(By.xpath("//*[text()='Rename Tenant Domain']/following::input[1]"), name + "b");
        click("Save");
        group = "starts-with(normalize-space(text()), '" + name + "b (')";
        waitFor(By.xpath("//*[" + group + "]"));
        menuOf(group);
        click("Delete tenant");
        click("Delete");
        // Waits up to 20 s for the renamed tenant's header to disappear.
        new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions.invisibilityOfElementLocated(
                By.xpath("//*[" + group + "]")));
    }

    /**
     * Creates the volume from the research group's menu, and with withPolicy also adds the
     * selected policy. Returns the name once it shows on the page.
     */
    private String createVolume(boolean withPolicy) {
        String name = "vol" + System.nanoTime() % 100000;
        openVolumesWithPolicyEngine();
        menuOf(RESEARCH);
        click("Create volume");
        type(By.xpath("//*[text()='Volume name']/following::input[1]"), name);
        if (withPolicy) {
            click("add selected policy");
        }
        click("Create");
        waitForText(name);
        return name;
    }

    /**
     * Waits for the Dashboard before leaving it, then for the research group, which shows that the
     * volume list has loaded.
     */
    private void openVolumes() {
        login("admin");
        waitForText("Dashboard");
        click("Volumes");
        waitFor(By.xpath("//*[" + RESEARCH + "]"));
    }

    /** Without the policy engine no volume configuration can be chosen: the dashboard switches. */
    private void openVolumesWithPolicyEngine() {
        login("admin");
        waitForText("Dashboard");
        // The link is found only while the cluster lacks the policy engine. When it is absent or
        // hidden the loop does nothing, so repeated calls change nothing.
        for (WebElement link : driver.findElements(By.xpath(
                "//*[normalize-space(text())='Switch the cluster to using the Policy Engine']"))) {
            if (link.isDisplayed()) {
                link.click();
                click("Proceed");
                waitForText("Dashboard");
            }
        }
        click("Volumes");
        waitFor(By.xpath("//*[" + RESEARCH + "]"));
    }

    private void expand(String volume) {
        // preceding:: runs backwards in document order, so [1] is the + nearest before the name
        // cell, which is the one in the volume's own row.
        waitFor(By.xpath("//*[normalize-space(text())='" + volume + "']/preceding::*[normalize-space(text())='+'][1]"))
                .click();
    }

    /** Opens the ☰ menu of the row whose name cell is the given one or matches the condition. */
    private void menuOf(String nameOrCondition) {
        String condition = nameOrCondition.contains("(") ? nameOrCondition
                : "normalize-space(text())='" + nameOrCondition + "'";
        waitFor(By.xpath("//*[" + condition + "]/preceding::*[normalize-space(text())='☰'][1]")).click();
    }

    /**
     * Opens the row's menu, then clicks the entry.
     */
    private void menuOf(String volume, String entry) {
        menuOf(volume);
        click(entry);
    }

    /**
     * Reads the class attribute of the element that shows the text; the tests compare these to
     * tell how two entries are styled.
     */
    private String classOf(String text) {
        return waitForText(text).getAttribute("class");
    }
}
