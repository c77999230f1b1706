/*
 * Exercises the remote file browser against a BoardStandIn that serves a temporary directory over
 * SFTP on a local port. Before each test, startBoard builds the tree files/docs/inside.txt and
 * files/a.txt, starts the board on it and stores its port in preferences; after each test,
 * stopBoard shuts it down. Every test calls connect first and then waits with waitForListing until
 * the browser shows the expected path and names, because listings and transfers finish off the
 * main thread. Results are checked both in the app's views and directly in the served files or the
 * local download directory.
 */
package com.galreza.tnt;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galreza.tnt.managers.TNTManager;
import com.galreza.tnt.objects.RemoteFTPFile;
import com.galreza.tnt.utils.TNTUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tntboard.BoardStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connecting to the chosen TNT over SFTP and working on its files, against the board stand-in. */
public class BoardFilesTest extends TNTTestCase {

    /**
     * The board serving boardFiles; a new one is made for each test.
     */
    private BoardStandIn board;
    /**
     * The root the board serves, which the app shows as /. Tests read it directly to confirm
     * changes made from the app.
     */
    private Path boardFiles;

    @Before
    public void startBoard() throws Exception {
        Path dir = Files.createTempDirectory("board");
        boardFiles = Files.createDirectories(dir.resolve("files"));
        Files.createDirectories(boardFiles.resolve("docs"));
        Files.write(boardFiles.resolve("docs/inside.txt"), "inside".getBytes(StandardCharsets.UTF_8));
        Files.write(boardFiles.resolve("a.txt"), "alpha file".getBytes(StandardCharsets.UTF_8));
        // Port 0 is passed in, and whatever getPort then reports is written to tnt_ssh_port, so
        // the app dials this board and not a fixed port. The properties file sits beside the
        // served root, so it never shows up in the listing.
        board = new BoardStandIn(0, boardFiles, dir.resolve("board.properties"));
        prefs.edit().putString("tnt_ssh_port", Integer.toString(board.getPort())).commit();
    }

    @After
    public void stopBoard() throws Exception {
        board.stop();
    }

    /** Starts the app and chooses the board from the TNT list. */
    private void connect() {
        startApp();
        TNTManager.getInstance().addHandJamTNT("Board", "127.0.0.1");
        click(view(R.id.selectTNTButton));
        click(row(dialog().findViewById(R.id.tntsLV), 0));
    }

    private ListView files() {
        return view(R.id.ftpFiles);
    }

