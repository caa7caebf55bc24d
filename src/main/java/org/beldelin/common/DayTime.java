/*
 * Encodes the week days as single bits and turns a day and a time of day into ms from Monday
 * 00:00.
 */
package org.beldelin.common;

/**
 * Days of the week as bits, and times from Monday 00:00 in ms.
 */
public class DayTime {

    public static final byte MONDAY = 1, TUESDAY = 2, WEDNESDAY = 4, THURSDAY = 8, FRIDAY = 16, SATURDAY = 32, SUNDAY = 64;

    /** Day names, in the order of their bits */
    public static final String[] DAY_NAMES = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /**
     * @param timeOfDay ms from 00:00
     * @param day a single day constant
     * @return ms from Monday 00:00
     */
    public static long getTotalTime(long timeOfDay, byte day) {
        // The bit position is the day index: WEDNESDAY is 4 and has 2 trailing zeros, so Wednesday
        // 08:00 gives 2 * 86,400,000 + 28,800,000 = 201,600,000. A mask of several days counts
        // from its lowest day.
        return Integer.numberOfTrailingZeros(day) * 24 * 3600 * 1000L + timeOfDay;
    }
}
