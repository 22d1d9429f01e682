package me.norrerio.foBlackmarket;

import static me.norrerio.foBlackmarket.EditorTest.click;
import static me.norrerio.foBlackmarket.EditorTest.editor;
import static me.norrerio.foBlackmarket.EditorTest.take;
import static me.norrerio.foBlackmarket.EditorTest.title;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.event.inventory.ClickType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Job 15: editor input through the stand-in's native dialogs, through chat prompts when
 * native-dialogs.enabled is false (no fallback notice then), and through chat with the notice when
 * the plug-in is loaded where Paper's dialog API cannot be seen.
 */
class InputTest {
    @TempDir
    Path root;

    @Test
    void dialogIsBuiltFromItsFileAndConfirmHandsOverTheValueWhileCancelReopensTheEditor() {
        String numberDialog = """
                title: 'Set: {prompt}'
                body: 'Now {current}'
                field-label: 'Minutes'
                confirm-button: 'OK'
                cancel-button: 'Back'
                width: 5000
                max-length: 1
                """;
        Map<String, String> files = Map.of("config.yml", TestServer.NO_COOLDOWNS, "dialogs/editor-number-input.yml", numberDialog);
        try (TestServer test = TestServer.start(root, files)) {
            StandInPlayer steve = editor(test);
            click(test, steve, 10);
            Dialog dialog = steve.openDialog();
            assertEquals("Set: Enter the restock interval in minutes.", plain(dialog.base().title()));
            assertEquals("Now 60", plain(((DialogBody.PlainMessage) dialog.base().body().get(0)).contents()));
            DialogInput.Text input = (DialogInput.Text) dialog.base().inputs().get(0);
            assertEquals(List.of("Minutes", "6", "1024", "1"),
                    List.of(plain(input.label()), input.initial(), String.valueOf(input.width()), String.valueOf(input.maxLength())));
            DialogType.Confirmation buttons = (DialogType.Confirmation) dialog.type();
            assertEquals(List.of("OK", "Back"), List.of(plain(buttons.yesButton().label()), plain(buttons.noButton().label())));

            test.server.submitDialog(steve, "45");
            test.server.tick(2);
            assertTrue(test.read("config.yml").contains("restock-interval-minutes: 45"));
            assertEquals("Black Market Editor", title(steve));

            click(test, steve, 10);
            test.server.cancelDialog(steve);
            test.server.tick();
            assertEquals("Black Market Editor", title(steve));
            assertNull(steve.openDialog());
            assertEquals(List.of("FoBlackmarket » Saved restock interval.", "FoBlackmarket » Input cancelled."), take(steve));
            assertTrue(test.read("config.yml").contains("restock-interval-minutes: 45"));
        }
    }

    @Test
    void chatPromptKeepsTheAnswerOutOfPublicChatAndCancelStopsIt() {
        String config = TestServer.NO_COOLDOWNS + "native-dialogs:\n  enabled: false\n";
        try (TestServer test = TestServer.start(root, Map.of("config.yml", config))) {
            StandInPlayer steve = editor(test);
            StandInPlayer alex = test.join("Alex", false);
            click(test, steve, 10);
            assertNull(steve.openDialog());
            test.server.chat(steve, "30");
            test.server.tick(2);
            assertTrue(test.read("config.yml").contains("restock-interval-minutes: 30"));
            assertEquals("Black Market Editor", title(steve));

            click(test, steve, 10);
            test.server.chat(steve, " Cancel ");
            test.server.tick();
            assertEquals("Black Market Editor", title(steve));
            assertEquals(List.of(), alex.messages());
            test.server.chat(steve, "hello");
            assertEquals(List.of("<Steve> hello"), alex.messages());

            String prompt = "FoBlackmarket » Enter the restock interval in minutes.";
            String hint = "FoBlackmarket »  Type your input in chat. Use cancel to stop.";
            assertEquals(List.of(prompt, hint, "FoBlackmarket » Saved restock interval.", prompt, hint,
                    "FoBlackmarket » Input cancelled.", "<Steve> hello"), take(steve));
            assertTrue(test.read("config.yml").contains("restock-interval-minutes: 30"));
        }
    }

    @Test
    void withoutPapersDialogApiInputGoesToChatAndAdminsAreToldOncePerReload() throws Exception {
        // The plug-in's classes are loaded apart from the test's, by a loader that cannot see the dialog API.
        ClassLoader withoutDialogs = new ClassLoader(InputTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("io.papermc.") || name.startsWith("me.norrerio.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        URL classes = FoBlackmarket.class.getProtectionDomain().getCodeSource().getLocation();
        StandInServer server = StandInServer.start(root, true, true);
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, withoutDialogs)) {
            server.setOutput(line -> { });
            server.loadPlugin(loader);
            StandInPlayer steve = server.join("Steve", true);
            server.command(steve, "/foblackmarketadmin editor");
            for (int round = 0; round < 3; round++) {
                if (round == 2) {
                    server.command(steve, "/foblackmarketadmin reload");
                }
                server.click(steve, 10, ClickType.LEFT);
                assertNull(steve.openDialog());
                server.chat(steve, "cancel");
                server.tick();
            }

            String notice = "FoBlackmarket » Native dialogs are not available on this server, so editor input uses chat.";
            String prompt = "FoBlackmarket » Enter the restock interval in minutes.";
            String hint = "FoBlackmarket »  Type your input in chat. Use cancel to stop.";
            String cancelled = "FoBlackmarket » Input cancelled.";
            assertEquals(List.of(notice, prompt, hint, cancelled, prompt, hint, cancelled,
                    "FoBlackmarket » Configuration and market reloaded.", notice, prompt, hint, cancelled), steve.messages());
            assertTrue(server.logLines().stream().anyMatch(line -> line.endsWith("Missing: io.papermc.paper.dialog.Dialog")));
        } finally {
            server.stop();
        }
    }

    private static String plain(Component component) {
        return StandInServer.stripColors(LegacyComponentSerializer.legacySection().serialize(component));
    }
}
