package com.britetro.dicatv.ui.series;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The start (mvn -q test -Dtest=Launch): the launcher activity on the panel stand-in, printing what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws IOException {
        // Serves on a free port, and the panel-address setting points at it before the activity
        // starts.
        HttpServer panel = SeriesActivityTest.startPanel();
        SeriesActivity activity = SeriesActivityTest.launch();
        System.out.println("Categories: " + SeriesActivityTest.categories(activity));
        System.out.println("Series: " + SeriesActivityTest.shown(activity));
        // Stopped here because this class has no @After.
        panel.stop(0);
    }
}