    /**
     * Reads the filenames from the adapter in display order, so comparisons check the order as
     * well as the content.
     */
    private List<String> listing() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files().getAdapter().getCount(); i++) {
            names.add(((RemoteFTPFile) files().getAdapter().getItem(i)).getFilename());
        }
        return names;
    }

    /**
     * The connection indicator's colour is read from its background ColorDrawable; the tests
     * expect green for connected and red for failed.
     */
    private int statusColor() {
        return ((ColorDrawable) view(R.id.connectionStatus).getBackground()).getColor();
    }

    /**
     * A visible list, the shown path, the exact names in order and an enabled up button together
     * mark a finished listing, and once they hold the indicator must also be green. With no names,
     * as after the delete, it waits for an empty list.
     */
    private void waitForListing(String path, String... names) {
        waitFor("listing of " + path, () -> files().getVisibility() == View.VISIBLE
                && path.equals(((TextView) view(R.id.currentBrowsingDirectory)).getText().toString())
                && listing().equals(Arrays.asList(names)) && view(R.id.upDirectoryBtn).isEnabled());
        assertEquals(Color.GREEN, statusColor());
    }

    /**
     * The name is looked up in the current listing on every call, because row indexes shift as
     * entries are added or removed.
     */
    private View rowOf(String name) {
        return row(files(), listing().indexOf(name));
    }

    /**
     * Clicking the checkbox toggles it, so calling this twice on the same name unchecks it, as the
     * rename test does.
     */
    private void check(String name) {
        click(rowOf(name).findViewById(R.id.file_checkbox));
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    public void choosingATNTConnectsAndListsItsWorkingDirectory() {
        connect();
        // Directories come before files in the expected order, here docs and then a.txt.
        waitForListing("/", "docs", "a.txt");
        assertEquals(View.GONE, view(R.id.selectLabel).getVisibility());
        assertTrue(view(R.id.uploadButton).isEnabled());
    }

    @Test
    public void connectionTurnsRedWhenNothingAnswers() throws Exception {
        // Stopping the board before connecting leaves nothing listening on the stored port, so the
        // attempt must fail and the select label stays visible.
        board.stop();
        connect();
        waitFor("red status", () -> statusColor() == Color.RED);
        assertEquals(View.VISIBLE, view(R.id.selectLabel).getVisibility());
    }

    @Test
    public void browsingEntersADirectoryAndGoesUp() {
        connect();
        waitForListing("/", "docs", "a.txt");
        click(rowOf("docs").findViewById(R.id.hitbox));
        waitForListing("/docs", "inside.txt");
        click(view(R.id.upDirectoryBtn));
        waitForListing("/", "docs", "a.txt");
    }

    @Test
    public void downloadCopiesTheCheckedFilesIntoDownloads() throws Exception {
        connect();
        waitForListing("/", "docs", "a.txt");
        // With nothing checked, the button only shows a toast.
        click(view(R.id.downloadButton));
        assertEquals("Please Select Files To Download", toast());

        // a.txt is checked first, yet the confirmation lists docs first, so that list follows the
        // listing order and not the order of checking.
        check("a.txt");
        check("docs");
        click(view(R.id.downloadButton));
        AlertDialog confirm = dialog();
        assertEquals(Arrays.asList("docs", "a.txt"), listedIn(confirm));
        click(confirm, AlertDialog.BUTTON_POSITIVE);

        // The nested file existing shows that the docs folder was copied recursively; the visible
        // list shows the browser has come back after the transfer.
        waitFor("download", () -> new File(TNTUtils.getDownloadDir(), "docs/inside.txt").exists()
                && files().getVisibility() == View.VISIBLE);
        assertEquals("alpha file", read(new File(TNTUtils.getDownloadDir(), "a.txt").toPath()));
        assertEquals("inside", read(new File(TNTUtils.getDownloadDir(), "docs/inside.txt").toPath()));
        // After the transfer the percent label reads 100 % and the per-file progress bar is
        // hidden.
        assertEquals("100 %", ((TextView) view(R.id.percent_complete)).getText().toString());
        assertEquals(View.GONE, view(R.id.filePercentProgressBar).getVisibility());
    }

    @Test
    public void uploadSendsTheFilesCheckedInTheLocalBrowserIntoFoldersThatExist() throws Exception {
        // Local files are written under the external storage root, where the upload browser opens.
        // notes.txt sits at the top, photos/p.jpg holds 50000 zero bytes, and docs/added.txt lives
        // in a folder that also exists on the board.
        File root = Environment.getExternalStorageDirectory();
        Files.write(new File(root, "notes.txt").toPath(), "my notes".getBytes(StandardCharsets.UTF_8));
        File photos = new File(root, "photos");
        photos.mkdirs();
        Files.write(new File(photos, "p.jpg").toPath(), new byte[50000]);
        File docs = new File(root, "docs");
        docs.mkdirs();
        Files.write(new File(docs, "added.txt").toPath(), "added".getBytes(StandardCharsets.UTF_8));
        connect();
        waitForListing("/", "docs", "a.txt");

        click(view(R.id.uploadButton));
        AlertDialog browser = dialog();
        ListView local = browser.findViewById(R.id.files);
        TextView path = browser.findViewById(R.id.file_path);
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        // Back is disabled at the storage root, so the browser cannot climb above it.
        assertFalse(browser.findViewById(R.id.file_back).isEnabled());
        // Clicking a folder's hitbox enters it. The checkbox inside photos selects p.jpg, and that
        // selection survives going back up.
        click(row(local, indexIn(local, "photos")).findViewById(R.id.hitbox));
        assertEquals(photos.getAbsolutePath(), path.getText().toString());
        click(row(local, indexIn(local, "p.jpg")).findViewById(R.id.file_checkbox));
        click(browser.findViewById(R.id.file_back));
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        assertFalse(browser.findViewById(R.id.file_back).isEnabled());
        // These rows are fetched once and reused, so the hitbox click on the file notes.txt must
        // leave the listing unchanged for the later checkbox clicks to land.
        View notes = row(local, indexIn(local, "notes.txt"));
        View docsRow = row(local, indexIn(local, "docs"));
        click(notes.findViewById(R.id.hitbox));
        click(docsRow.findViewById(R.id.file_checkbox));
        click(notes.findViewById(R.id.file_checkbox));

        click(browser, AlertDialog.BUTTON_POSITIVE);
        AlertDialog confirm = dialog();
        // The confirmation lists absolute local paths in the order they were checked: p.jpg, then
        // docs, then notes.txt.
        assertEquals(Arrays.asList(new File(photos, "p.jpg").getAbsolutePath(), docs.getAbsolutePath(),
                new File(root, "notes.txt").getAbsolutePath()), listedIn(confirm));
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        assertFalse(browser.isShowing());

        // Files land in the current remote directory, / here, while the local docs folder merges
        // into the board's docs and keeps inside.txt beside added.txt. The file-name label keeps
        // the last upload, notes.txt.
        waitForListing("/", "docs", "a.txt", "notes.txt", "p.jpg");
        assertEquals("Uploading: notes.txt", ((TextView) view(R.id.currentFileName)).getText().toString());
        assertEquals("my notes", read(boardFiles.resolve("notes.txt")));
        assertEquals(50000, Files.size(boardFiles.resolve("p.jpg")));
        assertEquals("added", read(boardFiles.resolve("docs/added.txt")));
        assertEquals("inside", read(boardFiles.resolve("docs/inside.txt")));
    }

    /**
     * Finds a local browser row by File name and fails the test with the missing name instead of
     * returning a bad index.
     */
    private static int indexIn(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) return i;
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void newDirectoryRefusesEmptyAndExistingNamesThenCreatesIt() {
        connect();
        waitForListing("/", "docs", "a.txt");
        click(view(R.id.moreButton));
        click(view(R.id.newDirectory));
        AlertDialog name = dialog();
        // An empty name is refused with a toast. An existing name is also refused, and the dialog
        // stays open for another try. logs is accepted, closes the dialog, and shows up between
        // docs and a.txt.
        click(name, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please Enter A Name", toast());
        type(name, "Name", "docs");
        click(name, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Directory Already Exists", toast());
        assertTrue(name.isShowing());
        type(name, "Name", "logs");
        click(name, AlertDialog.BUTTON_POSITIVE);

        assertFalse(name.isShowing());
        waitForListing("/", "docs", "logs", "a.txt");
        assertTrue(Files.isDirectory(boardFiles.resolve("logs")));
    }

    @Test
    public void deleteRemovesTheCheckedFilesAndFolders() {
        connect();
        waitForListing("/", "docs", "a.txt");
        // Both a folder with content and a plain file are removed, and the empty listing
        // afterwards confirms it.
        check("docs");
        check("a.txt");
        click(view(R.id.moreButton));
        click(view(R.id.delete));
        AlertDialog confirm = dialog();
        assertEquals(Arrays.asList("docs", "a.txt"), listedIn(confirm));
        click(confirm, AlertDialog.BUTTON_POSITIVE);

        waitForListing("/");
        assertFalse(Files.exists(boardFiles.resolve("docs")));
        assertFalse(Files.exists(boardFiles.resolve("a.txt")));
    }

    @Test
    public void renameTakesOneFileAndRefusesAnExistingName() throws Exception {
        connect();
        waitForListing("/", "docs", "a.txt");
        check("docs");
        check("a.txt");
        click(view(R.id.moreButton));
        click(view(R.id.rename));
        // Two checked items are refused. Unchecking docs leaves only a.txt, whose name then fills
        // the field.
        assertEquals("Can Only Rename One File At A Time", toast());

        check("docs");
        click(view(R.id.rename));
        AlertDialog name = dialog();
        assertEquals("a.txt", ((TextView) labelled(name, "Name")).getText().toString());
        type(name, "Name", "docs");
        click(name, AlertDialog.BUTTON_POSITIVE);
        // Renaming a.txt to docs is refused by name alone, even though docs is a directory.
        assertEquals("Name Already Exists", toast());
        type(name, "Name", "b.txt");
        click(name, AlertDialog.BUTTON_POSITIVE);

        waitForListing("/", "docs", "b.txt");
        assertEquals("alpha file", read(boardFiles.resolve("b.txt")));
    }

    @Test
    public void moveTakesTheCheckedFilesWhereTheBrowserGoes() throws Exception {
        connect();
        waitForListing("/", "docs", "a.txt");
        check("a.txt");
        click(view(R.id.moreButton));
        click(view(R.id.move));
        // Move first confirms the checked files, then opens a remote folder browser.
        AlertDialog confirm = dialog();
        assertEquals(Arrays.asList("a.txt"), listedIn(confirm));
        click(confirm, AlertDialog.BUTTON_POSITIVE);

        AlertDialog browser = dialog();
        assertEquals("Where To Move Files", shadowOf(browser).getTitle().toString());
        TextView path = browser.findViewById(R.id.file_path);
        ListView remote = browser.findViewById(R.id.files);
        // Unlike in the local browser, back is enabled at /, and the wait also lets the remote
        // listing arrive. Row 0 must be docs for the following wait on /docs to pass.
        waitFor("move browser listing", () -> "/".equals(path.getText().toString()) && browser.findViewById(R.id.file_back).isEnabled());
        click(row(remote, 0).findViewById(R.id.hitbox));
        waitFor("docs in the move browser", () -> "/docs".equals(path.getText().toString()) && browser.findViewById(R.id.file_back).isEnabled());
        // Confirming moves the files into the folder the browser shows. The main list then follows
        // to /docs, where a.txt sits beside inside.txt and is gone from the root.
        click(browser, AlertDialog.BUTTON_POSITIVE);

        assertFalse(browser.isShowing());
        waitForListing("/docs", "a.txt", "inside.txt");
        assertEquals("alpha file", read(boardFiles.resolve("docs/a.txt")));
        assertFalse(Files.exists(boardFiles.resolve("a.txt")));
    }
}
