/*
 * Stand-in for Google Fit's Value (see Fitness.java): one field's value in that field's format.
 */
package com.google.android.gms.fitness.data;

public final class Value {

    private final int format;
    private final float number;

    Value(int format, float number) {
        this.format = format;
        this.number = number;
    }

    public int asInt() {
        if (format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        // Ints pass through a float here, so values above 16777216 may round, whereas Fit keeps an
        // int's exact bits.
        return (int) number;
    }

    public float asFloat() {
        if (format != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        return number;
    }

    @Override
    public String toString() {
        return format == Field.FORMAT_INT32 ? String.valueOf((int) number) : String.valueOf(number);
    }
}
