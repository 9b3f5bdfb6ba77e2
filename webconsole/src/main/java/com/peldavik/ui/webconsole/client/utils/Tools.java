package com.peldavik.ui.webconsole.client.utils;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.mainpage.dashboard.TopConsumerChartEntry;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.utils.fontawesome.FontAwesome5;
import com.peldavik.ui.webconsole.shared.configs.LdapServerConfig;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers of the client.
 */
public final class Tools {

    private static final String HEX_DIGITS = "0123456789abcdef";
    private static final long[] SECONDS_PER_UNIT = {86400, 3600, 60, 1};
    private static final String[] UNIT_NAMES = {"day", "hour", "minute", "second"};
    private static final String[] SHORT_UNIT_NAMES = {"d", "h", "min", "s"};

    private Tools() {
    }

    public static String capitalizeFirstLetter(String text) {
        return com.peldavik.ui.shared.utils.Tools.capitalizeFirstLetter(text);
    }

    /**
     * Writes the message to the browser's console.
     */
    public static native void log(String message) /*-{
        if ($wnd.console) {
            $wnd.console.log(message);
        }
    }-*/;

    public static String confirmReloadMessage() {
        return "A new version of the web console is available. Reload the page now?";
    }

    /**
     * @param forceGet true to load the page from the server rather than from the cache
     */
    public static native void reload(boolean forceGet) /*-{
        $wnd.location.reload(forceGet);
    }-*/;

