package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.activities.MediaTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileByExtensionListActivityTest {

    /**
     * The always-true wait lets pending UI work settle before rows are read. Sorting removes any
     * dependence on scan order.
     */
    private static List<String> names(RecyclerView list) {
        waitFor(() -> true);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvFileName)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void listsTheTypesFilesOutsideDcimFiltersThemAndOpensTheConvertScreen() throws Exception {
        // notes.doc sits in a subfolder and still counts. The DCIM file and the .xlsx must not
        // appear.
        File plan = file("Documents/Plan.docx", 2048);
        file("Download/old/notes.doc", 10);
        file("DCIM/scan.docx", 10);
        file("Download/sheet.xlsx", 10);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NavigateUtil.goFileByExtensionListActivity(home, AbilityEnum.WORD_TO_PDF);
        FileByExtensionListActivity list = open(FileByExtensionListActivity.class, nextStarted(home));
        RecyclerView rows = grid(list);
        // String sorting puts capitals first, so "Plan.docx" comes before "notes.doc".
        assertEquals(Arrays.asList("Plan.docx", "notes.doc"), names(rows));

        // the keyword filters as typed, ignoring case; the clear button brings all back
        EditText keyword = list.findViewById(R.id.etKeyWord);
        keyword.setText("PLAN");
        assertEquals(Collections.singletonList("Plan.docx"), names(rows));
        list.findViewById(R.id.ivClearKeyword).performClick();
        assertEquals("", keyword.getText().toString());
        assertEquals(2, names(rows).size());

        keyword.setText("plan");
        // Lets the filter settle so row 0 is Plan.docx before it is tapped.
        names(rows);
        rows.getChildAt(0).performClick();
        Intent convert = nextStarted(list);
        assertEquals(ConvertFileSelectActivity.class.getName(), convert.getComponent().getClassName());
        assertEquals(AbilityEnum.WORD_TO_PDF.name(), convert.getStringExtra(ConvertFileSelectActivity.EXTRA_CONVERT_TYPE));
        assertEquals(Collections.singletonList(plan.getAbsolutePath()), convert.getStringArrayListExtra(ConvertFileSelectActivity.EXTRA_FILE_PATH_LSIT));

        // 已恢复 lists the recovered files; a tap views one as recovered
        File report = file(PathUtil.getFileRecoverDir() + "/report_20240101120000123.pdf", 3000);
        list.findViewById(R.id.tvbtnRecoveredImage).performClick();
        RecoveredDocumentActivity done = open(RecoveredDocumentActivity.class, nextStarted(list));
        // The whole window's texts are the header with the count, then the file's name and
        // formatted size.
        assertEquals(Arrays.asList("已恢复的文档(1个)", "report_20240101120000123.pdf", FileUtil.formatFileSize(3000)), texts(done.getWindow().getDecorView()));
        grid(done).getChildAt(0).performClick();
        Intent view = nextStarted(done);
        assertEquals(FileViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(report.getAbsolutePath(), view.getStringExtra("filepath"));
        assertTrue(view.getBooleanExtra(FileViewActivity.ARG_IS_FROM_RECOVERED, false));

        // opened with no extras, the screen closes
        assertTrue(Robolectric.buildActivity(FileByExtensionListActivity.class).setup().get().isFinishing());
    }

    @Test
    public void foundAndRecoveredFilesReachTheListsAsInsertedRows() throws Exception {
        file("Documents/Plan.docx", 2048);
        file("Download/notes.doc", 10);
        file(PathUtil.getFileRecoverDir() + "/report.pdf", 3000);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NavigateUtil.goFileByExtensionListActivity(home, AbilityEnum.WORD_TO_PDF);
        int[] inserted = {0};
        // The counter collects how many rows reach the adapter as inserts. Two files must arrive
        // as two inserts.
        FileByExtensionListActivity list = open(FileByExtensionListActivity.class, nextStarted(home), inserted);
        assertEquals(2, inserted[0]);
        list.findViewById(R.id.tvbtnRecoveredImage).performClick();
        int[] recovered = {0};
        open(RecoveredDocumentActivity.class, nextStarted(list), recovered);
        assertEquals(1, recovered[0]);
    }
}
