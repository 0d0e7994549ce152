/*
 * Builds a filled, centred, anti-aliased text paint with a contrasting drop shadow shifted 2 px
 * down. colorIndex 1 and 2 give white text in the medium font with a black shadow. Any other value
 * gives black text in the bold font with a white shadow. The language entry in AppSettings decides
 * between the Arabic font and the other variant.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import mivaLix.rasoulallah.net.MainActivity;

public final class ShadowPaint extends Paint {
    /**
     * main.platform must not be null, since equals is called on it. AppSettings.languageIndex must
     * be a valid index into AppSettings.reciters.
     */
    public ShadowPaint(MainActivity main, int colorIndex) {
        super();
        Typeface font;
        boolean youtube = main.platform.equals("youtube");
        // In each case both platform branches set the same alignment, size, anti-aliasing and
        // font. Only colorIndex and the language entry change the result.
        switch(colorIndex) {
            default:
                setColor(0xff000000);
                if(youtube) {
                    setTextAlign(Paint.Align.CENTER);
                    // The size starts at 1 px, so text drawn without a later setTextSize is that
                    // small.
                    setTextSize(1.0f);
                    setAntiAlias(true);
                    // Arabic fonts are chosen only when the entry equals "عربي" exactly.
                    if(AppSettings.reciters[AppSettings.languageIndex].equals("عربي")) {
                        font = main.fontArabicBold;
                    } else {
                        font = main.fontBold;
                    }
                } else {
                    setTextAlign(Paint.Align.CENTER);
                    setTextSize(1.0f);
                    setAntiAlias(true);
                    if(AppSettings.reciters[AppSettings.languageIndex].equals("عربي")) {
                        font = main.fontArabicBold;
                    } else {
                        font = main.fontBold;
                    }
                }
                setTypeface(font);
                // FILL draws the glyphs solid, with no outline stroke.
                setStyle(Style.FILL);
                // Opaque white: a 1 px blur shifted 2 px down, which stays visible behind black
                // text.
                setShadowLayer(1.0f, 0.0f, 2.0f, Color.WHITE);
                break;
            case 1:
                setColor(0xffffffff);
                if(youtube) {
                    setTextAlign(Paint.Align.CENTER);
                    setTextSize(1.0f);
                    setAntiAlias(true);
                    if(AppSettings.reciters[AppSettings.languageIndex].equals("عربي")) {
                        font = main.fontArabicMedium;
                    } else {
                        font = main.fontMedium;
                    }
                } else {
                    setTextAlign(Paint.Align.CENTER);
                    setTextSize(1.0f);
                    setAntiAlias(true);
                    if(AppSettings.reciters[AppSettings.languageIndex].equals("عربي")) {
                        font = main.fontArabicMedium;
                    } else {
                        font = main.fontMedium;
                    }
                }
                setTypeface(font);
                setStyle(Style.FILL);
                // Opaque black, used as the shadow behind white text.
                setShadowLayer(1.0f, 0.0f, 2.0f, Color.BLACK);
                break;
            // Case 2 gives the same paint as case 1.
            case 2:
                setColor(0xffffffff);
                if(youtube) {
                    setTextAlign(Paint.Align.CENTER);
                    setTextSize(1.0f);
                    setAntiAlias(true);
                    if(AppSettings.reciters[AppSettings.languageIndex].equals("عربي")) {
                        font = main.fontArabicMedium;
                    } else {
                        font = main.fontMedium;
                    }
                } else {
                    setTextAlign(Paint.Align.CENTER);
                    setTextSize(1.0f);
                    setAntiAlias(true);
                    if(AppSettings.reciters[AppSettings.languageIndex].equals("عربي")) {
                        font = main.fontArabicMedium;
                    } else {
                        font = main.fontMedium;
                    }
                }
                setTypeface(font);
                setStyle(Style.FILL);
                setShadowLayer(1.0f, 0.0f, 2.0f, Color.BLACK);
                break;
        }
    }

}
