/*
 * Chooses, for every input request, between a native Paper dialog service and the chat prompt
 * fallback. reload resets state and, if native dialogs are enabled and the server has the Dialog
 * API, builds the native service by reflection. Each open call then tries that service, and falls
 * back to chat when the service is absent, disabled or throws. A native failure clears the service
 * until the next reload. Admins get one fallback notice per player per reload.
 */
package me.norrerio.foBlackmarket.input;

import java.lang.reflect.Constructor;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.editor.ChatPromptManager;

import org.bukkit.entity.Player;

public final class InputGuiRouter implements InputGuiService {
    /**
     * The class is named only as a string, so this class compiles and loads without Paper's dialog
     * classes.
     */
    private static final String PAPER_SERVICE_CLASS = "me.norrerio.foBlackmarket.input.paper.PaperDialogInputGuiService";

    private final FoBlackmarket plugin;
    private final DialogConfigManager dialogConfigManager;
    private final NativeDialogSupport nativeDialogSupport;
    private final InputGuiService fallbackService;
    /**
     * Holds the players already told about the fallback. It is a concurrent set and is cleared on
     * reload so the notice can show again.
     */
    private final Set<UUID> warnedPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Null means chat fallback. Only reload sets it, and a native failure clears it.
     */
    private InputGuiService nativeService;
    /**
     * Limits the native failure warning to once per reload.
     */
    private boolean nativeFailureLogged;

    public InputGuiRouter(
            FoBlackmarket plugin,
            ChatPromptManager chatPromptManager,
            DialogConfigManager dialogConfigManager,
            NativeDialogSupport nativeDialogSupport
    ) {
        this.plugin = plugin;
        this.dialogConfigManager = dialogConfigManager;
        this.nativeDialogSupport = nativeDialogSupport;
        this.fallbackService = new ChatPromptInputGuiService(chatPromptManager);
    }

    public void reload() {
        // State is reset first, so a reload that turns native dialogs off leaves the service null.
        warnedPlayers.clear();
        nativeFailureLogged = false;
        nativeService = null;
        if (!plugin.getConfigManager().isNativeDialogsEnabled()) {
            return;
        }
        if (!nativeDialogSupport.serverSupportsNativeDialogs()) {
            plugin.getLogger().warning(
                    "FoBlackmarket: Native dialogs are enabled but this server does not expose Paper's Dialog API. Falling back to chat input mode. Missing: "
                            + nativeDialogSupport.missingClassName());
            return;
        }
        nativeService = createNativeService();
        if (nativeService == null) {
            plugin.getLogger().warning(
                    "FoBlackmarket: Native dialogs are enabled but could not be initialized. Falling back to chat input mode.");
        }
    }

    @Override
    public void openTextInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openInput(InputDialogType.TEXT, player, prompt, currentValue, onSubmit, onCancel);
    }

    @Override
    public void openNumberInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openInput(InputDialogType.NUMBER, player, prompt, currentValue, onSubmit, onCancel);
    }

    @Override
    public void openMoneyInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openInput(InputDialogType.MONEY, player, prompt, currentValue, onSubmit, onCancel);
    }

    @Override
    public void openCommandInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openInput(InputDialogType.COMMAND, player, prompt, currentValue, onSubmit, onCancel);
    }

    private void openInput(
            InputDialogType type,
            Player player,
            String prompt,
            String currentValue,
            Consumer<String> onSubmit,
            Runnable onCancel
    ) {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        InputGuiService service = nativeService;
        // The config flag is checked here at call time as well as in reload.
        if (plugin.getConfigManager().isNativeDialogsEnabled() && service != null) {
            try {
                openNative(type, service, player, prompt, currentValue, onSubmit, onCancel);
                return;
            } catch (Throwable throwable) {
                logNativeFailure(throwable);
            }
        }

        // Reached when native dialogs are off, unavailable or have just failed. The same request
        // then opens as a chat prompt.
        warnFallback(player);
        openFallback(type, player, prompt, currentValue, onSubmit, onCancel);
    }

    private void openNative(
            InputDialogType type,
            InputGuiService service,
            Player player,
            String prompt,
            String currentValue,
            Consumer<String> onSubmit,
            Runnable onCancel
    ) {
        switch (type) {
            case TEXT -> service.openTextInput(player, prompt, currentValue, onSubmit, onCancel);
            case NUMBER -> service.openNumberInput(player, prompt, currentValue, onSubmit, onCancel);
            case MONEY -> service.openMoneyInput(player, prompt, currentValue, onSubmit, onCancel);
            case COMMAND -> service.openCommandInput(player, prompt, currentValue, onSubmit, onCancel);
        }
    }

    private void openFallback(
            InputDialogType type,
            Player player,
            String prompt,
            String currentValue,
            Consumer<String> onSubmit,
            Runnable onCancel
    ) {
        switch (type) {
            case TEXT -> fallbackService.openTextInput(player, prompt, currentValue, onSubmit, onCancel);
            case NUMBER -> fallbackService.openNumberInput(player, prompt, currentValue, onSubmit, onCancel);
            case MONEY -> fallbackService.openMoneyInput(player, prompt, currentValue, onSubmit, onCancel);
            case COMMAND -> fallbackService.openCommandInput(player, prompt, currentValue, onSubmit, onCancel);
        }
    }

    private InputGuiService createNativeService() {
        try {
            // Loaded by name so servers without the Paper Dialog API never link the native service.
            Class<?> serviceClass = Class.forName(PAPER_SERVICE_CLASS, true, plugin.getClass().getClassLoader());
            // The native service class must have a public constructor taking (FoBlackmarket,
            // DialogConfigManager).
            Constructor<?> constructor = serviceClass.getConstructor(FoBlackmarket.class, DialogConfigManager.class);
            return (InputGuiService) constructor.newInstance(plugin, dialogConfigManager);
        } catch (ReflectiveOperationException | LinkageError exception) {
            plugin.getLogger().warning("FoBlackmarket: Failed to load native dialog input service: " + exception.getMessage());
            return null;
        }
    }

    private void logNativeFailure(Throwable throwable) {
        // The service is cleared on every failure, not just the first, so later requests go
        // straight to chat until reload.
        nativeService = null;
        if (nativeFailureLogged) {
            return;
        }
        nativeFailureLogged = true;
        plugin.getLogger().warning(
                "FoBlackmarket: Native dialog input failed; falling back to chat input mode: " + throwable.getMessage());
    }

    private void warnFallback(Player player) {
        // The notice goes only to players with foblackmarket.admin, and only when native dialogs
        // are enabled and the warning option is on.
        if (!plugin.getConfigManager().isNativeDialogsEnabled()
                || !plugin.getConfigManager().shouldWarnOnNativeDialogFallback()
                || !player.hasPermission("foblackmarket.admin")) {
            return;
        }
        // add returns false for a player already warned, so each admin sees the notice once per
        // reload.
        if (warnedPlayers.add(player.getUniqueId())) {
            plugin.getConfigManager().send(player, "native-dialog-fallback");
        }
    }
}
