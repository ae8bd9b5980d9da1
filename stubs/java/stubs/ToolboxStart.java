package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorrarix.toolbox.R;
import com.dorrarix.toolbox.ui.MainActivity;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

/**
 * The start, the host's part and no more: starts the catalog server stand-in, then creates the
 * app's ToolboxApplication and MainActivity under Robolectric as Android would, taps each of the
 * five tabs and prints its visible text; with Robolectric's native graphics it also writes a PNG
 * screenshot of each tab under target/. Run by stubs/start.sh; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxStart {
  private static final int[] TABS = {R.id.tab_catalog, R.id.tab_ebook, R.id.tab_uninstall,
      R.id.tab_contact, R.id.tab_help};
  private static final String[] TAGS = {"catalog", "ebook", "uninstall", "contact", "help"};

  @Test
  public void start() throws Exception {
    CatalogServer.start();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    for (int i = 0; i < TABS.length; i++) {
      TextView tab = activity.findViewById(TABS[i]);
      tab.performClick();
      // Gives the tab's network loads time to arrive.
      for (int step = 0; step < 40; step++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(25);
      }
      System.out.println("\n===== " + tab.getText() + " =====");
      print(activity.getSupportFragmentManager().findFragmentByTag(TAGS[i]).requireView());
      if (ShadowView.useRealGraphics()) {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start-" + TAGS[i] + ".png")) {
          shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: target/start-" + TAGS[i] + ".png)");
      }
    }
    CatalogServer.stop();
  }

  private static void print(View view) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i));
      }
    }
  }
}
