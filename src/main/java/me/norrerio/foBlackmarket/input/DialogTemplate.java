/*
 * Holds the texts and size of one input dialog and fills in placeholders when the texts are read.
 * Each text getter replaces {prompt} and {current} with the given prompt and current value,
 * treating null as empty. Width and max length are fixed at construction.
 */
package me.norrerio.foBlackmarket.input;

public final class DialogTemplate {
    private final String title;
    private final String body;
    private final String fieldLabel;
    private final String confirmButton;
    private final String cancelButton;
    private final int width;
    private final int maxLength;

    public DialogTemplate(
            String title,
            String body,
            String fieldLabel,
            String confirmButton,
            String cancelButton,
            int width,
            int maxLength
    ) {
        this.title = title;
        this.body = body;
        this.fieldLabel = fieldLabel;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
        // Width and max length are clamped to 1–1024: 0 becomes 1 and 2000 becomes 1024.
        this.width = Math.max(1, Math.min(1024, width));
        this.maxLength = Math.max(1, Math.min(1024, maxLength));
    }

    public String title(String prompt, String currentValue) {
        return applyPlaceholders(title, prompt, currentValue);
    }

    public String body(String prompt, String currentValue) {
        return applyPlaceholders(body, prompt, currentValue);
    }

    public String fieldLabel(String prompt, String currentValue) {
        return applyPlaceholders(fieldLabel, prompt, currentValue);
    }

    public String confirmButton(String prompt, String currentValue) {
        return applyPlaceholders(confirmButton, prompt, currentValue);
    }

    public String cancelButton(String prompt, String currentValue) {
        return applyPlaceholders(cancelButton, prompt, currentValue);
    }

    public int width() {
        return width;
    }

    public int maxLength() {
        return maxLength;
    }

    /**
     * {prompt} is replaced first. If the prompt itself contains {current}, that token is then
     * replaced by the current value too.
     */
    private String applyPlaceholders(String value, String prompt, String currentValue) {
        return value
                .replace("{prompt}", nullToEmpty(prompt))
                .replace("{current}", nullToEmpty(currentValue));
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
