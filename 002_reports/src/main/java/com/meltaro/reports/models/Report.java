/*
 * Stores a single report about a target, naming the reporter, the reason, a timestamp, a running
 * tally and whether the report is marked fake. The id, names, UUIDs and fake flag are final, while
 * reason, timestamp and tally stay mutable.
 */
package com.meltaro.reports.models;

import java.util.UUID;

public class Report {

    private final int id;
    private final String targetName;
    private final UUID targetUUID;
    private String reason;
    private long timestamp;
    private final String reporterName;
    private final UUID reporterUUID;
    private int count;
    private final boolean isFake;

    /**
     * Arguments are stored as given with no null or range checks, and the tally is not a parameter
     * but always begins at one.
     */
    public Report(int id, String targetName, UUID targetUUID, String reason, long timestamp, String reporterName, UUID reporterUUID, boolean isFake) {
        this.id = id;
        this.targetName = targetName;
        this.targetUUID = targetUUID;
        this.reason = reason;
        this.timestamp = timestamp;
        this.reporterName = reporterName;
        this.reporterUUID = reporterUUID;
        this.count = 1;
        this.isFake = isFake;
    }

    public int getId() { return id; }
    public String getTargetName() { return targetName; }
    public UUID getTargetUUID() { return targetUUID; }
    public String getReason() { return reason; }
    public long getTimestamp() { return timestamp; }
    public String getReporterName() { return reporterName; }
    public UUID getReporterUUID() { return reporterUUID; }
    public int getCount() { return count; }
    public boolean isFake() { return isFake; }

    public void setReason(String reason) { this.reason = reason; }
    public void setCount(int count) { this.count = count; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    /**
     * Raises the tally by one each call, while setCount replaces it outright with any int,
     * including zero.
     */
    public void incrementCount() { this.count++; }
}
