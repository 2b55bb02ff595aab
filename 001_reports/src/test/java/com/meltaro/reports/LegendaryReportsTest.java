/*
 * Runs the plugin end to end through a console host stub. Each case starts a fresh server in a
 * temporary folder, joins Admin (op), Bob and Alice, then feeds lines such as "Bob /report Alice
 * cheat" or "Admin click 0 left". Each case asserts on the transcript the host prints back.
 * Helpers edit files in the plugin folder and restart the server, so changed config or report
 * files are read on load. Expected strings are the Russian messages from the generated config.yml.
 */
package com.meltaro.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import paperstub.ConsoleServer;

/** Each job through the plugin as the console host loads it from its plugin.yml. */
class LegendaryReportsTest {
    /**
     * JUnit gives each case its own empty folder, so config and reports.yml never carry over
     * between cases.
     */
    @TempDir
    File dir;
    ConsoleServer server;

    @BeforeEach
    void start() throws Exception {
        server = new ConsoleServer(new File("target/classes"), dir);
        // Op gives Admin every permission, while Bob and Alice keep only the defaults, so they hit
        // the no-permission paths.
        run("join Admin", "op Admin", "join Bob", "join Alice");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Output for each line is appended in order, so one string can be compared against a whole
     * exchange.
     */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.line(line));
        return out.toString();
    }

    void edit(String file, String from, String to) throws Exception {
        Path path = dir.toPath().resolve("plugins/LegendaryReports/" + file);
        String text = Files.readString(path);
        // Fails when the expected text is missing, so a changed default config breaks the case
        // instead of silently editing nothing.
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    /**
     * Config here is read on plugin load, so the server is stopped, the file is edited, and a
     * fresh server is started; start() rejoins the players.
     */
    void restartWith(String from, String to) throws Exception {
        stop();
        edit("config.yml", from, to);
        start();
    }

    int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the match
        // count; for example "a,b," split on "," gives 3 pieces, that is 2 matches. The part is a
        // regex.
        return text.split(part, -1).length - 1;
    }

    @Test
    void reportsSurviveRestartAndIdsGoOn() throws Exception {
        assertTrue(new File(dir, "plugins/LegendaryReports/config.yml").exists());
        // Report 2 is deleted before the restart. The next new report still gets ID 3, which shows
        // that the ID counter comes back from the saved file.
        run("Bob /report Alice cheat", "Alice /report Bob spam", "Admin /r-report 2");
        stop();
        // Reports are on disk once the server stops.
        assertTrue(Files.readString(dir.toPath().resolve("plugins/LegendaryReports/reports.yml")).contains("reason: cheat"));
        start();
        String out = run("Admin /report Bob grief", "Admin /reports");
        assertTrue(out.contains("0: PAPER \"Репорт #1\" | Нарушитель: Alice | Причина: cheat"), out);
        // Report #1 is in slot 0 and #3 in slot 1, so this menu orders by ID.
        assertTrue(out.contains("1: PAPER \"Репорт #3\" | Нарушитель: Bob"), out);
    }

    @Test
    void brokenReportInFileIsSkipped() throws Exception {
        run("Bob /report Alice cheat", "Alice /report Bob spam");
        stop();
        Path file = dir.toPath().resolve("plugins/LegendaryReports/reports.yml");
        // Only the first report's target UUID is spoiled, so loading must drop report #1 and keep
        // #2.
        Files.writeString(file, Files.readString(file).replaceFirst("targetUUID: \\S+", "targetUUID: broken"));
        start();
        String out = run("Admin /reports");
        assertFalse(out.contains("Репорт #1"), out);
        assertTrue(out.contains("0: PAPER \"Репорт #2\""), out);
    }

    @Test
    void reportCommand() {
        assertEquals("Bob: Жалоба на игрока Alice отправлена.\n", run("Bob /report Alice cheat"));
        // A second report by Bob on Alice does not create #2: #1 shows the new reason "fly high"
        // and a sender count of 2.
        run("Bob /report Alice fly high");
        String menu = run("Admin /reports");
        assertTrue(menu.contains("\"Репорт #1\" | Нарушитель: Alice | Причина: fly high | Отправитель: Bob"), menu);
        assertTrue(menu.contains("Жалоб от отправителя: 2"), menu);
        assertFalse(menu.contains("Репорт #2"), menu);
        // "Nobody" never joined, so the name is echoed back as not found.
        assertEquals("Bob: Игрок Nobody не найден.\n", run("Bob /report Nobody cheat"));
        assertEquals("Bob: Использование: /report <игрок> <причина>\n", run("Bob /report Alice"));
        // The console is refused before any argument is checked.
        assertEquals("console: Эту команду может использовать только игрок.\n", run("console /report Alice cheat"));
    }

    @Test
    void adminsGetNoticeWithTagsAsText() throws Exception {
        // With Admin in the admins list, the notice shows the reporter's <red> tags as plain text
        // rather than formatting, and it is sent exactly once.
        restartWith("admins: []", "admins: [Admin]");
        String out = run("Bob /report Alice <red>cheat</red>");
        assertTrue(out.contains("Admin: [Репорты] Игрок Alice был репортнут по причине: <red>cheat</red> от Bob (ID: 1)"), out);
        assertEquals(1, count(out, "Репорты]"));
    }

    @Test
    void reportsMenuAndFilter() {
        assertEquals("Bob: У вас нет прав на это действие.\n", run("Bob /reports"));
        run("Bob /report Alice cheat", "Alice /report Bob spam");
        String out = run("Admin /reports");
        // The menu has 45 slots. Reports fill from slot 0, and every unused slot is a gray pane
        // with a blank name.
        assertTrue(out.contains("Admin opens menu \"Репорты | Страница 1/1\", 45 slots\n"
                + "  0: PAPER \"Репорт #1\" | Нарушитель: Alice | Причина: cheat | Отправитель: Bob | Время: "), out);
        assertTrue(out.contains("Жалоб от отправителя: 1 | Всего жалоб на игрока: 1 | ЛКМ - удалить\n  1: PAPER \"Репорт #2\""), out);
        assertTrue(out.contains("  2-44: GRAY_STAINED_GLASS_PANE \" \"\n"), out);
        // The filter "bob" keeps only report #2, so the filter name is matched without regard to
        // case.
        out = run("Admin /reports bob");
        assertTrue(out.contains("  0: PAPER \"Репорт #2\" | Нарушитель: Bob") && out.contains("  1-44: GRAY"), out);
    }

    @Test
    void pagesWrapAndCountFromTheShownPage() {
        // 73 reports make three pages: the first two are full, and the third holds one report, as
        // the later step deleting it shows.
        run("console /legendary-reports fake 73");
        String out = run("Admin /reports");
        assertTrue(out.contains("Страница 1/3") && out.contains("36: ARROW \"Предыдущая страница\"")
                && out.contains("44: ARROW \"Следующая страница\""), out);
        assertTrue(run("Admin click 44 left").contains("Страница 2/3"));
        assertTrue(run("Admin click 44 left").contains("Страница 3/3"));
        // Next on the last page wraps to page 1, and previous on page 1 wraps to the last page.
        assertTrue(run("Admin click 44 left").contains("Страница 1/3"));
        assertTrue(run("Admin click 36 left").contains("Страница 3/3"));
        // Deleting the only report on page 3 shows page 2 of 2; previous then goes to page 1.
        assertTrue(run("Admin click 0 left").contains("Страница 2/2"));
        assertTrue(run("Admin click 36 left").contains("Страница 1/2"));
    }

    @Test
    void leftClickDeletesAndReopens() {
        run("Bob /report Alice cheat", "Admin /reports");
        String out = run("Admin click 0 left");
        // The order is fixed: the deleted message, then the menu closes, the click is cancelled
        // and the menu reopens on the same page.
        assertTrue(out.startsWith("Admin: Репорт #1 удалён.\nAdmin closes menu\nAdmin: click cancelled\n"
                + "Admin opens menu \"Репорты | Страница 1/1\", 45 slots\n  0-44: GRAY_STAINED_GLASS_PANE"), out);
        assertFalse(run("Admin /reports").contains("Репорт #1"));
    }

    @Test
    void rightClickRunsConfiguredCommand() throws Exception {
        run("Bob /report Alice cheat", "Admin /reports");
        // With the default empty right-click-command, a right click only cancels the click.
        assertEquals("Admin: click cancelled\n", run("Admin click 0 right"));
        restartWith("right-click-command: \"\"", "right-click-command: \"kick %target% %id%\"");
        run("Admin /reports");
        // %target% and %id% are filled from the clicked report, and the command runs as the
        // console before the confirmation reaches the clicker.
        assertEquals("console ran /kick Alice 1\nAdmin: Команда выполнена.\nAdmin: click cancelled\n", run("Admin click 0 right"));
    }

    @Test
    void everyClickAndDragIsCancelled() {
        run("Admin /reports");
        // Slot 5 holds a filler pane, and that click is cancelled too, just like a drag.
        assertEquals("Admin: click cancelled\n", run("Admin click 5 left"));
        assertEquals("Admin: drag cancelled\n", run("Admin drag"));
    }

    @Test
    void rReportCommand() {
        run("Bob /report Alice cheat", "Alice /report Bob spam", "Admin /report Alice grief", "Bob /report Admin x");
        assertEquals("Bob: У вас нет прав на это действие.\n", run("Bob /r-report 1"));
        assertEquals("Admin: Использование: /r-report <id|id,id,...|ник>\n", run("Admin /r-report"));
        // A blank argument offers every report ID and the players' names.
        String tab = run("Admin tab /r-report ");
        for (String offer : new String[] {"1", "2", "3", "4", "Alice", "Bob", "Admin"}) assertTrue(tab.contains(offer), tab);
        // The prefix "al" matches Alice without regard to case.
        assertEquals("Admin tab: Alice\n", run("Admin tab /r-report al"));
        assertEquals("Admin: Репорт не найден.\n", run("Admin /r-report 99"));
        // A number past the int range gives invalid ID rather than not found.
        assertEquals("Admin: Неверный ID.\n", run("Admin /r-report 99999999999"));
        assertEquals("Admin: Среди указанных ID нет существующих репортов.\n", run("Admin /r-report 98,99"));
        // In a comma list, existing IDs are deleted and missing ones are ignored; only a list with
        // no existing ID gets the separate message.
        assertEquals("Admin: Удалено репортов: 1.\n", run("Admin /r-report 2,99"));
        // A name deletes every report on that target, and the reply echoes the name as typed.
        assertEquals("Admin: Все репорты на игрока alice удалены.\n", run("Admin /r-report alice"));
        // The delete permission alone lets Bob use /r-report.
        run("perm Bob legendaryreports.delete");
        assertEquals("Bob: Репорт #4 удалён.\n", run("Bob /r-report 4"));
        // With all reports gone, completion offers nothing.
        assertEquals("Admin tab: \n", run("Admin tab /r-report "));
        // A name with digits is a name, not an ID.
        run("join Hacker_123", "Bob /report Hacker_123 fly");
        assertEquals("Admin: Все репорты на игрока Hacker_123 удалены.\n", run("Admin /r-report Hacker_123"));
        assertEquals("Admin tab: \n", run("Admin tab /r-report "));
    }

    @Test
    void fakeReportsAndReload() throws Exception {
        assertEquals("console: Создано фейковых репортов: 5.\n", run("console /legendary-reports fake 5"));
        // Fake reports appear as MAP items titled "Фейк-репорт", one per created report.
        assertEquals(5, count(run("Admin /reports"), ": MAP \"Фейк-репорт #"));
        // A non-numeric count falls through to the usage reply.
        assertEquals("console: Использование: /legendary-reports reload | fake <количество>\n", run("console /legendary-reports fake x"));
        assertEquals("Bob: У вас нет прав на это действие.\n", run("Bob /legendary-reports reload"));
        edit("config.yml", "admins: []", "admins: [Admin]");
        // Reload applies the edited admins list without a restart, so the next report notifies
        // Admin.
        assertEquals("Admin: Конфигурация перезагружена.\n", run("Admin /legendary-reports reload"));
        assertTrue(run("Bob /report Alice cheat").contains("Admin: [Репорты] Игрок Alice"));
    }

    @Test
    void configRules() throws Exception {
        // Legacy &-codes are turned into colours; report slots that are not numbers are skipped.
        edit("config.yml", "  no-permission: \"<red>У вас нет прав на это действие.</red>\"", "  no-permission: \"&cНет прав\"");
        restartWith("menu:\n", "menu:\n  report-slots: [2, x, 7]\n");
        assertEquals("Bob: Нет прав\n", run("Bob /reports"));
        String out = run("Bob /report Alice cheat", "Alice /report Bob spam", "Admin /reports");
        // Reports #1 and #2 take the listed slots 2 and 7 in order, and the "x" entry is skipped.
        assertTrue(out.contains("  2: PAPER \"Репорт #1\"") && out.contains("  7: PAPER \"Репорт #2\""), out);
    }
}
