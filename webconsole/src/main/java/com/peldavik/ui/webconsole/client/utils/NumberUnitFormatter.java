/*
 * Formats numbers as text with a unit, such as "1.5 MB". Static factories return a
 * NumberUnitFormatter cached per unit type, number pattern and joined flag. Each format call runs
 * NumberUnit.parse in the decimal or binary system that the type implies, wraps the result in a
 * FormatEntity, and renders the number and the unit name, with a space between them unless joined.
 * Example: getDecimalBytesFormat().format(1500000L) parses to 1.5 MEGA, formats 1.5 as "1.5" and
 * the unit as "MB", giving "1.5 MB".
 */
package com.peldavik.ui.webconsole.client.utils;

import com.google.common.base.Strings;
import com.google.gwt.i18n.client.NumberFormat;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class NumberUnitFormatter {

    public enum UnitType {
        DECIMAL_BYTES,
        DECIMAL_BYTES_SHORT,
        BINARY_BYTES,
        BINARY_BYTES_SHORT,
        NUMBER
    }

    public static class FormatEntity {

        /**
         * Default patterns for units above bytes when no pattern is given: one fraction digit
         * below 10, none from 10 up.
         */
        private static final NumberFormat INTEGER = NumberFormat.getFormat("#");
        private static final NumberFormat ONE_DIGIT_PRECISION = NumberFormat.getFormat("0.0");

        private NumberUnit numberUnit;
        private String numberPattern;
        private UnitType type;
        /**
         * Set from the formatter's joined flag; when true, output leaves out the space between
         * number and unit.
         */
        private boolean densedOutput;

        public FormatEntity(NumberUnit numberUnit, String numberPattern, UnitType type, boolean densedOutput) {
            this.numberUnit = numberUnit;
            this.numberPattern = numberPattern;
            this.type = type;
            this.densedOutput = densedOutput;
        }

        public NumberUnit getNumberUnit() {
            return numberUnit;
        }

        /**
         * Example: 1.5 MEGA as DECIMAL_BYTES prints "1.5 MB" and with densedOutput prints "1.5MB".
         */
        public String output() {
            return getFormattedNumber() + (densedOutput ? "" : " ") + getFormattedUnit();
        }

        public String getFormattedNumber() {
            // A caller-supplied pattern takes precedence for every unit, including plain bytes.
            if (!Strings.isNullOrEmpty(numberPattern)) {
                return NumberFormat.getFormat(numberPattern).format(numberUnit.getNumber());
            }

            // Values in bytes are printed with String.valueOf, and larger units with the
            // defaultFormat patterns.
            return numberUnit.getUnit() != NumberUnit.Unit.UNDER_KILO ? defaultFormat(numberUnit.getNumber())
                        : String.valueOf(numberUnit.getNumber());
        }


        public String getFormattedUnit() {
            // Byte types choose decimal or binary names; the short variants differ only for
            // UNDER_KILO, which prints "B" instead of "bytes".
            switch (type) {
                case DECIMAL_BYTES:
                    return numberUnit.getUnit().toDecimalBytesName(false);
                case DECIMAL_BYTES_SHORT:
                    return numberUnit.getUnit().toDecimalBytesName(true);
                case BINARY_BYTES:
                    return numberUnit.getUnit().toBinaryBytesName(false);
                case BINARY_BYTES_SHORT:
                    return numberUnit.getUnit().toBinaryBytesName(true);
                case NUMBER:
                    // There is K instead of E3                                    -> Unit.KILO
                    // There is M instead of E6                                    -> Unit.MEGA
                    // There is B instead of E9                                    -> Unit.GIGA
                    // There is T instead of E12                                   -> Unit.TERA
                    // There is q instead of E15 for PETA                          -> Unit.PETA
                    // There is Q instead of E18 for EXA                           -> Unit.EXA
                    // There is s instead of E21 for ZETTA                         -> Unit.ZETTA
                    // There is S instead of E24 for YOTTA                         -> Unit.YOTTA
                    return numberUnit.getUnit().toLargeNumberAbbreviation();
                default:
                    throw new IllegalStateException("Unknown format type: " + type);
            }
        }

        /**
         * Example: 1.5 gives "1.5" and 250.4 gives "250". A negative value is always below 10, so
         * it keeps one fraction digit, e.g. -250.4 gives "-250.4".
         */
        private static final String defaultFormat(double val) {
            if (val < 10) {
                return ONE_DIGIT_PRECISION.format(val);
            }

            return INTEGER.format(val);
        }
    }

    /**
     * Shared by every caller and filled on first request for each key, with no removal, so a
     * cached formatter is reused for as long as the class lives; its fields are only set in the
     * constructor.
     */
    private static Map<String, NumberUnitFormatter> cacheFormatMap = new HashMap<>();

    private UnitType type;
    private String numberFormatPattern;
    private boolean joined;

    private NumberUnitFormatter(UnitType type, String numberFormatPattern, boolean withJoined) {
        this.type = type;
        this.numberFormatPattern = numberFormatPattern;
        this.joined = withJoined;
    }

    /**
     * Returns the entity rather than text so a caller can read the chosen NumberUnit and the
     * formatted number and unit separately.
     */
    public FormatEntity createEntity(double number, double numberPerSecond) {
        return new FormatEntity(getNumberUnitByType(type, number, numberPerSecond), numberFormatPattern, type, joined);
    }

    public FormatEntity createEntity(double number) {
        return createEntity(number, 0);
    }

    /**
     * The int 0 widens to double, so this calls format(double, double) with no rate.
     */
    public String format(double number) {
        return format(number, 0);
    }

    /**
     * Because 0.0 is a double, this resolves to format(double, double), not to format(long, long).
     */
    public String format(long number) {
        return format(number, 0.0);
    }

    public String format(long number, long numberPerSecond) {
        return format((double) number, (double) numberPerSecond);
    }

    public String format(double number, double numberPerSecond) {
        // Same as createEntity(number, numberPerSecond).output(); a new entity is built on each
        // call.
        return new FormatEntity(getNumberUnitByType(type, number, numberPerSecond), numberFormatPattern, type, joined)
                .output();
    }

    public static NumberUnitFormatter getFormat(UnitType type,
            String numberFormatPattern,
            boolean joined) {
        // Null and empty patterns give the same key, so they share one instance, which formats the
        // same way for both.
        String cacheKey = convertToCacheMapKey(type, numberFormatPattern, joined);
        NumberUnitFormatter format = cacheFormatMap.get(cacheKey);

        if (format == null) {
            format = new NumberUnitFormatter(type, numberFormatPattern, joined);
            cacheFormatMap.put(cacheKey, format);
        }

        return format;
    }

    public static NumberUnitFormatter getFormat(UnitType type) {
        // No pattern and not joined, so number and unit are separated by a space.
        return getFormat(type, null, false);
    }

    public static NumberUnitFormatter getDecimalBytesFormat() {
        return getDecimalBytesFormat(null);
    }

    public static NumberUnitFormatter getDecimalBytesFormat(@Nullable String numberFormatPattern) {
        return getFormat(UnitType.DECIMAL_BYTES, numberFormatPattern, false);
    }

    public static NumberUnitFormatter getDecimalBytesShortFormat() {
        return getDecimalBytesShortFormat(null);
    }

    public static NumberUnitFormatter getDecimalBytesShortFormat(@Nullable String numberFormatPattern) {
        return getFormat(UnitType.DECIMAL_BYTES_SHORT, numberFormatPattern, false);
    }


    public static NumberUnitFormatter getDecimalBytesJoinedShortFormat() {
        return getDecimalBytesJoinedShortFormat(null);
    }

    public static NumberUnitFormatter getDecimalBytesJoinedShortFormat(@Nullable String numberFormatPattern) {
        // Same type as the short format, but joined, e.g. "1.5MB".
        return getFormat(UnitType.DECIMAL_BYTES_SHORT, numberFormatPattern, true);
    }


    public static NumberUnitFormatter getBinaryBytesFormat() {
        return getBinaryBytesFormat(null);
    }

    public static NumberUnitFormatter getBinaryBytesFormat(@Nullable String numberFormatPattern) {
        return getFormat(UnitType.BINARY_BYTES, numberFormatPattern, false);
    }

    public static NumberUnitFormatter getBinaryBytesShortFormat() {
        return getBinaryBytesShortFormat(null);
    }

    public static NumberUnitFormatter getBinaryBytesShortFormat(@Nullable String numberFormatPattern) {
        return getFormat(UnitType.BINARY_BYTES_SHORT, numberFormatPattern, false);
    }


    public static NumberUnitFormatter getBinaryBytesJoinedShortFormat() {
        return getBinaryBytesJoinedShortFormat(null);
    }

    public static NumberUnitFormatter getBinaryBytesJoinedShortFormat(@Nullable String numberFormatPattern) {
        // Joined binary short format, e.g. 1536 gives "1.5KiB".
        return getFormat(UnitType.BINARY_BYTES_SHORT, numberFormatPattern, true);
    }

    public static NumberUnitFormatter getNumberFormat() {
        return getNumberFormat(null);
    }

    public static NumberUnitFormatter getNumberFormat(@Nullable String numberFormatPattern) {
        return getFormat(UnitType.NUMBER, numberFormatPattern, false);
    }

    public static NumberUnitFormatter getNumberJoinedFormat() {
        return getNumberJoinedFormat(null);
    }

    public static NumberUnitFormatter getNumberJoinedFormat(@Nullable String numberFormatPattern) {
        return getFormat(UnitType.NUMBER, numberFormatPattern, true);
    }

    /**
     * NUMBER uses the decimal system, so 1500 becomes 1.5 KILO and prints as "1.5 K" through its
     * large-number abbreviation.
     */
    private static NumberUnit getNumberUnitByType(UnitType type, double number, double numberPerSecond) {
        switch (type) {
            case DECIMAL_BYTES:
            case DECIMAL_BYTES_SHORT:
            case NUMBER:
                return NumberUnit.parse(NumberUnit.NumberSystem.DECIMAL, number, numberPerSecond);
            case BINARY_BYTES:
            case BINARY_BYTES_SHORT:
                return NumberUnit.parse(NumberUnit.NumberSystem.BINARY, number, numberPerSecond);
            default:
                throw new IllegalStateException("Unknown format type: " + type);
        }
    }

    private static String convertToCacheMapKey(UnitType type, @Nullable String numberFormatPattern, boolean joined) {
        // Example: DECIMAL_BYTES_SHORT, pattern "0.00" and joined give the key
        // "DECIMAL_BYTES_SHORTJTr0.00".
        return type.name() + (joined ? "JTr" : "JFls") + (Strings.isNullOrEmpty(numberFormatPattern) ? "" : numberFormatPattern);
    }
}
