/*
 * Downloads a URL on a background thread with one shared OkHttpClient. It writes into a ".part"
 * file beside the target under the app's files folder and renames that file over the target only
 * after the whole body is copied. Progress, success and failure are posted through
 * ThreadUtils.executeOnUi to whichever listener is set when each notification is sent. An
 * IOException or IllegalArgumentException, including an HTTP error status, deletes the partial
 * file and reports downloadFailed.
 */
package fr.zenberel.modules.common.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.ThreadUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file into the app's files folder, under a path relative to it. The file appears only
 * once complete (it is written beside it first), and the listener hears of the progress and the
 * end on the main thread.
 */
public class DownloadManager {

    /**
     * Told how a download goes, on the main thread.
     */
    public interface DownloadListener {

        /**
         * The share downloaded so far, 0 to 100; only when the server gives the file's size.
         */
        void downloadProgressPercent(int percent);

        void downloadFailed();

        void downloadEnded();
    }

    private static final String PARTIAL_SUFFIX = ".part";
    /**
     * A single client serves every instance, so all downloads share its connection pool and
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private DownloadListener listener;

    public DownloadManager(Context context) {
        // The application context is kept when available, so a long download does not hold on to
        // an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The absolute path of the file at the path relative to the app's files folder.
     */
    public String getFile(String relativePath) {
        return new File(context.getFilesDir(), relativePath).getAbsolutePath();
    }

    /**
     * Whether the file at the relative path has been downloaded completely.
     */
    public boolean fileIsDownloaded(String relativePath) {
        return new File(getFile(relativePath)).isFile();
    }

    /**
     * Starts downloading the URL, in the background, to the relative path, replacing any earlier
     * file there.
     */
    public void startDownloading(final String url, final String relativePath) {
        ThreadUtils.executeOnBackground(() -> download(url, relativePath), 0);
    }

    private void download(String url, String relativePath) {
        File target = new File(getFile(relativePath));
        // For example, the relative path "maps/a.zip" is first written as "maps/a.zip.part", so
        // fileIsDownloaded never sees a half-written target.
        File partial = new File(target.getPath() + PARTIAL_SUFFIX);
        try {
            File folder = target.getParentFile();
            // Missing parent folders are created; if mkdirs fails and the folder is still missing,
            // the download aborts with an IOException.
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            // execute() blocks this background thread, and try-with-resources closes the response,
            // and with it the body, on every path.
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                // For example, a 404 response becomes an IOException and so downloadFailed, and
                // nothing is written.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                copy(body, partial);
            }
            // An existing target is deleted before the rename; a failed delete skips the rename,
            // and either failure counts as a failed download and removes the partial file.
            if (target.exists() && !target.delete() || !partial.renameTo(target)) {
                throw new IOException("Cannot move the download to " + target);
            }
            notifyListener(listener -> listener.downloadEnded());
        } catch (IOException | IllegalArgumentException e) {
            Logger.warn("Download of " + url + " failed", e);
            // The result of delete is ignored, because a partial file that was never created is
            // fine here.
            partial.delete();
            notifyListener(listener -> listener.downloadFailed());
        }
    }

    private void copy(ResponseBody body, File file) throws IOException {
        long length = body.contentLength();
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastPercent = -1;
        try (InputStream input = body.byteStream(); OutputStream output = new FileOutputStream(file)) {
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                done += read;
                // contentLength is -1 when the server gives no size; then no progress is reported,
                // only the end.
                if (length > 0) {
                    // For example, 3,000 of 12,000 bytes gives 3000 * 100 / 12000 = 25; the long
                    // product avoids overflow on large files.
                    final int percent = (int) (done * 100 / length);
                    // A notification is posted only when the whole percent changes, not once per 8
                    // KB buffer, which keeps the UI thread's queue short.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyListener(listener -> listener.downloadProgressPercent(percent));
                    }
                }
            }
        }
    }

    private interface Notification {
        void send(DownloadListener listener);
    }

    private void notifyListener(final Notification notification) {
        // The listener is read here, on the download thread, so the one set at this moment
        // receives the notification even if it is replaced before the UI thread runs it.
        final DownloadListener current = listener;
        if (current != null) {
            ThreadUtils.executeOnUi(() -> notification.send(current));
        }
    }
}
