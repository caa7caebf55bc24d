package org.beldelin.network.data;

import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

import org.beldelin.common.DayTime;

/**
 * Represents a train or a bus running on the infrastructure network.
 * A train has an identifier and is part of a line.
 * A train stops at several stops along a route, on its active days.
 * 
 */
public class Train {
    
    private final Object id;
    
    private final Line line;

    /**
     * Bit mask of active days: bit i set means the train runs on day i.
     */
    private byte days;

    private final TreeMap<Long, Stop> route;

    /**
     * Creates a new Train
     * @param id 
     * @param line
     * @param days active days
     */
    public Train(Object id, Line line, byte days) {
        this.id = id;
        this.line = line;
        this.days = days;
        route = new TreeMap<>();

        // Registers the train with its line as a side effect of construction.
        line.addTrain(this);
    }

    /**
     * Creates a new Train
     * @param id
     * @param line
     * @param sdays string representation of active days
     */
    public Train(Object id, Line line, String sdays) {
        this(id, line, (byte)0);
        // Reads exactly 8 characters; any character other than '-' sets its bit. For example
        // "12345---" gives 31. Shorter strings throw.
        for(int i = 0; i < 8; i++)
            days += sdays.charAt(i) != '-' ? 1 << i : 0;
    }

    /**
     * Adds a stop/time to the route of this train.
     * @param time time in total time format (see {@link DayTime#getTotalTime(long, byte)}
     * @param stop 
     * @throws IllegalArgumentException if a stop/time is already existing
     */
    public void addStop(Long time, Stop stop) {
        // Times are unique within a train. The stop is indexed only after the route accepts the
        // time, keeping both sides consistent.
        if(route.containsKey(time))
            throw new IllegalArgumentException("Train contains already the time " + time + " for stop " + route.get(time));
        route.put(time, stop);
        stop.addTime(this, time);
    }

    /**
     * Returns the stop for the specified time.
     * @param t time in total time format (see {@link DayTime#getTotalTime(long, byte)}
     * @return the stop for the specified time. 
     */
    public Stop getStop(Long t) {
        return route.get(t);
    }

    /**
     * Returns the route (succession of stop) of this train. 
     * @return the route (succession of stop) of this train.
     */
    public Collection<Stop> getRoute() {
        return route.values();
    }

    /**
     * Returns the time of passage for this train. 
     * @return the time of passage for this train.
     */
    public Set<Long> getTimes() {
        return route.keySet();
    }

    /**
     *
     * @return the external id of this train
     */
    public Object getId() {
        return id;
    }

    /**
     *
     * @return the line of this train
     */
    public Line getLine() {
        return line;
    }

    /**
     * Returns the next stop time for this train
     * @param currentTotalTime time from beginning of the week at which we seek the train
     * @return the next stop time for this train
     */
    public Long getNextTotalTime(long currentTotalTime, long timeDay) {
        long tMin = Long.MAX_VALUE;
        // Reduces to the position within the week; a week is 604800000 ms.
        long current = currentTotalTime % (24 * 3600 * 7 * 1000L);

        for (int i = 0; i < 7; i++) {
            // d keeps a single day bit, which is what DayTime.getTotalTime receives.
            byte d = (byte)(days & 1 << i);
            if (d == 0) {
                continue;
            }
            long t = DayTime.getTotalTime(timeDay, d);
            // Adding one week before the modulo keeps the result in [0, week) even for a negative
            // value.
            t = (t + 24 * 3600 * 7 * 1000) % (24 * 3600 * 7 * 1000);
            // A passage already gone this week is taken next week. A passage equal to current is
            // kept, so the result can equal the argument.
            if (t < current) {
                t += 24 * 3600 * 7 * 1000;
            }
            if (t < tMin) {
                tMin = t;
            }
        }
        // Adds back the whole weeks removed from currentTotalTime. For example, current = week + 1
        // h with a passage at 2 h gives week + 2 h.
        return tMin == Long.MAX_VALUE ? null : tMin + (24 * 3600 * 7 * 1000) * (currentTotalTime / (24 * 3600 * 7 * 1000));
    }

    /**
     * Returns the previous stop time for this train
     * @param currentTotalTime time from beginning of the week at which we seek the train
     * @return the previous stop time for this train
     */
    public Long getPrevTotalTime(long currentTotalTime, long timeDay) {
        long tMax = -Long.MAX_VALUE;
        long current = currentTotalTime % (24 * 3600 * 7 * 1000);

        for (int i = 0; i < 7; i++) {
            byte d = (byte)(days & 1 << i);
            if (d == 0) {
                continue;
            }
            long t = DayTime.getTotalTime(timeDay, d);
            t = (t + 24 * 3600 * 7 * 1000L) % (24 * 3600 * 7 * 1000L);
            // Steps back by whole weeks until the passage is not after current; equal is kept.
            while (t > current) {
                t -= 24 * 3600 * 7 * 1000L;
            }
            if (t > tMax) {
                tMax = t;
            }
        }
        // Adds back the whole weeks removed from currentTotalTime, as in getNextTotalTime.
        return tMax == -Long.MAX_VALUE ? null : tMax + (24 * 3600 * 7 * 1000L) * (currentTotalTime / (24 * 3600 * 7 * 1000L));
    }

    /**
     * Returns if the train is running on this day
     * @param day a day of week. Constants are available in {@link DayTime}
     * @return true if the train is running on this day
     */
    public boolean isRunning(byte day) {
        // True only if every bit of day is set, so a mask of several days requires all of them.
        return (days & day) == day;
    }
}
