package com.peldavik.ui.webconsole.it;

import com.peldavik.stubs.ClusterState;
import com.peldavik.stubs.host.StandInHost;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;
import org.openqa.selenium.By;

import java.io.StringReader;

/**
 * The setup wizard, on a second host whose cluster has no users and only a registry
 * without status server (the first host holds the loopback ports of the seed's).
 */
public class SetupWizardIT extends BrowserTest {

    @Test
    public void createsTheFirstSuperUserThenLogsIn() throws Exception {
        Server server = StandInHost.start(0, System.getProperty(StandInHost.WEB_APP,
                "target/webconsole-1.0-SNAPSHOT"), new ClusterState(ClusterState.parseSeed(new StringReader(
                "service { uuid: \"registry\" service_type: DIRECTORY_SERVICE release_version: \"1\" }"))));
        try {
            driver.get("http://127.0.0.1:"
                    + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/#SetupWizardState:");
            click("Start");
            click("Create user");
            waitForText("Enter a user name");
            type(By.cssSelector("input[type=text]:not(#username)"), "root");
            type(By.cssSelector("input[type=password]:not(#password)"), "secret");
            click("Create user");
            waitForText("The passwords differ");
            driver.findElements(By.cssSelector("input[type=password]:not(#password)")).get(1)
                    .sendKeys("secret");
            click("Create user");
            click("Go to login");
            login("root", "secret");
            // the landing page, though the address still names the wizard
            waitForText("System Health");
        } finally {
            server.stop();
        }
    }
}
