/*
 * Builds one CSS bundle through GWT deferred binding and injects its stylesheet when the class is
 * first loaded, so CSS.groupSwitch() can be applied to widgets right away.
 */
package com.peldavik.ui.webconsole.client.ui.shareresources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

/**
 * Styles of shared controls that are not part of APPStyle.
 */
public final class SharedResources {

    interface Resources extends ClientBundle {
        @Source("SharedResources.css")
        Css css();
    }

    public interface Css extends CssResource {
        String groupSwitch();
    }

    public static final Css CSS = GWT.<Resources>create(Resources.class).css();

    static {
        // Without this call the class names that CSS returns would match no style rule on the
        // page, because GWT does not add the bundle's stylesheet by itself.
        CSS.ensureInjected();
    }

    private SharedResources() {
    }
}
