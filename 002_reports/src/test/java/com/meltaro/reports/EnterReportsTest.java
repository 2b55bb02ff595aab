/*
 * Runs the plugin end to end through a console host stub. Each case gets a fresh server in a
 * temporary folder, with Admin as op, Bob and Alice as plain players, and Mod holding only the
 * manage permission. Config changes here go through the reload command on the running server
 * rather than a restart. Cases cover sort orders, page caps, deletion confirmation and the
 * right-click command rules. Assertions compare the printed transcript with the Russian messages
 * from the generated config.yml.
 */
package com.meltaro.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import paperstub.ConsoleServer;

/** Each job through the plugin as the console host loads it from its plugin.yml. */
class EnterReportsTest {
    @TempDir
    File dir;
    ConsoleServer server;

    @BeforeEach
    void start() throws Exception {
        server = new ConsoleServer(new File("target/classes"), dir);
        // Mod has manage but is not op, which separates what manage allows from the menu actions
        // that need more.
        run("join Admin", "op Admin", "join Bob", "join Alice", "join Mod", "perm Mod entreports.manage");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.line(line));
        return out.toString();
    }

    void edit(String from, String to) throws Exception {
        Path path = dir.toPath().resolve("plugins/EnterReports/config.yml");
        String text = Files.readString(path);
        // Fails when the expected text is missing, so a changed default config breaks the case
        // instead of editing nothing.
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    void reloadWith(String from, String to) throws Exception {
        edit(from, to);
        // The reply is checked so that a failed reload stops the case before stale settings are
        // used.
        assertEquals("Admin: Конфигурация перезагружена.\n", run("Admin /enter-reports reload"));
    }

    int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so the piece count minus one equals the matches;
        // the part is a regex.
        return text.split(part, -1).length - 1;
    }

    @Test
    void reportsSurviveRestartAndIdsGoOn() throws Exception {
        assertTrue(new File(dir, "plugins/EnterReports/config.yml").exists());
        // Report 2 is deleted before the restart, and the next new report is still #3, so the ID
        // counter is restored from reports.yml.
        run("Bob /report Alice cheat", "Alice /report Bob spam", "Admin /r-report 2");
        stop();
        assertTrue(Files.readString(dir.toPath().resolve("plugins/EnterReports/reports.yml")).contains("reason: cheat"));
        start();
        String out = run("Admin /report Bob grief", "Admin /reports");
        // The default order is newest first, so #3 is placed ahead of #1.
        assertTrue(out.contains("0: PAPER \"Репорт #3\" | Нарушитель: Bob"), out);
        assertTrue(out.contains("1: PAPER \"Репорт #1\" | Нарушитель: Alice | Причина: cheat"), out);
    }

    @Test
    void brokenReportInFileIsSkipped() throws Exception {
        run("Bob /report Alice cheat", "Alice /report Bob spam");
        stop();
        Path file = dir.toPath().resolve("plugins/EnterReports/reports.yml");
        // Only the first report's target UUID is spoiled, and loading drops just that entry.
        Files.writeString(file, Files.readString(file).replaceFirst("targetUUID: \\S+", "targetUUID: broken"));
        start();
        String out = run("Admin /reports");
        assertFalse(out.contains("Репорт #1"), out);
        assertTrue(out.contains("0: PAPER \"Репорт #2\""), out);
    }

    @Test
    void reportCommand() {
        assertEquals("Bob: Жалоба на игрока Alice отправлена.\n", run("Bob /report Alice cheat"));
        // A repeat report by Bob on Alice updates #1 instead of adding #2, and the sender count
        // rises to 2.
        run("Bob /report Alice fly high");
        String menu = run("Admin /reports");
        assertTrue(menu.contains("\"Репорт #1\" | Нарушитель: Alice | Причина: fly high | Отправитель: Bob"), menu);
        assertTrue(menu.contains("Жалоб от отправителя: 2"), menu);
        assertFalse(menu.contains("Репорт #2"), menu);
        assertEquals("Bob: Игрок Nobody не найден.\n", run("Bob /report Nobody cheat"));
        assertEquals("Bob: Использование: /report <игрок> <причина>\n", run("Bob /report Alice"));
        assertEquals("console: Эту команду может использовать только игрок.\n", run("console /report Alice cheat"));
    }

    @Test
    void adminsGetNoticeWithTagsAsText() throws Exception {
        reloadWith("admins: []", "admins: [Admin]");
        String out = run("Bob /report Alice <red>cheat</red>");
        // Tags in the reason reach Admin as literal text, and the notice is sent exactly once.
        assertTrue(out.contains("Admin: [Репорты] Игрок Alice был репортнут по причине: <red>cheat</red> от Bob (ID: 1)"), out);
        assertEquals(1, count(out, "Репорты]"));
    }

    @Test
    void reportsMenuSortedAndFiltered() throws Exception {
        assertEquals("Bob: У вас нет прав на это действие.\n", run("Bob /reports"));
        run("Bob /report Alice cheat");
        // The short pauses give each report a different time, so the newest and oldest orders are
        // fixed.
        Thread.sleep(5);
        run("Bob /report Admin spam");
        Thread.sleep(5);
        run("Bob /report Admin spam again");
        Thread.sleep(5);
        run("Alice /report Bob grief");
        String out = run("Mod /reports");
        assertTrue(out.contains("Mod opens menu \"Репорты | Страница 1/1\", 45 slots\n"
                + "  0: PAPER \"Репорт #3\" | Нарушитель: Bob | Причина: grief | Отправитель: Alice | Время: "), out);
        assertTrue(out.contains("Жалоб от отправителя: 1 | Всего жалоб на игрока: 1 | ЛКМ - удалить\n  1: PAPER \"Репорт #2\""), out);
        assertTrue(out.contains("  2: PAPER \"Репорт #1\"") && out.contains("  3-44: GRAY_STAINED_GLASS_PANE \" \"\n"), out);
        reloadWith("sort-order: newest", "sort-order: oldest");
        assertTrue(run("Mod /reports").contains("  0: PAPER \"Репорт #1\""));
        // Count order puts #2, filed twice, ahead of the single reports.
        reloadWith("sort-order: oldest", "sort-order: count");
        assertTrue(run("Mod /reports").contains("  0: PAPER \"Репорт #2\""));
        out = run("Mod /reports admin");
        // The filter "admin" matches Admin without regard to case and leaves one report.
        assertTrue(out.contains("  0: PAPER \"Репорт #2\" | Нарушитель: Admin") && out.contains("  1-44: GRAY"), out);
    }

    @Test
    void pagesWrapAreCappedAndCountFromTheShownPage() throws Exception {
        // 73 fake reports make two full pages plus a third page holding one report.
        run("console /enter-reports fake 73");
        String out = run("Admin /reports");
        assertTrue(out.contains("Страница 1/3") && out.contains("36: ARROW \"Предыдущая страница\"")
                && out.contains("44: ARROW \"Следующая страница\""), out);
        assertTrue(run("Admin click 44 left").contains("Страница 2/3"));
        assertTrue(run("Admin click 44 left").contains("Страница 3/3"));
        // Next wraps from the last page to the first, and previous wraps from the first page to
        // the last.
        assertTrue(run("Admin click 44 left").contains("Страница 1/3"));
        assertTrue(run("Admin click 36 left").contains("Страница 3/3"));
        assertTrue(run("Admin click 0 left").contains("Страница 2/2"));
        assertTrue(run("Admin click 36 left").contains("Страница 1/2"));
        // With max-pages 1, the 72 remaining reports show on a single page, and no arrows are
        // drawn because there is nowhere to move.
        reloadWith("max-pages: 10", "max-pages: 1");
        out = run("Admin /reports");
        assertTrue(out.contains("Страница 1/1") && !out.contains("ARROW"), out);
    }

    @Test
    void leftClickDeletesWithPermissionAndConfirmation() throws Exception {
        run("Bob /report Alice cheat", "Mod /reports");
        // Mod's manage permission is not enough to delete from the menu; the click is still
        // cancelled.
        assertEquals("Mod: У вас нет прав на это действие.\nMod: click cancelled\n", run("Mod click 0 left"));
        run("Admin /reports");
        assertTrue(run("Admin click 0 left").startsWith("Admin: Репорт #1 удалён.\nAdmin closes menu\nAdmin: click cancelled\n"
                + "Admin opens menu \"Репорты | Страница 1/1\", 45 slots\n  0-44: GRAY_STAINED_GLASS_PANE"));
        // With confirmation on, a left click opens a 27-slot menu: lime wool in slot 11 confirms,
        // red wool in slot 15 cancels, and panes fill the rest.
        reloadWith("confirm-deletion: false", "confirm-deletion: true");
        // 38 fake reports leave two on page 2, which is the page opened here.
        run("console /enter-reports fake 38", "Admin /reports", "Admin click 44 left");
        assertTrue(run("Admin click 0 left").contains("Admin opens menu \"Подтверждение удаления\", 27 slots\n"
                + "  0-10: GRAY_STAINED_GLASS_PANE \" \"\n  11: LIME_WOOL \"Да, удалить\"\n  12-14: GRAY_STAINED_GLASS_PANE \" \"\n"
                + "  15: RED_WOOL \"Нет, отмена\""));
        String out = run("Admin click 15 left");
        // Cancelling returns to page 2/2 with both reports still there and no deleted message.
        assertTrue(out.contains("Страница 2/2") && count(out, ": MAP") == 2 && !out.contains("удалён"), out);
        run("Admin click 0 left");
        out = run("Admin click 11 left");
        // Confirming deletes one report and reopens page 2/2 with one report left; any report
        // number is accepted in the message.
        assertTrue(out.matches("(?s)Admin: Репорт #\\d+ удалён.\n.*Страница 2/2.*") && count(out, ": MAP") == 1, out);
    }

    @Test
    void rightClickRunsAllowedCommandWithPermission() throws Exception {
        run("Bob /report Alice cheat", "Admin /reports");
        // With an empty right-click-command, a right click does nothing but cancel.
        assertEquals("Admin: click cancelled\n", run("Admin click 0 right"));
        reloadWith("right-click-command: \"\"", "right-click-command: \"kick %target% %id%\"");
        run("Admin /reports");
        assertEquals("console ran /kick Alice 1\nAdmin: Команда выполнена.\nAdmin: click cancelled\n", run("Admin click 0 right"));
        run("Mod /reports");
        // Without the right-click permission, Mod is refused even though a command is configured.
        assertEquals("Mod: У вас нет прав на это действие.\nMod: click cancelled\n", run("Mod click 0 right"));
        reloadWith("right-click-allowed-commands: []", "right-click-allowed-commands: [ban]");
        // A non-empty allowed list that lacks "kick" blocks the configured command.
        assertEquals("Admin: Эту команду нельзя выполнить из меню.\nAdmin: click cancelled\n", run("Admin click 0 right"));
        reloadWith("right-click-allowed-commands: [ban]", "right-click-allowed-commands: [kick]");
        reloadWith("right-click-as-console: true", "right-click-as-console: false");
        // With right-click-as-console false, the command runs as the clicking player.
        assertTrue(run("Admin click 0 right").startsWith("Admin ran /kick Alice 1\n"));
    }

    @Test
    void everyClickAndDragIsCancelled() throws Exception {
        run("Bob /report Alice cheat", "Admin /reports");
        assertEquals("Admin: click cancelled\n", run("Admin click 5 left"));
        assertEquals("Admin: drag cancelled\n", run("Admin drag"));
        reloadWith("confirm-deletion: false", "confirm-deletion: true");
        run("Admin /reports", "Admin click 0 left");
        // Clicks and drags are cancelled in the confirmation menu as well.
        assertEquals("Admin: click cancelled\n", run("Admin click 0 left"));
        assertEquals("Admin: drag cancelled\n", run("Admin drag"));
    }

    @Test
    void rReportCommand() {
        run("Bob /report Alice cheat", "Alice /report Bob spam", "Admin /report Alice grief", "Bob /report Admin x");
        // Player2 checks that a name ending in digits is handled as a name, not an ID.
        run("join Player2", "Bob /report Player2 spam");
        assertEquals("Bob: У вас нет прав на это действие.\n", run("Bob /r-report 1"));
        assertEquals("Admin: Использование: /r-report <id|id,id,...|ник>\n", run("Admin /r-report"));
        String tab = run("Admin tab /r-report ");
        // A blank argument offers every report ID, 1 to 5, and the players' names.
        for (String offer : new String[] {"1", "2", "3", "4", "5", "Alice", "Bob", "Admin", "Player2"}) assertTrue(tab.contains(offer), tab);
        assertEquals("Admin tab: Alice\n", run("Admin tab /r-report al"));
        assertEquals("Admin: Репорт не найден.\n", run("Admin /r-report 99"));
        assertEquals("Admin: Неверный ID.\n", run("Admin /r-report 99999999999"));
        assertEquals("Admin: Среди указанных ID нет существующих репортов.\n", run("Admin /r-report 98,99"));
        assertEquals("Admin: Удалено репортов: 1.\n", run("Admin /r-report 2,99"));
        // Manage alone is enough for Mod to delete by name; the reply echoes the typed lowercase
        // name.
        assertEquals("Mod: Все репорты на игрока alice удалены.\n", run("Mod /r-report alice"));
        assertEquals("Admin: Все репорты на игрока Player2 удалены.\n", run("Admin /r-report Player2"));
        // The delete permission lets Bob remove a single report by ID.
        run("perm Bob entreports.delete");
        assertEquals("Bob: Репорт #4 удалён.\n", run("Bob /r-report 4"));
        assertEquals("Admin tab: \n", run("Admin tab /r-report "));
    }

    @Test
    void fakeReportsAndAdminCommand() {
        assertEquals("console: Создано фейковых репортов: 5.\n", run("console /enter-reports fake 5"));
        assertEquals(5, count(run("Admin /reports"), ": MAP \"Фейк-репорт #"));
        assertEquals("console: Использование: /enter-reports reload | fake <количество>\n", run("console /enter-reports fake x"));
        assertEquals("Bob: У вас нет прав на это действие.\n", run("Bob /enter-reports reload"));
        // Completion for the admin command lists both subcommands in their fixed order.
        assertEquals("Admin tab: reload, fake\n", run("Admin tab /enter-reports "));
    }

    @Test
    void editReport() {
        run("console /enter-reports fake 1");
        // The time is formatted once before the edit and again after it, so the check still passes
        // if the minute turns over in between.
        String now = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(System.currentTimeMillis());
        assertEquals("Admin: Причина репорта #1 изменена.\n", run("Admin /edit-report 1 новая причина"));
        String out = run("Admin /reports");
        // Editing sets the report time to now, shown as dd.MM.yyyy HH:mm.
        assertTrue(out.contains("Причина: новая причина | Время: " + now)
                || out.contains("Причина: новая причина | Время: " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(System.currentTimeMillis())), out);
        // Only the fake report exists, so its ID is the only suggestion.
        assertEquals("Admin tab: 1\n", run("Admin tab /edit-report "));
        assertEquals("Admin: Репорт не найден.\n", run("Admin /edit-report 9 x"));
        // A non-numeric ID is rejected before any lookup.
        assertEquals("Admin: Неверный ID.\n", run("Admin /edit-report x y"));
        assertEquals("Admin: Использование: /edit-report <id> <новая причина>\n", run("Admin /edit-report 1"));
        assertEquals("Bob: У вас нет прав на это действие.\n", run("Bob /edit-report 1 x"));
    }

    @Test
    void configRules() throws Exception {
        // Legacy &-codes are turned into colours; report slots that are not numbers are skipped.
        edit("  no-permission: \"<red>У вас нет прав на это действие.</red>\"", "  no-permission: \"&cНет прав\"");
        reloadWith("menu:\n", "menu:\n  report-slots: [2, x, 7]\n");
        assertEquals("Bob: Нет прав\n", run("Bob /reports"));
        String out = run("Bob /report Alice cheat", "Alice /report Bob spam", "Admin /reports");
        // Only the slots are checked, not which report sits in each, since newest-first order
        // decides that.
        assertTrue(out.contains("  2: PAPER \"Репорт #") && out.contains("  7: PAPER \"Репорт #"), out);
    }
}
