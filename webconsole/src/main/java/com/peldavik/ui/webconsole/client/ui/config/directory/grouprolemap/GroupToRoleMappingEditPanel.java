/*
 * Edits LDAP group mappings, each with a role and two comma-separated tenant lists. The rows list
 * is the source of truth: adding, removing or loading rows changes the list, and render rebuilds
 * the whole table from it. Tenants are shown by name, turned from ids by toNames on load and back
 * into ids by toIds in getMapping, both through the TenantResolver. Every key-up, role change, add
 * and remove notifies observers with true. The enabled flag is remembered so that render gives
 * rows created later the same state.
 */
package com.peldavik.ui.webconsole.client.ui.config.directory.grouprolemap;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.shared.configs.GroupsToAttributesMapping;
import com.peldavik.ui.webconsole.shared.login.UserRole;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor of the LDAP group to role and tenant mappings: one row per group, with its role and the
 * tenants (comma-separated names) its members administer or belong to.
 */
public class GroupToRoleMappingEditPanel extends Composite {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("LDAP group")
        String group();

        @DefaultMessage("Role")
        String role();

        @DefaultMessage("Admin of tenants")
        String adminOfTenants();

        @DefaultMessage("Member of tenants")
        String memberOfTenants();

        @DefaultMessage("Add group mapping")
        String add();

        @DefaultMessage("Remove")
        String remove();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    /**
     * Value of the "-" role item; getMapping turns it into a null role, and setData selects it for
     * a null role.
     */
    private static final String NO_ROLE = "";

    private final Observable<Boolean> changeEntriesObservable = Observable.createObservable();
    private final TenantResolver tenantResolver;
    private final FlexTableExtended table = new FlexTableExtended(0);
    /**
     * Order here is both the table order and the order of the list getMapping returns.
     */
    private final List<Row> rows = new ArrayList<Row>();
    private final Button addButton = new Button(MESSAGES.add());
    /**
     * Remembered so that render can reapply it to new rows; setEnabled and setData update it.
     */
    private boolean enabled = true;

    private class Row {
        /**
         * The row's text fields come from the outer createField, so typing in them notifies this
         * panel's observers.
         */
        final TextBox group = createField();
        final ListBoxExtended role = new ListBoxExtended();
        final TextBox adminOf = createField();
        final TextBox memberOf = createField();
        final Button remove = new Button(MESSAGES.remove());

