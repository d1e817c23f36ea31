package com.elnotra.plugin.videoplayer.utils;

import android.text.Html;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils class for Text.
 */
public class IcTextUtils {
    private static final String BOLD = "<b>";
    private static final String BOLD_END = "</b>";
    private static final String ITALIC = "<i>";
    private static final String ITALIC_END = "</i>";

    /**
     * These patterns match each span of a class, in both the double- and single-quoted forms,
     * together with its own closing tag, so the rewrite below pairs each span with its closing.
     */
    private static Pattern IC_STRONG_REGEX
            = Pattern.compile("<span class=[\"|']ic_strong[\"|']>(.*?)</span>", Pattern.DOTALL);
    private static Pattern IC_EM_REGEX = Pattern.compile("<span class=[\"|']ic_em[\"|']>(.*?)</span>", Pattern.DOTALL);

    /**
     * Parses html string to Spanned. Spans with the ic_strong and ic_em classes are
     * turned into bold and italic tags before parsing.
     *
     * @param html html string.
     * @return spanned html.
     */
    public static Spanned fromHtml(String html) {
        // html must not be null, because Pattern.matcher throws on a null input.
        html = fromHtmlAsString(html);
        return Html.fromHtml(html);
    }

    /**
     * Return parsed html string.
     *
     * @param html html string.
     * @return parsed html string.
     */
    private static String fromHtmlAsString(String html) {
        String parsedHtml;
        Matcher matcher = IC_STRONG_REGEX.matcher(html);

        if (matcher.find()) {
            parsedHtml = matcher.replaceAll(BOLD + "$1" + BOLD_END);
        } else {
            parsedHtml = html;
        }

        // The em check runs against the original html, not parsedHtml, so rewriting the strong
        // spans does not change whether the em pass runs.
        matcher = IC_EM_REGEX.matcher(html);
        if (matcher.find()) {
            parsedHtml = IC_EM_REGEX.matcher(parsedHtml).replaceAll(ITALIC + "$1" + ITALIC_END);
        }

        return parsedHtml;
    }

}
