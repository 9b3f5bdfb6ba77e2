/*
 * Describes a Font Awesome 5 icon as up to four optional CSS class choices (icon, style, size,
 * effect) and renders it as an empty <i> element whose class attribute lists them. Callers set
 * choices on the nested Builder, call build() to copy them into an instance, then call toSafeHtml
 * or toSafeHtmlBuilder to get markup. Each enum holds the class string that its getValue returns,
 * and rendering joins those strings with single spaces.
 */
package com.peldavik.ui.webconsole.client.utils.fontawesome;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

public class FontAwesome5 {
    private static final String SPACE_CHAR = " ";
    /**
     * Copied from the Builder at construction; any of these may be null, which means that choice
     * was not set and is left out of the rendered class list.
     */
    private Icon icon;
    private Style style;
    private Size size;
    private Effect effect;

    // Font Icons
    public enum Icon {
        /**
         * Some constant names differ from their class strings (COMPACT_DISK, ELIPSIS_V,
         * KEYS_SKELETON), so rendering must use getValue rather than name().
         */
        ALIGN_JUSTIFY("fa-align-justify"),
        ANALYTICS("fa-analytics"),
        ANGLE_LEFT("fa-angle-left"),
        ANGLE_RIGHT("fa-angle-right"),
        BACKWARD("fa-backward"),
        BELL("fa-bell"),
        BOX("fa-box"),
        CARET_RIGHT("fa-caret-right"),
        CARET_LEFT("fa-caret-left"),
        CARET_UP("fa-caret-up"),
        CARET_DOWN("fa-caret-down"),
        CHECK("fa-check"),
        CHECK_CIRCLE("fa-check-circle"),
        CHEVRON_DOUBLE_LEFT("fa-chevron-double-left"),
        CHEVRON_DOUBLE_RIGHT("fa-chevron-double-right"),
        CIRCLE("fa-circle"),
        CIRCLE_NOTCH("fa-circle-notch"),
        CLONE("fa-clone"),
        CODE_BRANCH("fa-code-branch"),
        COMPACT_DISK("fa-compact-disc"),
        COPY("fa-copy"),
        DOWNLOAD("fa-download"),
        ELIPSIS_V("fa-ellipsis-v"),
        EXCLAMATION_CIRCLE("fa-exclamation-circle"),
        EXCLAMATION_SQUARE("fa-exclamation-square"),
        EXCLAMATION_TRIANGLE("fa-exclamation-triangle"),
        FAST_BACKWARD("fa-fast-backward"),
        FAST_FORWARD("fa-fast-forward"),
        FILE_ALT("fa-file-alt"),
        FILE_UPLOAD("fa-file-upload"),
        FILTER("fa-filter"),
        FOLDER_OPEN("fa-folder-open"),
        FORWARD("fa-forward"),
        HDD("fa-hdd"),
        HOUR_GLASS_START("fa-hourglass-start"),
        INFO_CIRCLE("fa-info-circle"),
        INFO_SQUARE("fa-info-square"),
        KEYS_SKELETON("fa-key-skeleton"),
        LAYER_GROUP("fa-layer-group"),
        LIFE_RING("fa-life-ring"),
        LINK("fa-link"),
        MICROCHIP("fa-microchip"),
        PAUSE("fa-pause"),
        PAUSE_CIRCLE("fa-pause-circle"),
        PLAY("fa-play"),
        PLAY_CIRCLE("fa-play-circle"),
        QUESTION_CIRCLE("fa-question-circle"),
        ROBOT("fa-robot"),
        SEARCH("fa-search"),
        SEARCH_PLUS("fa-search-plus"),

        SERVER("fa-server"),
        SLIDERS_V_SQUARE("fa-sliders-v-square"),
        SLIDERS_H_SQUARE("fa-sliders-h-square"),
        SORT("fa-sort"),
        SORT_AMOUNT_DOWN("fa-sort-amount-down"),
        SORT_AMOUNT_UP("fa-sort-amount-up"),
        SORT_AMOUNT_DOWN_ALT("fa-sort-amount-down-alt"),
        SORT_AMOUNT_UP_ALT("fa-sort-amount-up-alt"),
        SPINNER("fa-spinner"),
        SPINNER_THIRD("fa-spinner-third"),
        STOP("fa-stop"),
        STOP_CIRCLE("fa-stop-circle"),
        STOPWATCH("fa-stopwatch"),
        SYNC_ALT("fa-sync-alt"),
        TIMES("fa-times"),
        TIMES_SQUARE("fa-times-square"),
        TRASH("fa-trash"),
        UNLINK("fa-unlink"),
        UPLOAD("fa-upload"),
        USER("fa-user"),
        WRENCH("fa-wrench");

