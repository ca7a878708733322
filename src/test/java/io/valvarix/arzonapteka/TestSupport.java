package io.valvarix.arzonapteka;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

// Shared by the tests: the app keeps its state in statics, which outlive one Robolectric test.
class TestSupport {

    // fresh preferences, empty Data lists and flags off, as on a first run; the sha key read as SplashActivity does
    static Context freshApp() throws Exception {
        // as on a device, Retrofit then posts its callbacks to the main looper
        System.setProperty("java.vm.name", "Dalvik");
        Context context = RuntimeEnvironment.getApplication();
        Constants.infoAboutUser = context.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        Constants.editor = null;
        for (Field field : Data.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Collection) ((Collection<?>) value).clear();
            else if (value instanceof Map) ((Map<?, ?>) value).clear();
            else if (field.getType() == boolean.class) field.setBoolean(null, false);
        }
        Data.currentActivity = null;
        Instruments.deleteReceiver();
        // screens of earlier tests never paused: their receivers would still get the broadcasts
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Data.adsInfo = null;
        Data.choosedLanguage = "en";
        Data.countryCode = "1";
        Instruments.getSha(context);
        // Robolectric starts no manifest provider by itself; Picasso.get() needs its own
        Robolectric.setupContentProvider(PicassoProvider.class);
        return context;
    }

    // idles the main looper until the condition holds (Retrofit posts its callbacks there)
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    // the next activity the app starts, once it has started one
    static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    // a list row, scrolled to and laid out as on a phone screen
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
