/*
 * Localized texts used across the console, reached through the MESSAGES constant instead of each
 * caller creating its own instance.
 */
package com.peldavik.ui.webconsole.client.ui.shareresources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

/**
 * Texts shared by several pages and dialogs.
 */
public interface SharedMessages extends Messages {

    /**
     * Created once by GWT deferred binding when the interface is first used. Interface fields are
     * implicitly static and final.
     */
    SharedMessages MESSAGES = GWT.create(SharedMessages.class);

    @DefaultMessage("Cancel")
    String cancelButtonText();

    @DefaultMessage("Close")
    String close();

    @DefaultMessage("Create")
    String create();

    @DefaultMessage("Save")
    String save();

    @DefaultMessage("Delete")
    String deleteButton();

    @DefaultMessage("Start task")
    String startTask();

    @DefaultMessage("…")
    @Description("Appended to menu entries that open a dialog")
    String elipsis();

    @DefaultMessage("Default Tenant")
    @Description("Name shown for the default tenant domain, whose id is empty")
    String defaultTenantDomain();

    @DefaultMessage("Directory Service")
    String directoryService();

    @DefaultMessage("disabled")
    @Description("Marker in front of the name of a disabled policy rule")
    String disabledMarker();

    @DefaultMessage("files")
    String files();

    @DefaultMessage("logical")
    String logical();

    @DefaultMessage("physical")
    String physical();

    @DefaultMessage("Labels")
    String labelNames();

    /**
     * {0} is the group name, so staff gives staff (primary group).
     */
    @DefaultMessage("{0} (primary group)")
    String primaryGroup(String groupName);

    /**
     * count fills {0}, so 3 gives Received 3 volumes from the remote server.
     */
    @DefaultMessage("Received {0} volumes from the remote server.")
    String receivedRemoteVolumes(int count);

    @DefaultMessage("No connection to the remote server.")
    String remoteServerNoConnection();

    @DefaultMessage("Run tasks only in the maintenance window")
    String scheduleTasks();

    /**
     * Arguments fill the placeholders in order, task type name then task id, so Backup and 7 give
     * Backup task 7 submitted.
     */
    @DefaultMessage("{0} task {1} submitted.")
    String taskSubmitted(String taskTypeName, String taskId);

    @DefaultMessage("There are unsaved changes. Leave this page and discard them?")
    String unsavedChanges();
}
