/*
 * Robolectric tests of the file message screen and the collected-file screen, with files served by
 * AppServer and downloaded through Aria. Most tests store a file message in chat c1 through open,
 * start the screen on it, press the download button, and read its label, using await while the
 * download runs. The cases cover display, a full download and opening, pause and resume across
 * screens, failure and low space, missing messages, download records left from before, and an
 * encrypted collected file that is decrypted after download.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.melvavel.im.chat.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.orm.DbEntity;
import com.blankj.utilcode.util.FileIOUtils;
import com.melvavel.base.activity.BaseActivity;
import com.melvavel.im.chat.databinding.ActivityFileDetailBinding;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.TestSupport;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.utils.XORCipherUtil;
import com.melvavel.standin.AppServer;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        // Registers 1,048,576 total, free and available blocks for the root path, so the screen's
        // space check has a finite figure to compare file sizes against.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // Aria.init returns the application, and storage and internet permissions are granted on
        // it so permission checks pass.
        shadowOf((Application) Aria.init(app).getAPP()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.INTERNET");
        JIMSdk.getInstance().login(new LoginModel("1", "me", new LoginModel.UserInfo("Me", "")));
    }

    @After
    public void tearDown() {
        TestSupport.close();
    }

    static String label(BaseActivity<ActivityFileDetailBinding> screen) {
        return screen.mBinding.tvDownloadProgress.getText().toString();
    }

    /**
     * Stores a type 5 file message from u2 only when the fp is new, so reopening with size 0 or an
     * empty url still shows the first stored content, including any local path saved after a
     * download.
     */
    FileDetailActivity open(String fp, String fileName, long size, String url) {
        MsgBean m = new MsgBean();
        m.setFp(fp);
        m.setChatId("c1");
        m.setSenderId("u2");
        m.setMsgType(5);
        m.setContent("{\"fileName\":\"" + fileName + "\",\"fileSize\":" + size + ",\"url\":\"" + url + "\"}");
        if (OIM.getInstance().getMessageManager().getMessage("c1", fp) == null) OIM.getInstance().getMessageManager().store(m);
        return start(new Intent(app, FileDetailActivity.class).putExtra("chatId", "c1").putExtra("msgFp", fp));
    }

    /**
     * Goes through TestSupport.open, so tearDown destroys the screen.
     */
    static FileDetailActivity start(Intent intent) {
        return TestSupport.open(FileDetailActivity.class, intent);
    }

    @Test
    public void showsTheFileOfTheMessage() {
        FileDetailActivity a = open("s1", "Q3 report.pdf", 1536, AppServer.putFile("q.pdf", new byte[1]));
        assertEquals("Q3 report.pdf", a.mBinding.tvFileName.getText().toString());
        // 1536 bytes / 1024 = 1.50KB.
        assertEquals("Size: 1.50KB", a.mBinding.tvFileSize.getText().toString());
        assertEquals("PDF", a.mBinding.tvFileExtension.getText().toString());
        assertEquals(R.drawable.ic_file_pdf, shadowOf(a.mBinding.ivThumbFile.getBackground()).getCreatedFromResId());
        assertEquals("Download", label(a));
        assertEquals(View.GONE, a.mBinding.areaTvProgress.getVisibility());

        // The header menu's forward item opens the picker for this message, with isGroupMsg false.
        a.findViewById(R.id.header_right_icon_iv).performClick();
        a.findViewById(R.id.tv_pop_forward).performClick();
        Intent forward = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsSelectActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("c1/s1/false", forward.getStringExtra("chatId") + "/" + forward.getStringExtra("msgFp") + "/" + forward.getExtras().get("isGroupMsg"));
    }

    @Test
    public void downloadsToCompletionAndOpens() throws Exception {
        // 17 characters repeated 20000 times gives 340,000 bytes.
        byte[] bytes = "quarterly numbers".repeat(20000).getBytes();
        FileDetailActivity a = open("d1", "report.pdf", bytes.length, AppServer.putFile("report.pdf", bytes));
        a.mBinding.btDownload.performClick();
        await(() -> a.downloaded);
        assertEquals("Open with another app", label(a));
        assertEquals(View.VISIBLE, a.mBinding.tvNotSupport.getVisibility());
        // The saved path is set on the model and also persisted in the stored message's content.
        String path = a.messageModel.getMessageTypeBaseModel().getLocalPath();
        assertArrayEquals(bytes, FileIOUtils.readFile2BytesByStream(path));
        assertTrue(OIM.getInstance().getMessageManager().getMessage("c1", "d1").getContent().contains(path));

        // Once the file is downloaded, the button opens it with ACTION_VIEW through the app's
        // FileProvider authority.
        a.mBinding.btDownload.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.melvavel.im.chat.fileprovider", view.getData().getAuthority());
        // Strict intent checking makes the view intent fail when no activity matches, so the
        // screen shows a toast instead.
        shadowOf(app).checkActivities(true);
        a.mBinding.btDownload.performClick();
        assertEquals("No app on this device can open the file", ShadowToast.getTextOfLatestToast());
        // A fresh screen for d1 shows the file as downloaded from the stored path, its Aria record
        // is gone, and the file stays on disk.
        assertEquals("Open with another app", label(open("d1", "report.pdf", bytes.length, "")));
        assertGone("d1");
        assertTrue(new File(path).exists());
    }

    @Test
    public void pausesAndResumes() throws Exception {
        // A speed cap and a short update interval keep the 2 MB download running long enough to
        // pause it; finally restores the previous values.
        Aria.get(app).getDownloadConfig().setMaxSpeed(128).setUpdateInterval(100);
        try {
            // 2 << 20 is 2,097,152 bytes, shown as 2.00MB.
            FileDetailActivity a = open("p1", "movie.mp4", 2 << 20, AppServer.putFile("movie.mp4", new byte[2 << 20]));
            a.mBinding.btDownload.performClick();
            await(() -> a.mBinding.pbDownloadProgress.getProgress() > 0);
            assertTrue(label(a), label(a).matches("Downloading \\d+%"));
            assertEquals(View.VISIBLE, a.mBinding.areaTvProgress.getVisibility());
            assertEquals("2.00MB", a.mBinding.tvProgressTotal.getText().toString());
            // A second screen on the same message sees the running download.
            assertTrue(label(open("p1", "movie.mp4", 0, "")).startsWith("Downloading"));
            a.mBinding.btDownload.performClick();
            await(() -> label(a).equals("Continue"));
            // After the pause, a new screen shows Continue with the same download id and the
            // progress so far; its press resumes, and the last press pauses again.
            FileDetailActivity back = open("p1", "movie.mp4", 0, "");
            assertEquals("Continue", label(back));
            assertEquals(a.downloadId, back.downloadId);
            assertTrue(back.mBinding.pbDownloadProgress.getProgress() > 0);
            back.mBinding.btDownload.performClick();
            await(() -> label(back).startsWith("Downloading"));
            back.mBinding.btDownload.performClick();
        } finally {
            Aria.get(app).getDownloadConfig().setMaxSpeed(0).setUpdateInterval(1000);
        }
    }

    @Test
    public void failureToastsAndTheNextPressStartsAnew() throws Exception {
        // The url names late.txt before it is served, so the first download fails, a toast appears
        // and downloadId returns to -1.
        String url = AppServer.putFile("other.txt", new byte[1]).replace("other.txt", "late.txt");
        FileDetailActivity a = open("f1", "late.txt", 5, url);
        a.mBinding.btDownload.performClick();
        await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, a.downloadId);
        // Once the file is served, the next press starts a new task that completes.
        AppServer.putFile("late.txt", "hello".getBytes());
        a.mBinding.btDownload.performClick();
        await(() -> a.downloaded);
        assertEquals("Open with another app", label(a));

        // Long.MAX_VALUE / 4, about 2.3e18 bytes, exceeds the registered space, so the press only
        // shows the storage toast.
        open("f2", "huge.iso", Long.MAX_VALUE / 4, url).mBinding.btDownload.performClick();
        assertEquals("Not enough storage space on the device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingExtrasOrMessageToastAndFinish() {
        // A null msgFp and an fp with no stored message both show the toast and finish.
        for (String fp : new String[]{null, "none"}) {
            ShadowToast.reset();
            assertTrue(start(new Intent(app, FileDetailActivity.class).putExtra("chatId", "c1").putExtra("msgFp", fp)).isFinishing());
            assertEquals("The message doesn't exist", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Saves an Aria download record keyed by fp in its str field, with the given state and file
     * path and a size of 1000.
     */
    static void leftover(String fp, int state, File file) {
        DownloadEntity e = new DownloadEntity();
        e.setUrl("http://127.0.0.1:9/" + fp);
        e.setFilePath(file.getPath());
        e.setStr(fp);
        e.setState(state);
        e.setFileSize(1000);
        e.save();
    }

    static void assertGone(String key) throws InterruptedException {
        await(() -> DbEntity.findFirst(DownloadEntity.class, "str=?", key) == null);
    }

    @Test
    public void earlierTasksArePickedUpByState() throws Exception {
        File dir = app.getFilesDir();
        // Records in state 0 and state 1 whose files are missing are deleted, and the screen
        // offers Download.
        leftover("e0", 0, new File(dir, "e0"));
        assertEquals("Download", label(open("e0", "e0.doc", 1000, "")));
        assertGone("e0");

        leftover("e1", 1, new File(dir, "e1"));
        assertEquals("Download", label(open("e1", "e1.doc", 1000, "")));
        assertGone("e1");

        // A state 1 record whose file exists counts as finished: that path becomes the message's
        // local path and is persisted.
        File done = new File(dir, "done.doc");
        FileIOUtils.writeFileFromString(done, "x");
        leftover("e5", 1, done);
        FileDetailActivity a = open("e5", "e5.doc", 1000, "");
        assertEquals("Open with another app", label(a));
        assertEquals(done.getPath(), a.messageModel.getMessageTypeBaseModel().getLocalPath());
        assertTrue(OIM.getInstance().getMessageManager().getMessage("c1", "e5").getContent().contains(done.getPath()));
    }

    /**
     * Starts the collected-file screen for notes.txt from a bare activity and opens the screen it
     * launched.
     */
    CommonFileDetailActivity common(boolean collect, String url, long size) {
        Activity host = Robolectric.setupActivity(Activity.class);
        CommonFileDetailActivity.startForCollect(host, "notes.txt", url, size, collect);
        return TestSupport.started(host, CommonFileDetailActivity.class);
    }

    @Test
    public void commonFileUsesItsOwnKeyAndDecrypts() throws Exception {
        File plain = new File(app.getCacheDir(), "p.xenc");
        FileIOUtils.writeFileFromString(plain, "meeting notes");
        // XOR undoes itself, so running decrypt on plain text yields the encrypted bytes, which
        // are then served as notes.txt.xenc.
        byte[] encrypted = FileIOUtils.readFile2BytesByStream(XORCipherUtil.decrypt(plain.getPath()));
        AppServer.putFile("notes.txt.xenc", encrypted);
        String url = "files/notes.txt.xenc";
        CommonFileDetailActivity c = common(true, url, encrypted.length);
        assertEquals("TXT", c.mBinding.tvFileExtension.getText().toString());
        c.findViewById(R.id.header_right_icon_iv).performClick();
        assertEquals(View.GONE, c.findViewById(R.id.tv_pop_forward).getVisibility());
        // Opening downloads the file, then decrypts it to an absolute path without the .xenc
        // ending whose text matches the original.
        c.findViewById(R.id.tv_pop_open).performClick();
        await(() -> !c.filePath.endsWith(".xenc") && c.filePath.startsWith("/"));
        assertEquals("meeting notes", FileIOUtils.readFile2String(c.filePath));
        // The Aria record is keyed by md5Of applied to collect_notes.txt rather than by a message
        // fp.
        String key = c.md5Of("collect_notes.txt");
        assertEquals(key, DbEntity.findFirst(DownloadEntity.class, "str=?", key).getStr());

        // The same flag and size reopen as downloaded; a false flag, or a size one byte larger,
        // shows Download, and the record under key is expected to be deleted afterwards.
        assertTrue(common(true, url, encrypted.length).downloaded);
        assertEquals("Download", label(common(false, url, encrypted.length)));
        assertEquals("Download", label(common(true, url, encrypted.length + 1)));
        assertGone(key);
    }
}
