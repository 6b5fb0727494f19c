package com.portal.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** APR documents from Home's card: periods, the APRs of a period, and one opened as a PDF. */
@RunWith(RobolectricTestRunner.class)
public class AprTest {

    @Before
    public void setUp() {
        AppDriver.freshServer();
    }

    @Test
    public void aprsOfAPeriodOpenedAsPdf() throws Exception {
        AprActivity apr = openApr();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(apr).contains("OS779105")));
        assertTrue(AppDriver.texts(apr).containsAll(Arrays.asList("05/02/2024", "OS778812", "OS778840", "14/02/2024")));

        nav(apr, 2).performClick();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(apr).contains("OS781220")));
        assertTrue(AppDriver.texts(apr).contains("Março/2024"));
        assertFalse(AppDriver.texts(apr).contains("OS778812"));

        row(apr, "OS781220").performClick();
        PDFVisualizarNoPwdActivity pdf = AppDriver.next(apr);
        assertTrue(AppDriver.texts(pdf).contains("apr.pdf: 1 página(s)"));
        String file = new String(Files.readAllBytes(Paths.get(pdf.getIntent().getStringExtra("pathFile"))), StandardCharsets.ISO_8859_1);
        assertTrue(file.contains("OS781220"));
        assertTrue(file.contains("K3031D"));
    }

    /** A period with no APRs (Status 3) shows the server's message and the screen stays. */
    @Test
    public void periodWithoutAprsShowsMessage() {
        AprActivity apr = openApr();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(apr).contains("OS779105")));
        nav(apr, 0).performClick();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(apr).contains("Nenhuma APR no período.")));
        assertTrue(AppDriver.texts(apr).contains("Janeiro/2024"));
        assertFalse(apr.isFinishing());
    }

    private static AprActivity openApr() {
        Activity home = AppDriver.login("joao.silva", "abc123");
        assertTrue(AppDriver.idleUntil(() -> row(home, "APR") != null));
        row(home, "APR").performClick();
        return AppDriver.next(home);
    }

    /** The period navigation's parts: 0 back, 1 title, 2 next. */
    private static View nav(Activity a, int part) {
        return ((ViewGroup) a.findViewById(100100)).getChildAt(part);
    }

    /** The clickable view (card or row) holding this text; null if none. */
    private static View row(Activity a, String text) {
        for (View v : all(a.getWindow().getDecorView())) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                View c = v;
                while (c != null && !c.hasOnClickListeners()) {
                    c = c.getParent() instanceof View ? (View) c.getParent() : null;
                }
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    private static List<View> all(View v) {
        List<View> views = new ArrayList<>();
        views.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return views;
    }
}
