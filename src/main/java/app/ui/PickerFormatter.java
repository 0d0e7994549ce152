/*
 * Turns a NumberPicker index into its label from one of three AppSettings arrays chosen by kind: 0
 * categories, 1 reciters, any other kind languageLabels. Each label is returned with diacritics
 * stripped.
 */
package app.ui;

import android.widget.NumberPicker;

public final class PickerFormatter implements NumberPicker.Formatter {
    public final int kind;

    public PickerFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final String format(int value) {
        switch (kind) {
            case 0:
                return AppSettings.stripDiacritics(AppSettings.categories[value]);
            case 1:
                return AppSettings.stripDiacritics(AppSettings.reciters[value]);
            default:
                return AppSettings.stripDiacritics(AppSettings.languageLabels[value]);
        }
    }
}
