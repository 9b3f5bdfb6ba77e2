/*
 * Creates, reorders, edits, filters and deletes policy rules through the console's dialogs. If the
 * cluster is not yet on the policy engine, the test switches it first, since rules can only change
 * after that. A millisecond time stamp keeps this run's rule names apart from earlier runs, and
 * one-letter suffixes tell the rules apart. openNewRule leaves the dialog open so each caller can
 * fill more fields before Create or Cancel.
 */
package com.peldavik.ui.webconsole.it;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

/**
 * The policy rules.
 */
public class PoliciesIT extends BrowserTest {

    @Test
    public void createsEditsStepsAndDeletesRules() throws Exception {
        // For example "it3-1700000000000" gives rules "…a", "…b", "…c", "…m" and "…p".
        String name = "it3-" + System.currentTimeMillis();
        login("admin");
        waitForText("Dashboard");
        Thread.sleep(1000);
        // the rules can be changed once the cluster uses the policy engine
        String enable = "Switch the cluster to using the Policy Engine";
        if (!driver.findElements(By.xpath("//*[text()='" + enable + "']")).isEmpty()) {
            click(enable);
            click("Proceed");
            waitForInvisible(enable);
        }
        click("Policy Rules");
        createRule(name + "a", null, "File recode");
        createRule(name + "b", null, "File recode");
        // The only rule with a tenant, so it is listed under the Tenant heading and not under
        // Global.
        createRule(name + "c", "Media", "File retention");
        // a create mode that is not octal stops the dialog at an error text
        openNewRule(name + "m", "Override create mode");
        type(By.xpath("//*[contains(@class,'gwt-DialogBox')]//*[text()='File mode (octal)']/following::input[1]"),
                "649");
        button("Create");
        waitForText("The file and directory modes must be octal numbers, e.g. 644.");
        button("Cancel");
        click("Policy rule \u25be");
        click("New predefined policy rule\u2026");
        type(By.xpath("//*[contains(@class,'gwt-DialogBox')]//*[text()='Name']/following::input[1]"), name + "p");
        new Select(waitFor(By.xpath("//select[option[text()='Erasure-coded files']]")))
                .selectByVisibleText("Erasure-coded files");
        button("Create");
        waitForText(name + "p");
        // The predefined rule "p" has no tenant and so joins the Global rules.
        waitForText("Global");
        waitFor(By.xpath("//*[text()='Tenant']/following::*[text()='" + name + "c']"));
        // The rules were created a then b, so stepping b up puts it before a.
        rowMenu(name + "b");
        click("Step up");
        waitFor(By.xpath("//*[text()='" + name + "b']/following::*[text()='" + name + "a']"));
        // Stepping a up puts it back before b.
        rowMenu(name + "a");
        click("Step up");
        waitFor(By.xpath("//*[text()='" + name + "a']/following::*[text()='" + name + "b']"));
        // the step passes over the tenant rule that lies between in the cluster's order
        rowMenu(name + "p");
        click("Step up");
        // After its step, p is listed before b.
        waitFor(By.xpath("//*[text()='" + name + "p']/following::*[text()='" + name + "b']"));

        rowMenu(name + "a");
        click("Edit\u2026");
        type(By.xpath("//*[contains(@class,'gwt-DialogBox')]//*[text()='Description']/following::input[1]"),
                "edited");
        button("Save");
        waitFor(By.xpath("//*[contains(text(), 'edited')]"));

        // The V_ID filter in its own box leaves out the tenant rule c.
        type(By.xpath("//input[contains(@placeholder, 'V_ID')]"),
                "V_ID:5e2d8f1a-9c3b-4a7d-8e6f-0b1c2d3e4f01" + Keys.ENTER);
        waitForInvisible(name + "c");
        // The name filter keeps b only.
        type(By.cssSelector("input.gwt-TextBox"), name + "b" + Keys.ENTER);
        waitForInvisible(name + "a");
        waitForText(name + "b");

        rowMenu(name + "b");
        click("Delete\u2026");
        button("Delete");
        // Once deleted, b must leave the list.
        waitForInvisible(name + "b");
    }

    /**
     * A null tenant skips the Tenant field, so the rule is created without a tenant and is listed
     * among the Global rules.
     */
    private void createRule(String ruleName, String tenant, String policy) {
        openNewRule(ruleName, policy);
        if (tenant != null) {
            type(By.xpath("//*[contains(@class,'gwt-DialogBox')]//*[text()='Tenant']/following::input[1]"), tenant);
        }
        button("Create");
        waitForText(ruleName);
    }

    /**
     * Leaves the dialog open with the name typed and the policy added; it does not press Create.
     */
    private void openNewRule(String ruleName, String policy) {
        click("Policy rule \u25be");
        click("New custom policy rule\u2026");
        type(By.xpath("//*[contains(@class,'gwt-DialogBox')]//*[text()='Name']/following::input[1]"), ruleName);
        // Finds the select that offers this policy, whichever of the dialog's selects that is.
        WebElement list = waitFor(By.xpath("//select[option[text()='" + policy + "']]"));
        new Select(list).selectByVisibleText(policy);
        // Clicks the first "add selected policy" after that select, the one that belongs to it.
        list.findElement(By.xpath("following::*[text()='add selected policy'][1]")).click();
        // the added policy shows its settings under its name
        waitFor(By.xpath("//*[contains(@class,'gwt-DialogBox')]//div[text()='" + policy + "']"));
    }
}
