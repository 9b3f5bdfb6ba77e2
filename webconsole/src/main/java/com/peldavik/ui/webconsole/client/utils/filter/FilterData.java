package com.peldavik.ui.webconsole.client.utils.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the text filters. A filter text is a list of words separated by white space; a word
 * "PREFIX:value" gives a value for a prefix, every other word belongs to the free text. Double
 * quotes keep white space inside a word ('ID:"a b"', '"my volume"') and make a word free text
 * even if it holds a colon ('"c:d"'). Prefixes are matched ignoring case, and a prefix may be
 * given several times: "Status:error status:warning some text".
 * <p>
 * The filter box and the filter parameter of a place use the same grammar, since places are also
 * given hand-written filters ("ID:" + id) and some lists show the place's filter in the box as it
 * is. toUrlFormat and toTextFormat both write the normalised form: prefixes in upper case, one
 * space between words, quotes only where needed.
 */
public abstract class FilterData {

    private static final char QUOTE = '"';

    /**
     * One word of the filter; the key is null for free text.
     */
    private static class Word {
        private final String key;
        private final String value;

        Word(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private final List<Word> words = new ArrayList<>();

    /**
     * @param text the filter text, null or empty for none
     * @param format where the text comes from; both formats share the grammar described above
     */
    protected FilterData(String text, FilterConstants.Format format) {
        if (text != null) {
            parse(text);
        }
    }

    /**
     * The free text: the words without a prefix, joined by one space; empty if there are none.
     */
    protected String getFullText() {
        StringBuilder fullText = new StringBuilder();
        for (Word word : words) {
            if (word.key == null) {
                if (fullText.length() > 0) {
                    fullText.append(' ');
                }
                fullText.append(word.value);
            }
        }
        return fullText.toString();
    }

    /**
     * The values given for the prefix (ignoring case), in the order given; null if the prefix is
     * not given.
     */
    protected List<String> getValuesByKey(String key) {
        List<String> values = null;
        for (Word word : words) {
            if (word.key != null && word.key.equalsIgnoreCase(key)) {
                if (values == null) {
                    values = new ArrayList<>();
                }
                values.add(word.value);
            }
        }
        return values;
    }

    /**
     * The filter as stored in a place.
     */
    public String toUrlFormat() {
        StringBuilder text = new StringBuilder();
        for (Word word : words) {
            if (text.length() > 0) {
                text.append(' ');
            }
            if (word.key != null) {
                text.append(word.key.toUpperCase()).append(FilterConstants.PREFIX_SEPARATOR);
                text.append(needsQuotes(word.value) ? QUOTE + word.value + QUOTE : word.value);
            } else {
                text.append(needsQuotes(word.value) || prefixLength(word.value) > 0
                        ? QUOTE + word.value + QUOTE : word.value);
            }
        }
        return text.toString();
    }

    /**
     * The filter as shown in the filter box.
     */
    public String toTextFormat() {
        return toUrlFormat();
    }

    private void parse(String text) {
        int index = 0;
        while (index < text.length()) {
            if (isWhitespace(text.charAt(index))) {
                index++;
                continue;
            }
            int start = index;
            boolean quoted = false;
            StringBuilder word = new StringBuilder();
            while (index < text.length() && (quoted || !isWhitespace(text.charAt(index)))) {
                char c = text.charAt(index++);
                if (c == QUOTE) {
                    quoted = !quoted;
                } else {
                    word.append(c);
                }
            }
            String raw = text.substring(start, index);
            int prefixLength = prefixLength(raw);
            if (prefixLength > 0) {
                words.add(new Word(raw.substring(0, prefixLength),
                        word.substring(prefixLength + FilterConstants.PREFIX_SEPARATOR.length())));
            } else {
                words.add(new Word(null, word.toString()));
            }
        }
    }

    /**
     * Length of the prefix if the word starts with "PREFIX:" and has a value after it (letters,
     * digits and underscores, not starting with a digit), else 0.
     */
    private static int prefixLength(String word) {
        int end = 0;
        while (end < word.length() && isPrefixChar(word.charAt(end), end == 0)) {
            end++;
        }
        boolean hasSeparator = end > 0 && word.startsWith(FilterConstants.PREFIX_SEPARATOR, end);
        return hasSeparator && word.length() > end + FilterConstants.PREFIX_SEPARATOR.length()
                ? end : 0;
    }

    private static boolean isPrefixChar(char c, boolean first) {
        return c == '_' || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || (!first && c >= '0' && c <= '9');
    }

    private static boolean needsQuotes(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (isWhitespace(value.charAt(i))) {
                return true;
            }
        }
        return value.isEmpty();
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }
}
