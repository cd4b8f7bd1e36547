/*
 * Mirrors a remote playlist into the local media directory and the MediaPlayList and MediaFile
 * tables. The constructor downloads the playlist named by the pays.adFeed property, hashes its
 * text and checks whether a playlist row with that hash exists. reloadFiles replaces the MediaFile
 * rows: it writes the playlist row first, downloads each listed file, inserts a row per picture or
 * video and then deletes unmapped local files.
 */
package dgs.kiosks.sdk.utils;

import eu.prideno.common.files.PathBuilder;
import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

public class MediaList {
    private final SdbClientConnection db;
    private String urlPath;
    private final String name;
    private StringList fileNameList = new StringList();
    private long lastModified;
    private String hash;
    /**
     * True only when the constructor found a stored playlist with the same hash; it stays false
     * after a load failure.
     */
    private boolean upToDate;
    private String currentPlaylistId = null;

    public String getUrlPath() {
        return urlPath;
    }

    /**
     * Maps remote file name to local file name; it is filled by each successful download and
     * decides which local files are kept.
     */
    private HashMap<String, String> fileMap = new HashMap<>();
    public static final String MEDIA_DIR = "media";

    public boolean isUpToDate() {
        return upToDate;
    }

    public StringList getFileNameList() {
        return fileNameList;
    }

    public String getHash() {
        return hash;
    }

    public MediaList(SdbClientConnection db, String name) throws IOException {
        this.name = name;
        this.db = db;
        urlPath = db.getPropertyStr("pays.adFeed");
        // Check that list is up to date
        try {
            URL url = new URL(urlPath);
            URLConnection uc = url.openConnection();
            try (InputStream stream = uc.getInputStream()) {
                fileNameList.loadFromStream(stream);
                setLastModified(uc.getLastModified());
                // The hash covers the list text, so any edit to the playlist changes it even if
                // the server timestamp does not.
                String h = StringUtils.calculateMD5(fileNameList.getText());
                setHash(h);
                upToDate = checkPlaylistIsUpToDate(h);
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
    }

    public long getLastModified() {
        return lastModified;
    }

    private void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    private void setHash(String hash) {
        this.hash = hash;
    }

    public void reloadFiles() {
        // The order matters: the playlist id must exist before media rows reference it, and
        // unmapped files are deleted only after the new downloads are mapped.
        clearMediaFiles();
        currentPlaylistId = updateMediaList(currentPlaylistId, name, urlPath, String.valueOf(getLastModified()), hash);
        addMediaFiles();
        deleteOldFiles();
    }

    private void addMediaFiles() {

        fileNameList.forEach(line -> {
            line = line.trim();
            line = line.replace("\t", " ");
            line = line.replaceAll(" +", " ");
            // Lines are trimmed, tabs become spaces and runs of spaces collapse, so a
            // tab-separated "ad.mp4 3" splits into name and number; lines of one character or less
            // and lines starting with # are skipped.
            if (line.length() > 1 && !line.startsWith("#")) {
                String[] parts = line.split(" ");
                String fileName = parts[0];
                // Lines with a name but no number are skipped. The number must parse as an int and
                // becomes seconds for pictures or repeats for videos; other extensions are
                // downloaded and mapped but get no row.
                if (parts.length > 1) {
                    if (copyMediaFile(fileName)) {
                        if (fileName.endsWith(".avi") || fileName.endsWith(".mp4")) {
                            addMediaFile(fileMap.get(fileName), fileName, false, Integer.parseInt(parts[1]), currentPlaylistId);
                        }
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".png")) {
                            addMediaFile(fileMap.get(fileName), fileName, true, Integer.parseInt(parts[1]), currentPlaylistId);
                        }
                    }
                }
            }
        });
    }

    private boolean copyMediaFile(String fileName) {
        File mediaFile = PathBuilder.start(MEDIA_DIR).makeDirs().appendUniqueFileName(PathBuilder.getExtension(fileName)).toFile();
        // The file's URL is the feed URL with playlist.txt replaced by the file name, so a feed
        // ending /ads/playlist.txt and a.jpg gives /ads/a.jpg.
        try (InputStream inputStream = new URL(urlPath.replace("playlist.txt", fileName)).openStream()) {
            Files.copy(inputStream, mediaFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The name is mapped only after the copy succeeds; a failed download is logged,
            // returns false and gets no row.
            fileMap.put(fileName, mediaFile.getName());
            return true;
        } catch (Exception ex) {
            Log.error(ex);
            return false;
        }
    }

    private void deleteOldFiles() {
        File mediaDir = new File(MEDIA_DIR);
        File[] files = mediaDir.listFiles();
        // The media directory may not exist yet
        if (files == null) {
            return;
        }
        for(File file: files) {
            if(!fileMap.containsValue(file.getName())){
                file.delete();
            }
        }
    }

    private boolean checkPlaylistIsUpToDate(String hash) {
        urlPath = db.getPropertyStr("pays.adFeed");
        try {
            Recordset rsPL = db.select("MediaPlayList", "PlayListHash", hash);
            // A non-empty result means a playlist with this hash is already stored; an IOException
            // is logged and counts as not up to date.
            return !rsPL.eof();

        } catch (IOException ex) {
            Log.error(ex);
        }
        return false;
    }



    /**
     * The same number goes to Seconds for a picture and to Repeats for a video; insert errors are
     * logged and swallowed.
     */
    public void addMediaFile(String localFile, String remoteFile, boolean picture, int value, String playlistId) {
        try {
            db.insert("MediaFile")
                    .addValue("MediaPlayList", playlistId)
                    .addValue("LocalFile", localFile)
                    .addValue("RemoteFile", remoteFile)
                    .addValue("Type", picture ? "Picture" : "Video")
                    .addValueIf("Seconds", value, picture)
                    .addValueIf("Repeats", value, !picture)
                    .execute();
        } catch (IOException ex) {
            Log.error(ex);
        }
    }

    public void clearMediaFiles() {
        try {
            // The select passes no filter, so the delete covers the whole recordset it returns.
            Recordset rsMF = db.select("MediaFile");
            db.delete("MediaFile", rsMF);
        } catch (IOException ex) {
            Log.error(ex);
        }
    }

    /**
     * The first reload passes a null id. The returned value becomes currentPlaylistId, and an
     * IOException yields null.
     */
    public String updateMediaList(String playlistId, String name, String url, String playlistTime, String playlistHash) {
        try {
            return db.insertOrUpdate("MediaPlayList", playlistId)
                    .addValue("Url", url)
                    .addValue("Name", name)
                    .addValue("PlaylistTime", playlistTime)
                    .addValue("PlaylistHash", playlistHash)
                    .execute();
        } catch (IOException ex) {
            Log.error(ex);
        }
        return null;
    }


}
