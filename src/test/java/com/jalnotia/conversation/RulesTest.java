/*
 * Plain checks on shared pieces, with no screen opened. They cover the phrase text encoding in
 * UtilFunction and its inverse in Util, how BookMarkDB merges repeated saves of one phrase and
 * clears its remind flag, and how UnZipTask treats an archive entry whose path leads out of the
 * destination folder.
 */
package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnotia.conversation.common.UnZipTask;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Rules the jobs rest on: the phrase text and audio-name format, bookmark keeping and safe unzip.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so archives and
     * extracted files never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void phraseEncodingRoundTripsAndNamesAudioFiles() {
        // The same sentence, with apostrophe, comma, full stops and question mark, must decode
        // back for one- and two-digit ids, since the id is the key on both sides.
        for (int id : new int[]{1, 9, 10, 37}) {
            String phrase = "I'm fine, thank you. And you?";
            assertEquals(phrase, Util.decryption(UtilFunction.encryption_(phrase, id), id));
        }
        // A fixed input and id pin the exact encoded output, not only the round trip.
        assertEquals("de", UtilFunction.encryption_("12", 12));
    }

    @Test
    public void bookmarkKeepsOneRowPerPhraseAndRemovingKeepsItsStar() {
        BookMarkDB db = new BookMarkDB(AppDriver.context());
        GeneralEntry phrase = new GeneralEntry();
        phrase.setId(3);
        phrase.setEnglish("See you");
        phrase.setRemind(true);
        db.addBookmarkEntry(phrase);
        phrase.setStar(4);
        // The second save, after the star changes to 4, updates the row keyed by phrase id 3
        // instead of adding another.
        db.addBookmarkEntry(phrase);
        assertEquals(1, db.getAllBookMarkEntry().size());
        assertTrue(db.isRemind(3));

        // Removing the remind entry clears only the flag; the bookmark row keeps its star of 4.
        db.removeRemindEntry(phrase);
        assertTrue(db.getAllRemindEntry().isEmpty());
        assertEquals(4, db.getAllBookMarkEntry().get(0).getStar());
        assertFalse(db.isRemind(3));
    }

    @Test
    public void unzipRefusesEntriesOutsideItsFolder() throws Exception {
        File zip = folder.newFile("audio");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.mp3"));
            out.write(1);
            // This entry's path climbs one level above the destination folder.
            out.putNextEntry(new ZipEntry("../evil.mp3"));
            out.write(2);
        }
        File dest = folder.newFolder("dest");

        // doUnzip reports false, yet the entry before the climbing one has already been written,
        // and nothing appears in the parent folder.
        assertFalse(new UnZipTask(AppDriver.context(), zip.getPath(), dest.getPath()).doUnzip());
        assertTrue(new File(dest, "a.mp3").exists());
        assertFalse(new File(folder.getRoot(), "evil.mp3").exists());
    }
}
