/*
 * Saves into a JUnit temporary folder through RxFile, blocking on each observable with a 5 s
 * timeout. It checks that a load gives back the saved list, that loading a file never written
 * emits the fallback passed in, and that saved text ends up at the end of the written file.
 */
package drataren.android.storage.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * File storage as the file stores use it: what is saved is what a later load gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class RxFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedStateIsLoadedBackAndAMissingFileGivesTheDefault() {
        String dir = folder.getRoot().getPath();
        RxFile stateFile = new FileManager().getFile(dir, "State");
        ArrayList<String> state = new ArrayList<>(Arrays.asList("one", "two"));

        // last() blocks until the save observable completes, so the file is written before the
        // load starts.
        stateFile.obsSave(state).timeout(5, TimeUnit.SECONDS).toBlocking().last();
        ArrayList<String> loaded = stateFile.<ArrayList<String>>obsLoad().timeout(5, TimeUnit.SECONDS).toBlocking().single();
        assertEquals(state, loaded);

        ArrayList<String> fallback = new ArrayList<>();
        // "Missing" is never saved, so the load falls back to the list given to obsLoad.
        assertEquals(fallback, new RxFile(dir, "Missing").obsLoad(fallback).timeout(5, TimeUnit.SECONDS).toBlocking().single());
    }

    @Test
    public void savedTextIsWrittenToTheFile() throws Exception {
        File saved = new RxFile(folder.getRoot().getPath(), "Note").obsSave("hello").timeout(5, TimeUnit.SECONDS).toBlocking().single();
        // endsWith, so anything written ahead of the text does not matter. ISO-8859-1 maps each
        // byte to one char, so the ASCII text compares as written.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").endsWith("hello"));
    }
}
