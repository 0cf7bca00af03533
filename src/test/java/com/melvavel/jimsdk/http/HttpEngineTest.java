package com.melvavel.jimsdk.http;

import static com.melvavel.im.chat.TestSupport.*;
import static org.junit.Assert.*;

import androidx.fragment.app.FragmentActivity;

import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.api.GroupNoticeCheckApi;
import com.melvavel.imsdk.contact.api.FriendDetailApi;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.standin.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    private Object check(FragmentActivity activity, String noticeId) throws Exception {
        outcome.set(null);
        HttpEngine.get(activity, new GroupNoticeCheckApi().setNoticeId(noticeId), new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<Boolean> result) {
                outcome.set(result);
            }

            @Override
            public void onFail(Exception e) {
                outcome.set(e);
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void replyIsTypedByTheCallbackAndFailuresReachOnFail() throws Exception {
        AppServer.start();
        AppServer.putUser("u2", "Bob", "a.png", true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HttpEngine.request(activity, new FriendDetailApi().setUserId("u2"), new SimpleHttpCallback<HttpData<ContactEntity>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<ContactEntity> result) {
                outcome.set(result.getData());
            }
        });
        await(() -> outcome.get() != null);
        assertEquals("Bob", ((ContactEntity) outcome.get()).getNickNameOrRemark());
        assertTrue(((ContactEntity) outcome.get()).isStatusDisabled());

        assertEquals(AppServer.NOTICE_DELETED, ((ResultException) check(activity, "gone")).getHttpData().getCode());
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket closed = new ServerSocket(0, 1, loopback)) {
            SpManager.getInstance().putBaseUrl("http://" + loopback.getHostAddress() + ":" + closed.getLocalPort() + "/");
        }
        Object unreachable = check(activity, "n1");
        assertTrue(unreachable instanceof Exception && !(unreachable instanceof ResultException));
    }
}
