/*
 * Checks MediaList against a live Postgres database and a playlist feed written to a temp
 * directory. The test rebuilds the media tables, writes a playlist and the files it names, and
 * points the pays.adFeed property at the playlist's file URI. It also places a stale file in the
 * media directory. Reloading must remove that file, fetch the listed files and record their rows
 * in MediaFile, after which a new MediaList reports the list as up to date.
 */
package dgs.kiosks.sdk.utils;

import dgs.kiosks.sdk.data.KioskDatabaseSchema;

import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class MediaListTest {
    @Test
    void reloadDownloadsTheListedFilesAndTheListIsThenUpToDate(@TempDir Path feed) throws Exception {
        SdbClientConnection db = new SdbClientConnection(SdbManagementSystem.Postgres, "mgmttest");
        // Dropping both tables before the schema runs gives every run empty media tables.
        db.executeCommand("drop table if exists MediaFile, MediaPlayList");
        new KioskDatabaseSchema().run(db);
        // Each entry is a name, then spaces or tabs, then a number, and the # line is skipped. The
        // checks below show the number becomes Seconds for the picture and Repeats for the video.
        Files.writeString(feed.resolve("playlist.txt"), "# ads\na.jpg 5\nb.mp4 \t 2\nc.txt 1\n");
        for (String name : new String[] {"a.jpg", "b.mp4", "c.txt"}) Files.writeString(feed.resolve(name), name);
        db.setProperty("pays.adFeed", feed.resolve("playlist.txt").toUri().toString());
        File media = new File(MediaList.MEDIA_DIR);
        // existed records whether the media directory was there before, so the cleanup removes the
        // directory only if the test created it.
        boolean existed = media.exists();
        media.mkdirs();
        File stale = new File(media, "stale.jpg");
        Files.writeString(stale.toPath(), "old");
        try {
            MediaList list = new MediaList(db, "ads");
            assertFalse(list.isUpToDate());
            list.reloadFiles();
            assertFalse(stale.exists());
            // The directory ends with three files, but MediaFile gets two rows, so the .txt entry
            // is not recorded as media.
            assertEquals(3, media.list().length);
            Recordset files = db.executeQuery("select * from MediaFile order by RemoteFile");
            assertEquals(2, files.getRowCount());
            assertEquals("Picture", files.getValue("Type"));
            assertEquals(5, files.getInteger("Seconds"));
            assertEquals("a.jpg", Files.readString(new File(media, files.getValue("LocalFile")).toPath()));
            files.next();
            assertEquals("Video", files.getValue("Type"));
            assertEquals(2, files.getInteger("Repeats"));

            // A fresh MediaList on the same database reads the stored state and reports it as up
            // to date.
            assertTrue(new MediaList(db, "ads").isUpToDate());
        }
        finally {
            // Cleanup deletes every file in the media directory, including any that were there
            // before the test.
            for (File file : media.listFiles()) file.delete();
            if (!existed) media.delete();
        }
    }
}
