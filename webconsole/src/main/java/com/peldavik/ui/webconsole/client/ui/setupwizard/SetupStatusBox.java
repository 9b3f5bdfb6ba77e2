/*
 * Shows one setup wizard step as a single table row, with a title label and a checkbox cell on a
 * background the caller chooses. setIndicatorState switches the checkbox between its active,
 * inactive and passed looks by toggling the active style and the check mark's visibility.
 */
package com.peldavik.ui.webconsole.client.ui.setupwizard;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.Navigator;
import com.peldavik.ui.webconsole.client.utils.fontawesome.FontAwesome5;

public class SetupStatusBox extends Composite {

    public enum IndicatorState {
        ACTIVE, INACTIVE, PASSED
    };

    public interface Resources extends ClientBundle {
        @Source("css/SetupStatusBox.css")
        Css css();

        public interface Css extends CssResource {

            String container();
            String checkbox();
            String titleLabel();
            String checkMark();
            String active();
        }

    }

    private static final Resources RES = GWT.create(Resources.class);
    private static final Resources.Css css = RES.css();

    private SimplePanel checkboxContainer;
    private HTML checkMark;

    static {
        css.ensureInjected();
    }

    public SetupStatusBox(Navigator.Direction direction, String checkboxLabel, String subtitle, String labelBackground) {
        FlexTableExtended container = new FlexTableExtended(0);

        container.addStyleName(css.container());
        // The same background is set on both the table and the checkbox cell so the checkbox
        // matches its label.
        container.getElement().getStyle().setBackgroundColor(labelBackground);
        Label titleLabel = new Label(checkboxLabel);
        titleLabel.addStyleName(css.titleLabel());
        container.setWidget(0, 0, titleLabel);
        checkboxContainer = new SimplePanel();
        checkboxContainer.addStyleName(css.checkbox());
        checkboxContainer.getElement().getStyle().setBackgroundColor(labelBackground);
        container.setWidget(0, 1, checkboxContainer);
        FontAwesome5 checkIcon = new FontAwesome5.Builder().icon(FontAwesome5.Icon.CHECK).build();
        checkMark = new HTML(checkIcon.toSafeHtml());
        checkMark.addStyleName(css.checkMark());
        // Starts hidden and without the active style, which looks the same as INACTIVE until
        // setIndicatorState is called.
        checkMark.setVisible(false);
        checkboxContainer.add(checkMark);
        // Composite requires initWidget before the widget is attached; the table becomes the root.
        initWidget(container);
    }

    public void setIndicatorState(IndicatorState indicatorState) {
        // Each state sets both the style and the mark, so the result never depends on the previous
        // state: ACTIVE shows the style without the mark, and PASSED shows the mark without the
        // style.
        switch (indicatorState) {
        case ACTIVE:
            checkboxContainer.setStyleName(css.active(), true);
            checkMark.setVisible(false);
            break;
        case INACTIVE:
            checkboxContainer.setStyleName(css.active(), false);
            checkMark.setVisible(false);
            break;
        case PASSED:
            checkboxContainer.setStyleName(css.active(), false);
            checkMark.setVisible(true);
            break;
        default:
            throw new IllegalStateException("Unknown indicator state: " + indicatorState);
        }

    }

}
