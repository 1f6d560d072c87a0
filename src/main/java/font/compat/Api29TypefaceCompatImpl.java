/*
 * Turns font resources and font-provider files into Typeface objects by building
 * android.graphics.fonts Font objects, collecting them into one FontFamily and wrapping it with
 * Typeface.CustomFallbackBuilder. For sources with several files, the requested Typeface style
 * bits become a target FontStyle. findBestFont then picks the family member with the smallest
 * styleDistance, and that member's style is set on the result. A file that fails with IOException
 * is skipped, any other exception turns the whole result into null, and null is also returned when
 * no font could be built. createFromInputStream and findBestInfo throw instead of building
 * anything.
 */
package font.compat;

import fontfiles.FontFamilyEntries;
import fontfiles.FontFileEntry;
import fontinfo.ProviderFontInfo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds typefaces with the android.graphics.fonts Font and FontFamily builders.
 */
public final class Api29TypefaceCompatImpl extends TypefaceCompatBaseImpl {

    /**
     * Maps BOLD to weight 700 (else 400) and ITALIC to italic (else upright), then scans the
     * family in order. Example for BOLD|ITALIC: 400 upright scores 3+2=5, 700 upright scores 0+2=2
     * and 400 italic scores 3, so 700 upright wins. Ties keep the earlier font because the
     * comparison is strict.
     */
    public static Font findBestFont(FontFamily family, int style) {
        final FontStyle targetStyle = new FontStyle(
                (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD
                        : FontStyle.FONT_WEIGHT_NORMAL,
                (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC
                        : FontStyle.FONT_SLANT_UPRIGHT
        );
        
        // The callers in this class always build the family from at least one font, so index 0
        // exists here.
        Font bestFont = family.getFont(0);
        int bestScore = styleDistance(targetStyle, bestFont.getStyle());
        for (int i = 1; i < family.getSize(); ++i) {
            final Font font = family.getFont(i);
            final int score = styleDistance(targetStyle, font.getStyle());
            if (score < bestScore) {
                bestScore = score;
                bestFont = font;
            }
        }
        
        return bestFont;
    }

    /**
     * Weight counts one point per full 100 units, rounded down by integer division (400 against
     * 550 gives 1). A slant mismatch adds 2, so it weighs as much as two weight steps. The result
     * is the same whichever order the two styles are passed in.
     */
    public static int styleDistance(FontStyle currentStyle, FontStyle targetStyle) {
        final int wdiff = Math.abs(currentStyle.getWeight() - targetStyle.getWeight()) / 100;
        final int sdiff = currentStyle.getSlant() == targetStyle.getSlant() ? 0 : 2;
        return wdiff + sdiff;
    }

    @Override
    public final Typeface createFromResourcesFontFile(Context context, Resources res, int id, String path, 
            int style) {
        try {
            // The single-font path uses the resource's own style rather than the requested style,
            // and any failure, checked or not, yields null.
            final Font font = new Font.Builder(res, id).build();
            final FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(
                    font.getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Typeface createFromFontFamilyFilesResourceEntry(Context context, FontFamilyEntries entries,
            Resources res, int style) {
        try {
            FontFamily.Builder familyBuilder = null;
            for (final FontFileEntry fileEntry : entries.fileEntries) {
                // An IOException for one entry drops just that file, and the loop goes on with the
                // next entry.
                try {
                    final Font font = new Font.Builder(res, fileEntry.resourceId)
                            .setWeight(fileEntry.weight)
                            .setSlant(fileEntry.italic ? FontStyle.FONT_SLANT_ITALIC 
                                    : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(fileEntry.ttcIndex)
                            .setFontVariationSettings(fileEntry.variationSettings)
                            .build();
                    // FontFamily.Builder must be created with a first font, so the first font that
                    // builds successfully seeds it and later ones are added to it.
                    if (familyBuilder == null) {
                        familyBuilder = new FontFamily.Builder(font);
                    } else {
                        familyBuilder.addFont(font);
                    }
                } catch (IOException e) {
                    // ignore
                }
            }

            // Every entry failed or the entry list was empty, so there is no family to wrap.
            if (familyBuilder == null) {
                return null;
            }
            
            final FontFamily family = familyBuilder.build();
            // The typeface is tagged with the style of the closest family member rather than the
            // raw requested style.
            return new Typeface.CustomFallbackBuilder(family).setStyle(
                    findBestFont(family, style).getStyle()).build();
        } catch (Exception e) {
            // Reached for failures other than a per-file IOException, such as from addFont, the
            // family build or the typeface builder; the whole call then returns null.
            return null;
        }
    }

    @Override
    public final Typeface createFromFontInfo(Context context, ProviderFontInfo[] fonts, int style) {
        final ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily.Builder familyBuilder = null;
            for (final ProviderFontInfo font : fonts) {
                // The descriptor is opened read-only with no cancellation signal and closed by
                // try-with-resources after the Font is built. Unlike the resource path, no
                // variation settings are applied.
                try (ParcelFileDescriptor fd = resolver.openFileDescriptor(font.uri, "r", null)) {
                    // A provider may hand back no descriptor, and that font is then skipped.
                    if (fd == null) {
                        continue;
                    }
                    
                    final Font f = new Font.Builder(fd)
                            .setWeight(font.weight)
                            .setSlant(font.italic ? FontStyle.FONT_SLANT_ITALIC 
                                    : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(font.ttcIndex)
                            .build();
                    if (familyBuilder == null) {
                        familyBuilder = new FontFamily.Builder(f);
                    } else {
                        familyBuilder.addFont(f);
                    }
                } catch (IOException e) {
                    // ignore
                }
            }

            // Same rule as the resource path: no built font means null, otherwise the
            // closest-style font decides the typeface style.
            if (familyBuilder != null) {
                final FontFamily family = familyBuilder.build();
                return new Typeface.CustomFallbackBuilder(family).setStyle(
                        findBestFont(family, style).getStyle()).build();
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Typeface createFromInputStream(Context context, InputStream is) {
        // createFromInputStream and findBestInfo always throw in this implementation.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public final ProviderFontInfo findBestInfo(int style, ProviderFontInfo[] fonts) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
