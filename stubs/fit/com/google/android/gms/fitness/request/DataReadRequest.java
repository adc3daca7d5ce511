/*
 * Stand-in for Google Fit's DataReadRequest (see Fitness.java): aggregations, bucket size and time
 * range of a history read.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataReadRequest {

    /** Readings of the input type are totalled into the output type. */
    public static final class Aggregation {
        public final DataType input;
        public final DataType output;

        Aggregation(DataType input, DataType output) {
            this.input = input;
            this.output = output;
        }
    }

    private final List<Aggregation> aggregations;
    private final long bucketDurationMillis;
    private final long startTimeMillis;
    private final long endTimeMillis;

    private DataReadRequest(Builder builder) {
        aggregations = builder.aggregations;
        bucketDurationMillis = builder.bucketDurationMillis;
        startTimeMillis = builder.startTimeMillis;
        endTimeMillis = builder.endTimeMillis;
    }

    public List<Aggregation> getAggregations() {
        return aggregations;
    }

    public long getBucketDurationMillis() {
        return bucketDurationMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public static class Builder {
        private final List<Aggregation> aggregations = new ArrayList<>();
        private long bucketDurationMillis;
        private long startTimeMillis;
        private long endTimeMillis;

        public Builder aggregate(DataSource dataSource, DataType outputDataType) {
            return aggregate(dataSource.getDataType(), outputDataType);
        }

        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            aggregations.add(new Aggregation(inputDataType, outputDataType));
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            bucketDurationMillis = timeUnit.toMillis(duration);
            return this;
        }

        /**
         * No range check here, whereas Fit throws IllegalArgumentException unless start is
         * positive and end is after start.
         */
        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startTimeMillis = timeUnit.toMillis(start);
            endTimeMillis = timeUnit.toMillis(end);
            return this;
        }

        /** Every reading is on the device here, so there is no server to ask. */
        public Builder enableServerQueries() {
            return this;
        }

        public DataReadRequest build() {
            // Only the bucket is checked, whereas Fit also requires at least one data type or
            // aggregation and asks for a bucket only when aggregating.
            if (bucketDurationMillis <= 0) {
                throw new IllegalStateException("bucketByTime is required");
            }
            return new DataReadRequest(this);
        }
    }
}