    /**
     * A random id in the form of a version 4 UUID.
     */
    public static String uuid() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 36; i++) {
            if (i == 8 || i == 13 || i == 18 || i == 23) {
                id.append('-');
            } else if (i == 14) {
                id.append('4');
            } else {
                int digit = (int) (Math.random() * 16);
                id.append(HEX_DIGITS.charAt(i == 19 ? (digit & 0x3) | 0x8 : digit));
            }
        }
        return id.toString();
    }

    /**
     * True if the enum has a constant of that name.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean isInEnum(String name, Class<? extends Enum<?>> enumClass) {
        if (name == null) {
            return false;
        }
        try {
            Enum.valueOf((Class) enumClass, name);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isSuperDevMode() {
        return "on".equals(System.getProperty("superdevmode", "off"));
    }

    /**
     * 90061 gives "1 day 1 hour 1 minute 1 second", or "1d 1h 1min 1s" with short units; units
     * of value 0 are left out, and 0 gives "0 seconds". Null gives empty text.
     */
    public static String formatSeconds(Long seconds, boolean shortUnits) {
        if (seconds == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        long rest = seconds;
        for (int i = 0; i < SECONDS_PER_UNIT.length; i++) {
            long count = rest / SECONDS_PER_UNIT[i];
            rest %= SECONDS_PER_UNIT[i];
            if (count != 0) {
                appendCount(text, count, i, shortUnits);
            }
        }
        if (text.length() == 0) {
            appendCount(text, 0, SECONDS_PER_UNIT.length - 1, shortUnits);
        }
        return text.toString();
    }

    public static String formatMilliseconds2(long milliseconds) {
        return formatSeconds(milliseconds / 1000, false);
    }

    public static String formatToDateMedium(long epochMilliseconds) {
        return DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_TIME_MEDIUM)
                .format(new Date(epochMilliseconds));
    }

    /**
     * Time since the timestamp (ms) in its largest unit, e.g. "3 hours"; a timestamp in the
     * future counts as now.
     */
    public static String evaluateElapsedTime(long timestamp) {
        long seconds = Math.max(0, (System.currentTimeMillis() - timestamp) / 1000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < SECONDS_PER_UNIT.length; i++) {
            if (seconds >= SECONDS_PER_UNIT[i] || i == SECONDS_PER_UNIT.length - 1) {
                appendCount(text, seconds / SECONDS_PER_UNIT[i], i, false);
                break;
            }
        }
        return text.toString();
    }

    public static String evaluateTimestampForTimeGone(long timestamp) {
        return evaluateElapsedTime(timestamp) + " ago";
    }

    /**
     * Wraps HTML in a span styled as a clickable label.
     */
    public static String decorateAsClickableHtml(String html) {
        return "<span class=\"" + APPStyle.getCss().clickableLabel() + "\">" + html + "</span>";
    }

    /**
     * Like decorateAsClickableHtml, for plain text, which is escaped.
     */
    public static String toClickableLabelHtml(String text) {
        return decorateAsClickableHtml(SafeHtmlUtils.htmlEscape(text));
    }

    /**
     * An icon that copies the text of the source element to the clipboard when clicked.
     */
    public static Widget createCopyToClipboardIcon(final Element source, String styleName) {
        HTML icon = new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.COPY)
                .style(FontAwesome5.Style.LIGHT).build().toSafeHtml());
        icon.addStyleName(styleName);
        icon.addStyleName(APPStyle.getCss().clickableLabel());
        icon.setTitle("Copy to clipboard");
        icon.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                copyToClipboard(source.getInnerText());
            }
        });
        return icon;
    }

    /**
     * The Clipboard API needs a secure context; elsewhere a selected hidden text area is copied.
     */
    private static native void copyToClipboard(String text) /*-{
        if ($wnd.navigator.clipboard && $wnd.isSecureContext) {
            $wnd.navigator.clipboard.writeText(text);
            return;
        }
        var area = $doc.createElement("textarea");
        area.value = text;
        area.style.position = "fixed";
        area.style.opacity = "0";
        $doc.body.appendChild(area);
        area.select();
        $doc.execCommand("copy");
        $doc.body.removeChild(area);
    }-*/;

    public static String convertDataSourceToListBoxName(LdapServerConfig.DataSource dataSource) {
        switch (dataSource) {
            case LOCAL_DATABASE:
                return "Local database";
            case LDAP_ATTRIBUTE:
                return "LDAP attribute";
            case LDAP_GROUP_MEMBERSHIP:
                return "LDAP group membership";
            default:
                return replaceUnderscoresBySpace(dataSource.name());
        }
    }

    /**
     * COPY_FILES gives "Copy files".
     */
    public static String convertTaskTypeToName(TaskInfo.TaskType taskType) {
        return capitalizeFirstLetter(replaceUnderscoresBySpace(taskType.name()).toLowerCase());
    }

    public static String replaceUnderscoresBySpace(String text) {
        return text.replace('_', ' ');
    }

    /**
     * Null gives empty text.
     */
    public static String handleEmptyString(String text) {
        return text == null ? "" : text;
    }

    /**
     * True if the element's text is cut off (shown with an ellipsis).
     */
    public static boolean isEllipsisActive(Element element) {
        return element.getOffsetWidth() < element.getScrollWidth();
    }

    public static int getLeft(Element element) {
        return element.getAbsoluteLeft();
    }

    public static String getTopMetricValueWithUnits(double value,
            TopConsumerChartEntry.TopMetricType metricType) {
        String count = NumberUnitFormatter.getNumberJoinedFormat().format(value);
        switch (metricType) {
            case THROUGHPUT:
                return NumberUnitFormatter.getDecimalBytesShortFormat().format(value) + "/s";
            case IOPS:
                return count + " IOPS";
            case CREATES:
                return count + " creates/s";
            case DELETES:
                return count + " deletes/s";
            case STATS:
                return count + " stats/s";
            case READDIRS:
                return count + " readdirs/s";
            default:
                return count;
        }
    }

    /**
     * Reads entries "key", one separator character, "number" (e.g. "RUNNING:25") into a map from
     * key to number. The number is the run of digits at the end, so keys may hold the separator;
     * entries without a key or a number are skipped. Null gives an empty map.
     */
    public static Map<String, Integer> convertKeyByNumberTextToMap(List<String> keyByNumberTexts) {
        Map<String, Integer> numberByKey = new LinkedHashMap<>();
        if (keyByNumberTexts == null) {
            return numberByKey;
        }
        for (String text : keyByNumberTexts) {
            int start = text.length();
            while (start > 0 && Character.isDigit(text.charAt(start - 1))) {
                start--;
            }
            if (start >= 2 && start < text.length()) {
                try {
                    numberByKey.put(text.substring(0, start - 1), Integer.parseInt(text.substring(start)));
                } catch (NumberFormatException e) {
                    // too many digits for an int
                }
            }
        }
        return numberByKey;
    }

    private static void appendCount(StringBuilder text, long count, int unit, boolean shortUnits) {
        if (text.length() > 0) {
            text.append(' ');
        }
        text.append(count);
        if (shortUnits) {
            text.append(SHORT_UNIT_NAMES[unit]);
        } else {
            text.append(' ').append(UNIT_NAMES[unit]).append(count == 1 ? "" : "s");
        }
    }
}
