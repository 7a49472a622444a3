/*
 * Starts the app under Robolectric, which is its host here (run by `mvn test -Pstart`, not by the
 * test command). It does the host's part and no more: AppHost binds ConnectService and the billing
 * stand-in, the meter stand-in is plugged in and shows a few readings, and the window gets focus
 * on a phone-sized display.
 * It prints what the main screen shows and writes target/screen.png, then turns the device, shows
 * the graph's cursor and writes target/screen-land.png.
 */
package jp.co.obronor.PC7DMM.host;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.main.ItemBean;
import jp.co.obronor.PC7DMM.main.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
	@Test
	public void start() throws Exception {
		new AppHost();
		Meter.attach();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		MainActivity a = controller.get();
		String[][] readings = {{"1.234", "V", "50.00", "Hz"}, {"1.250", "V", "50.01", "Hz"}, {"1.198", "V", "49.98", "Hz"},
				{"1.305", "V", "50.02", "Hz"}, {"1.277", "V", "50.00", "Hz"}};
		for (String[] r : readings) {
			Meter.show(r[0], r[1], r[2], r[3]);
			Meter.awaitRead();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
		System.out.println("== " + a.getTitle());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		Menu menu = shadowOf(a).getOptionsMenu();
		StringBuilder items = new StringBuilder("Menu:");
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				items.append(" [").append(menu.getItem(i).getTitle()).append(']');
			}
		}
		System.out.println(items);
		int[] labels = {R.id.unitTextView, R.id.unitTextViewSub, R.id.leftScaleView1, R.id.leftScaleView2,
				R.id.leftScaleView3, R.id.leftScaleView4, R.id.bottomScaleView1, R.id.bottomScaleView2, R.id.bottomScaleView3};
		StringBuilder text = new StringBuilder("Labels:");
		for (int id : labels) {
			text.append(" | ").append(((TextView) a.findViewById(id)).getText().toString().replace('\n', ' '));
		}
		System.out.println(text);
		System.out.println(((TextView) a.findViewById(R.id.dataTextView)).getText() + " / "
				+ ((TextView) a.findViewById(R.id.timeTextView)).getText());
		ListView list = a.findViewById(R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ItemBean row = (ItemBean) list.getAdapter().getItem(i);
			System.out.println(row.getNo() + "  " + row.getData() + "  " + row.getDate());
		}
		shot(a, "target/screen.png");

		// the device turned, the cursor on
		RuntimeEnvironment.setQualifiers("+land");
		a = controller.configurationChange().visible().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cursor_show));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("Cursor: " + ((TextView) a.findViewById(R.id.cursorText_view)).getText().toString().replace('\n', ' '));
		shot(a, "target/screen-land.png");
	}

	private static void shot(MainActivity a, String file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}
