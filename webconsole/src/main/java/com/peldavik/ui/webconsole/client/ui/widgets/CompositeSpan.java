/*
 * Builds one span element from inline HTML pieces, some of which have a click handler. The builder
 * appends the pieces in call order, and build wraps that same panel in the widget. Every piece is
 * inserted as HTML, not as text.
 */
package com.peldavik.ui.webconsole.client.ui.widgets;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineHTML;

/**
 * One line of inline HTML parts, some of them clickable.
 */
public class CompositeSpan extends Composite {

    public static class Builder {
        /**
         * One panel per builder. build() passes this panel on without copying it, so pieces
         * appended after build appear in the built widget.
         */
        private final HTMLPanel span = new HTMLPanel("span", "");

        public Builder appendTextEntryAsSpan(String html) {
            span.add(new InlineHTML(html));
            return this;
        }

        public Builder appendClickableTextEntry(String html, ClickHandler clickHandler) {
            InlineHTML entry = new InlineHTML(html);
            entry.addClickHandler(clickHandler);
            span.add(entry);
            return this;
        }

        public CompositeSpan build() {
            return new CompositeSpan(span);
        }
    }

    private final HTMLPanel span;

    private CompositeSpan(HTMLPanel span) {
        this.span = span;
        initWidget(span);
    }

    public boolean isEmpty() {
        // A builder that never had a piece appended gives an empty span.
        return span.getWidgetCount() == 0;
    }
}
