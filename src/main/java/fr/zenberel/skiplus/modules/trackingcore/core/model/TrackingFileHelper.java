/*
 * Stores Tracking objects as JSON files in a TRACK folder under the app's private files directory,
 * one file per timestamp. writeTrackingFile creates the folder if needed, replaces any file for
 * the same timestamp and writes Jackson's JSON. readTrackingFile reads the whole file and maps it
 * back to a Tracking. removeAll empties the folder, and every path lookup first requires a
 * non-null Context.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.FileUtils;

public class TrackingFileHelper {

    public static final String TRACK_DIR = "TRACK";

    public static File getTrackDir(Context context) throws IOException {
        if (context == null) {
            throw new IOException("Context is null");
        }
        // This only builds the path; the directory may not exist yet, and writeTrackingFile is
        // what creates it.
        return new File(context.getFilesDir() + "/" + TRACK_DIR);
    }

    public static void removeAll(Context context) throws IOException{
        File dir = getTrackDir(context);
        // Deletes the contents but keeps the directory; does nothing if it does not exist.
        if (!dir.exists()) {
            return;
        }
        FileUtils.cleanDirectory(dir);
    }

    public static File getTrackingFile(Context context, long timestamp) throws Exception {
        if (context == null) {
            throw new Exception("Context is null");
        }
        File trackDir = getTrackDir(context);
        // For example, timestamp 1234 resolves to <filesDir>/TRACK/tracking_1234.json.
        return new File(trackDir.getPath() + "/" + getFilenameForDate(timestamp));
    }

    private static String getFilenameForDate(long timestamp) {
        return "tracking_" + timestamp + ".json";
    }

    public static Tracking readTrackingFile(Context context, long timestamp) throws Exception {
        File f = getTrackingFile(context, timestamp);
        // A missing file makes the method return null instead of throwing, so callers must check
        // for null.
        if (f.exists()) {
            FileInputStream inputStream = null;
            BufferedReader reader = null;
            String resultString = "";
            String line;
            try {
                inputStream = new FileInputStream(f);
                reader = new BufferedReader(new InputStreamReader(inputStream));
                // Lines are joined without separators, which JSON tolerates because newlines only
                // appear as whitespace between tokens.
                line = reader.readLine();
                resultString += line;
                while (line != null){
                    line = reader.readLine();
                    resultString += line;
                }
            } catch (FileNotFoundException e) {
                Logger.debug("No file found:" + f.getAbsolutePath());
            } catch (IOException ioe) {
                Logger.debug("IO error:" + f.getAbsolutePath());
            } finally {
                try {
                    reader.close();
                    inputStream.close();
                } catch (IOException e) {
                    Logger.debug("IO error:" + f.getAbsolutePath());
                }
            }
            // Jackson maps the JSON onto Tracking through its setters. Malformed content makes
            // readValue throw, and that exception reaches the caller.
            ObjectMapper objectMapper = new ObjectMapper();
            Tracking t = objectMapper.readValue(resultString, Tracking.class);
            return t;
        } else {
            Logger.debug("File not found:" + f.getPath());
            return null;
        }
    }

    public static void writeTrackingFile(Context context, Tracking tracking) throws Exception {
        File dir = getTrackDir(context);
        // mkdirs also creates any missing parent directories, and its boolean result is ignored.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = getTrackingFile(context, tracking.getTimestamp());
        // Writing a tracking whose timestamp already has a file replaces that earlier file
        // entirely.
        if (f.exists()) {
            f.delete();
        }
        f.createNewFile();

        FileOutputStream fos = new FileOutputStream(f);
        ObjectMapper objectMapper = new ObjectMapper();
        // getBytes encodes with the platform default charset, which must match the charset
        // InputStreamReader uses when reading the file back.
        fos.write(objectMapper.writeValueAsString(tracking).getBytes());
        fos.close();
    }
}
