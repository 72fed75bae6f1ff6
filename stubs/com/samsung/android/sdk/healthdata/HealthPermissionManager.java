// Stand-in for the Samsung Health Data SDK (served by no registry): called members only, read permissions, as the user set them in the app.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class HealthPermissionManager {
    public enum PermissionType {
        READ, WRITE
    }

    public static class PermissionKey {
        private final String dataType;
        private final PermissionType permissionType;

        public PermissionKey(String dataType, PermissionType permissionType) {
            this.dataType = dataType;
            this.permissionType = permissionType;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PermissionKey && ((PermissionKey) o).dataType.equals(dataType)
                    && ((PermissionKey) o).permissionType == permissionType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(dataType, permissionType);
        }
    }

    public static class PermissionResult {
        private final Map<PermissionKey, Boolean> resultMap;

        PermissionResult(Map<PermissionKey, Boolean> resultMap) {
            this.resultMap = resultMap;
        }

        public Map<PermissionKey, Boolean> getResultMap() {
            return resultMap;
        }
    }

    public HealthPermissionManager(HealthDataStore store) {
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
        Map<PermissionKey, Boolean> acquired = new HashMap<>();
        for (PermissionKey key : keys) {
            // A WRITE key always maps to false in this stub, while the real SDK reports any
            // granted permission, WRITE included, as true.
            acquired.put(key, key.permissionType == PermissionType.READ
                    && SamsungHealthApp.allowedReadTypes.contains(key.dataType));
        }
        return acquired;
    }

    /** The user answers at once, as SamsungHealthApp.userAllows says. */
    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys, Activity activity) {
        // The activity goes unused in this stub; the real manager shows its permission screen over
        // it.
        for (PermissionKey key : keys) {
            if (SamsungHealthApp.userAllows && key.permissionType == PermissionType.READ) {
                SamsungHealthApp.allowedReadTypes.add(key.dataType);
            }
        }
        return new HealthResultHolder<>(new PermissionResult(isPermissionAcquired(keys)));
    }
}
