/*
 * Drives AppSet as AppActivity starts it, with the notice and cross-promotion texts served by a
 * local HTTP server. Each test publishes texts into the files map, resets the AppSet singleton,
 * points its URL fields at the server and builds the activity, then polls until the background
 * downloads are parsed. The tests then check notice dialogs, the choice of cross entry and the
 * cross popup through Robolectric shadows.
 */
package com.dalrilio.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.buzzpowder.gostop_folk.R;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** AppSet as AppActivity sets it going, fed by a local HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AppSetTest
{
    /**
     * Notice version 127 is above the 126 that D reports by default, so this notice counts as
     * newer than the installed app; button 2 carries the link.
     */
    static final String NOTICE = "{노출}1{/노출}{버전}127{/버전}{제목}공지{/제목}{내용}새 버전{/내용}"
            + "{버튼개수}2{/버튼개수}{버튼1}닫기{/버튼1}{버튼2}업데이트{/버튼2}{버튼2링크}https://market.example/app{/버튼2링크}";
    /**
     * Entry 1 is this app's own package and the tests install entry 0, so entry 2, with rate 1, is
     * the only one left to pick.
     */
    static final String CROSS = "{TotalCross}3{/TotalCross}"
            + cross(0, "com.other.installed", 50) + cross(1, "com.buzzpowder.gostop_folk", 50) + cross(2, "com.other.fresh", 1);

    static String cross(int i, String pkg, int rate)
    {
        return String.format("{CrossID_%d}img%d.png{/CrossID_%d}{CrossPackage_%d}%s{/CrossPackage_%d}"
                + "{CrossLink_%d}https://link.example/%d{/CrossLink_%d}{CrossRate_%d}%d{/CrossRate_%d}", i, i, i, i, pkg, i, i, i, i, i, rate, i);
    }

    /**
     * Request path to response body; a path not in the map is answered with 404.
     */
    final Map<String, byte[]> files = new HashMap<>();
    HttpServer server;
    AppActivity activity;
    AppSet appSet;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the system choose a free port, which start reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer that no body follows, which fits the 404 case.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Serves the launcher icon as the image for entry 2, so the cross popup has a real image
        // to load.
        files.put("/cross/img2.png", Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png")));
    }

    @After
    public void tearDown()
    {
        // Clears Glide's global state so image loads from one test cannot spill into the next.
        Glide.tearDown();
        server.stop(0);
    }

    /** Serves the two texts, then starts AppActivity on a new AppSet and waits until `done`. */
    void start(String notice, String crossSetting, BooleanSupplier done) throws Exception
    {
        if (notice != null) files.put("/notice", notice.getBytes(StandardCharsets.UTF_8));
        if (crossSetting != null) files.put("/cross/cross_setting.txt", crossSetting.getBytes(StandardCharsets.UTF_8));
        // Clearing the private static instance through reflection makes GetInstance build a fresh
        // AppSet, so state parsed in an earlier start call cannot leak into this one.
        Field instance = AppSet.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        appSet = AppSet.GetInstance();
        // The URL fields must be assigned before setup(), because setup runs AppActivity.onCreate,
        // which calls AppSet.onCreate.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        appSet.공지사항주소 = base + "/notice";
        appSet.sCrossImgUrl = base + "/cross/";
        appSet.크로스설정주소 = appSet.sCrossImgUrl + "cross_setting.txt";
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        waitFor(done);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Polls every 10 ms for up to 10 seconds, idling the main looper on each pass so results
        // posted from background threads get delivered.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10))
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startHandsAppActivityToAppSetWhichParsesBothDownloads() throws Exception
    {
        // The title and the rate array are non-null only once both downloads have been parsed.
        start(NOTICE, CROSS, () -> appSet.제목 != null && appSet.m_iCrossRate != null);

        assertSame(activity, appSet.m_Activity);
        assertEquals("공지", appSet.제목);
        assertEquals("https://market.example/app", appSet.버튼2링크);
        assertEquals(3, appSet.m_iTotalCross);
        assertEquals("com.other.fresh", appSet.m_sCrossAppPackage[2]);
        assertEquals("https://link.example/2", appSet.m_sCrossLink[2]);
        assertEquals(1, appSet.m_iCrossRate[2]);
    }

    @Test
    public void twoButtonNoticeShowsOnceAndItsSecondButtonOpensTheLink() throws Exception
    {
        start(NOTICE, null, () -> appSet.노출 != null);

        appSet.fn_공지사항보기();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("공지", shadowOf(dialog).getTitle().toString());
        assertEquals("새 버전", shadowOf(dialog).getMessage().toString());
        assertEquals("닫기", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // With two buttons, button 2 sits at the positive position and opens its link.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://market.example/app", opened.getDataString());

        // A second request shows nothing new, so the count of shown dialogs stays at one.
        appSet.fn_공지사항보기();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void oneButtonNoticeShowsOnlyItsButton() throws Exception
    {
        start(NOTICE.replace("{버튼개수}2", "{버튼개수}1"), null, () -> appSet.노출 != null);

        appSet.fn_공지사항보기();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With one button, its label moves to the positive position and the negative button stays
        // hidden.
        assertEquals("닫기", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void noticeIsHiddenWhenInstalledVersionReachesItOrATitleIsEmptyOrItIsOff() throws Exception
    {
        // Each variant restarts with a fresh AppSet: the notice version equal to the installed
        // 126, an empty title, and exposure set to 0.
        for (String notice : new String[] { NOTICE.replace("{버전}127", "{버전}126"),
                NOTICE.replace("{제목}공지", "{제목}"), NOTICE.replace("{노출}1", "{노출}0") })
        {
            start(notice, null, () -> appSet.노출 != null);
            appSet.fn_공지사항보기();
            shadowOf(Looper.getMainLooper()).idle();
            // If any earlier pass had shown a dialog, it would still be the latest one, so null
            // here proves that no pass showed one.
            assertNull(notice, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void crossPickSkipsInstalledAppsAndThisApp() throws Exception
    {
        start(null, CROSS, () -> appSet.m_iCrossRate != null);
        install("com.other.installed");

        // Twenty repeats keep a single lucky result from passing the test.
        for (int i = 0; i < 20; i++)
            assertEquals(2, appSet.GetCrossID());
    }

    @Test
    public void crossPickIsMinusOneWhenNoneIsLeftOrOffline() throws Exception
    {
        // Entry 2 is the only candidate, and with its rate set to 0 nothing can be picked.
        start(null, CROSS.replace("{CrossRate_2}1", "{CrossRate_2}0"), () -> appSet.m_iCrossRate != null);
        install("com.other.installed");
        assertEquals(-1, appSet.GetCrossID());

        start(null, CROSS, () -> appSet.m_iCrossRate != null);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes NetworkStatus.isConnected false, which alone gives -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-1, appSet.GetCrossID());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, but with both other packages installed every candidate is excluded.
        install("com.other.installed");
        install("com.other.fresh");
        assertEquals(-1, appSet.GetCrossID());
    }

    @Test
    public void crossPopupOpensTheLinkOfTheLoadedImageAndClosesOnItsButton() throws Exception
    {
        start(null, CROSS, () -> appSet.m_iCrossRate != null);
        install("com.other.installed");
        // GetCrossID must choose entry 2 before showCross, since the popup shows the chosen entry.
        assertEquals(2, appSet.GetCrossID());

        appSet.showCross();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(appSet.m_popupWindow.isShowing());
        // m_bLoadCross turns true only after img2.png has arrived from the server.
        waitFor(() -> appSet.m_bLoadCross);

        appSet.m_popupWindow.getContentView().findViewById(R.id.image).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://link.example/2", opened.getDataString());
        // Tapping the loaded image opens entry 2's link and leaves the popup open.
        assertTrue(appSet.m_popupWindow.isShowing());

        // The image_top view is the close control.
        appSet.m_popupWindow.getContentView().findViewById(R.id.image_top).performClick();
        assertFalse(appSet.m_popupWindow.isShowing());
    }

    @Test
    public void crossPopupClosesOnATapWhenTheImageFailedToLoad() throws Exception
    {
        // Without img2.png the server answers 404, so the image load fails and R.drawable.error is
        // shown instead.
        files.remove("/cross/img2.png");
        start(null, CROSS, () -> appSet.m_iCrossRate != null);
        install("com.other.installed");
        appSet.GetCrossID();

        appSet.showCross();
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton image = appSet.m_popupWindow.getContentView().findViewById(R.id.image);
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.error);

        // When the image failed to load, a tap closes the popup and opens no link.
        image.performClick();
        assertFalse(appSet.m_popupWindow.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Registers a package with the shadow PackageManager so that U.CheckInstallPackage reports it
     * as installed.
     */
    void install(String packageName)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
