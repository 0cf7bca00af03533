package com.melvavel.jimsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.api.GroupNoticeCheckApi;
import com.melvavel.imsdk.contact.api.FriendDetailApi;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.standin.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {
    private FragmentActivity activity;
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void replyIsParsedIntoTheCallbacksType() throws Exception {
        AppServer.putUser("u2", "Bob", "a.png", true);
        HttpEngine.request(activity, new FriendDetailApi().setUserId("u2"), new SimpleHttpCallback<HttpData<ContactEntity>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<ContactEntity> result) {
                outcome.set(result.getData());
            }
        });
        ContactEntity contact = (ContactEntity) await();
        assertEquals("Bob", contact.getNickNameOrRemark());
        assertTrue(contact.isStatusDisabled());
    }

    @Test
    public void businessCodeFailureIsResultException() throws Exception {
        HttpEngine.get(activity, new GroupNoticeCheckApi().setNoticeId("gone"), callback());
        Object e = await();
        assertTrue(e instanceof ResultException);
        assertEquals(AppServer.NOTICE_DELETED, ((ResultException) e).getHttpData().getCode());
    }

    @Test
    public void unreachableServerReachesOnFail() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, loopback)) {
            port = socket.getLocalPort();
        }
        SpManager.getInstance().putBaseUrl("http://" + loopback.getHostAddress() + ":" + port + "/");
        HttpEngine.get(activity, new GroupNoticeCheckApi().setNoticeId("n1"), callback());
        Object e = await();
        assertTrue(e instanceof Exception);
        assertFalse(e instanceof ResultException);
    }

    private SimpleHttpCallback<HttpData<Boolean>> callback() {
        return new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<Boolean> result) {
                outcome.set(result);
            }

            @Override
            public void onFail(Exception e) {
                outcome.set(e);
            }
        };
    }

    /** Runs the main looper until a callback has answered. */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get();
    }
}
