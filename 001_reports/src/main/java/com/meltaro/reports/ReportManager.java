/*
 * Keeps player reports in memory, keyed by id, and mirrors them to reports.yml in the plugin
 * folder. Each mutating method rewrites the whole file through saveReports right away. A repeat
 * report from the same reporter against the same target updates the existing entry instead of
 * adding a new one. The next id is stored with the reports, so numbering continues across
 * restarts. Real reports also trigger a chat notification to configured admins, built from the
 * ConfigManager template.
 */
package com.meltaro.reports;

import com.meltaro.reports.models.Report;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ReportManager {
    private final LegendaryReports plugin;
    private final Map<Integer, Report> reports;
    private final File file;
    private final YamlConfiguration config;
    /**
     * This is the id the next new report will get. It only grows, and it is saved as nextId
     * alongside the reports.
     */
    private int nextId;

    public ReportManager(LegendaryReports plugin) {
        this.plugin = plugin;
        this.reports = new HashMap<>();
        this.nextId = 1;
        this.file = new File(plugin.getDataFolder(), "reports.yml");
        // For a file that does not exist yet, loadConfiguration returns an empty configuration, so
        // the first start works without a file.
        this.config = YamlConfiguration.loadConfiguration(file);
        loadReports();
    }

    public Report createReport(Player reporter, OfflinePlayer target, String reason) {
        // For a repeat pair, the reason is replaced, the count goes up by one and the timestamp is
        // reset, while the id stays the same. Admins are notified again in this case too.
        Report existingReport = findReportByReporterAndTarget(reporter.getUniqueId(), target.getUniqueId());
        if (existingReport != null) {
            existingReport.setReason(reason);
            existingReport.incrementCount();
            existingReport.setTimestamp(System.currentTimeMillis());
            saveReports();
            notifyAdmins(existingReport);
            return existingReport;
        }

        // The post-increment gives this report the current value and advances the counter. With
        // nextId at 5, the report gets id 5 and nextId becomes 6.
        Report report = new Report(nextId++, target.getName(), target.getUniqueId(), reason, System.currentTimeMillis(), reporter.getName(), reporter.getUniqueId(), false);
        reports.put(report.getId(), report);
        saveReports();
        notifyAdmins(report);
        return report;
    }

    public void createFakeReports(int count) {
        Random random = new Random();
        String[] fakeNames = {"Hacker_123", "Cheater_Pro", "Toxic_Player", "Rule_Breaker", "Bad_Player"};
        String[] fakeReasons = {"Использование читов", "Токсичное поведение", "Оскорбления", "Неспортивное поведение", "Гриферство"};

        for (int i = 0; i < count; i++) {
            String fakeName = fakeNames[random.nextInt(fakeNames.length)];
            String fakeReason = fakeReasons[random.nextInt(fakeReasons.length)];
            // Each generated report gets random UUIDs and a timestamp up to 100,000,000 ms
            // earlier, about 27.8 hours. It is marked fake, and no notification is sent. A count
            // of zero or less adds nothing but still saves.
            Report fakeReport = new Report(nextId++, fakeName, UUID.randomUUID(), fakeReason, System.currentTimeMillis() - random.nextInt(100000000), "System", UUID.randomUUID(), true);
            reports.put(fakeReport.getId(), fakeReport);
        }
        saveReports();
    }

    /**
     * Matching is by stored name, ignoring case, not by UUID.
     */
    public List<Report> getReportsByTarget(String targetName) {
        List<Report> filteredReports = new ArrayList<>();
        for (Report report : reports.values()) {
            if (report.getTargetName().equalsIgnoreCase(targetName)) {
                filteredReports.add(report);
            }
        }
        return filteredReports;
    }

    /**
     * This is a linear scan that returns the first match in HashMap order. Because createReport
     * reuses existing pairs, it keeps at most one such report per pair.
     */
    private Report findReportByReporterAndTarget(UUID reporterUUID, UUID targetUUID) {
        for (Report report : reports.values()) {
            if (report.getReporterUUID().equals(reporterUUID) && report.getTargetUUID().equals(targetUUID)) {
                return report;
            }
        }
        return null;
    }

    public void deleteReport(int id) {
        reports.remove(id);
        saveReports();
    }

    public void deleteReportsByTargetName(String targetName) {
        // Every entry whose target name matches, ignoring case, is removed in one pass.
        reports.entrySet().removeIf(entry -> entry.getValue().getTargetName().equalsIgnoreCase(targetName));
        saveReports();
    }

    public void deleteReportsByIds(List<Integer> ids) {
        for (int id : ids) {
            reports.remove(id);
        }
        saveReports();
    }

    public Report getReport(int id) {
        return reports.get(id);
    }

    /**
     * Returns a copy, so callers can modify the list without touching the map. The order follows
     * the HashMap, not the ids.
     */
    public List<Report> getReports() {
        return new ArrayList<>(reports.values());
    }

    /**
     * This sums counts rather than counting entries. For example, reports from two reporters with
     * counts 3 and 1 give 4.
     */
    public int getReportsCountForPlayer(UUID playerUUID) {
        int count = 0;
        for (Report report : reports.values()) {
            if (report.getTargetUUID().equals(playerUUID)) {
                count += report.getCount();
            }
        }
        return count;
    }

    private void notifyAdmins(Report report) {
        // Fake reports never reach admins.
        if (report.isFake()) return;
        List<String> admins = plugin.getConfigManager().getAdmins();
        // The reason is free player input, so its tags are escaped before MiniMessage parsing
        String notification = plugin.getConfigManager().getAdminNotification()
                .replace("%target%", report.getTargetName())
                .replace("%reason%", plugin.getMiniMessage().escapeTags(report.getReason()))
                .replace("%reporter%", report.getReporterName())
                .replace("%id%", String.valueOf(report.getId()))
                .replace("%count%", String.valueOf(report.getCount()));

        for (String adminName : admins) {
            // Names are resolved only to online players through Bukkit. Offline admins are skipped
            // without queuing the message.
            Player admin = Bukkit.getPlayer(adminName);
            if (admin != null && admin.isOnline()) {
                admin.sendMessage(plugin.getMiniMessage().deserialize(notification));
            }
        }
    }

    public void saveReports() {
        // The old section is cleared first so that removed reports do not stay in the file.
        config.set("reports", null);
        for (Report report : reports.values()) {
            String path = "reports." + report.getId();
            config.set(path + ".targetName", report.getTargetName());
            config.set(path + ".targetUUID", report.getTargetUUID().toString());
            config.set(path + ".reason", report.getReason());
            config.set(path + ".timestamp", report.getTimestamp());
            config.set(path + ".reporterName", report.getReporterName());
            config.set(path + ".reporterUUID", report.getReporterUUID().toString());
            config.set(path + ".count", report.getCount());
            config.set(path + ".isFake", report.isFake());
        }
        config.set("nextId", nextId);
        try {
            // A failed write is only printed to the console. The in-memory reports stay as they
            // are.
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadReports() {
        if (!file.exists()) return;
        // Without a file, nextId stays 1. The counter is read even when no reports section exists.
        nextId = config.getInt("nextId", 1);
        if (!config.contains("reports")) return;
        for (String key : config.getConfigurationSection("reports").getKeys(false)) {
            // Any entry that fails is skipped silently and the rest still load. Failures include a
            // non-numeric key and a missing or malformed UUID.
            try {
                int id = Integer.parseInt(key);
                String targetName = config.getString("reports." + key + ".targetName");
                UUID targetUUID = UUID.fromString(config.getString("reports." + key + ".targetUUID"));
                String reason = config.getString("reports." + key + ".reason");
                long timestamp = config.getLong("reports." + key + ".timestamp");
                String reporterName = config.getString("reports." + key + ".reporterName");
                UUID reporterUUID = UUID.fromString(config.getString("reports." + key + ".reporterUUID"));
                int count = config.getInt("reports." + key + ".count");
                boolean isFake = config.getBoolean("reports." + key + ".isFake");
                Report report = new Report(id, targetName, targetUUID, reason, timestamp, reporterName, reporterUUID, isFake);
                // The constructor takes no count, so the saved count is applied afterwards.
                report.setCount(count);
                reports.put(id, report);
            } catch (Exception ignored) {}
        }
    }
}
