// Stand-in for the Samsung Health Data SDK (served by no registry): called members only, reads the app's records of one data type whose local
// time (start time plus time offset) falls in the range asked for.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HealthDataResolver {
    public static class ReadRequest {
        private String dataType;
        private String startProperty;
        private String offsetProperty;
        private long startTime;
        private long endTime;

        public static class Builder {
            private final ReadRequest request = new ReadRequest();

            public Builder setDataType(String dataType) {
                request.dataType = dataType;
                return this;
            }

            /**
             * The properties are ignored in this stub, so each record comes back whole; the real
             * SDK returns only the properties named.
             */
            public Builder setProperties(String[] properties) {
                return this;
            }

            public Builder setLocalTimeRange(String startProperty, String offsetProperty, long startTime, long endTime) {
                request.startProperty = startProperty;
                request.offsetProperty = offsetProperty;
                request.startTime = startTime;
                request.endTime = endTime;
                return this;
            }

            public ReadRequest build() {
                return request;
            }
        }
    }

    public static class ReadResult implements Iterable<HealthData> {
        private final List<HealthData> data;

        ReadResult(List<HealthData> data) {
            this.data = data;
        }

        @Override
        public Iterator<HealthData> iterator() {
            return data.iterator();
        }

        /**
         * Empty in this stub; the real ReadResult releases its data when closed.
         */
        public void close() {
        }
    }

    public HealthDataResolver(HealthDataStore store, Handler handler) {
    }

    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        List<HealthData> found = new ArrayList<>();
        for (HealthData data : SamsungHealthApp.records) {
            if (!request.dataType.equals(data.getString(HealthData.DATA_TYPE))) {
                continue;
            }
            if (request.startProperty != null) {
                long local = data.getLong(request.startProperty) + data.getLong(request.offsetProperty);
                if (local < request.startTime || local >= request.endTime) {
                    continue;
                }
            }
            found.add(data);
        }
        return new HealthResultHolder<>(new ReadResult(found));
    }
}
