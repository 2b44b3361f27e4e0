package tk.lorratro.iaface;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.RekognitionServer;
import standin.VisionServer;

/** Shared by the tests and the launcher: pictures, network state, stand-in servers and waiting. */
public final class TestSupport {
    /**
     * Set by startServers and cleared by stopServers; null before the first start and after each
     * stop.
     */
    public static VisionServer vision;
    public static RekognitionServer rekognition;

    /** A 240x160 picture on a white background with one 60x60 square per colour (a "face"). */
    public static File picture(File dir, String name, int... colours) throws IOException {
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 160);
        for (int i = 0; i < colours.length; i++) {
            g.setColor(new Color(colours[i]));
            // Squares start at x = 10 and step by 75 px, so the third spans 160 to 220; a fourth
            // would start at 235 and show only 5 px of its 60 within the 240 px width.
            g.fillRect(10 + i * 75, 50, 60, 60);
        }
        g.dispose();
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Online means a validated internet network on Wi-Fi; offline means no active network. */
    public static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline returns early, so capabilities set by an earlier online call are left in place;
        // only the active flag and the active network info are cleared.
        if (!online) {
            shadowOf(cm).setDefaultNetworkActive(false);
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        shadowOf(cm).setDefaultNetworkActive(true);
        // Sets both the older NetworkInfo and, below, NetworkCapabilities, so either way of asking
        // about connectivity sees a connected, validated Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Attached to the network getActiveNetwork reports, so a lookup of the active network's
        // capabilities finds these.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Starts both stand-in servers on loopback and points the app's settings at them. */
    public static void startServers(Context context) throws IOException {
        vision = new VisionServer();
        rekognition = new RekognitionServer();
        // Each start returns the server's base URL, which is stored as is in the settings below.
        String visionUrl = vision.start();
        String awsUrl = rekognition.start();
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // reads later in the same process see the new URLs.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_vision_url), visionUrl)
                .putString(context.getString(R.string.key_vision_api_key), "test-key")
                .putString(context.getString(R.string.key_aws_endpoint), awsUrl)
                .putString(context.getString(R.string.key_aws_access_key), "test-access")
                .putString(context.getString(R.string.key_aws_secret_key), "test-secret")
                .apply();
    }

    public static void stopServers() {
        // The null checks let this run after a start that was never made; clearing the fields
        // means the next startServers begins with new servers.
        if (vision != null) vision.stop();
        if (rekognition != null) rekognition.stop();
        vision = null;
        rekognition = null;
    }

    /** Runs the main looper while worker threads finish, until done holds (at most 20 s). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            // Idling first runs main-thread messages posted by worker threads, so done sees their
            // effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) break;
            // The short sleep gives background threads time to post more work before the next
            // idle.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // A last pause and idle run anything posted just after done turned true.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
