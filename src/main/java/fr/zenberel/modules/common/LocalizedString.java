/*
 * Holds one text per language code in insertion order and resolves it by falling back from the
 * asked language to English, then to whichever language was added first. It crosses Android
 * component boundaries as a Parcel by writing the entry count followed by key and value pairs,
 * which CREATOR reads back in the same order.
 */
package fr.zenberel.modules.common;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zenberel.modules.common.language.LanguageHelper;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text of the configuration in several languages. get() gives it in the app's language, else in
 * English, else in the first language it has.
 */
public class LocalizedString implements Parcelable, Serializable {

    private static final String FALLBACK_LANGUAGE = "en";

    /**
     * Insertion order decides the last fallback: with only fr then de added, get("it") gives the
     * fr text.
     */
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public LocalizedString() {
    }

    /**
     * Sets the text for a language, an ISO 639-1 code such as "fr".
     */
    public void put(String language, String value) {
        values.put(language, value);
    }

    public String get() {
        return get(LanguageHelper.getLanguageISO2Value());
    }

    public String get(String language) {
        String value = values.get(language);
        if (value == null) {
            value = values.get(FALLBACK_LANGUAGE);
        }
        // An empty map makes get return null for every language.
        if (value == null && !values.isEmpty()) {
            value = values.values().iterator().next();
        }
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<LocalizedString> CREATOR = new Creator<LocalizedString>() {
        @Override
        public LocalizedString createFromParcel(Parcel source) {
            LocalizedString localizedString = new LocalizedString();
            // The count written first bounds the loop; the key is read before the value because
            // Java evaluates arguments left to right, which matches the order writeToParcel used.
            for (int i = source.readInt(); i > 0; i--) {
                localizedString.put(source.readString(), source.readString());
            }
            return localizedString;
        }

        @Override
        public LocalizedString[] newArray(int size) {
            return new LocalizedString[size];
        }
    };
}