        Row() {
            // The "-" item carries NO_ROLE; each UserRole follows under its own name, which
            // getMapping maps back with valueOf.
            role.addItem("-", NO_ROLE);
            for (UserRole userRole : UserRole.values()) {
                role.addItem(userRole.name(), userRole.name());
            }
            role.addChangeHandler(new ChangeHandler() {
                @Override
                public void onChange(ChangeEvent event) {
                    changeEntriesObservable.notifyObservers(true);
                }
            });
            remove.addStyleName(APPStyle.getCss().secondaryButtonSmall());
            remove.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Rows are removed by identity, and the table is rebuilt, so the removed row's
                    // widgets are dropped together with every later row shifting up.
                    rows.remove(Row.this);
                    render();
                    changeEntriesObservable.notifyObservers(true);
                }
            });
        }
    }

    public GroupToRoleMappingEditPanel(TenantResolver tenantResolver) {
        this.tenantResolver = tenantResolver;
        FlowPanel panel = new FlowPanel();
        table.setCellPaddingRightPx(APPStyle.getCss().marginBetweenConfigEntryColumns());
        panel.add(table);
        addButton.addStyleName(APPStyle.getCss().primaryButtonSmall());
        addButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // A new row starts with empty fields; render then applies the current enabled
                // state to it.
                rows.add(new Row());
                render();
                changeEntriesObservable.notifyObservers(true);
            }
        });
        panel.add(addButton);
        initWidget(panel);
        // With no rows yet this hides the table and leaves only the add button.
        render();
    }

    private TextBox createField() {
        TextBox field = new TextBox();
        field.addStyleName(APPStyle.getCss().inputField());
        field.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                changeEntriesObservable.notifyObservers(true);
            }
        });
        return field;
    }

    private void render() {
        // The table is cleared and rebuilt from rows: headers go in row 0 and rows.get(i) in table
        // row i + 1. The remove button's column 4 has no header.
        table.removeAllRows();
        String[] headers = {MESSAGES.group(), MESSAGES.role(), MESSAGES.adminOfTenants(), MESSAGES.memberOfTenants()};
        for (int column = 0; column < headers.length; column++) {
            Label header = new Label(headers[column]);
            header.addStyleName(APPStyle.getCss().label12_18_M_g());
            table.setWidget(0, column, header);
        }
        for (int index = 0; index < rows.size(); index++) {
            Row row = rows.get(index);
            table.setWidget(index + 1, 0, row.group);
            table.setWidget(index + 1, 1, row.role);
            table.setWidget(index + 1, 2, row.adminOf);
            table.setWidget(index + 1, 3, row.memberOf);
            table.setWidget(index + 1, 4, row.remove);
        }
        // Hidden when there are no rows, so no header row shows on its own.
        table.setVisible(!rows.isEmpty());
        // Reapplies the stored flag so widgets of rows created since the last call get the same
        // state.
        setEnabled(enabled);
    }

    /**
     * Observers are told after each edit.
     */
    public HandlerRegistration addChangeEntriesObserver(Observer<Boolean> observer) {
        return changeEntriesObservable.registerObserver(observer);
    }

    public void setData(List<GroupsToAttributesMapping> mappings, boolean readOnly) {
        rows.clear();
        if (mappings != null) {
            for (GroupsToAttributesMapping mapping : mappings) {
                Row row = new Row();
                row.group.setText(Strings.nullToEmpty(mapping.getGroupName()));
                // A null role selects the "-" item.
                row.role.setSelectedValue(mapping.getRole() == null ? NO_ROLE : mapping.getRole().name());
                row.adminOf.setText(toNames(mapping.getAdminOfTenantIds()));
                row.memberOf.setText(toNames(mapping.getMemberOfTenantIds()));
                rows.add(row);
            }
        }
        // setData notifies no observers, so loading data is not reported as an edit.
        addButton.setVisible(!readOnly);
        // Set before render, whose setEnabled call then applies it to the freshly loaded rows.
        enabled = !readOnly;
        render();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        addButton.setEnabled(enabled);
        for (Row row : rows) {
            row.group.setEnabled(enabled);
            row.role.setEnabled(enabled);
            row.adminOf.setEnabled(enabled);
            row.memberOf.setEnabled(enabled);
            row.remove.setEnabled(enabled);
        }
    }

    /**
     * Every row needs a group name.
     */
    public boolean isValid() {
        for (Row row : rows) {
            // A blank or whitespace-only group name fails, and focus goes to the first such row.
            // Roles and tenant lists are not checked.
            if (row.group.getText().trim().isEmpty()) {
                row.group.setFocus(true);
                return false;
            }
        }
        return true;
    }

    public List<GroupsToAttributesMapping> getMapping() {
        List<GroupsToAttributesMapping> result = new ArrayList<GroupsToAttributesMapping>();
        for (Row row : rows) {
            // Treated as no role when nothing is selected as well as when "-" is.
            String role = row.role.getSelectedValueAsString();
            result.add(new GroupsToAttributesMapping.Builder()
                    .groupName(row.group.getText().trim())
                    .role(role == null || role.equals(NO_ROLE) ? null : UserRole.valueOf(role))
                    .adminOfTenantIds(toIds(row.adminOf.getText()))
                    .memberOfTenantIds(toIds(row.memberOf.getText()))
                    .build());
        }
        return result;
    }

    private String toNames(List<String> tenantIds) {
        List<String> names = new ArrayList<String>();
        if (tenantIds != null) {
            for (String id : tenantIds) {
                String name = tenantResolver.getTenantName(id);
                // An id the resolver cannot name is shown as the id itself: ids ["t1", "t2"] with
                // only t1 named "Sales" show "Sales, t2".
                names.add(name == null ? id : name);
            }
        }
        // The ", " separator matches the comma split with trimming in toIds, so unedited text
        // turns back into the same ids.
        return Joiner.on(", ").join(names);
    }

    /**
     * A tenant name is turned into its id; text that names no tenant is taken as an id.
     */
    private List<String> toIds(String text) {
        List<String> ids = new ArrayList<String>();
        // Trimming and dropping empty pieces turn "Sales, , t2" into ["Sales", "t2"]; with t1
        // named "Sales" the result is ["t1", "t2"]. A tenant name containing a comma is split into
        // two tokens.
        for (String token : Splitter.on(',').trimResults().omitEmptyStrings().split(text)) {
            String id = token;
            // Each token scans every tenant in the resolver's order, and the first tenant whose
            // name matches wins when several share a name.
            for (String tenantId : tenantResolver.getTenantIds()) {
                if (token.equals(tenantResolver.getTenantName(tenantId))) {
                    id = tenantId;
                    break;
                }
            }
            ids.add(id);
        }
        return ids;
    }
}
