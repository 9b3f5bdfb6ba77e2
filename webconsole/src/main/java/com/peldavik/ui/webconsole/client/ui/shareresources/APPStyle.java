/*
 * Every widget gets its class names, colours and sizes through the accessors of the one Css
 * instance kept here. The Resources bundle binds Css to APPStyle.css, and GWT.create generates the
 * implementation. Because the instance is static, all widgets share one injected style sheet, and
 * getCss never makes a second one.
 */
package com.peldavik.ui.webconsole.client.ui.shareresources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

/**
 * The application-wide style sheet. getCss() creates and injects it on first use; the numeric and
 * colour accessors return the @def values of APPStyle.css.
 */
public final class APPStyle {

    /**
     * Deferred-binding entry point for the style sheet; only getCss creates it.
     */
    interface Resources extends ClientBundle {
        @Source("APPStyle.css")
        Css css();
    }

    public interface Css extends CssResource {
        // @def sizes in px
        int marginBetweenConfigEntryColumns();
        int marginBetweenConfigEntryRows();
        int marginBetweenConfigTableRows();
        int marginItemAndRightLabel();
        int marginItemAndTopLabel();

        // @def colours
        String gray1();
        String gray2();
        String green();
        String red();
        String yellow();
        String statePanelGray();
        String selectedRowColor();
        String primaryActionColor();
        String graphBlue1();

        // class names
        String buttonsContainer();
        String clickableLabel();
        String clusterIndicatorGrid();
        String clusterName();
        String configBox();
        String configPreSaveInfoBox();
        String configTextField();
        String configurationContainer();
        String container();
        String contentBoxHeader();
        String detailsChartContainer();
        String dialogBoxItemLabel();
        String dialogBoxPolicyFlash();
        String dialogBoxPolicyListBox();
        String disabledLabel();
        String disabledMarker();
        String formBoxListBox();
        String formBoxTitle();
        String headerContainer();
        String inputField();
        String label10_16_R_g();
        String label11_18_R();
        String label11_22_R();
        String label12_16_M();
        String label12_16_M_g();
        String label12_16_R_g();
        String label12_18_B();
        String label12_18_M_g();
        String label12_18_R_g();
        String label13_16_M();
        String label14_16_M();
        String label14_16_R();
        String label14_17_M();
        String label14_17_R();
        String label14_18_R();
        String label14_21_M();
        String label14_21_R();
        String label14_21_R_g();
        String label14_24_M();
        String labelAlignRight();
        String labelAsIcon();
        String labelError();
        String labelLineHeight32();
        String labelTableBoxHeader();
        String loginButton();
        String loginContainer();
        String loginErrorPanel();
        String loginLoaderPanel();
        String loginLogoTitle();
        String loginNameTextBox();
        String loginPasswordTextBox();
        String logo();
        String menuWidget();
        String primaryButton();
        String primaryButtonSmall();
        String rowElementLabel();
        String rowElementLabelReveal();
        String rowOptionsBox();
        String secondaryButton();
        String secondaryButtonSmall();
        String sensitiveTextDistortion();
        String ssoPanelHeader();
        String submenueEntryContainer();
        String subMenuGroupSeparator();
        String subMenuGroupTitle();
        String subMenuWidget();
        String systemHealthIndicator();
        String tableBoxHeader();
        String toolsContainer();
        String toolsContainerParent();
        String totalListOptionsBox();
        String wordBreak();
    }

    /**
     * Null until the first getCss call. Browser code runs on one thread, so the null check in
     * getCss needs no lock.
     */
    private static Css css;

    /**
     * Private so that no instances are created.
     */
    private APPStyle() {
    }

    public static Css getCss() {
        if (css == null) {
            css = GWT.<Resources>create(Resources.class).css();
            // Inserts the rules into the page. Without it the class names would still be set on
            // elements but would match no rules.
            css.ensureInjected();
        }
        return css;
    }
}