        final private String icon;

        Icon(String icon) {
            this.icon = icon;
        }

        public String getValue() {
            return icon;
        }
    }

    // Font Style
    public enum Style {
        /**
         * The style class always comes first in the rendered class list; SOLID is used when no
         * style was set.
         */
        SOLID("fas"),
        BRANDS("fab"),
        REGULAR("far"),
        LIGHT("fal"),
        DUOTONE("fad");

        final private String style;

        Style(String style) {
            this.style = style;
        }

        public String getValue() {
            return style;
        }
    }

    // Font Size
    public enum Size {
        /**
         * Optional size class, appended after the icon class when set.
         */
        FA_XS("fa-xs"),
        FA_SM("fa-sm"),
        FA_LG("fa-lg"),
        FA_2X("fa-2x"),
        FA_3X("fa-3x"),
        FA_4X("fa-4x"),
        FA_5X("fa-5x"),
        FA_6X("fa-6x"),
        FA_7X("fa-7x"),
        FA_8X("fa-8x"),
        FA_9X("fa-9x"),
        FA_10X("fa-10x");

        final private String size;

        Size(String size) {
            this.size = size;
        }

        public String getValue() {
            return size;
        }
    }

    // Animations and Effects
    public enum Effect {
        /**
         * Covers both animations and fixed rotations; at most one can be applied per instance
         * because only one Effect field is kept.
         */
        ANIMATION_SPIN("fa-spin"),
        ANIMATION_PULSE("fa-pulse"),
        ROTATE_90("fa-rotate-90"),
        ROTATE_180("fa-rotate-180"),
        ROTATE_270("fa-rotate-270");

        final private String effect;

        Effect(String effect) {
            this.effect = effect;
        }

        public String getValue() {
            return effect;
        }
    }

    // Builder
    public static class Builder {
        /**
         * All four start null; each setter overwrites any earlier value, and passing null clears
         * that choice.
         */
        private Icon icon;
        private Style style;
        private Size size;
        private Effect effect;

        public Builder icon(Icon icon) {
            this.icon = icon;
            return this;
        }

        public Builder style(Style style) {
            this.style = style;
            return this;
        }

        public Builder size(Size size) {
            this.size = size;
            return this;
        }

        public Builder effect(Effect effect) {
            this.effect = effect;
            return this;
        }

        /**
         * Copies the current values, so later changes to this Builder do not affect instances
         * already built and the Builder can be reused.
         */
        public FontAwesome5 build() {
            return new FontAwesome5(this);
        }
    }

    // FontAwesome
    public FontAwesome5(Builder builder) {
        // Fields are copied one by one; a null builder here would throw NullPointerException.
        this.icon = builder.icon;
        this.style = builder.style;
        this.size = builder.size;
        this.effect = builder.effect;
    }

    public Icon getIcon() {
        return icon;
    }

    public Style getStyle() {
        return style;
    }

    public Size getSize() {
        return size;
    }

    /**
     * Returns the effect field, which holds rotations as well as animations.
     */
    public Effect getAnimation() {
        return effect;
    }

    /**
     * Render to HTML representation for embedding
     */
    public SafeHtml toSafeHtml() {
        // Builds a fresh SafeHtmlBuilder on each call, so repeated calls give independent results.
        return toSafeHtmlBuilder().toSafeHtml();
    }

    public SafeHtmlBuilder toSafeHtmlBuilder() {
        SafeHtmlBuilder builder = new SafeHtmlBuilder();
        // Example: style null, icon CHECK, size FA_2X, effect null gives <i class="fas fa-check
        // fa-2x"></i>. Only the optional parts carry a leading space, so unset choices leave no
        // double spaces; with nothing set the result is <i class="fas"></i>.
        final String htmlStr = "<i class=\"" +
                (style != null ? style.getValue() : Style.SOLID.getValue()) +
                (icon != null ? SPACE_CHAR + icon.getValue() : "") +
                (size != null ? SPACE_CHAR + size.getValue() : "") +
                (effect != null ? SPACE_CHAR + effect.getValue() : "") +
                "\"></i>";

        // appendHtmlConstant adds the string as markup without escaping it; every class value
        // inserted above comes from an enum constant.
        builder.appendHtmlConstant(htmlStr);
        return builder;
    }

}
