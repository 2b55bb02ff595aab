/*
 * Keeps every report in a map keyed by numeric ID and mirrors it to reports.yml in the plugin data
 * folder. Each mutating method changes the map, saves the whole file, then rebuilds the cached set
 * of target names, in that order. A new report from a reporter who has already reported the same
 * target updates the existing entry and raises its count instead of adding one. Real reports
 * trigger a MiniMessage notice to online admins listed in the config, while fake ones are marked
 * and skipped. The next ID counter is saved with the reports so IDs keep growing across restarts.
 */
package com.meltaro.reports;

import com.meltaro.reports.models.Report;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ReportManager {
    private final EnterReports plugin;
    /**
     * The source of truth; the YAML file is rewritten from it on every save.
     */
    private final Map<Integer, Report> reports;
    /**
     * Rebuilt from the map by updateCache after each change rather than edited one name at a time.
     */
    private final Set<String> cachedTargetNames;
    private final File file;
    private final YamlConfiguration config;
    /**
     * Starts at 1 and is replaced by the stored value when reports.yml exists.
     */
    private int nextId;

    /**
     * The file is parsed before loadReports reads from it, and the cache is built only after
     * loading so it holds the loaded target names.
     */
    public ReportManager(EnterReports plugin) {
        this.plugin = plugin;
        this.reports = new HashMap<>();
        this.cachedTargetNames = new HashSet<>();
        this.nextId = 1;
        this.file = new File(plugin.getDataFolder(), "reports.yml");
        this.config = YamlConfiguration.loadConfiguration(file);
        loadReports();
        updateCache();
    }

    public Report createReport(Player reporter, OfflinePlayer target, String reason) {
        // Matching is by UUID pair, so a changed player name still hits the existing report.
        Report existingReport = findReportByReporterAndTarget(reporter.getUniqueId(), target.getUniqueId());
        
        if (existingReport != null) {
            // The merged report keeps its ID and reporter but takes the newest reason and time.
            // For example a third report from the same player gives count 3 and the latest reason.
            existingReport.setReason(reason);
            existingReport.incrementCount();
            existingReport.setTimestamp(System.currentTimeMillis());
            saveReports();
            updateCache();
            notifyAdmins(existingReport);
            return existingReport;
        }

        // The post-increment gives this report the current counter value and moves the counter on,
        // so the new value is written by the save below.
        Report report = new Report(
            nextId++,
            target.getName(),
            target.getUniqueId(),
            reason,
            System.currentTimeMillis(),
            reporter.getName(),
            reporter.getUniqueId(),
            false
        );
        
        reports.put(report.getId(), report);
        saveReports();
        updateCache();
        // Admins are notified only after the save, and the notice carries the current count.
        notifyAdmins(report);
        return report;
    }

    /**
     * Returns false for an unknown ID. Only the reason and timestamp change; the count stays the
     * same and admins are not notified.
     */
    public boolean editReport(int id, String newReason) {
        Report report = reports.get(id);
        if (report == null) return false;
        
        report.setReason(newReason);
        report.setTimestamp(System.currentTimeMillis());
        saveReports();
        updateCache();
        return true;
    }

    /**
     * Fake reports get random UUIDs for both target and reporter, so createReport never merges a
     * real report into them. Their timestamps are set back by up to 100,000,000 ms, about 27.8
     * hours, which spreads them when sorting by time. The file is saved once after the loop, even
     * when count is zero.
     */
    public void createFakeReports(int count) {
        Random random = new Random();
        String[] fakeNames = {"Hacker_123", "Cheater_Pro", "Toxic_Player", "Rule_Breaker", "Bad_Player"};
        String[] fakeReasons = {"Использование читов", "Токсичное поведение", "Оскорбления", "Неспортивное поведение", "Гриферство"};
        
        for (int i = 0; i < count; i++) {
            String fakeName = fakeNames[random.nextInt(fakeNames.length)];
            String fakeReason = fakeReasons[random.nextInt(fakeReasons.length)];
            
            Report fakeReport = new Report(
                nextId++,
                fakeName,
                UUID.randomUUID(),
                fakeReason,
                System.currentTimeMillis() - random.nextInt(100000000),
                "System",
                UUID.randomUUID(),
                true
            );
            
            reports.put(fakeReport.getId(), fakeReport);
        }
        saveReports();
        updateCache();
    }

    public List<Report> getReportsByTarget(String targetName) {
        List<Report> filteredReports = new ArrayList<>();
        for (Report report : reports.values()) {
            // Matches by stored name, ignoring case, not by UUID.
            if (report.getTargetName().equalsIgnoreCase(targetName)) {
                filteredReports.add(report);
            }
        }
        return filteredReports;
    }

    public List<Report> getSortedReports() {
        List<Report> list = new ArrayList<>(reports.values());
        String order = plugin.getConfigManager().getSortOrder();
        
        // Lower-casing first lets "OLDEST" or "Count" match. "count" sorts the highest count
        // first, "oldest" sorts ascending by time, and "newest" or any other value sorts
        // descending by time.
        switch (order.toLowerCase()) {
            case "oldest" -> list.sort(Comparator.comparingLong(Report::getTimestamp));
            case "count" -> list.sort((r1, r2) -> Integer.compare(r2.getCount(), r1.getCount()));
            case "newest" -> list.sort((r1, r2) -> Long.compare(r2.getTimestamp(), r1.getTimestamp()));
            default -> list.sort((r1, r2) -> Long.compare(r2.getTimestamp(), r1.getTimestamp()));
        }
        return list;
    }

    /**
     * A linear scan that returns the first match in map iteration order, or null when there is
     * none.
     */
    private Report findReportByReporterAndTarget(UUID reporterUUID, UUID targetUUID) {
        for (Report report : reports.values()) {
            if (report.getReporterUUID().equals(reporterUUID) &&
                report.getTargetUUID().equals(targetUUID)) {
                return report;
            }
        }
        return null;
    }

    public void deleteReport(int id) {
        // Removing an ID that is not present changes nothing, but the file is still rewritten.
        reports.remove(id);
        saveReports();
        updateCache();
    }

    public void deleteReportsByTargetName(String targetName) {
        // Every report whose target name equals the argument, ignoring case, is removed, whatever
        // its ID or reporter.
        reports.entrySet().removeIf(entry -> 
            entry.getValue().getTargetName().equalsIgnoreCase(targetName)
        );
        saveReports();
        updateCache();
    }

    /**
     * All IDs are removed before one save, so the file is written once instead of once per ID.
     */
    public void deleteReportsByIds(List<Integer> ids) {
        for (int id : ids) {
            reports.remove(id);
        }
        saveReports();
        updateCache();
    }

    public Report getReport(int id) {
        return reports.get(id);
    }

    public List<Report> getReports() {
        // The list is new, but the Report objects are the stored ones, so changing one edits live
        // state without saving it.
        return new ArrayList<>(reports.values());
    }

    /**
     * Sums counts rather than counting entries: two reports on the same target with counts 3 and 1
     * give 4.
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

    public Set<String> getCachedTargetNames() {
        // A read-only view rather than a copy, so it reflects later rebuilds by updateCache.
        return Collections.unmodifiableSet(cachedTargetNames);
    }

    /**
     * Names are kept as stored. The set compares them case-sensitively, so "Steve" and "steve" are
     * both kept.
     */
    private void updateCache() {
        cachedTargetNames.clear();
        for (Report report : reports.values()) {
            cachedTargetNames.add(report.getTargetName());
        }
    }

    private void notifyAdmins(Report report) {
        // Fake reports never produce a notice.
        if (report.isFake()) return;

        List<String> admins = plugin.getConfigManager().getAdmins();
        // Причина вводится игроком, поэтому теги MiniMessage в ней экранируются
        String notification = plugin.getConfigManager().getAdminNotification()
                .replace("%target%", report.getTargetName())
                .replace("%reason%", plugin.getMiniMessage().escapeTags(report.getReason()))
                .replace("%reporter%", report.getReporterName())
                .replace("%id%", String.valueOf(report.getId()))
                .replace("%count%", String.valueOf(report.getCount()));

        for (String adminName : admins) {
            // Admins are looked up by name among online players, and those not online are skipped
            // silently.
            Player admin = Bukkit.getPlayer(adminName);
            if (admin != null && admin.isOnline()) {
                admin.sendMessage(plugin.getMiniMessage().deserialize(notification));
            }
        }
    }

    public void saveReports() {
        // Clearing the section first keeps IDs deleted from the map from lingering in the file.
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
        // Storing the counter keeps IDs of deleted reports from being handed out again after a
        // restart.
        config.set("nextId", nextId);
        try {
            config.save(file);
        } catch (IOException e) {
            // If writing fails the error is logged and the in-memory reports stay as they are.
            plugin.getLogger().severe("Не удалось сохранить reports.yml: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void loadReports() {
        // Without a file there is nothing to load, and nextId stays 1.
        if (!file.exists()) return;

        // The counter is read before the section check, so it survives even when every report has
        // been deleted.
        nextId = config.getInt("nextId", 1);

        if (!config.contains("reports")) return;

        for (String key : config.getConfigurationSection("reports").getKeys(false)) {
            try {
                int id = Integer.parseInt(key);
                String targetName = config.getString("reports." + key + ".targetName");
                // UUID.fromString throws on a missing or malformed value, which sends this entry
                // to the catch below.
                UUID targetUUID = UUID.fromString(config.getString("reports." + key + ".targetUUID"));
                String reason = config.getString("reports." + key + ".reason");
                long timestamp = config.getLong("reports." + key + ".timestamp");
                String reporterName = config.getString("reports." + key + ".reporterName");
                UUID reporterUUID = UUID.fromString(config.getString("reports." + key + ".reporterUUID"));
                int count = config.getInt("reports." + key + ".count");
                boolean isFake = config.getBoolean("reports." + key + ".isFake");

                Report report = new Report(id, targetName, targetUUID, reason, timestamp, 
                                         reporterName, reporterUUID, isFake);
                // The constructor takes no count, so it is set afterwards; a missing count key
                // reads as 0.
                report.setCount(count);
                reports.put(id, report);
            } catch (Exception e) {
                // A broken entry is logged and skipped, and the rest still load.
                plugin.getLogger().warning("Ошибка загрузки репорта с ID " + key + ": " + e.getMessage());
            }
        }
    }
}
