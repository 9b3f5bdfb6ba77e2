package com.peldavik.ui.webconsole.client.ui.config.directory;

/**
 * A directory entry of the directory page, addressed by its widget id.
 */
public interface DirectoryConfigEntry {

    /**
     * The element id of the entry's widget.
     */
    String getWidgetId();

    void setConfigurationTestStatus(DirectoryConfigurationTester.TestStatus status, String message);

    void setEnabled(boolean enabled);
}
