package com.melvavel.im.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.TestSupport;
import com.melvavel.im.chat.utils.TimeFormatUtil;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.owen.im.internal.connect.db.model.GroupMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** AdminAdapter, FileMsgHistoryAdapter and FileSelectorAdapter in a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class FileAdaptersTest {
    private RecyclerView rv;

    <T extends View> T view(int position, int id) {
        TestSupport.idle();
        View item = TestSupport.row(rv, position);
        return id == 0 ? (T) item : item.findViewById(id);
    }

    static int res(ImageView v, boolean background) {
        return shadowOf(background ? v.getBackground() : v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void adminRemovedOnlyOnConfirm() throws Exception {
        List<String> removed = new ArrayList<>();
        AppCompatActivity activity = TestSupport.host();
        AdminAdapter adapter = new AdminAdapter(activity, R.layout.item_group_admin, removed::add);
        rv = TestSupport.list(adapter);
        GroupMember ann = new GroupMember("u1", "Ann", "", 1);
        ann.setNicknameInGroup("Annie");
        adapter.setList(Arrays.asList(ann, new GroupMember("u2", "Bo", "", 1)));
        assertEquals("Annie", this.<TextView>view(0, R.id.item_contact_name).getText().toString());
        assertEquals(R.drawable.default_avatar, res(view(0, R.id.item_contact_avatar), false));

        view(0, R.id.item_contact_cancel).performClick();
        assertEquals("Remove Annie from the group admins?", ((TextView) activity.findViewById(R.id.tv_popup_message)).getText().toString());
        activity.findViewById(R.id.tv_popup_cancel).performClick();
        assertEquals(2, adapter.getData().size());
        assertTrue(removed.isEmpty());
        view(0, R.id.item_contact_cancel).performClick();
        activity.findViewById(R.id.tv_popup_confirm).performClick();
        assertEquals(Arrays.asList("u1"), removed);
        assertEquals("Bo", adapter.getData().get(0).getRealShowName());
    }

    static MessageModel file(String name, String url) {
        MessageModel m = new MessageModel();
        m.setMessageTypeBaseModel(new MsgFileContent(name, 2048, url));
        m.setSenderNickName("Bob");
        m.setMsgTime(1_700_000_000_000L);
        return m;
    }

    @Test
    public void fileHistoryRows() throws Exception {
        FileMsgHistoryAdapter adapter = new FileMsgHistoryAdapter(R.layout.item_file_history);
        adapter.setKeyword("BUD");
        rv = TestSupport.list(adapter);
        adapter.setList(Arrays.asList(file("budget.xlsx", "http://h/f/x.bin"), file("", "http://h/f/plan.zip")));
        Spanned name = (Spanned) this.<TextView>view(0, R.id.item_file_name_tv).getText();
        assertEquals("budget.xlsx", name.toString());
        assertEquals(0, name.getSpanStart(name.getSpans(0, name.length(), ForegroundColorSpan.class)[0]));
        assertEquals("XLSX", this.<TextView>view(0, R.id.item_file_type_text).getText().toString());
        assertEquals(R.drawable.ic_file_excel, res(view(0, R.id.item_file_history_type_icon), false));
        assertEquals("2.00KB  Bob  " + TimeFormatUtil.c(1_700_000_000_000L), this.<TextView>view(0, R.id.file_content_tv).getText().toString());
        assertEquals("plan.zip", this.<TextView>view(1, R.id.item_file_name_tv).getText().toString());
        assertEquals(R.drawable.ic_file_zip, res(view(1, R.id.item_file_history_type_icon), false));
    }

    static FileSelectorAdapter.ChildVO child(String path, long size, boolean file) {
        FileSelectorAdapter.ChildVO c = new FileSelectorAdapter.ChildVO();
        c.setPath(path);
        c.setUrl(path);
        c.setSize(size);
        c.setFile(file);
        return c;
    }

    @Test
    public void fileSelectorGroupsSelectionAndSizeLimit() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("max_file_size_mb", "lots").commit();
        int[] updates = {0};
        FileSelectorAdapter adapter = new FileSelectorAdapter(() -> updates[0]++);
        rv = TestSupport.list(adapter);
        FileSelectorAdapter.ParentVO docs = new FileSelectorAdapter.ParentVO();
        docs.setTitle("Documents");
        FileSelectorAdapter.ChildVO limit = child("/d/limit.pdf", 200L << 20, true);
        docs.setChildNode(new ArrayList<>(Arrays.asList(child("/d/clip.mp4", 10, false), limit, child("/d/over.pdf", (200L << 20) + 1, true))));
        adapter.setList(Arrays.asList(docs));
        assertEquals(1, adapter.getItemCount());
        assertEquals(View.VISIBLE, view(0, R.id.iv_arrow_fold).getVisibility());

        view(0, 0).performClick();
        assertEquals(4, adapter.getItemCount());
        assertEquals(View.GONE, view(0, R.id.iv_arrow_fold).getVisibility());
        assertEquals(View.GONE, view(1, R.id.iv_thumb_file).getVisibility());
        assertEquals("PDF", this.<TextView>view(2, R.id.tv_file_extension).getText().toString());
        assertEquals(R.drawable.ic_file_pdf, res(view(2, R.id.iv_thumb_file), true));
        assertEquals("200.00MB", this.<TextView>view(2, R.id.tv_size).getText().toString());
        assertEquals(View.VISIBLE, view(2, R.id.divider_bottom).getVisibility());
        assertEquals(View.GONE, view(3, R.id.divider_bottom).getVisibility());

        view(2, 0).performClick();
        assertEquals(Arrays.asList(limit), adapter.getSelectedItems());
        assertEquals(R.drawable.ic_check_box_checked, res(view(2, R.id.checkBox), true));
        view(3, 0).performClick();
        assertEquals("The file is larger than the allowed size", ShadowToast.getTextOfLatestToast());
        view(2, 0).performClick();
        assertTrue(adapter.getSelectedItems().isEmpty());
        assertEquals(R.drawable.ic_check_box_uncheck, res(view(2, R.id.checkBox), true));
        assertEquals(2, updates[0]);
        view(0, 0).performClick();
        assertEquals(1, adapter.getItemCount());
    }
}
