package fr.zenberel.modules.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.language.LanguageHelper;

import java.net.URI;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.Normalizer.Form;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Util methods about string.
 */
public class StringUtils {

    /**
     * Matches the whole string only, because callers use matches(), not find().
     */
    private static final Pattern PATTERN_MAIL = Pattern.compile("[A-Z0-9a-z._%+-]+@(?:[A-Za-z0-9-]+\\.)+[A-Za-z]{2,}");
    /**
     * Example: "01 23 45 67 89" and "+33123456789" match; a leading 0 after the prefix, as in
     * "00...", does not.
     */
    private static final Pattern PATTERN_FRENCH_PHONE = Pattern.compile("(0|\\+33)[1-9]([-. ]?[0-9]{2}){4}");

    /**
     * Grouping uses the default locale's separator, and the pattern drops decimals, so "1234.6"
     * formats as "1,235" in an English locale.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,###");

    /**
     * Remove accent, decomposition, caractères extérieur à libellé en français.
     *
     * @param str le texte à corrigé.
     * @return Le texte propre, sans caractères particuliers.
     */
    public static String diacriticsFormat(String str) {
        // NFD splits accented letters into base letter plus combining mark, then the marks are
        // removed, so "é" becomes "e". A null argument throws.
        return Normalizer.normalize(str, Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Standardize a string to raw lower case.
     * "Saint-Lary" to "saint lary",
     * "Saint Lary " to "saint lary".
     *
     * @param hummanReadableString the string to standardize
     * @return a raw lower case string.
     */
    public static String standardize(String hummanReadableString) {
        if (hummanReadableString == null) {
            return null;
        }

        // remove first and last blank
        hummanReadableString = hummanReadableString.trim();

        // replace not unique blank by unique blank
        hummanReadableString = hummanReadableString.replaceAll("[\\s\\-]+", " ");

        // Hyphens and runs of whitespace collapse to a single space before accents are stripped,
        // so "Saint-Lary " gives "saint lary".
        return diacriticsFormat(hummanReadableString).toLowerCase();
    }

    /**
     * Check if String has length.
     * The body of the string is checked so spaces, and newlines are ignored
     *
     * @param str the {@code String} to check (may be {@code null})
     * @return {@code true} if the String is not {@code null} and has length
     * @see #isEmpty(String)
     */
    public static boolean hasLength(String str) {
        // Besides blank strings, the literal text "null" and "<br/>", in any case, are treated as
        // having no length.
        return (str != null && !(str = str.trim()).isEmpty() && !str.equalsIgnoreCase("null") && !str.equalsIgnoreCase("<br/>"));
    }

    /**
     * Check if EditText has no length.
     *
     * @param editText the {@code EditText} to check (may be {@code null})
     * @return {@code true} if the EditText is null or has no length
     */
    public static boolean isEmpty(EditText editText) {
        return editText == null || editText.getText().length() == 0;
    }

    /**
     * Check if String has no length.
     * Work as {@link String#isEmpty()} but also verifies the string is not null.
     *
     * @param str the {@code String} to check (may be {@code null})
     * @return {@code true} if the String is null or has no length
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Trim a String
     *
     * @param s the String to trim (may be {@code null})
     * @return the trimmed String, or {@code null} if s is {@code null}
     */
    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * Check if a mail is valid.
     *
     * @param mail the mail to check
     * @return true is the mail is not null and is a valid mail, false otherwise.
     */
    public static boolean isValidMail(String mail) {
        if (mail == null) {
            return false;
        }

        Matcher m = PATTERN_MAIL.matcher(mail);
        return m.matches();
    }

    /**
     * Check if a phone number is valid. Phone numbers supported start with
     * 0 or +33 followed by nine digits.
     * The phone is valid if the given string respects the pattern even if it is not a valid existing number.
     *
     * @param phone the phone to check
     * @return true if the string matches the pattern of a valid french phone.
     */
    public static boolean isValidFrenchPhone(String phone) {
        if (phone == null) {
            return false;
        }

        Matcher m = PATTERN_FRENCH_PHONE.matcher(phone);
        return m.matches();
    }

    /**
     * Return a CSV string for a collection of object.
     * Objects are represented by its toString() method.
     *
     * @param collection the collection to represent
     * @return the named representation of the collection.
     */
    public static String collectionToCommaDelimitedString(Collection<?> collection) {
        return collectionToDelimitedString(collection, ", ", -1);
    }

    /**
     * Return a delimted string for a collection of object.
     * Objects are represented by its toString() method.
     *
     * @param collection the collection to represent
     * @param delimiter  the string used to split objects
     * @return the named representation of the collection.
     */
    public static String collectionToDelimitedString(Collection<?> collection, String delimiter) {
        return collectionToDelimitedString(collection, delimiter, -1);
    }

    /**
     * Return a delimted string for a collection of object.
     * Objects are represented by its toString() method.
     *
     * @param collection the collection to represent
     * @param delimiter  the string used to split objects
     * @param maxItems   maximum of items to display
     * @return the named representation of the collection.
     */
    public static String collectionToDelimitedString(Collection<?> collection, String delimiter, int maxItems) {
        StringBuilder sb = new StringBuilder();

        if (collection != null) {
            Iterator<?> it = collection.iterator();

            for (int i = 0; it.hasNext(); ) {
                sb.append(it.next());

                // A maxItems of -1 means no limit; otherwise the loop stops after maxItems
                // elements, so no delimiter trails the last one.
                if (maxItems != -1 && ++i >= maxItems) {
                    break;
                }

                if (it.hasNext()) {
                    sb.append(delimiter);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Format number to decimal format.
     *
     * @param value the value to format.
     * @return the formatted value
     */
    public static String formatNumber(String value) {
        // Throws NumberFormatException for non-numeric input and NullPointerException for null.
        double d = Double.parseDouble(value);
        return DECIMAL_FORMAT.format(d);
    }

    /**
     * @param string the string to change
     * @return the string with the first letter in uppercase
     */
    public static String toUpperCaseFirstLetter(String string) {
        // Strings of length one are returned unchanged, so "a" stays "a".
        if (string != null && string.length() >= 2) {
            string = string.substring(0, 1).toUpperCase() + string.substring(1);
        }

        return string;
    }

    /**
     * @param string         the string
     * @param numberOfLetter the number of letter to return
     * @return the string truncated beginning
     */
    public static String start(String string, int numberOfLetter) {
        String stringTruncated = null;

        if (string != null && numberOfLetter >= 0) {
            // Example: start("abc", 5) gives "abc"; a negative count returns null rather than
            // throwing.
            stringTruncated = string.substring(0, Math.min(numberOfLetter, string.length()));
        }

        return stringTruncated;
    }

    public static boolean equals(String str1, String str2) {
        return ((str1 == null && str2 == null) || (str1 != null && str1.equals(str2)));
    }

    /**
     * Nulls sort before any non-null value; non-null values compare ignoring case, so "a" and "A"
     * compare as 0 here, although equals treats them as different.
     */
    public static int compare(String str1, String str2) {
        if (str1 == null) {
            if (str2 == null) {
                return 0;
            }

            return -1;
        }

        if (str2 == null) {
            return 1;
        }

        return str1.compareToIgnoreCase(str2);
    }

    public static String buildHTML(Context context, String content, float fontSizeIncrement) {
        String textColor = ColorUtils.toHexString(ResourceUtil.getColor(context, R.attr.zenberel_style_content_color));
        String titleColor = ColorUtils.toHexString(ResourceUtil.getColor(context, R.attr.zenberel_style_content_title_color));
        String primaryColor = ColorUtils.toHexString(ResourceUtil.getColor(context, R.attr.zenberel_color_primary));


        float screenDensity = context.getResources().getDisplayMetrics().density;
        // The dimension is in pixels; dividing by density turns it into CSS pixels. Example: 42px
        // at density 3 plus an increment of 2 gives 16px.
        int textSize = Math.round((ResourceUtil.getDimension(context, R.attr.zenberel_style_content_size) / screenDensity) + fontSizeIncrement);
        int titleSize = Math.round((ResourceUtil.getDimension(context, R.attr.zenberel_style_content_title_size) / screenDensity) + fontSizeIncrement);

        // use of font file name here.
        int titleFontId = ResourceUtil.getResources(context, R.attr.zenberel_style_content_title_font);
        String titleFontName = context.getResources().getResourceEntryName(titleFontId);

        int textFontId = ResourceUtil.getResources(context, R.attr.zenberel_style_content_font);
        String textFontName = context.getResources().getResourceEntryName(textFontId);

        int textStyle = ResourceUtil.getInt(context, R.attr.zenberel_style_content_style);
        // Bit 0 of the style value marks bold and values above 1 mark italic, so 3 is bold italic.
        String style = ((textStyle % 2) == 1) ? "bold" : "normal";
        String slant = (textStyle > 1) ? "italic" : "normal";

        int titleTextStyle = ResourceUtil.getInt(context, R.attr.zenberel_style_content_title_style);
        String titleSlant = (titleTextStyle > 1) ? "italic" : "normal";


        // In kiosk mode links are rendered but made unclickable.
        String kioskCss = ClientConfig.getInstance().isKiosk() ? "a {pointer-events: none;cursor: default;}" : "";


        return "<html>"
                + "<head>"
                + "<style type=\"text/css\">"
                + "@font-face {font-family: \"police1\";src: url('font/police1.otf');}"
                + "@font-face {font-family: \"police2\";src: url('font/police2.otf');}"
                + "body { margin: 0; padding:0; }"
                + "html, body, td, th, p, div {"
                + "font-family: \"" + textFontName + "\";"
                + "font-size: " + textSize + "px;"
                + "color: " + textColor + ";"
                + "font-weight: " + style + ";"
                + "font-style: " + slant + ";"
                + "}"
                + "img {max-width: 100%;height: auto !important;}iframe {max-width: 100%;}"
                + "h1, h2, h3, h4, h5, h6 {"
                + "font-family: \"" + titleFontName + "\";"
                + "font-size: " + titleSize + "px;"
                + "color: " + titleColor + ";"
                + "font-weight: bold;"
                + "font-style: " + titleSlant + ";"
                + "}"
                + "h1 {"
                + "font-size: " + (titleSize + 4) + "px;"
                + "}"
                + "h2 {"
                + "font-size: " + (titleSize + 2) + "px;"
                + "}"
                + "a {color: #33b5e5}"
                + "table {width: 100%}"
                + "*.today, .today * {color: " + primaryColor + ";font-weight: bold;}"
                + kioskCss
                + "</style>"
                + "</head>"
                + "<body>" + StringUtils.getFormattedString(content) + "</body>"
                + "</html>";
    }

    public static String getFormattedString(String description) {
        if (StringUtils.isHtml(description)) {
            // HTML content is passed through unchanged; plain text has its line breaks converted
            // to <br/> so they survive rendering.
            return description != null ? description : "";
        } else {
            return description != null ? description.replace("\r\n", "<br/>").replace("\n", "<br/>") : "";
        }
    }

    public static String getTransformedUri(String data) {
        if (data == null) {
            return null;
        }

        // add ?lang=fr if needed
        // add ?platform=ANDROID
        String uri = data;
        // Parameters are only added to links pointing at the configured root url; other links are
        // returned as they are.
        if (data.contains(ClientConfig.getInstance().rootUrl)) {

            // data contains rootUrl ; transform the uri
            uri = StringUtils.addParam(uri, "lang", LanguageHelper.getLanguageISO2Value());
            uri = StringUtils.addParam(uri, "platform", "ANDROID");
        }

        return uri;
    }

    private static String addParam(String url, String paramName, String paramValue) {
        // The check is case-insensitive and matches any occurrence of "name=", including one
        // inside another parameter name such as "xlang=".
        if (!url.toLowerCase().contains(paramName.toLowerCase() + "=")) {
            if (!url.contains("?")) {
                url += "?" + paramName + "=" + paramValue;
            } else {
                url += "&" + paramName + "=" + paramValue;
            }
        }

        return url;
    }

    public static SpannableStringBuilder selectText(Context context, String content, String selectedText) {
        if (content == null) {
            return null;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        return selectText(context, builder, selectedText);
    }

    public static SpannableStringBuilder selectText(Context context, SpannableStringBuilder builder, String selectedText) {
        if (builder == null) {
            return null;
        }

        String content = builder.toString();

        if (selectedText != null) {

            // Matching is case-insensitive, but offsets from the lower-cased copy are applied to
            // the original text, which assumes lower-casing keeps the length.
            String contentLowerCase = content.toLowerCase();
            selectedText = selectedText.toLowerCase();
            int selectedTextLength = selectedText.length();

            // An empty search text would match at every index without advancing, so it returns
            // early.
            if (selectedTextLength <= 0) {
                return builder;
            }

            int start = contentLowerCase.indexOf(selectedText);
            int end;

            while (start >= 0) {
                end = start + selectedTextLength;
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(context, R.attr.zenberel_color_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The search resumes after the previous match, so overlapping occurrences are not
                // highlighted.
                start = contentLowerCase.indexOf(selectedText, end);
            }
        }

        return builder;
    }

    public static Spanned fromHtml(String blogContent) {
        if (blogContent == null) {
            return new SpannedString("");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and above, paragraphs are separated by single line breaks instead of blank
            // lines.
            return Html.fromHtml(blogContent, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH, null, null);
        } else {
            return Html.fromHtml(blogContent);
        }
    }

    @SuppressLint("NewApi")
    public static void loadHtmlIntoTextView(final String html, final TextView textView) {
        if (html == null || textView == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // images are loaded synchronously, so the html is parsed off the main thread
            Thread thread = new Thread(() -> {
                // The image getter blocks on a Picasso download for each image, so this must run
                // off the main thread; failed images return null and render without a drawable.
                Spanned spannedHtml = Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH, source -> {
                    try {
                        Bitmap bitmap = Picasso.get().load(source).get();
                        // System resources are used, so the bitmap is not scaled for the app's
                        // display density.
                        Drawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);

                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                        return drawable;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }, null);

                if (spannedHtml != null) {
                    // finally update the text view
                    textView.post(() -> textView.setText(spannedHtml));
                }
            });

            thread.start();
        } else {
            // Below N images are not loaded at all.
            textView.setText(Html.fromHtml(html));
        }
    }

    public static boolean isHtml(String text) {
        if (text == null) {
            return false;
        }

        return text.contains("</");
    }

    public static boolean contains(String complete, String part) {
        // Both arguments are lower-cased, so the check ignores case; a null part throws.
        return complete != null && complete.toLowerCase().contains(part.toLowerCase());
    }

    public static String getMainDomainName(String url) {
        if (url == null) {
            return null;
        }

        String domainName = null;

        String[] splits;
        try {
            // A url without a host makes getHost return null; the resulting exception is caught
            // and null is returned.
            splits = new URI(url).getHost().split("\\.");

            if (splits.length > 1) {
                int count = splits.length;
                domainName = splits[count - 2] + "." + splits[count - 1];
            }
        } catch (Exception e) {
            // ignore error
        }


        return domainName;
    }

    public static String stringOrEmpty(String s) {
        return s != null ? s : "";
    }
}
