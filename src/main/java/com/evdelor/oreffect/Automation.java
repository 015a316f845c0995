package com.evdelor.oreffect;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A parameter's value over time: points joined by straight lines, in the owner's units, kept
 * within the range the owner sets. The owner reads it only while it is active.
 */
public class Automation implements Serializable {

    private String title = "";
    /**
     * minimum and maximum both start at 0, so until both are set getValueAt returns 0 at every
     * time.
     */
    private double minimum;
    private double maximum;
    private String displayLabel = "";
    private int displayDecimals;
    private boolean isActive;
    /** {time in seconds, value}, in order of time */
    private final List<double[]> points = new ArrayList<double[]>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public void setDisplayDecimals(int displayDecimals) {
        this.displayDecimals = displayDecimals;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    /** Makes this automation follow the same points as another, active when it is. */
    public void setEqual(Automation other) {
        // Copies only the active flag and the points; title, range and display settings stay as
        // they are. Each point is cloned, so later edits to one automation leave the other
        // unchanged.
        isActive = other.isActive;
        points.clear();
        for (double[] p : other.points)
            points.add(p.clone());
    }

    /** The points, {time in seconds, value} in order of time; a point may be removed from it. */
    public List<double[]> getPoints() {
        // This is the live list, so a removal changes this automation. A point added here directly
        // skips addPoint's ordering, which getValueAt relies on.
        return points;
    }

    /** Adds a point, replacing one at the same time. */
    public void addPoint(double time, double value) {
        // i stops at the first point not earlier than time, so the insert keeps time order.
        // Example: with times 0, 2 and 4, adding at 2 replaces index 1.
        int i = 0;
        while (i < points.size() && points.get(i)[0] < time)
            i++;
        if (i < points.size() && points.get(i)[0] == time)
            points.remove(i);
        points.add(i, new double[] { time, value });
    }

    /**
     * The value at a time: the first point's before it, the last point's after it, in between on
     * the line joining the points around it; 0 with no points. Kept within minimum and maximum.
     */
    public float getValueAt(double time) {
        double value = 0;
        int i = 0;
        // i counts the points at or before time. Example: points (1, 10) and (3, 30) at time 2
        // give i = 1 and 10 + 20 * 1 / 2 = 20.
        while (i < points.size() && points.get(i)[0] <= time)
            i++;
        if (points.isEmpty())
            value = 0;
        else if (i == 0)
            value = points.get(0)[1];
        else if (i == points.size())
            value = points.get(i - 1)[1];
        else {
            double[] a = points.get(i - 1);
            double[] b = points.get(i);
            // Points added through addPoint have distinct, rising times, so b[0] - a[0] is
            // positive.
            value = a[1] + (b[1] - a[1]) * (time - a[0]) / (b[0] - a[0]);
        }
        return (float) Math.max(minimum, Math.min(maximum, value));
    }

    /** Writes the active flag and the points. */
    public boolean save(WriteInterface wi) {
        try {
            // The layout is the flag, the point count, then a time and a value per point. read
            // must follow this order.
            wi.writeBoolean(isActive);
            wi.writeInt(points.size());
            for (double[] p : points) {
                wi.writeDouble(p[0]);
                wi.writeDouble(p[1]);
            }
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    /** Reads what save wrote. */
    public boolean read(ReadInterface ri) {
        try {
            isActive = ri.readBoolean();
            int n = ri.readInt();
            // A failure after this line leaves only the points read so far.
            points.clear();
            // Java evaluates arguments left to right, so the first double read is the time.
            // addPoint also sorts the points and merges equal times.
            for (int i = 0; i < n; i++)
                addPoint(ri.readDouble(), ri.readDouble());
        } catch (IOException ex) {
            return false;
        }
        return true;
    }
}
