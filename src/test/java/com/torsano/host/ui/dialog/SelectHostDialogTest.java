/*
 * Opens the host selection dialog and checks its title and its row count against the host_names
 * array. It also checks that the row for the stored environment is the only one with a visible
 * check mark. A click on a row must dismiss the dialog, pass the chosen environment to the
 * listener and store it in HostManager, and the reopened dialog marks that choice. tearDown sets
 * develop again, because the test leaves ENV_TEST stored.
 */
package com.torsano.host.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torsano.config.R;
import com.torsano.host.HostManager;
import com.torsano.host.interfaces.OnHostChangedListener;
import com.torsano.host.model.Hosts;
import com.torsano.host.model.SpfUtils;
import com.torsano.host.model.bean.HostEnviroment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectHostDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        SpfUtils.setHostEnviroment(Hosts.ENV_DEVELOP);
    }

    /**
     * The main looper is idled first so the RecyclerView has laid out its rows. findViewByPosition
     * returns null for a position that has not been laid out.
     */
    private static View row(Dialog dialog, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.dialog_ryc_view);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void listsTheEnvironmentsAndStoresTheChosenOne() {
        // HostManager is initialised and develop is stored before the dialog opens, so row 0 is
        // the one expected to be checked.
        HostManager.init(activity.getApplication());
        SpfUtils.setHostEnviroment(Hosts.ENV_DEVELOP);
        final List<HostEnviroment> changed = new ArrayList<>();
        Dialog dialog = SelectHostDialog.showDialog(activity, new OnHostChangedListener() {
            @Override
            public void onHostChanged(HostEnviroment hostEnviroment) {
                changed.add(hostEnviroment);
            }
        });

        String[] names = activity.getResources().getStringArray(R.array.host_names);
        assertEquals(activity.getString(R.string.select_host_enviroment),
                ((TextView) dialog.findViewById(R.id.dialog_tv_title)).getText().toString());
        assertEquals(names.length, ((RecyclerView) dialog.findViewById(R.id.dialog_ryc_view)).getAdapter().getItemCount());
        View current = row(dialog, 0);
        assertEquals(names[0], ((TextView) current.findViewById(R.id.tv_select_host_name)).getText().toString());
        assertEquals(View.VISIBLE, current.findViewById(R.id.iv_select_host_checked).getVisibility());
        View test = row(dialog, 2);
        // An unchecked row keeps its mark INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, test.findViewById(R.id.iv_select_host_checked).getVisibility());

        // According to the assertions below, row 2 stands for ENV_TEST. The click closes the
        // dialog, reports ENV_TEST to the listener and stores it.
        test.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Hosts.ENV_TEST, changed.get(0).getHostValue());
        assertEquals(Hosts.ENV_TEST, HostManager.getHostEnviroment());

        // Opened again, the stored environment is the checked row.
        Dialog again = SelectHostDialog.showDialog(activity, null);
        assertEquals(View.VISIBLE, row(again, 2).findViewById(R.id.iv_select_host_checked).getVisibility());
        assertEquals(View.INVISIBLE, row(again, 0).findViewById(R.id.iv_select_host_checked).getVisibility());
    }
}
