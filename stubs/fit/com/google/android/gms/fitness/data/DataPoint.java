/*
 * Stand-in for Google Fit's DataPoint (see Fitness.java): one reading over a time interval, or
 * the total of several readings.
 */
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataSource dataSource;
    private final DataSource originalDataSource;
    private final Map<Field, Value> values;
    private final long startMillis;

    private DataPoint(DataSource dataSource, DataSource originalDataSource, Map<Field, Value> values, long startMillis) {
        this.dataSource = dataSource;
        this.originalDataSource = originalDataSource;
        this.values = values;
        this.startMillis = startMillis;
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    /** The readings' fields of the type added up, as one point from the given sources. */
    public static DataPoint sum(DataSource dataSource, DataType dataType, DataSource original, List<DataPoint> points,
                                long startMillis) {
        Map<Field, Value> totals = new LinkedHashMap<>();
        for (Field field : dataType.getFields()) {
            float total = 0;
            for (DataPoint point : points) {
                Value value = point.values.get(field);
                if (value != null) {
                    total += field.getFormat() == Field.FORMAT_INT32 ? value.asInt() : value.asFloat();
                }
            }
            totals.put(field, new Value(field.getFormat(), total));
        }
        return new DataPoint(dataSource, original == null ? dataSource : original, totals, startMillis);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public DataSource getOriginalDataSource() {
        return originalDataSource;
    }

    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            throw new IllegalArgumentException(field + " is not a field of " + getDataType().getName());
        }
        return value;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public String toString() {
        return "DataPoint{" + values + " from " + originalDataSource.getStreamName() + "}";
    }

    public static final class Builder {
        private final DataSource dataSource;
        private final Map<Field, Value> values = new LinkedHashMap<>();
        private long startMillis;

        private Builder(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        /**
         * Each setField stores the value in the format of the overload called, whatever the
         * field's own format; Fit's DataPoint rejects a value whose format does not match the
         * field.
         */
        public Builder setField(Field field, int value) {
            values.put(field, new Value(Field.FORMAT_INT32, value));
            return this;
        }

        public Builder setField(Field field, float value) {
            values.put(field, new Value(Field.FORMAT_FLOAT, value));
            return this;
        }

        /**
         * Only the start is kept; the end time, which Fit's DataPoint stores and returns through
         * getEndTime, is dropped, so reads see each reading only at its start.
         */
        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(startTime);
            return this;
        }

        public DataPoint build() {
            for (Field field : dataSource.getDataType().getFields()) {
                if (values.get(field) == null) {
                    throw new IllegalStateException("Field " + field + " is not set");
                }
            }
            return new DataPoint(dataSource, dataSource, values, startMillis);
        }
    }
}
