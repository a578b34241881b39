package com.obralia.chessmemorizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.obralia.chessmemorizer.activities.MainActivity;
import com.obralia.chessmemorizer.helper.AppPreferences;
import com.obralia.chessmemorizer.light.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Plays the host's part for the tests: a fresh app state per test, AsyncTasks run inline, and
 * the billing stand-in bound the way the store would be found.
 */
public abstract class AppTestSupport {
    /** The host's handle on the activity that startAndSignIn started: Home and back again. */
    public static ActivityController<MainActivity> controller;

    @Before
    public void resetAppState() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The animation library keeps running animations across tests, where the clock starts over.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        setStatic(AppPreferences.class, "instance", null);
        setStatic(com.google.firebase.auth.FirebaseAuth.class, "instance", null);
        setStatic(com.google.firebase.database.FirebaseDatabase.class, "instance", null);
        clearStatic(com.google.android.gms.games.leaderboard.Leaderboards.class, "SCORES");
        clearStatic(com.google.android.gms.games.achievement.Achievements.class, "UNLOCKED");
        clearStatic(com.google.firebase.database.DatabaseReference.class, "ROOT");
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof Map) ((Map<?, ?>) value).clear();
        else ((Collection<?>) value).clear();
    }

    /** Binds the billing stand-in as the store's service, and returns it. */
    public static BillingServiceStandIn bindBillingStandIn() {
        BillingServiceStandIn service = Robolectric.setupService(BillingServiceStandIn.class);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", BillingServiceStandIn.class.getName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, component, service.onBind(intent));
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        return service;
    }

    /**
     * Starts MainActivity with the billing stand-in bound, taps "Sign in" and answers the Google
     * sign-in screen as the host would: home shows, signed in to games and Firebase.
     */
    public static MainActivity startSignedIn() {
        bindBillingStandIn();
        return startAndSignIn();
    }

    /** As startSignedIn, with whatever billing service the test has set up, if any. */
    public static MainActivity startAndSignIn() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        main.findViewById(R.id.btnSignIn).performClick();
        idle();
        ShadowActivity.IntentForResult google = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtras(google.intent));
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class of the activity that the given one started last, or null. */
    public static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
