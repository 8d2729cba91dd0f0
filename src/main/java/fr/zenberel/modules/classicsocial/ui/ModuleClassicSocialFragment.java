/*
 * Shows a web module in a WebView, either from a remote URL or from a zip bundle unpacked into the
 * app cache and opened at its index.html. afterViews picks the path. An already extracted
 * index.html loads at once. Otherwise a zip shipped in assets is unpacked, and if that asset can't
 * be opened the zip is downloaded through DownloadManager and unpacked when the download ends.
 * unzip writes the entries under the cache folder for the zipId, loads the index, then deletes the
 * downloaded zip and hides the loading overlay. downloadZip and unzip are marked to run in the
 * background, and hideLoading on the UI thread.
 */
package fr.zenberel.modules.classicsocial.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import fr.zenberel.modules.classicsocial.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.download.DownloadManager;
import fr.zenberel.modules.common.ui.BaseWebViewFragment;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.apache.commons.io.FileUtils;

@EFragment
public class ModuleClassicSocialFragment extends BaseWebViewFragment {
    /**
     * Shared prefix for the asset path, the DownloadManager path and the cache subfolder, so zipId
     * abc maps to zips/abc.zip and to <cache>/zips/abc/.
     */
    private static final String ZIP_DIR = "zips/";
    private static final String INDEX_FILENAME = "index.html";

    private ProgressBar progressBar;
    private View loadingView;

    /**
     * Used only when zipId is empty, because afterViews checks zipId first.
     */
    @FragmentArg
    String url;

    @FragmentArg
    String zipId;

    @AfterViews
    void afterViews() {
        if (StringUtils.hasLength(zipId)) {
            // getExtractZipPath ends with a slash, so this yields for example
            // <cache>/zips/abc/index.html.
            File indexFile = new File(getExtractZipPath(zipId) + INDEX_FILENAME);
            if (indexFile.exists()) {
                load("file://" + indexFile.getAbsolutePath());
            } else {
                // The overlay is inflated only on this path, so progressBar and loadingView stay
                // null on the others; the download listener checks progressBar for null.
                loadingView = LayoutInflater.from(getContext()).inflate(R.layout.lp_web_zip_loading, (ViewGroup) getView(), false);
                progressBar = (ProgressBar) loadingView.findViewById(R.id.progressBar);
                customViewContainer.addView(loadingView);
                customViewContainer.setVisibility(View.VISIBLE);

                AssetManager assetManager = getContext().getResources().getAssets();
                try {
                    // If the asset zip can't be opened, the catch falls back to downloading it.
                    InputStream zipStream = assetManager.open(ZIP_DIR + zipId + ".zip");
                    unzip(zipStream, zipId, getExtractZipPath(zipId));
                } catch (Throwable e) {
                    downloadZip(zipId);
                }
            }
        } else if (StringUtils.isEmpty(url)) {
            // With neither a zip nor a URL it shows the error and returns before the user-agent
            // log.
            displayError();
            return;
        } else {
            load(url);
        }

        Logger.error("%s", webView.getSettings().getUserAgentString());
    }

    private static String getZipDownloadPath(String zipId) {
        return ZIP_DIR + zipId + ".zip";
    }

    /**
     * Returns null when the downloaded file can't be opened.
     */
    private InputStream getZipInputStream(String zipId) {
        try {
            DownloadManager downloadManager = new DownloadManager(getContext());
            String filePath = downloadManager.getFile(getZipDownloadPath(zipId));
            return new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Uses the zipId field, not a parameter, and does nothing once the fragment has no context.
     */
    private void deleteZip() {
        Context context = getContext();
        if (context != null) {
            DownloadManager downloadManager = new DownloadManager(context);
            File file = new File(downloadManager.getFile(getZipDownloadPath(zipId)));
            file.delete();
        }
    }

    @Background
    void downloadZip(String zipId) {
        DownloadManager downloadManager = new DownloadManager(getContext());
        String zipPath = getZipDownloadPath(zipId);
        // A zip already fetched earlier is unpacked without downloading it again.
        if (downloadManager.fileIsDownloaded(zipPath)) {
            unzip(getZipInputStream(zipId), zipId, getExtractZipPath(zipId));
        } else {
            downloadManager.setListener(new DownloadManager.DownloadListener() {
                @Override
                public void downloadProgressPercent(int percent) {
                    if (progressBar != null) {
                        progressBar.setProgress(percent);
                    }
                }

                @Override
                public void downloadFailed() {
                    displayError();
                    loadingView.setVisibility(View.GONE);
                    customViewContainer.setVisibility(View.GONE);
                }

                @Override
                public void downloadEnded() {
                    unzip(getZipInputStream(zipId), zipId, getExtractZipPath(zipId));
                }
            });
            // The download source is the configured root URL plus /moduleweb/ and this fragment's
            // source id, not zipId; only the target path uses zipId.
            downloadManager.startDownloading(StringUtils.getTransformedUri(ClientConfig.getInstance().rootUrl + "/moduleweb/" + getSourceId()), zipPath);
        }
    }

    private String getExtractZipPath(String zipId) {
        return getContext().getCacheDir().getPath() + "/" + ZIP_DIR + zipId + "/";
    }

    @Background
    void unzip(InputStream stream, String zipId, String path) {
        try {
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(stream));
            ZipEntry entry;

            byte[] buffer = new byte[1024];
            while((entry = zipStream.getNextEntry()) != null) {
                String name = entry.getName();
                // Each entry path is checked before any file is created, so a name such as ../x
                // ends the whole extraction in the catch block.
                File newFile = resolveEntryFile(path, name);
                if(entry.isDirectory()){
                    newFile.mkdirs();
                } else {
                    // Parent folders are created because a file entry can come before its
                    // directory entry, or without one.
                    newFile.getParentFile().mkdirs();
                    FileOutputStream outStream = new FileOutputStream(newFile);
                    int bytesRead;
                    // Copies the current entry in 1024-byte chunks; -1 marks the end of this
                    // entry, not of the archive.
                    while ((bytesRead = zipStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, bytesRead);
                    }
                    outStream.close();
                    zipStream.closeEntry();
                }
            }
            zipStream.close();
            load("file://" + getExtractZipPath(zipId) + INDEX_FILENAME);
        } catch (Throwable e) {
            displayError();
            Logger.warn("", e);
            try {
                // Removes the partly extracted folder so a later afterViews won't find an
                // incomplete index.html.
                FileUtils.deleteDirectory(new File(path));
            } catch (Throwable t) {
                // ignore
            }
        }
        // Runs after both success and failure.
        deleteZip();
        hideLoading();
    }

    /**
     * Canonicalizing resolves .. segments: base /c/zips/a with entry ../b/x becomes /c/zips/b/x,
     * which lacks the /c/zips/a/ prefix and is rejected. The added separator stops a sibling such
     * as /c/zips/ab from passing.
     */
    private static File resolveEntryFile(String path, String name) throws IOException {
        File base = new File(path).getCanonicalFile();
        File target = new File(path + name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry outside of extraction folder: " + name);
        }
        return target;
    }

    @UiThread
    void hideLoading() {
        loadingView.setVisibility(View.GONE);
        customViewContainer.setVisibility(View.GONE);
    }
}
