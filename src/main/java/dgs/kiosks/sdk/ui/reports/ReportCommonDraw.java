package dgs.kiosks.sdk.ui.reports;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;
import java.util.TreeMap;

/**
 * Some common definitions for the report run
 */
public class ReportCommonDraw {
    public final static int DEFAULT_FONT_SIZE = 13;
    public final static String DEFAULT_FONT_NAME = "Dialog";
    public final static String DEFAULT_MONOSPACE_FONT_NAME = "Monospaced";
    
    public final static Color SCREEN_COLOR = Color.BLACK;

    public final static int LINE_WIDTH_LOW_NORMAL = 0;
    public final static int LINE_WIDTH_HIGH_NORMAL = 1;
    public final static int LINE_WIDTH_LOW_BOLD = -1;
    public final static int LINE_WIDTH_HIGH_BOLD = 2;
    
    /**
     * Shared by all callers and guarded by the synchronized block below. Fonts are only added,
     * never removed.
     */
    private final static Map<String, Font> FONT_CACHE = new TreeMap<>();
    
    /** Return the font according to the criteria. This is to enable high speed by reusing the font */
    public static Font getFont(boolean print, boolean bold, boolean italic, boolean monospace) {
        return getFont(print, bold, italic, monospace, 0);
    }

    /** Return the font according to the criteria. This is to enable high speed by reusing the font */
    public static Font getFont(boolean print, boolean bold, boolean italic, boolean monospace, int size) {
        // A size of 0 or less means DEFAULT_FONT_SIZE (13). Print sizes are converted with
        // getPrintScale before the key is built, so the key holds the final size.
        int effSize = (size <= 0)?DEFAULT_FONT_SIZE:size;
        if (print) effSize = Report.getPrintScale(effSize);
        // For example, an on-screen bold 13 pt font has the key "d-b-n-n-13".
        String fontCacheKey = (print?"p":"d")+ "-" + (bold?"b":"n") + "-" + (italic?"i":"n") + "-" + (monospace?"m":"n") + "-" + effSize;
        Font ret;
        synchronized (FONT_CACHE) {
            Font f = FONT_CACHE.get(fontCacheKey);
            if (f == null) {
                int flags = 0;
                // Monospace fonts are always bold.
                if (bold || monospace) flags |= Font.BOLD;
                if (italic) flags |= Font.ITALIC;
                f = new Font(monospace? DEFAULT_MONOSPACE_FONT_NAME: DEFAULT_FONT_NAME, flags, effSize);
                FONT_CACHE.put(fontCacheKey, f);
            }
            ret = f;
        }
        return ret;
    }
    
    /**
     * The low and high indexes are pixel offsets drawn inclusively. Normal lines use 0..1 (2 px)
     * and bold lines use -1..2 (4 px).
     */
    public static int getLineLowIndex(boolean bold) {
        return bold? LINE_WIDTH_LOW_BOLD: LINE_WIDTH_LOW_NORMAL;
    }
    
    public static int getLineHighIndex(boolean bold) {
        return bold? LINE_WIDTH_HIGH_BOLD: LINE_WIDTH_HIGH_NORMAL;
    }
}
