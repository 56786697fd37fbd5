/*
 * Feeds MainUIModel a control-list report shaped like the engine's, collects the single
 * ConnectItem list it publishes, and renders that list through SwipeListAdapter. The listener is
 * subscribed before the report and removed after it, so exactly one list arrives. The first record
 * checks the address joined to the desktop label and a formatted time. The second record has an
 * empty address and a free-text time. Rendered into the recycled first row, it checks that only
 * the label is shown, that the time passes through unchanged, and that the long-press state is
 * cleared.
 */
package com.brivatia.sunlogin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.view.MainUI.MainUIModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The engine's control list, filled into ConnectItems by MainUIModel, shown in SwipeListAdapter's rows. */
@RunWith(RobolectricTestRunner.class)
public class ConnectListRowTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowShowsControllerAddressAndTime() {
        Context context = RuntimeEnvironment.getApplication();
        MainUIModel model = new MainUIModel();
        List<List<ConnectItem>> lists = new ArrayList<>();
        // Subscribing before OnGetControlListInfo is needed: a report delivered earlier would not
        // reach lists.
        model.getControlListener(RemoteClientJNI.getInstance()).subscribe(lists::add);
        // what the engine reports when controllers connect (RemoteClientJNI.getControlList shape)
        model.OnGetControlListInfo(true, "{\"data\":["
                + "{\"ip\":\"192.0.2.7\",\"time\":\"2024-05-06 17:08:09\",\"plugin\":\"desktop\",\"index\":1},"
                + "{\"ip\":\"\",\"time\":\"yesterday\",\"plugin\":\"camera\",\"index\":2}]}");
        model.removeListener(RemoteClientJNI.getInstance());
        assertEquals(1, lists.size());

        SwipeListAdapter adapter = new SwipeListAdapter(context, lists.get(0));
        FrameLayout parent = new FrameLayout(context);
        // A null convertView makes the adapter inflate a fresh row for the first record.
        View row = adapter.getView(0, null, parent);
        assertEquals("192.0.2.7\n" + context.getString(R.string.desktop_had_connected), text(row, R.id.l_connect_ip));
        // The parsed timestamp is shown in a short numeric date with a 12-hour time.
        assertEquals("5/6/24 5:08 PM", text(row, R.id.l_connect_time));

        // a long press opens the disconnect offer of the first record; the row recycled for the second shows none
        row.findViewById(R.id.item_view).performLongClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.operation_view).getVisibility());
        // Passing the long-pressed row back as convertView reuses it, so the adapter itself must
        // reset operation_view for the second record.
        row = adapter.getView(1, row, parent);
        assertEquals(context.getString(R.string.camera_had_connected), text(row, R.id.l_connect_ip));
        assertEquals("yesterday", text(row, R.id.l_connect_time));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.operation_view).getVisibility());
    }
}
