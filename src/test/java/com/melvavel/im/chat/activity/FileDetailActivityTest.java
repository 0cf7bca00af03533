package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.standin.AppServer;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The two file detail screens with real Aria downloads from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FileDetailActivity open(String fileName, long size, String url) {
        MsgBean m = new MsgBean();
        m.setFp("m1");
        m.setChatId("c1");
        m.setSenderId("u2");
        m.setMsgType(5);
        m.setContent("{\"fileName\":\"" + fileName + "\",\"fileSize\":" + size + ",\"url\":\"" + url + "\"}");
        OIM.getInstance().getMessageManager().store(m);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDetailActivity.class)
                .putExtra("chatId", "c1").putExtra("msgFp", "m1");
        return Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsToCompletionAndOpens() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.INTERNET");
        JIMSdk.getInstance().login(new LoginModel("1", "me", new LoginModel.UserInfo("Me", "")));
        byte[] bytes = new byte[300_000];
        String url = AppServer.putFile("report.pdf", bytes);
        FileDetailActivity a = open("report.pdf", bytes.length, url);
        assertEquals("Download", a.mBinding.tvDownloadProgress.getText().toString());
        a.mBinding.btDownload.performClick();
        await(() -> a.downloaded);
        System.out.println("label " + a.mBinding.tvDownloadProgress.getText());
        assertTrue(a.downloaded);
        assertEquals(View.VISIBLE, a.mBinding.tvNotSupport.getVisibility());
        System.out.println(OIM.getInstance().getMessageManager().getMessage("c1", "m1").getContent());
    }
}
