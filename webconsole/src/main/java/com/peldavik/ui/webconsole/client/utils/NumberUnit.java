/*
 * Pairs a magnitude with a size unit, from plain bytes to yotta, and converts it back to a whole
 * byte count in decimal (powers of 1000) or binary (powers of 1024) terms. parse picks the largest
 * unit in which the value is still at least 1, or lets an optional per-second rate pick the unit
 * and rescales the value to it. Unit carries the four display names that NumberUnitFormatter
 * prints. Example: parse(DECIMAL, 1500000, 0) gives 1.5 MEGA, and toBytesInDecimalSystem turns
 * that back into 1500000.
 */
package com.peldavik.ui.webconsole.client.utils;

public class NumberUnit {

    public enum NumberSystem {
        DECIMAL,
        BINARY
    }

    /**
     * Divisor for each step of parse, chosen by getBase from the number system.
     */
    public static final int BASE_DECIMAL = 1_000;
    public static final int BASE_BINARY = 1_024;

    /**
     * Decimal factors are successive powers of 1000, used by toBytesInDecimalSystem.
     */
    public static final double DECIMAL_KILO = 1000.0;
    public static final double DECIMAL_MEGA = 1E06;
    public static final double DECIMAL_GIGA = 1E09;
    public static final double DECIMAL_TERA = 1E12;
    public static final double DECIMAL_PETA = 1E15;
    public static final double DECIMAL_EXA = 1E18;
    public static final double DECIMAL_ZETTA = 1E21;
    public static final double DECIMAL_YOTTA = 1E24;
    public static final double DECIMAL_RONNA = 1E27;

    /**
     * Binary factors are successive powers of 1024 (BINARY_MEGA is 1024 squared), used by
     * toBytesInBinarySystem.
     */
    public static final double BINARY_KILO = 1024.0;
    public static final double BINARY_MEGA = 1.048576E06;
    public static final double BINARY_GIGA = 1.073741824E09;
    public static final double BINARY_TERA = 1.099511627776E12;
    public static final double BINARY_PETA = 1.125899906842624E15;
    public static final double BINARY_EXA = 1.152921504606847E18;
    public static final double BINARY_ZETTA = 1.1805916207174113E21;
    public static final double BINARY_YOTTA = 1.2089258196146292E24;
    public static final double BINARY_RONNA = 1.2379400392853803E27;

    /**
     * Declaration order matters: parse maps its step count to UNDER_KILO at 0 through YOTTA at 8,
     * and the number of constants bounds its loop.
     */
    public enum Unit {
        UNDER_KILO("bytes", "bytes", "", ""),
        KILO("kB", "KiB", "k", "K"),
        MEGA("MB", "MiB", "M", "M"),
        GIGA("GB", "GiB", "G", "B"),
        TERA("TB", "TiB", "T", "T"),
        PETA("PB", "PiB", "P", "q"),
        EXA("EB", "EiB", "E", "Q"),
        ZETTA("ZB", "ZiB", "Z", "s"),
        YOTTA("YB", "YiB", "Y", "S"),
        OVER_YOTTA(">YB", ">YiB", "", "");

        private String decimalBytesName;
        private String binaryBytesName;
        private String siSymbol;
        private String largeNumberAbbreviation;

        Unit(String decimalBytesName, String binaryBytesName, String siSymbol, String largeNumberAbbreviation) {
            this.decimalBytesName = decimalBytesName;
            this.binaryBytesName = binaryBytesName;
            this.siSymbol = siSymbol;
            this.largeNumberAbbreviation = largeNumberAbbreviation;
        }

        /**
         * @param enableShortUnitName if enabled "bytes" -> "B"
         * @return a short name like kB, or MB, GB...
         */
        public String toDecimalBytesName(boolean enableShortUnitName) {
            // Only UNDER_KILO is shortened: it gives "B" with the flag and "bytes" without, while
            // KILO gives "kB" either way.
            return (enableShortUnitName && this == UNDER_KILO) ? "B" : decimalBytesName;
        }

        /**
         * @param enableShortUnitName if enabled "bytes" -> "B"
         * @return a short name like KiB, MiB, GiB...
         */
        public String toBinaryBytesName(boolean enableShortUnitName) {
            return (enableShortUnitName && this == UNDER_KILO) ? "B" : binaryBytesName;
        }

        /**
         * @return "k"...
         */
        public String toSiSymbol() {
            return siSymbol;
        }

        /**
         * short format of number could provide to short format of units
         *
         * @return "Q" instead of '*10^18'
         */
        public String toLargeNumberAbbreviation() {
            return largeNumberAbbreviation;
        }
    }


    private double number;
    private Unit unit;

    public NumberUnit(double number, Unit unit) {
        this.number = number;
        this.unit = unit;
    }

    public double getNumber() {
        return number;
    }

    public Unit getUnit() {
        return unit;
    }

