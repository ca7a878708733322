/*
 * The README's start command (not a test: surefire's default names leave it out; run it with
 * -Dtest=Start). Robolectric stands in for the device: it runs the stand-in server, points the
 * app at it, launches the manifest's launcher activity, follows each activity the app starts until
 * one waits for the user, then prints that screen's name and saves a PNG of it under target/.
 */
package io.valvarix.arzonapteka.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // as on a device, Retrofit then posts its callbacks to the main looper
        System.setProperty("java.vm.name", "Dalvik");
        StandInServer server = StandInServer.start();
        // Robolectric starts no manifest provider by itself; Picasso.get() needs its own
        Robolectric.setupContentProvider(PicassoProvider.class);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            Intent next = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Activity activity;
            do {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("started " + activity.getClass().getSimpleName());
                next = nextStarted(activity);
            } while (next != null);
            System.out.println("screen: " + activity.getClass().getSimpleName());
            View root = activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target", activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("saved " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    // the activity the app starts from this one within a few seconds, or null when it waits for the user
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
