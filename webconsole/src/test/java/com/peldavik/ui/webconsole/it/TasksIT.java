/*
 * Drives the console in a browser through the task pages. It starts a scrub on the archive volume
 * with a unique comment, then filters, sorts, groups and expands tasks, and cancels, retries and
 * resumes them from row menus. Each step waits for the text or element that shows the previous
 * step took effect.
 */
package com.peldavik.ui.webconsole.it;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.support.ui.Select;

/**
 * The task list.
 */
public class TasksIT extends BrowserTest {

    private void groupBy(String text) {
        // Takes the first select element on the page, so the grouping list must be the first one
        // there.
        new Select(waitFor(By.tagName("select"))).selectByVisibleText(text);
    }

    @Test
    public void listsGroupsExpandsAndActsOnTasks() throws Exception {
        // The millisecond clock makes the comment unique per run, so filtering by it later finds
        // only the task started here.
        String comment = "it3-" + System.currentTimeMillis();
        login("admin");
        click("Volumes");
        rowMenu("archive");
        click("Scrub volume");
        type(By.cssSelector(".gwt-DialogBox input[type=text]"), comment);
        button("Start task");
        click("Tasks");
        // two tasks of a group, sorted by priority: the second click sorts them descending
        type(By.cssSelector("input.gwt-TextBox"), "ID:scrub+1 ID:analyze+2" + Keys.ENTER);
        click("Priority");
        click("Priority");
        // following:: matches any later node in document order, so this holds only when High is
        // listed before Normal.
        waitFor(By.xpath("//*[text()='High']/following::*[text()='Normal']"));
        // a filter by id opens the groups; expanding a task shows its details
        type(By.cssSelector("input.gwt-TextBox"), "ID:scrub+1" + Keys.ENTER);
        waitForText("Health manager");
        click("Scrub");
        waitFor(By.xpath("//*[contains(text(), '1 failed')]"));
        waitForText("submit.");
        click("download");

        type(By.cssSelector("input.gwt-TextBox"), comment + Keys.ENTER);
        groupBy("Group by owner");
        waitForText("User");
        groupBy("Group by type");
        rowMenu("Scrub");
        click("Cancel\u2026");
        button("Cancel");
        groupBy("Group by state");
        rowMenu("Canceled");
        click("Retry\u2026");
        button("Retry");
        waitForText("Queued");
        click("Owner");
        // After the click on the Owner header, the ▲ glyph must be a sibling that follows the
        // header text.
        waitFor(By.xpath("//*[text()='Owner']/following-sibling::*[text()='\u25b2']"));

        type(By.cssSelector("input.gwt-TextBox"), "ID:rebalance_data_devices+5" + Keys.ENTER);
        rowMenu("Rebalance data devices");
        click("Resume\u2026");
        button("Resume");
        waitForText("Running");
    }
}
