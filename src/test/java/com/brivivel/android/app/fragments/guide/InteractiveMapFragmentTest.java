/*
 * Drives the main activity's map screen against a local MockWebServer that serves generated
 * one-colour PNGs. Each test points the shared InteractiveMap at a server path and shows an
 * InteractiveMapFragment in the host's map container. It then waits until the map is drawn with a
 * background or its error text is visible. Taps are sent as touch events at booth centres, mapped
 * through the view's coordinates. frame() advances the main looper and draws the window, which is
 * what lets the map view become ready.
 */
package com.brivivel.android.app.fragments.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.*;

import android.app.Fragment;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.model.features.items.*;
import com.brivivel.confz9c0r4.R;
import com.squareup.okhttp.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okio.Buffer;
import okio.ByteString;

/** The map screen with a local image server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding
public class InteractiveMapFragmentTest {

    /** Palette keeps 5 bits a channel: these colours come back as they are. */
    private static final int MUTED = 0x384050, VIBRANT = 0x182078;
    /**
     * As a rule the server starts before each test and shuts down after it; map() turns its paths
     * into full URLs.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivity> app;
    /**
     * Taken from the child the activity shows first; map() changes its imageUrl in place, so every
     * fragment built from it uses this same object and its booths.
     */
    private InteractiveMap map;
    /**
     * Set by show() once the spinner text is seen as a whole percentage such as 42%; a new test
     * instance starts it false.
     */
    private boolean percent;

    @Before
    public void setUp() throws Exception {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // The host adds its child asynchronously, so the map object is read only once the child
        // exists.
        await(() -> child() != null);
        map = child().mInteractiveMap;
    }

    @Test
    public void downloadsShowsMapAndPicksBooths() throws Exception {
        // The body goes out 1000 bytes every 100 ms, slowing the download so show() has frames in
        // which the percent label can be seen.
        server.enqueue(png(MUTED).throttleBody(1000, 100, TimeUnit.MILLISECONDS));
        InteractiveMapFragment f = open("/map.png");
        assertTrue(percent && f.mMapView.isShown());
        assertEquals(MUTED, color(f));
        // The image must be cached under the hex MD5 of its URL; cached() builds that name.
        assertTrue(cached().exists());
        tap(f, 0);
        assertEquals("Main stage A1", f.mBoothName.getText() + " " + f.mBoothNumber.getText());
        ListView list = f.mBoothContentContainer;
        String[] names = {"Anna Keller", "Nordlicht Systems", "Opening keynote"};
        // Each of the three rows is built fresh through the adapter and checked by name; clicking
        // it must open a screen whose text view shows that same name.
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(list.getAdapter().getView(i, null, list)));
            list.performItemClick(null, i, i);
            assertEquals(names[i], text(shown().getView().findViewById(R.id.text)));
        }
    }

    @Test
    public void emptySpotHidesPanelAndRecreationRestoresPickOffline() throws Exception {
        server.enqueue(png(MUTED));
        InteractiveMapFragment f = open("/map.png");
        // The colour at booth 0's centre before any pick; the picked paint changes it, and
        // cancelling must bring it back.
        int plain = pixel(f, 0);
        tap(f, 0);
        assertEquals(ANCHORED, f.mSlidingUpLayout.getPanelState());
        assertNotEquals(plain, pixel(f, 0));
        // Index -1 taps the centre of a default Booth, a spot outside every booth, so the
        // selection is cancelled and the panel hides.
        tap(f, -1);
        assertEquals(HIDDEN, f.mSlidingUpLayout.getPanelState());
        assertEquals(plain, pixel(f, 0));
        tap(f, 1);
        // With the network and the server both gone, the recreated fragment can only get the image
        // from the cache, and booth 1 from saved state.
        networkOff();
        server.shutdown();
        app.recreate();
        // show() does not add it again, because the recreated child already has a parent.
        f = show(child());
        assertTrue(f.mMapView.isReady());
        assertEquals("Map", app.get().getSupportActionBar().getTitle());
        assertEquals("Partner lounge", f.mBoothName.getText());
        f.mBoothContentContainer.performItemClick(null, 1, 1);
        assertEquals("Rheinpark Bank", text(shown().getView().findViewById(R.id.text)));
        // Back leaves the opened item and returns to the map screen, titled Map again.
        app.get().onBackPressed();
        assertEquals("Map", app.get().getSupportActionBar().getTitle());
    }

    @Test
    public void focusedModeListsOnlyItsItem() throws Exception {
        server.enqueue(png(VIBRANT));
        Speaker guest = new Speaker();
        // show() waits for the map drawn, not hidden by the panel
        InteractiveMapFragment f = show(new InteractiveMapFragmentBuilder(map("/v.png"))
                .focusedBooth(map.booths.get(1)).focusedItem(guest).build());
        // The background must take the image's single colour, which differs from MUTED.
        assertEquals(VIBRANT, color(f));
        tap(f, 0);
        assertEquals("Partner lounge", f.mBoothName.getText());
        tap(f, -1);
        // In focused mode an empty spot collapses the panel instead of hiding it.
        assertEquals(COLLAPSED, f.mSlidingUpLayout.getPanelState());
        ListView list = f.mBoothContentContainer;
        // Only the focused item is listed, and it is the same Speaker instance given to the
        // builder.
        assertEquals(1, list.getCount());
        assertSame(guest, list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        assertTrue(shown() instanceof InteractiveMapHostFragment);
    }

    @Test
    public void failuresShowTheirMessages() throws Exception {
        // Queued in order for the next three requests: a 500 status, a body cut off mid-transfer,
        // and a body that is no image.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(png(MUTED).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.enqueue(new MockResponse().setBody("garbage"));
        for (String path : new String[] {"/500.png", "/cut.png"}) {
            assertEquals("Connection failed.", error(path));
            // cached() follows the URL set last, so each failed path is checked for having left no
            // file.
            assertFalse(cached().exists());
        }
        assertEquals("Sorry, the map image could not be processed.", error("/bad.png"));
        // An empty path keeps imageUrl empty, which gives the generic message.
        assertEquals("Something went wrong", error(""));
        networkOff();
        // No response is left queued, and with no active network the no-connection message is
        // expected.
        assertEquals("No internet connection.", error("/map.png"));
    }

    private String error(String path) throws Exception {
        // The progress layout's third child is its error text.
        return text(open(path).mProgressLayout.getChildAt(2));
    }

    private InteractiveMapFragment open(String path) throws Exception {
        return show(new InteractiveMapFragmentBuilder(map(path)).build());
    }

    /** Shows f unless shown; waits for its error or drawn, coloured map; notes a % label. */
    private InteractiveMapFragment show(InteractiveMapFragment f) throws Exception {
        // Fragments recreated by the activity already have a parent, so they are only waited for.
        if (f.getParentFragment() == null) {
            shown().getChildFragmentManager().beginTransaction().replace(R.id.map_container, f).commitNow();
        }
        // Child 1 is the spinner column; its second child holds the progress text.
        ViewGroup spinner = (ViewGroup) f.mProgressLayout.getChildAt(1);
        await(() -> {
            percent |= spinner.isShown() && text(spinner.getChildAt(1)).matches("\\d+%");
            return f.mProgressLayout.getChildAt(2).getVisibility() == View.VISIBLE
                    || f.mMapView.isReady() && f.mMapView.getBackground() != null;
        });
        return f;
    }

    private static int color(InteractiveMapFragment f) {
        // Drops the alpha byte so the value compares with the 24-bit constants.
        return ((ColorDrawable) f.mMapView.getBackground()).getColor() & 0xFFFFFF;
    }

    private InteractiveMap map(String path) {
        // An empty path is kept as is rather than resolved against the server.
        map.imageUrl = path.isEmpty() ? path : server.url(path).toString();
        return map;
    }

    /** Taps booth i's centre (-1: a spot with no booth); lets the panel settle. */
    private void tap(InteractiveMapFragment f, int i) {
        PointF p = centre(f, i);
        long t = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart make a tap; the GestureDetector confirms a single
        // tap only after its double-tap timeout, which the frames below let pass.
        f.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        f.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // 50 frames of 20 ms each move the looper on one second.
        for (int k = 0; k < 50; k++) frame();
    }

    /** Booth i's centre in the view (-1: a spot with no booth). */
    private PointF centre(InteractiveMapFragment f, int i) {
        Booth b = i < 0 ? new Booth() : map.booths.get(i);
        // Maps image pixels to view pixels at the current scale and pan.
        return f.mMapView.sourceToViewCoord(b.x + b.width / 2f, b.y + b.height / 2f);
    }

    /** The colour drawn at booth i's centre. */
    private int pixel(InteractiveMapFragment f, int i) {
        Bitmap shot = Bitmap.createBitmap(f.mMapView.getWidth(), f.mMapView.getHeight(), Bitmap.Config.ARGB_8888);
        f.mMapView.draw(new Canvas(shot));
        PointF p = centre(f, i);
        // The centre is truncated to whole pixels for getPixel.
        return shot.getPixel((int) p.x, (int) p.y);
    }

    private void networkOff() {
        // With no active network info, Utils.isNetworkAvailable returns false.
        shadowOf(app.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private File cached() {
        return new File(app.get().getExternalFilesDir(null), ByteString.encodeUtf8(map.imageUrl).md5().hex());
    }

    private static MockResponse png(int color) throws Exception {
        // 800 by 600 pixels, every one the given colour, so any sampled region of the image yields
        // exactly that colour.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 800; x++) for (int y = 0; y < 600; y++) image.setRGB(x, y, color);
        Buffer body = new Buffer();
        ImageIO.write(image, "png", body.outputStream());
        return new MockResponse().setBody(body);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private Fragment shown() {
        return app.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private InteractiveMapFragment child() {
        return (InteractiveMapFragment) shown().getChildFragmentManager().findFragmentById(R.id.map_container);
    }

    /** Lets 20 ms pass and draws the screen, as a frame. */
    private void frame() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // Drawing the decor view is what makes the map view initialise and become ready.
        app.get().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    private void await(BooleanSupplier done) throws Exception {
        // Up to 300 rounds of a 20 ms frame and a 10 ms sleep; the condition is checked once more
        // afterwards, so a timeout fails an assertion.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            frame();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
