package com.lanvilio.videophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: `mvn -B test -Dtest=StartApp [-Dstart.uri=LINK]`. Prints each screen the app reaches
 * and saves target/start.png of the last one. (Not a test: surefire runs it only when named.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String uri = System.getProperty("start.uri");
        AppDriver driver = new AppDriver().print(true).start(uri == null || uri.isEmpty() ? null : uri);
        System.out.println("settled on:\n" + driver.texts());
        System.out.println("screenshot: " + driver.screenshot(new File("target/start.png")));
    }
}
