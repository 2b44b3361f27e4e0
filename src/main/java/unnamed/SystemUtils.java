/*
 * Gathers static helpers for an Android app and declares an abstract lifecycle (start, stop,
 * onPayload, onFailure, getResult) for subclasses. The helpers cover resource names, bitmap
 * loading, app-locale persistence in an internal XML file, creating and reading documents through
 * the document provider, network and ad-blocker probes, signature hashing, intents for sharing,
 * mail, pickers and the camera, and pre-API-28 key dispatch emulation. Most helpers swallow
 * failures and report them by posting ContextTask or ActivityTask with a numeric code to the UI
 * thread, but only after isContextAlive passes. Static fields cache reflection lookups and
 * platform support so each lookup runs once per process. The segment helpers walk a linked chain
 * through an atomic next updater, with closedSentinel marking a closed chain.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.transition.Visibility;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SystemUtils {
	// Method to get the caller file name and line number
	public static String getCallerLocation() {
		StackTraceElement element = new Throwable().getStackTrace()[1];
		return ".(" + element.getFileName() + ":" + element.getLineNumber() + ")";
	}
	
	// Method to get the resource name of the given resource ID
	public static String getResourceName(Context context, int resourceId) {
		try {
			// View.NO_ID (-1) means the view has no id, so the lookup is skipped. Any lookup
			// failure, such as an id missing from the resources, falls to the catch, which builds
			// a text from the id and a question mark through Concat.of.
			if (resourceId != View.NO_ID) {
				return context.getResources().getResourceEntryName(resourceId);
			} else {
				return "UNKNOWN";
			}
		} catch (Exception e) {
			return Concat.of(resourceId, "?");
		}
		
	}
	
	// Method to get the resource name of the given view
	public static String getViewResourceName(View view) {
		try {
			// Unlike getResourceName, an id of View.NO_ID is not special-cased here: the lookup
			// throws for it and the catch turns that into "UNKNOWN".
			return view.getContext().getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return "UNKNOWN";
		}
		
	}
	
	// Method to build a version summary of the app and the OS
	public static String getVersionInfo(AppCompatActivity activity) {
		StringBuilder builder = new StringBuilder("v: ");
		String version;
		if (isContextAlive(activity)) {
			try {
				// The package info is fetched twice, once for the version name and once for the
				// code, giving for example "1.2 SR 12". The whole result then reads like "v: 1.2
				// SR 12 OS: 13 SDK: 33". With a dead activity or an unknown package the version
				// part is empty, leaving two spaces after "v:".
				version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + " SR "
						+ activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				version = "";
			}
		} else {
			version = "";
		}
		return builder.append(version).append(" OS: ").append(Build.VERSION.RELEASE).append(" SDK: ")
				.append(String.valueOf(Build.VERSION.SDK_INT)).toString();
	}
	
	// Method to load bitmap picture from given URL safely
	public static synchronized Bitmap loadBitmapFromUrl(Context context, String url) {
		// Static synchronized, so concurrent calls queue on the class lock and only one download
		// runs at a time. The stream is read on the calling thread. On the main thread the
		// platform forbids network I/O, and the Throwable catch absorbs that. decodeStream returns
		// null for data it cannot decode, so the result is null on every failure path.
		try (InputStream stream = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(stream);
		} catch (Throwable e1) {
			try {
				// Code 6 is posted to the UI thread. The cast to Activity throws for any other
				// live context, and the inner catch only prints a message for that case.
				if (isContextAlive(context)) {
					((Activity)context).runOnUiThread(new ContextTask(context, 6));
				}
			} catch (Throwable e) {
				System.out.println("Invalid image URL");
			}
		}
		return null;
	}
	
	// Method to load bitmap picture from given URI safely
	public static Bitmap loadScaledBitmap(AppCompatActivity activity, Uri uri, int dim, boolean isCompressed) {
		try {
			// Uncompressed path: a first pass reads only the image size, and a second pass decodes
			// with a sample size chosen from it, so the full-size bitmap never has to sit in
			// memory.
			if (!isCompressed) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				InputStream inputStream = activity.getContentResolver().openInputStream(uri);
				// Get the dimensions of the bitmap
				BitmapFactory.decodeStream(inputStream, null, opts);
				if (inputStream != null) inputStream.close();
				int photoH = opts.outHeight;
				int photoW = opts.outWidth;
				// The decoder leaves -1 in the bounds when the stream is not a readable image, so
				// null is returned before the second decode.
				if (photoW == -1 || photoH == -1) {
					return null;
				}
				
				// Determine how much to scale down the image
				int scaleFactor = 1;
				float ratio;
				// Example: a 4000x3000 photo with dim 1000 gives ratio 1000*3000/4000 = 750 and
				// scaleFactor 3000/750 = 4, decoding to 1000x750.
				if (Math.max(photoH, photoW) > dim) {
					// The target length for the shorter side is dim scaled by the aspect ratio,
					// and the factor is shorter side divided by that length, truncated. A
					// 2000x5000 portrait at dim 1000 gives ratio 400 and factor 5. BitmapFactory
					// rounds inSampleSize down to a power of two, so it decodes at 4, giving
					// 500x1250, which can exceed dim.
					if (photoH > photoW) {
						ratio = ((float)dim * (float)photoW / (float)photoH);
						scaleFactor = photoW / (int)ratio;
					} else {
						ratio = ((float)dim * (float)photoH / (float)photoW);
						scaleFactor = photoH / (int)ratio;
					}
				}
				
				// Decode the image file into a Bitmap sized to fill the view
				opts.inSampleSize = scaleFactor;
				opts.inJustDecodeBounds = false;
				// The decoded bitmap is mutable so callers can draw on it. The compressed branch
				// copies to a mutable bitmap for the same reason, so both branches hand back
				// mutable bitmaps.
				opts.inMutable = true;
				// The first stream was used up by the bounds pass, so the URI is opened again for
				// the real decode.
				inputStream = activity.getContentResolver().openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				if (inputStream != null) inputStream.close();
				return bitmap;
			} else {
				// Compressed path: the image is decoded at full size and only then scaled down by
				// BitmapUtils.scaleDown to dim, so it needs the full image's memory briefly.
				Bitmap bitmap = null;
				try (InputStream stream = activity.getContentResolver().openInputStream(uri)) {
					bitmap = BitmapFactory.decodeStream(stream);
				} catch (IOException e) {
					/* ignore */
				}
				if (bitmap != null) {
					bitmap = BitmapUtils.scaleDown(bitmap, dim);
					if (!bitmap.isMutable()) {
						bitmap = BitmapUtils.toMutableCopy(bitmap);
					}
				}
				return bitmap;
			}
		} catch (Throwable e1) {
			System.out.println("Invalid image URI");
		}
		return null;
	}
	
	public static final int NO_VALUE = 0;
	
	public static ListEntry currentEntry;
	
	// Reflection lookup state for ActionBar.onMenuKeyEvent
	public static boolean menuKeyLookupDone;
	public static Method menuKeyEventMethod;
	
	// Reflection lookup state for Dialog.mOnKeyListener
	public static boolean onKeyLookupDone;
	public static Field onKeyListenerField;
	
	// Cleared once suppressLayout turns out to be missing on older platforms
	public static boolean trySuppressLayout = true;
	
	public static Method cachedMethod;
	public static boolean methodLookupDone;
	
	/**
	 * Shared by readAppLocales and writeAppLocales so that, within this process, a read never sees
	 * a file that a write is halfway through.
	 */
	public static final Object lock = new Object();
	
	/**
	 * Compared by identity only, in isClosed, findSegmentOrCreate and requireSegment. It marks a
	 * chain whose next link is closed, in place of a segment.
	 */
	public static final NamedMarker closedSentinel = new NamedMarker("CLOSED", 4);
	
	public static final ListEntry emptyEntry = new ListEntry(null, null, null);
	
	// Method to read name of package saved app locale
	public static String readAppLocales(Context context) {
		String val = "";
		synchronized (lock) {
			FileInputStream fis = null;
			try {
				// The file name is the one writeAppLocales writes. A missing file returns an empty
				// string at once, without the delete attempt at the end.
				fis = context.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
			} catch (FileNotFoundException e) {
				return "";
			}
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(fis, "UTF-8");
				// The depth read before parsing is 0, and end tags report a depth of at least 1.
				// So in practice the loop stops only at the end of the document or at the first
				// matching start tag.
				int depth = parser.getDepth();
				while (true) {
					int next = parser.next();
					if (next == XmlPullParser.END_DOCUMENT
							|| (next == XmlPullParser.END_TAG && parser.getDepth() <= depth)) {
						break;
					}
					// The first element named locales, at any depth, supplies the value, and
					// parsing stops there. Text and end events are skipped because they carry no
					// element name to match.
					if (next != XmlPullParser.END_TAG && next != XmlPullParser.TEXT && "locales".equals(parser.getName())) {
						val = parser.getAttributeValue(null, "application_locales");
						break;
					}
				}
			} catch (XmlPullParserException | IOException e) {
				Log.w("AppLocalesStorageHelper",
						"Reading app Locales : Unable to parse through file :"
								+ "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						/* ignore */
					}
				}
			}
			// An empty result means the file held no usable locales or failed to parse. It is
			// deleted so that later reads take the fast missing-file path.
			if (val.isEmpty()) {
				context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
			}
		}
		return val;
	}
	
	// Method to store name of the app locales to internal storage
	public static void writeAppLocales(Context context, String appLocales) {
		synchronized (lock) {
			// An empty list is stored by deleting the file, which readAppLocales then reads back
			// as an empty string.
			if (appLocales.equals("")) {
				context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
			} else {
				FileOutputStream fos = null;
				try {
					fos = context.openFileOutput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file",
							Context.MODE_PRIVATE);
				} catch (FileNotFoundException e) {
					Log.w("AppLocalesStorageHelper",
							"Storing App Locales : FileNotFoundException: Cannot open file "
									+ "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file" + " for writing ");
					return;
				}
				// Writes a document with a single element whose attribute holds the raw list, e.g.
				// <locales application_locales="en-US,fr"/>. This is the exact shape
				// readAppLocales scans for. A failed write is only logged, and the stream is still
				// closed in the finally.
				XmlSerializer serializer = Xml.newSerializer();
				try {
					serializer.setOutput(fos, null);
					serializer.startDocument("UTF-8", true);
					serializer.startTag(null, "locales");
					serializer.attribute(null, "application_locales", appLocales);
					serializer.endTag(null, "locales");
					serializer.endDocument();
				} catch (Exception err) {
					Log.w("AppLocalesStorageHelper",
							"Storing App Locales : Failed to persist app-locales in storage ", err);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							/* ignore */
						}
					}
				}
			}
		}
	}
	
	// Method to build an initial document URI inside the primary volume
	public static Uri buildInitialUri(Activity activity, String path) {
		// Starts from the initial URI that the primary volume's tree-picker intent carries and
		// swaps its "/root/" segment for "/document/". It then appends an encoded colon and the
		// path, so callers must pass an already-encoded path, e.g. "DCIM%2FCamera". Below API 29,
		// or on any failure, the result is null and callers open the picker at its default place.
		if (Build.VERSION.SDK_INT >= 29) {
			try {
				StorageManager sm = (StorageManager)activity.getSystemService(Context.STORAGE_SERVICE);
				StorageVolume volume = sm.getPrimaryStorageVolume();
				Uri parsed = volume.createOpenDocumentTreeIntent().getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
				if (parsed != null) {
					return Uri.parse(
							parsed.toString().replace("/root/", "/document/") + "%3A" + path);
				}
			} catch (Throwable e) {
				/* ignore */
			}
		}
		return null;
	}
	
	// Method to share the app via chooser dialog
	public static void shareApp(AppCompatActivity activity) {
		// The store link is the fixed prefix plus the package name, and the chooser only starts
		// while the activity is alive.
		String shareText = "http://play.google.com/store/apps/details?id="
				+ activity.getApplicationContext().getPackageName();
		if (!shareText.isEmpty()) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					activity.getResources().getString(R.string.app_share_message));
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			shareIntent.setType("text/plain");
			
			if (isContextAlive(activity)) {
				activity.startActivity(Intent.createChooser(shareIntent,
						activity.getResources().getString(R.string.app_share_title)));
			}
		}
	}
	
	// Method to open the app's page in the store, or in the browser when no store app is present
	public static void rateApp(Activity activity) {
		String packageName = activity.getPackageName();
		// The market scheme resolves only when some installed app handles it. Otherwise the same
		// page is opened through the https web address.
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (rateIntent.resolveActivity(activity.getPackageManager()) == null) {
			rateIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
		}
		if (isContextAlive(activity)) {
			activity.startActivity(rateIntent);
		}
	}
	
	// Methods to open the two links of the main screen's drawer
	public static void openPrimaryLink(Activity activity) {
		openUrl(activity, activity.getResources().getString(R.string.main_primary_link_url));
	}
	
	public static void openSecondaryLink(Activity activity) {
		openUrl(activity, activity.getResources().getString(R.string.main_secondary_link_url));
	}
	
	// Method to copy given text to the clipboard
	public static void copyToClipboard(Context context, String text) {
		// Null or empty text and a dead context all return silently, with no alert. The
		// confirmation alert appears only when the clipboard service was obtained.
		if (text == null || text.isEmpty() || !isContextAlive(context)) {
			return;
		}
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", text);
		if (clipboard != null) {
			clipboard.setPrimaryClip(clip);
			FaceUtils.showAlert(context,
					context.getResources().getString(R.string.copy_to_clipboard_message),
					context.getResources().getString(R.string.copied_result));
		}
	}
	
	// Method to create a text file with a timestamped name
	public static DocumentHandle createTimestampedFile(Context context, DocumentHandle parentFile, String fileName1, String fileContent) {
		try {
			// Locale.US keeps the timestamp digits ASCII whatever the device locale is. The name
			// becomes fileName1, an underscore, day, month, four-digit year, hour, minute and
			// second digits, then ".txt". Any failure, including one from createDocumentFile's own
			// catch, leaves this method returning null, and only its own failures post code 7.
			String timeStamp = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US).format(new Date());
			String fileName = fileName1 + "_" + timeStamp + ".txt";
			return createDocumentFile(context, parentFile, fileName, fileContent);
		} catch (Throwable e) {
			if (isContextAlive(context)) {
				((Activity)context).runOnUiThread(new ContextTask(context, 7));
			}
		}
		return null;
	}
	
	// Method to create a text document in the given directory and write the content into it
	public static DocumentHandle createDocumentFile(Context context, DocumentHandle parentFile, String displayName, String fileContent) {
		try {
			// The document is created through the parent handle's own context and URI. The context
			// argument is used only to write the content and to report errors. A failing
			// createDocument is swallowed, leaves the URI null and ends in code 8. Anything else
			// thrown posts code 9.
			Uri dirUri = parentFile.uri;
			Context dirContext = parentFile.context;
			Uri documentUri = null;
			try {
				documentUri = DocumentsContract.createDocument(dirContext.getContentResolver(),
						dirUri, "text/plain", displayName);
			} catch (Exception e) {
				/* ignore */
			}
			DocumentHandle document = null;
			if (documentUri != null) {
				document = new DocumentHandle(dirContext, documentUri);
			}
			if (document != null) {
				// Mode "w" is passed, so the new document is written from the start, and the
				// handle is returned even if the write itself reported an error.
				writeTextToDocument(context, document, fileContent, "w");
				return document;
			} else {
				System.out.println("DocumentFile not found!");
				if (isContextAlive(context)) {
					((Activity)context).runOnUiThread(new ContextTask(context, 8));
				}
			}
		} catch (Throwable e) {
			if (isContextAlive(context)) {
				((Activity)context).runOnUiThread(new ContextTask(context, 9));
			}
		}
		return null;
	}
	
	// Method to write text to the file
	public static void writeTextToDocument(Context context, DocumentHandle dFile, String inputText, String mode) {
		try {
			// Failures are told apart by code: 4 when the document does not exist, 3 when no
			// output stream could be opened, and 5 for anything thrown. The mode goes straight to
			// openOutputStream, e.g. "w" to truncate or "wa" to append.
			if (dFile.exists()) {
				Uri uri = dFile.uri;
				OutputStream documentOutputStream = null;
				try {
					documentOutputStream = context.getContentResolver().openOutputStream(uri, mode);
				} catch (FileNotFoundException e) {
					System.out.println("DocumentFile not found!");
				}
				
				if (documentOutputStream != null) {
					PrintWriter pw = new PrintWriter(new OutputStreamWriter(documentOutputStream));
					pw.write(inputText);
					pw.flush();
					pw.close();
				} else {
					if (isContextAlive(context)) {
						((Activity)context).runOnUiThread(new ContextTask(context, 3));
					}
				}
			} else {
				System.out.println("DocumentFile not found!");
				if (isContextAlive(context)) {
					((Activity)context).runOnUiThread(new ContextTask(context, 4));
				}
			}
		} catch (Throwable e) {
			if (isContextAlive(context)) {
				((Activity)context).runOnUiThread(new ContextTask(context, 5));
			}
		}
	}
	
	// Method to read text file
	public static String readDocumentText(final AppCompatActivity activity, DocumentHandle dFile) {
		String text = "";
		try {
			Uri uri = dFile.uri;
			Context context = dFile.context;
			// Reading goes ahead only if the caller holds read permission on the URI and the
			// provider reports a non-empty MIME type for it. Otherwise code 0 is posted and an
			// empty string comes back. A thrown error posts code 1.
			if (context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
					!= PackageManager.PERMISSION_GRANTED || TextUtils.isEmpty(Diagnostics.queryColumn(context, uri,
					DocumentsContract.Document.COLUMN_MIME_TYPE))) {
				
				System.out.println("DocumentFile not found!");
				if (isContextAlive(activity)) {
					activity.runOnUiThread(new ActivityTask(activity, 0));
				}
			} else {
				text = readTextFromUri(activity, uri);
			}
		} catch (Throwable e) {
			if (isContextAlive(activity)) {
				activity.runOnUiThread(new ActivityTask(activity, 1));
			}
		}
		return text;
	}
	
	// Method to read text file
	public static String readTextFromUri(final AppCompatActivity activity, Uri uri) {
		String text = "";
		try {
			InputStream inputStream = null;
			try {
				inputStream = activity.getContentResolver().openInputStream(uri);
			} catch (FileNotFoundException e) {
				System.out.println("DocumentFile not found!");
			}
			if (inputStream != null) {
				// The stream is copied in 1 KB chunks into memory and decoded once as UTF-8 at the
				// end. A multi-byte character split across two chunks therefore still decodes
				// correctly.
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				int len;
				byte[] buffer = new byte[1024];
				while ((len = inputStream.read(buffer)) != -1) {
					byteArrayOutputStream.write(buffer, 0, len);
				}
				text = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
				byteArrayOutputStream.flush();
				byteArrayOutputStream.close();
				inputStream.close();
			} else {
				if (isContextAlive(activity)) {
					activity.runOnUiThread(new ActivityTask(activity, 2));
				}
			}
		} catch (Throwable e) {
			if (isContextAlive(activity)) {
				activity.runOnUiThread(new ActivityTask(activity, 3));
			}
		}
		return text;
	}
	
	// Method to read revoke saved persistable permission
	public static void releaseUriPermission(Context context, int flags, Uri uri) {
		try {
			// The flags must name the same read and write grants that were taken as persistable. A
			// failure is only logged through Diagnostics.
			context.getContentResolver().releasePersistableUriPermission(uri, flags);
		} catch (Throwable e) {
			Diagnostics.logError(context, "b9", "Persistent permission release error\n");
		}
	}
	
	// Method to run a task for the activity on a background thread
	public static void runInBackground(final AppCompatActivity activity) {
		ExecutorService mExecutor;
		// A fresh single-thread executor is made per call. Calling shutdown right after execute
		// lets the queued task, code 5, finish and then lets the thread end, so nothing keeps the
		// executor alive.
		mExecutor = Executors.newSingleThreadExecutor();
		mExecutor.execute(new ActivityTask(activity, 5));
		mExecutor.shutdown();
	}
	
	// Method to reverse string
	public static String reverseAndReplace(String text) {
		// The replacements run on the reversed text, so "devx" is matched after reversal. "xved"
		// reverses to "devx" and becomes "A". "x@y%" reverses to "%y@x", then turns into "+y@x"
		// and finally "+ypx".
		text = new StringBuilder(text).reverse().toString();
		text = text.replace("è", "_");
		text = text.replace("%", "+");
		text = text.replace("@", "p");
		text = text.replace("devx", "A");
		return text;
	}
	
	/**
	 * Get the resource id of the given attribute, or -1 when it is not set.
	 */
	public static int getResourceIdFromAttr(Context context, int resId) {
		// The attribute is resolved against the platform Animation_Activity style, not the current
		// theme. The typed array is recycled before the id is returned.
		TypedArray ta = context.obtainStyledAttributes(
				android.R.style.Animation_Activity, new int[] {resId});
		int id = ta.getResourceId(0, -1);
		ta.recycle();
		return id;
	}
	
	public static Object readNullableParcelable(
			Parcel data, Parcelable.Creator creator) {
		// Reads what writeNullableParcelable writes: an int flag, then the object only when the
		// flag is non-zero. Reads and writes must pair in the same order within the parcel.
		if (data.readInt() != 0) {
			return creator.createFromParcel(data);
		} else {
			return null;
		}
	}
	
	// Method to write a parcelable preceded by a presence flag
	public static void writeNullableParcelable(
			Parcel dest, Parcelable parcelable, int flags) {
		if (parcelable != null) {
			dest.writeInt(1);
			parcelable.writeToParcel(dest, flags);
		} else {
			dest.writeInt(0);
		}
	}
	
	// Method to get the type of the active network, or -1 when offline
	public static int getNetworkType(Context context) {
		// Result codes: -1 for no usable network, 2 for cellular, 3 for Wi-Fi and 4 for Ethernet.
		// From API 23 a VPN gives 10 and any other validated transport gives 0. Below API 23 a VPN
		// gives 11 and any other connected type gives 1. Callers treat values above 0 as online,
		// so 0 counts as offline for them.
		int networkType;
		
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = connectivityManager.getActiveNetwork();
			if (network == null) {
				return -1;
			} else {
				NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
				// Only a network that has internet capability and has been validated counts. A
				// network that is not validated, or offers no internet, returns -1.
				if (capabilities != null &&
						(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
								capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
								capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
						)) {
					// The transports are tested in order, so a network reporting both cellular and
					// VPN yields 2, not 10.
					if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
						networkType = 2;
					} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
						networkType = 3;
					} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
						networkType = 4;
					} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
						networkType = 10;
					} else {
						networkType = 0;
					}
				} else {
					return -1;
				}
			}
		} else {
			// Get the active network.
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo == null) {
					return -1;
				}
				if (networkInfo.isConnected()) {
					if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						networkType = 2;
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						networkType = 3;
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
						networkType = 4;
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
						networkType = 11;
					} else {
						networkType = 1;
					}
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}
		return networkType;
	}
	
	// Method to verify app signature; returns false when a known signing certificate is found
	public static boolean verifyAppSignature(Context context) {
		// The check runs only under one package name; any other package name returns true at once.
		// Each stored value is a reversed lowercase hex SHA-1. Every computed hash is trimmed and
		// reversed before the lookup, and a match returns false. No hashes at all returns true,
		// while any exception, such as a null entry from sha1Hashes, returns false.
		if (!"tk.devx.iaface".equals(context.getPackageName())) {
			return true;
		}
		try {
			ArrayList<String> sigVerList = new ArrayList<>();
			// Reversed SHA1 hashes of the known signing certificates
			sigVerList.add(("4c12f4798c3ebeddd51303926ce70dbc0ab7e954"));
			sigVerList.add(("f6c8f5c15b5baf25b615d84efc5779e503006171"));
			sigVerList.add(("e7ee4159d86dda2dc1494a43893854156301ff16"));
			ArrayList<String> signatureHashes = getSignatureHashes(context.getPackageManager(), context.getPackageName());
			if (signatureHashes != null && !signatureHashes.isEmpty()) {
				for (String h : signatureHashes) {
					if (sigVerList.contains(new StringBuilder(h.trim()).reverse().toString())) {
						return false;
					}
				}
			}
		} catch (Throwable e) {
			/* ignore */
			return false;
		}
		return true;
	}
	
	public static ArrayList sha1Hashes(Signature[] signatures) {
		ArrayList<String> digest = new ArrayList<>();
		// Null signatures are skipped. A digest failure still adds a null entry, so the list can
		// hold nulls. Each entry otherwise is 40 lowercase hex characters.
		for (Signature signature : signatures) {
			if (signature != null) {
				String result = null;
				try {
					byte[] signatureBytes = signature.toByteArray();
					MessageDigest md = MessageDigest.getInstance("SHA1");
					byte[] sha1bytes = md.digest(signatureBytes);
					result = BaseEncoding.base16().lowerCase().encode(sha1bytes);
				} catch (Throwable e) {
					// do nothing
				}
				digest.add(result);
			}
		}
		return digest;
	}
	
	public static ArrayList getSignatureHashes(PackageManager pm, String packageName) {
		try {
			// From API 28, an app with several signers has its current signers hashed. Otherwise
			// the full signing-certificate history is hashed, so older rotated certificates count
			// too. Earlier platforms use the legacy signatures array. Null comes back when the
			// package is unknown or reports no signing data.
			if (Build.VERSION.SDK_INT >= 28) {
				PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
				if (packageInfo != null && packageInfo.signingInfo != null) {
					if (packageInfo.signingInfo.hasMultipleSigners()) {
						return sha1Hashes(packageInfo.signingInfo.getApkContentsSigners());
					} else {
						return sha1Hashes(packageInfo.signingInfo.getSigningCertificateHistory());
					}
				}
			} else {
				PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				if (pInfo != null && pInfo.signatures != null) {
					if (pInfo.signatures.length != 0 && pInfo.signatures[0] != null) {
						return sha1Hashes(pInfo.signatures);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			/* ignore */
		}
		return null;
	}
	
	// Method to check that the context exists and, for an activity, is not finishing or destroyed
	public static boolean isContextAlive(Context context) {
		// A null context is not an Activity, so it reaches the final line and gives false. An
		// activity must also be neither finishing nor destroyed.
		if (context instanceof Activity) {
			Activity activity = (Activity)context;
			return !activity.isFinishing() && !activity.isDestroyed() && context != null;
		}
		return context != null;
	}
	
	// Method to check whether no usable network connection is available
	public static boolean isNetworkUnavailable(Context context) {
		// With airplane mode on, only Wi-Fi, type 3, counts as available.
		if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
			return getNetworkType(context) != 3;
		}
		// With Wi-Fi off, mobile data is probed by reflection on the telephony manager's concrete
		// class. A ready SIM with data disabled means unavailable. Any failure in this probe is
		// ignored and the general type check below decides.
		if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.WIFI_ON, 0) == 0) {
			try {
				TelephonyManager manager = (TelephonyManager)context.getSystemService(
						Context.TELEPHONY_SERVICE);
				Method method = manager.getClass().getDeclaredMethod(
						"getDataEnabled");
				if (method != null) {
					boolean result = (Boolean)method.invoke(manager);
					if (manager.getSimState() == TelephonyManager.SIM_STATE_READY && !result) {
						return true;
					}
				}
			} catch (Throwable e) {
				/* ignore */
			}
		}
		// Both -1 (no validated network) and 0 (an unlisted transport) count as unavailable.
		return getNetworkType(context) <= 0;
	}
	
	// Method to check whether the current thread is the main thread
	public static boolean isOnMainThread() {
		// A thread without a Looper is reported as not the main thread.
		Looper looper = Looper.myLooper();
		if (looper == null || Looper.getMainLooper() == null) {
			System.out.println("Looper is null");
			return false;
		}
		return looper == Looper.getMainLooper();
	}
	
	// Method to send mail using chooser activity
	public static boolean sendMail(AppCompatActivity activity, String chooserTitle, String[] recipientList, String emailSub,
	                               String emailBody) {
		try {
			// The mailto: data with ACTION_SENDTO limits the chooser to mail apps. True only means
			// the chooser was started, not that anything was sent.
			Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
			mailIntent.setData(Uri.parse("mailto:"));
			mailIntent.putExtra(Intent.EXTRA_EMAIL, recipientList);
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSub);
			mailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
			activity.startActivity(Intent.createChooser(mailIntent, chooserTitle));
			return true;
		} catch (Throwable e) {
			Diagnostics.logError(activity, "SystemUtils", "Cannot open Mail Client\n");
		}
		return false;
	}
	
	// Method to describe a named value
	public static String formatValue(Object value, String name) {
		// A null value throws NullPointerException with the message "value". formatValue(5,
		// "Size") gives "Size value: 5".
		requireNotNull(value, "value");
		return name + " value: " + value;
	}
	
	// Method to open the given URL, falling back to copying it to the clipboard
	public static void openUrl(Context context, String url) {
		if (!isContextAlive(context)) {
			return;
		}
		try {
			if (!url.contains("http://") && !url.contains("https://")) {
				url = "http://".concat(url);
			}
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(myIntent);
		} catch (Throwable err) {
			copyToClipboard(context, url);
			FaceUtils.showAlert(context, context.getResources().getString(R.string.share_popup_title),
					context.getResources().getString(R.string.open_url_message));
		}
	}
	
	// Method to run a web search, falling back to copying the text to the clipboard
	public static void webSearch(Context context, String text) {
		if (!isContextAlive(context)) {
			return;
		}
		try {
			// Empty text does nothing at all, with no clipboard fallback. A failed search copies
			// the text and shows an alert.
			if (!text.isEmpty()) {
				Intent webSearchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
				webSearchIntent.putExtra("query", text);
				context.startActivity(webSearchIntent);
			}
		} catch (Throwable err) {
			copyToClipboard(context, text);
			FaceUtils.showAlert(context, context.getResources().getString(R.string.share_popup_title),
					context.getResources().getString(R.string.web_search_message));
		}
	}
	
	// Method to detect an ad blocker on the network or among the installed apps
	public static boolean isAdBlockerPresent(Context context) {
		boolean isAdBlockerPresentStatus = false;
		try {
			// Runs network requests and DNS lookups on the calling thread, so it belongs on a
			// background thread. Only a network type above 0 starts the probes. Any Throwable,
			// including a refused main-thread request, yields false.
			boolean isNetworkPresent = getNetworkType(context) > 0;
			if (isNetworkPresent) {
				int httpStatus = getHttpStatus("https://doubleclick.net/");
				// A status outside 100–499 from the ad-serving host suggests blocking. That
				// includes 0 for an I/O failure, 503 for a refused connection and 525 for a failed
				// handshake. Only then are the ad hostnames resolved, looking for loopback or 0.x
				// sinkhole addresses.
				if (httpStatus <= 99 || httpStatus >= 500) {
					try {
						String[] blackListTest = new String[]{"admob.com",
								"googleads.g.doubleclick.net"};
						for (int i = 0; i < 2; i++) {
							String testUrl = blackListTest[i];
							InetAddress address = InetAddress.getByName(testUrl);
							String valueIs = address.getHostAddress();
							if (valueIs != null && (valueIs.substring(0, 3).contains("127")
									|| valueIs.trim().startsWith("0."))) {
								isAdBlockerPresentStatus = true;
								break;
							}
						}
					} catch (Throwable e1) {
						// Ignore the exception
					}
					// If DNS showed nothing, a general host is probed. Only when it answers with
					// 100–499, which proves the network works, are installed packages searched.
					// The first listed package found counts as a blocker.
					if (!isAdBlockerPresentStatus) {
						httpStatus = getHttpStatus("https://google.com/");
						if (httpStatus > 99 && httpStatus < 500) {
							String[] packages = new String[]{
									"org.jak_linux.dns66",
									"com.adguard.android",
									"org.adblockplus.android",
									"org.blokada.origin.alarm",
									"tw.fatminmin.xposed.minminguard",
									"com.xad",
									"org.adaway",
									"com.savageorgiev.blockthis",
									"com.seven.adclear",
									"com.getadhell.androidapp",
									"com.atejapps.advanish",
									"com.bigtincan.android.adfree",
									"com.bigtincan.adfree",
									"com.layoutxml.sabs",
									"com.layoutxm1.sabs",
									"com.layoutxm1.mai",
									"com.hugomon.sabs",
									"com.fusionjack.adhell3",
									"com.fiendfyre.adhell2",
									"com.fiendfyre.AdHell2",
									"cep.block4ads.tool",
									"com.fiendfyre.AdHell133722",
									"de.ub0r.android.adBlock",
									"com.spaceship.netprotect",
									"com.seven.adclear.fsb"};
							for (String packageToFind : packages) {
								PackageManager pm = context.getPackageManager();
								PackageInfo pkgInfo = null;
								try {
									pkgInfo = pm.getPackageInfo(packageToFind, 0);
								} catch (PackageManager.NameNotFoundException e1) {
									// Ignore the exception
								}
								if (pkgInfo != null) {
									isAdBlockerPresentStatus = true;
									break;
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			isAdBlockerPresentStatus = false;
		}
		return isAdBlockerPresentStatus;
	}
	
	/**
	 * Only the connect timeout is set, to 1000 ms. ConnectException maps to 503 and
	 * SSLHandshakeException to 525. Any other IOException, including an unknown host or a
	 * malformed URL, maps to 0. The two specific catches must stay before the IOException catch,
	 * since both are subclasses of it.
	 */
	public static int getHttpStatus(String urlString) {
		int responseCode;
		try {
			URL connectionTestUrl = new URL(urlString);
			HttpURLConnection connectionTest = (HttpURLConnection)connectionTestUrl.openConnection();
			//This is in millisecond
			connectionTest.setConnectTimeout(1000);
			connectionTest.connect();
			responseCode = connectionTest.getResponseCode();
		} catch (ConnectException e) {
			return 503;
		} catch (SSLHandshakeException e) {
			return 525;
		} catch (IOException e) {
			return 0; // Default to 0
		}
		return responseCode;
	}
	
	// Method to launch camera
	public static void launchCamera(Activity activity) {
		// Returns at once when ensurePermissions reports that the camera permission is not yet
		// held. The request code 2 goes to that permission request.
		if (!PermissionUtils.ensurePermissions(activity, new String[]{"android.permission.CAMERA"}, 2)) {
			return;
		}
		int requestCode = 9;
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// FileProvider.getUriForFile throws when no provider with this authority is set up. The
		// capture is written to temp.jpg in the app's external Pictures directory, overwritten on
		// each shot, and the result arrives with request code 9.
		String authority = activity.getApplicationContext().getPackageName() + ".provider";
		File externalFile = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		Uri imageUri = FileProvider.getUriForFile(activity, authority, new File(externalFile, "temp.jpg"));
		intent.putExtra("output", imageUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		activity.startActivityForResult(intent, requestCode);
	}
	
	// Method to pick an image, starting in the camera folder unless the settings say otherwise
	public static void pickCameraImage(Activity activity) {
		// The default location is used only when the history setting is off and the auto setting
		// is on; both default to true. Otherwise the picker starts in DCIM/Camera, with the slash
		// pre-encoded as buildInitialUri needs. A null from buildInitialUri is simply not passed
		// on.
		if (!FaceUtils.getPreferences(activity).getBoolean(activity.getResources().getString(R.string.home_documents_history_key), true) && FaceUtils.getPreferences(activity).getBoolean(activity.getResources().getString(R.string.home_documents_auto_key), true)) {
			// Open the picker at its default location
			launchImagePicker(activity, null);
		} else {
			// Open the picker in the camera folder
			launchImagePicker(activity, buildInitialUri(activity, Environment.DIRECTORY_DCIM + "%2FCamera"));
		}
	}
	
	// Method to launch file picker
	public static void launchImagePicker(Activity activity, Uri homeDir) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// EXTRA_INITIAL_URI is supported from API 26, so older platforms ignore homeDir. The
		// result comes back with request code 7.
		if (homeDir != null && Build.VERSION.SDK_INT >= 26) {
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, homeDir);
		}
		activity.startActivityForResult(
				Intent.createChooser(intent, activity.getResources().getString(R.string.title_pick_image)),
				7);
	}
	
	// Method to launch directory picker
	public static void launchDirectoryPicker(Activity activity, Uri homeDir, int forceIndex) {
		Intent intent;
		// forceIndex -1, or a platform below API 29, uses the generic tree picker. Indices 0–2
		// select that storage volume only if it exists. Asking for index 2 with two volumes leaves
		// index at -1, which posts code 2 (only on the main thread) and falls back to the generic
		// picker. The result arrives with request code 3.
		if (forceIndex != -1 && Build.VERSION.SDK_INT >= 29) {
			StorageManager sm = (StorageManager)activity.getSystemService(Context.STORAGE_SERVICE);
			List<StorageVolume> volumes = sm.getStorageVolumes();
			int index = -1;
			if (volumes.isEmpty()) {
				/* Ignore */
			} else if (forceIndex == 0) {
				index = 0;
			} else if (volumes.size() > 1 && forceIndex == 1) {
				index = 1;
			} else if (volumes.size() > 2 && forceIndex == 2) {
				index = 2;
			}
			StorageVolume volume = null;
			if (index == -1) {
				System.out.println("Volume not found!");
				if (isContextAlive(activity) && isOnMainThread()) {
					activity.runOnUiThread(new ActivityAction(activity, 2));
				}
			} else {
				volume = volumes.get(index);
			}
			if (volume != null) {
				intent = volume.createOpenDocumentTreeIntent();
			} else {
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
			}
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
		}
		if (homeDir != null && Build.VERSION.SDK_INT >= 26) {
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, homeDir);
		}
		activity.startActivityForResult(
				Intent.createChooser(intent, activity.getResources().getString(R.string.select_location)),
				3);
	}
	
	// Maps a single inset type bit to its index
	public static int typeToIndex(int type) {
		// Maps a single power-of-two bit to its exponent: 1 gives 0, 16 gives 4 and 256 gives 8.
		// Zero, combined bits such as 3, and higher bits all throw.
		switch (type) {
			case 1:
				return 0;
				
			case 2:
				return 1;
				
			case 4:
				return 2;
				
			case 8:
				return 3;
				
			case 16:
				return 4;
				
			case 32:
				return 5;
				
			case 64:
				return 6;
				
			case 128:
				return 7;
				
			case 256:
				return 8;
		}
		throw new IllegalArgumentException(
				Concat.of(type, "type needs to be >= FIRST and <= LAST, type="));
	}
	
	public static final boolean isClosed(Object value) {
		return value == closedSentinel;
	}
	
	public static void checkArgument(boolean condition, String message) {
		if (!condition) {
			throw new IllegalArgumentException(message);
		}
	}
	
	public static void checkNonNegative(int value) {
		if (value < 0) {
			throw new IllegalArgumentException();
		}
	}
	
	public static void requireNotNull(Object value, String message) {
		if (value == null) {
			throw new NullPointerException(message);
		}
	}
	
	// Method to suppress layout; older platforms may lack the method, then it is no longer tried
	public static void suppressLayoutCompat(ViewGroup group, boolean suppress) {
		// From API 29 the call is made directly. On older platforms it is tried once, and a
		// NoSuchMethodError clears trySuppressLayout so later calls there do nothing.
		if (Build.VERSION.SDK_INT >= 29) {
			ViewGroupHelper.suppressLayout(group, suppress);
		} else if (trySuppressLayout) {
			try {
				ViewGroupHelper.suppressLayout(group, suppress);
			} catch (NoSuchMethodError e) {
				trySuppressLayout = false;
			}
		}
	}
	
	/**
	 * Only IOException is swallowed; runtime exceptions from close still reach the caller.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				/* ignore */
			}
		}
	}
	
	// Closes the resource; a failure while closing is attached to the given cause
	public static final void closeFinally(Closeable closeable, Throwable cause) throws IOException {
		// Callers pass the exception thrown by the body, or null. With no pending cause, a close
		// failure propagates. With one, the close failure is attached to it as suppressed, so the
		// body's exception stays the primary one.
		if (cause == null) {
			closeable.close();
		} else {
			try {
				closeable.close();
			} catch (Throwable closeException) {
				Diagnostics.addSuppressed(cause, closeException);
			}
		}
	}
	
	public static final void deliverUndelivered(ElementHandler onUndeliveredElement, Object element, ExecutionContext context) {
		// Nothing happens when the handler succeeds. A failure is wrapped by invokeSafely and
		// passed with the context to FloatFormatter.handleException.
		UndeliveredException ex = invokeSafely(onUndeliveredElement, element, null);
		if (ex != null) {
			FloatFormatter.handleException(context, ex);
		}
	}
	
	public static final UndeliveredException invokeSafely(
			ElementHandler onUndeliveredElement,
			Object element,
			UndeliveredException undeliveredException) {
		try {
			onUndeliveredElement.invoke(element);
		} catch (Throwable t) {
			// The first failure creates a new wrapping exception. Later failures are added as
			// suppressed to the one passed in, which is then returned. A caller can thread the
			// result through calls for many elements to gather every failure into one exception. A
			// failure identical to the passed exception's cause gets a fresh wrapper instead.
			if (undeliveredException == null || undeliveredException.getCause() == t) {
				return new UndeliveredException("Exception in undelivered element handler for " + element, t);
			} else {
				Diagnostics.addSuppressed(undeliveredException, t);
			}
		}
		return undeliveredException;
	}
	
	public static ObjectAnimator createTransitionAnimator(
			View view,
			ViewValues edge,
			int childWidth,
			int childHeight,
			float startX,
			float startY,
			float endX,
			float endY,
			TimeInterpolator interpolator,
			Visibility visibility) {
		
		float terminalX = view.getTranslationX();
		float terminalY = view.getTranslationY();
		// When the edge view carries a position tag, the start is rebuilt from it. For example,
		// position [300, 200] with child size 100x50 and no current translation gives a start of
		// (200, 150).
		int[] position = (int[])edge.view.getTag(TransitionIds.transition_position);
		if (position != null) {
			startX = (float)(position[0] - childWidth) + terminalX;
			startY = (float)(position[1] - childHeight) + terminalY;
		}
		// The view is moved to the start before the no-motion check. When start equals end, it is
		// left there and null is returned instead of an animator.
		view.setTranslationX(startX);
		view.setTranslationY(startY);
		if (startX == endX && startY == endY) {
			return null;
		}
		ObjectAnimator anim =
				ObjectAnimator.ofPropertyValuesHolder(
						view,
						PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startX, endX),
						PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startY, endY));
		// The original translation is handed to one listener. That listener is registered on both
		// the transition and the animator, so it hears the events of each.
		TranslationListener listener =
				new TranslationListener(view, edge.view, terminalX, terminalY);
		visibility.addListener(listener);
		anim.addListener(listener);
		anim.setInterpolator(interpolator);
		return anim;
	}
	
	public static ExecutionContext plusContext(ContextElement element, ExecutionContext context) {
		requireNotNull(context, "context");
		return ContextOps.combine(element, context);
	}
	
	public static ExecutionContext minusKeyOf(ContextElement context, ContextKey key) {
		requireNotNull(key, "key");
		// Treats the element as a one-entry context. Removing its own key leaves
		// EmptyContext.INSTANCE, any other key leaves it unchanged, and a null key throws.
		return FaceUtils.areEqual(context.getKey(), key) ? EmptyContext.INSTANCE : context;
	}
	
	public static ContextElement getElement(ContextElement context, ContextKey key) {
		requireNotNull(key, "key");
		// Returns the element itself when its key matches, otherwise null.
		return !FaceUtils.areEqual(context.getKey(), key) ? null : context;
	}
	
	// Before API 28, replays a key event to the view that captured its key code
	public static boolean dispatchUnhandledKey(View view, KeyEvent event) {
		boolean handled = false;
		// From API 28 this always returns false. Earlier, per-view state is kept in a view tag. A
		// weak reference to the last event makes a repeat call with the same event object return
		// false, without dispatching twice.
		if (Build.VERSION.SDK_INT < 28) {
			int managerTag = CoreIds.tag_unhandled_key_event_manager;
			UnhandledKeyState state = (UnhandledKeyState)view.getTag(managerTag);
			Reference targetViewReference = null;
			if (state == null) {
				state = new UnhandledKeyState();
				state.viewsWithListeners = null;
				state.capturedKeys = null;
				state.lastEvent = null;
				view.setTag(managerTag, state);
			}
			Reference lastEventReference = state.lastEvent;
			if (lastEventReference == null || lastEventReference.get() != event) {
				state.lastEvent = new WeakReference<>(event);
				if (state.capturedKeys == null) {
					state.capturedKeys = new SparseArray<>();
				}
				SparseArray capturedKeys = state.capturedKeys;
				// An up event takes the captured target for its key code and removes it, ending
				// the capture. Other actions look the target up without removing it.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					int index = capturedKeys.indexOfKey(event.getKeyCode());
					if (index >= 0) {
						targetViewReference = (WeakReference)capturedKeys.valueAt(index);
						capturedKeys.removeAt(index);
					}
				}
				if (targetViewReference == null) {
					targetViewReference = (WeakReference)capturedKeys.get(event.getKeyCode());
				}
				if (targetViewReference != null) {
					View targetView = (View)targetViewReference.get();
					// Only an attached target gets the event, passed to its last registered
					// listener. The result is reported as handled whenever a target reference
					// existed, even if its view was gone.
					if (targetView != null && targetView.isAttachedToWindow()) {
						ArrayList listeners = (ArrayList)targetView.getTag(CoreIds.tag_unhandled_key_listeners);
						if (listeners != null) {
							int last = listeners.size() - 1;
							if (last >= 0) {
								((KeyEventHandler)listeners.get(last)).superDispatchKeyEvent(event);
							}
						}
					}
					handled = true;
				}
			}
		}
		return handled;
	}
	
	// Method to dispatch a key event the way the framework does before API 28
	public static boolean preDispatchKeyEvent(KeyEventHandler compatHandler, View view,
	                                          Window.Callback callback, KeyEvent event) {
		// A null handler returns false, and from API 28 the handler's own dispatch is used.
		// Earlier, an activity gets its steps in order: user-interaction notice, the action bar's
		// menu-key hook found by reflection, the window, the decor view, and finally
		// KeyEvent.dispatch. Each step returns true as soon as one consumes the event.
		if (compatHandler == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= 28) {
			return compatHandler.superDispatchKeyEvent(event);
		}
		
		// Emulate the behavior for < API 28
		if (callback instanceof Activity) {
			Activity activity = (Activity)callback;
			activity.onUserInteraction();
			Window win = activity.getWindow();
			if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
				ActionBar actionBar = activity.getActionBar();
				if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && actionBar != null) {
					// If the action bar consumes the event, then return true
					if (!menuKeyLookupDone) {
						try {
							menuKeyEventMethod = actionBar.getClass().getMethod(
									"onMenuKeyEvent", KeyEvent.class);
						} catch (NoSuchMethodException ignored) {
							// ignore
						}
						menuKeyLookupDone = true;
					}
					if (menuKeyEventMethod != null) { // noinspection TryWithIdenticalCatches
						try {
							Object result = menuKeyEventMethod.invoke(actionBar, event);
							// The reflected method returns a boxed Boolean; only a non-null true
							// counts as consumed.
							if (result != null && (boolean)result) {
								return true;
							}
						} catch (IllegalAccessException e) {
							// ignore
						} catch (InvocationTargetException e) {
							// ignore
						}
					}
				}
			}
			if (win.superDispatchKeyEvent(event)) {
				return true;
			}
			View decorView = win.getDecorView();
			if (ViewCompatStore.dispatchKey(decorView, event)) {
				return true;
			}
			return event.dispatch(activity, (decorView != null) ? decorView.getKeyDispatcherState() : null, activity);
		}
		
		if (callback instanceof Dialog) {
			Dialog dialog = (Dialog)callback;
			// The dialog's private key-listener field is looked up once and made accessible. If it
			// is missing, the listener step is skipped and the window, decor view and
			// KeyEvent.dispatch are tried in turn.
			if (!onKeyLookupDone) {
				try {
					onKeyListenerField = Dialog.class.getDeclaredField(
							"mOnKeyListener");
					onKeyListenerField.setAccessible(true);
				} catch (NoSuchFieldException ignored) {
					// ignore
				}
				onKeyLookupDone = true;
			}
			// See if dialog has a listener and consumes the event
			DialogInterface.OnKeyListener keyListener = null;
			if (onKeyListenerField != null) {
				try {
					keyListener =
							(DialogInterface.OnKeyListener)onKeyListenerField.get(dialog);
				} catch (IllegalAccessException ignored) {
					// ignore
				}
			}
			if (keyListener != null && keyListener.onKey(dialog, event.getKeyCode(), event)) {
				return true;
			}
			Window win = dialog.getWindow();
			if (win.superDispatchKeyEvent(event)) {
				return true;
			}
			View decorView = win.getDecorView();
			if (ViewCompatStore.dispatchKey(decorView, event)) {
				return true;
			}
			return event.dispatch(dialog,
					(decorView != null) ? decorView.getKeyDispatcherState() : null, dialog);
		}
		
		// Neither an activity nor a dialog: the given view gets the first chance, then the
		// handler's own dispatch.
		return (view != null && ViewCompatStore.dispatchKey(view, event))
				|| compatHandler.superDispatchKeyEvent(event);
	}
	
	// Finds the segment with at least the given id, appending new segments as needed
	public static final Object findSegmentOrCreate(long id, BufferSegment startSegment) {
		// Walks forward from startSegment and returns the first segment whose id is at least the
		// requested one and that is not removed. A closedSentinel in any next link is returned as
		// is. At the tail, a segment with the next id is linked by compare-and-set. Starting at id
		// 3 for id 5 on a chain ending at 3 creates 4, then 5, and returns 5.
		SegmentNode s = startSegment;
		SegmentFactory factory = SegmentFactory.INSTANCE;
		while (true) { // Go through the existing segments
			long createdId = s.id;
			if (createdId >= id && !s.isRemoved()) {
				return s;
			}
			Object tryingNode = Companion.nextUpdater.get(s);
			if (tryingNode == closedSentinel) {
				return closedSentinel;
			}
			SegmentNode node = (SegmentNode)tryingNode;
			if (node != null) {
				s = node;
				continue;
			}
			SegmentNode newTail =
					factory.create(createdId + 1L, s);
			// The CAS is retried only while the next link is still empty. Once another thread
			// links its own node, the loop ends, newTail is dropped, and the outer loop follows
			// that thread's node. On success, a tail removed in the meantime is unlinked now that
			// it has a successor.
			do {
				if (Companion.nextUpdater.compareAndSet(s, null, newTail)) {
					// Successfully added a new segment.
					// In the case when the old segment is cancelled, remove it
					if (s.isRemoved()) {
						s.remove();
					}
					s = newTail;
					break;
				}
			} while (Companion.nextUpdater.get(s) == null);
		}
	}
	
	/**
	 * Unwraps a result of findSegmentOrCreate. The closed sentinel throws IllegalStateException,
	 * so callers that expect a closed chain should test isClosed first.
	 */
	public static final SegmentNode requireSegment(Object segmentOrClosed) {
		if (segmentOrClosed == closedSentinel)
			throw new IllegalStateException("Does not contain segment");
		
		return (SegmentNode)segmentOrClosed;
	}
	
	/**
	 * Default hooks: prepare does nothing and isActive reports false unless a subclass overrides
	 * them.
	 */
	public void prepare() {}
	
	public boolean isActive() {
		return false;
	}
	
	public abstract void onFailure(Throwable error);
	
	public abstract void onPayload(Payload payload);
	
	public abstract SystemUtils withHandler(String name, ElementHandler handler);
	
	public abstract void start();
	
	public abstract void stop();
	
	public abstract Object getResult();
}
