/*
 * Lists the four kinds of input dialog. For each, it holds the name of its YAML file plus the
 * title, field label, width and maximum length that are used when the file omits them or has not
 * been loaded.
 */
package me.norrerio.foBlackmarket.input;

public enum InputDialogType {
    TEXT("editor-text-input", "Text Input", "Value", 300, 256),
    NUMBER("editor-number-input", "Number Input", "Number", 300, 64),
    MONEY("editor-money-input", "Money Input", "Money", 300, 64),
    /**
     * 1024 matches the upper bound that DialogTemplate clamps to.
     */
    COMMAND("editor-command-input", "Command Input", "Commands", 400, 1024);

    private final String fileName;
    private final String defaultTitle;
    private final String defaultFieldLabel;
    private final int defaultWidth;
    private final int defaultMaxLength;

    InputDialogType(String fileName, String defaultTitle, String defaultFieldLabel, int defaultWidth, int defaultMaxLength) {
        this.fileName = fileName;
        this.defaultTitle = defaultTitle;
        this.defaultFieldLabel = defaultFieldLabel;
        this.defaultWidth = defaultWidth;
        this.defaultMaxLength = defaultMaxLength;
    }

    /**
     * TEXT resolves to dialogs/editor-text-input.yml. The same path serves as the bundled resource
     * name and as the path under the data folder.
     */
    public String resourcePath() {
        return "dialogs/" + fileName + ".yml";
    }

    public String defaultTitle() {
        return defaultTitle;
    }

    public String defaultFieldLabel() {
        return defaultFieldLabel;
    }

    public int defaultWidth() {
        return defaultWidth;
    }

    public int defaultMaxLength() {
        return defaultMaxLength;
    }
}
