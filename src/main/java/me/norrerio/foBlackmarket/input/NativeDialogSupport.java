/*
 * Probes a class loader for the Paper dialog and Adventure classes and records whether all of them
 * exist. detect is the only way to build an instance. InputGuiRouter reads the result in reload
 * and names the missing class in its warning.
 */
package me.norrerio.foBlackmarket.input;

import java.util.List;

public final class NativeDialogSupport {
    /**
     * Classes are checked in this order, and only the first missing one is reported.
     */
    private static final List<String> REQUIRED_CLASSES = List.of(
            "io.papermc.paper.dialog.Dialog",
            "io.papermc.paper.registry.data.dialog.ActionButton",
            "io.papermc.paper.registry.data.dialog.DialogBase",
            "io.papermc.paper.registry.data.dialog.action.DialogAction",
            "io.papermc.paper.registry.data.dialog.body.DialogBody",
            "io.papermc.paper.registry.data.dialog.type.DialogType",
            "io.papermc.paper.registry.data.dialog.input.DialogInput",
            "net.kyori.adventure.audience.Audience",
            "net.kyori.adventure.text.Component",
            "net.kyori.adventure.text.event.ClickCallback"
    );

    private final boolean serverSupportsNativeDialogs;
    private final String missingClassName;

    private NativeDialogSupport(boolean serverSupportsNativeDialogs, String missingClassName) {
        this.serverSupportsNativeDialogs = serverSupportsNativeDialogs;
        this.missingClassName = missingClassName;
    }

    public static NativeDialogSupport detect(ClassLoader classLoader) {
        for (String className : REQUIRED_CLASSES) {
            try {
                // initialize=false only checks that the class can be found, without running its
                // static initializers.
                Class.forName(className, false, classLoader);
            } catch (ClassNotFoundException | LinkageError exception) {
                return new NativeDialogSupport(false, className);
            }
        }
        // The missing name is empty when every class is present.
        return new NativeDialogSupport(true, "");
    }

    public boolean serverSupportsNativeDialogs() {
        return serverSupportsNativeDialogs;
    }

    public String missingClassName() {
        return missingClassName;
    }
}
