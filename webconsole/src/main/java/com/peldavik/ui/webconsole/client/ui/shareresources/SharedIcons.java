/*
 * Builds four FontAwesome icons as SafeHtml once, when the class is first used, so widgets insert
 * the same prebuilt markup. The class cannot be instantiated.
 */
package com.peldavik.ui.webconsole.client.ui.shareresources;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.peldavik.ui.webconsole.client.utils.fontawesome.FontAwesome5;

/**
 * Icons shared by several widgets, as ready HTML.
 */
public final class SharedIcons {

    public static final SafeHtml CLOSE = new FontAwesome5.Builder().icon(FontAwesome5.Icon.TIMES).build().toSafeHtml();

    /**
     * The only icon here with an effect, the spin animation.
     */
    public static final SafeHtml SPINNER = new FontAwesome5.Builder().icon(FontAwesome5.Icon.SPINNER)
            .effect(FontAwesome5.Effect.ANIMATION_SPIN).build().toSafeHtml();

    public static final SafeHtml WARNING_SQUARE_ICON = new FontAwesome5.Builder()
            .icon(FontAwesome5.Icon.EXCLAMATION_SQUARE).build().toSafeHtml();

    public static final SafeHtml INFO_SQUARE_ICON = new FontAwesome5.Builder().icon(FontAwesome5.Icon.INFO_SQUARE).build()
            .toSafeHtml();

    private SharedIcons() {
    }
}
