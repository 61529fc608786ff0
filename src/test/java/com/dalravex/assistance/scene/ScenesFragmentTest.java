/*
 * Drives MainActivity's scene tab end to end. It checks the grouped layout of scenes, activates
 * one, and marks it as a favourite twice to prove the second attempt adds no row. It then checks
 * that the favourite appears in the shortcut list on the appliance tab. Database effects are
 * checked through AppContext's DBManager, counting ShortcutScenesEntity rows before and after.
 */
package com.dalravex.assistance.scene;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance_core.dbbean.ShortcutScenesEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dalravex.assistance.home.zyt.HomePageFragmentTest.await;
import static com.dalravex.assistance.home.zyt.HomePageFragmentTest.awaitToast;
import static com.dalravex.assistance.home.zyt.HomePageFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScenesFragmentTest {

    /**
     * Long-presses a cell and confirms the dialog that appears. The view argument is null and the
     * position doubles as the id. Idling runs whatever the confirm button posted to the main
     * thread.
     */
    private static void favourite(GridView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupedScenesActivateAndFavouriteOnce() throws Exception {
        StandIns.signIn();
        // The status is set to normal before MainActivity is created.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tab(main, "情景");
        assertEquals("情景", ((TextView) main.findViewById(com.dalravex.assistance.sgai.R.id.titleTextV)).getText().toString());

        // 常用 (no header), then the 娱乐 header and its grid; rows padded to 4 cells
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.ptrFrame_home_page);
        // The scene sections are read from the last child of the pull-to-refresh frame.
        ViewGroup scenes = (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(3, scenes.getChildCount());
        assertEquals("娱乐", ((TextView) scenes.getChildAt(1)).getText().toString());
        GridView grid = (GridView) scenes.getChildAt(2);
        assertEquals(4, grid.getCount());
        // A null convertView makes the adapter build a fresh cell, so its label can be read
        // without laying out the grid.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("观影", ((TextView) cell.findViewById(R.id.label_item)).getText().toString());

        grid.performItemClick(cell, 0, 0);
        awaitToast("控制情景成功!");

        DBManager db = AppContext.getDBManager();
        // The row count is taken before favouriting, because the database may already hold
        // shortcut rows.
        int before = db.getList(ShortcutScenesEntity.class).size();
        favourite(grid, 0);
        List<ShortcutScenesEntity> rows = db.getList(ShortcutScenesEntity.class);
        assertEquals(before + 1, rows.size());
        // The first cell of the 娱乐 grid must be the scene at index 4 of the gateway's scene list.
        assertEquals(db.getSenceList(AppContext.getZytInfo().getGwID()).get(4).getScenes_uuid(),
                rows.get(rows.size() - 1).getScenes_uuid());

        // Favouriting the same scene again only shows a toast and adds no second row.
        favourite(grid, 0);
        assertEquals("情景已添加", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, db.getList(ShortcutScenesEntity.class).size());

        // the favourite shows on 电器's 我的收藏, after 布防 and 撤防
        tab(main, "电器");
        final RecyclerView shortcuts = (RecyclerView) main.findViewById(R.id.gridView_short_scenes);
        // More than 2 items means the favourite has loaded after 布防 and 撤防.
        await(() -> shortcuts.getAdapter().getItemCount() > 2);
        // findViewHolderForAdapterPosition returns only holders that are bound, so the list is
        // measured and laid out at 1080×1920 first.
        shortcuts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        shortcuts.layout(0, 0, 1080, 1920);
        View last = shortcuts.findViewHolderForAdapterPosition(shortcuts.getAdapter().getItemCount() - 1).itemView;
        assertEquals("观影", ((TextView) last.findViewById(R.id.label_item)).getText().toString());
    }
}