    /**
     * Multiplies by the decimal factor and truncates toward zero, e.g. 1.5 MEGA gives 1500000.
     * Only UNDER_KILO through EXA are handled; other units throw IllegalStateException.
     */
    public final long toBytesInDecimalSystem() {
        switch (unit) {
        case UNDER_KILO:
            return (long) number;
        case KILO:
            return (long) (number * DECIMAL_KILO);
        case MEGA:
            return (long) (number * DECIMAL_MEGA);
        case GIGA:
            return (long) (number * DECIMAL_GIGA);
        case TERA:
            return (long) (number * DECIMAL_TERA);
        case PETA:
            return (long) (number * DECIMAL_PETA);
        case EXA:
            // Checked here because an exa value soon passes the long range: 10 EXA is 1E19, above
            // Long.MAX_VALUE (about 9.22E18), so it throws IllegalArgumentException.
            double completeNumber = number * DECIMAL_EXA;
            if (completeNumber <= Long.MAX_VALUE) {
                return (long) completeNumber;
            }
            else {
                throw new IllegalArgumentException(
                        "The value to convert is larger than maximal value of long");
            }
        default:
            throw new IllegalStateException("Unknown unit: " + unit);
        }
    }

    /**
     * Same as toBytesInDecimalSystem with powers of 1024, e.g. 1.5 KILO gives 1536 and 1.5 MEGA
     * gives 1572864.
     */
    public final long toBytesInBinarySystem() {
        switch (unit) {
        case UNDER_KILO:
            return (long) number;
        case KILO:
            return (long) (number * BINARY_KILO);
        case MEGA:
            return (long) (number * BINARY_MEGA);
        case GIGA:
            return (long) (number * BINARY_GIGA);
        case TERA:
            return (long) (number * BINARY_TERA);
        case PETA:
            return (long) (number * BINARY_PETA);
        case EXA:
            double completeNumber = number * BINARY_EXA;
            if (completeNumber <= Long.MAX_VALUE) {
                return (long) completeNumber;
            }
            else {
                throw new IllegalArgumentException(
                        "The value to convert is larger than maximal value of long");
            }
        default:
            throw new IllegalStateException("Unknown unit: " + unit);
        }
    }

    /**
     * Finds the most suitable unit for the number. A non-zero numberPerSecond decides the unit.
     *
     * @param numberSystem of the output.
     */
    public static NumberUnit parse(NumberSystem numberSystem, double number, double numberPerSecond) {
        // The idea to transform to nice human-readable form is to find a right unit,
        // it has to be greater or equal and the most suitable one.
        // If none of them fit, it could be more then YB

        boolean isNegative = number < 0;
        // Both values are handled as magnitudes; the sign of number is put back after the unit is
        // chosen.
        double numberPerSecondNorm = Math.abs(numberPerSecond);
        double numberModul = Math.abs(number);

        double norm = numberModul;
        int base = getBase(numberSystem);

        int counter = 0;
        // The counter ends at the number of divisions by base that stay at least 1, stopping at 9
        // at most. Example: DECIMAL, 1500000, rate 0 gives 1500, then 1.5, then 0.0015, which
        // breaks with counter 2 (MEGA) and norm 1.5.
        for (; counter < Unit.values().length - 1; counter++) {
            double next;
            // A non-zero rate is divided instead of the number, so the rate alone decides how many
            // steps are taken.
            if (numberPerSecondNorm != 0) {
                numberPerSecondNorm /= base;
                next = numberPerSecondNorm;
            } else {
                next = norm / base;
            }

            if (next < 1.0) {
                break;
            }
            norm = next;
        }

        if (numberPerSecondNorm != 0) {
            // Scales the number to the rate's unit. Example: number 5000 with rate 2000000 stops
            // at counter 2, so norm is 5000 / 1000² = 0.005 MEGA.
            norm = numberModul / Math.pow(base, counter);
        }

        if (isNegative) {
            norm = -norm;
            numberModul = -numberModul;
        }

        // Zero and any magnitude below one base step stay in plain units. Counter 0 and 9
        // (OVER_YOTTA) return the unscaled number; the others return norm in the matching unit.
        if (counter == 0) {
            return new NumberUnit(numberModul, Unit.UNDER_KILO);
        } else if (counter == 1) {
            return new NumberUnit(norm, Unit.KILO);
        } else if (counter == 2) {
            return new NumberUnit(norm, Unit.MEGA);
        } else if (counter == 3) {
            return new NumberUnit(norm, Unit.GIGA);
        } else if (counter == 4) {
            return new NumberUnit(norm, Unit.TERA);
        } else if (counter == 5) {
            return new NumberUnit(norm, Unit.PETA);
        } else if (counter == 6) {
            return new NumberUnit(norm, Unit.EXA);
        } else if (counter == 7) {
            return new NumberUnit(norm, Unit.ZETTA);
        } else if (counter == 8) {
            return new NumberUnit(norm, Unit.YOTTA);
        } else {
            return new NumberUnit(numberModul, Unit.OVER_YOTTA);
        }
    }

    /**
     * Maps DECIMAL to 1000 and BINARY to 1024.
     */
    private static int getBase(NumberSystem numberSystem) {
        switch (numberSystem) {
            case DECIMAL:
                return BASE_DECIMAL;
            case BINARY:
                return BASE_BINARY;
        }

        throw new IllegalStateException("Unknown number system: " + numberSystem);
    }
}
