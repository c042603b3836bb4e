/*
 * Robolectric tests drive the app's entry screen and its result screen from start to the share
 * intents, checking views, toasts and the intents each action starts. Before each test
 * resetSharedState clears static state left by an earlier test in the same sandbox. Tests that
 * call grantAll before starting let the permission check pass at once, while the one that skips it
 * sees Dexter open its own activity to ask. startResult opens the result screen directly with a
 * name extra, skipping the entry screen and its permission request.
 */
package galtezo.suyambusoftware.galtezo

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.content.FileProvider
import com.google.android.gms.ads.AdView
import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app = RuntimeEnvironment.getApplication()
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE
    )

    @Before
    fun resetSharedState() {
        // Dexter's single instance and FileProvider's roots would outlive one test in the sandbox.
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as HashMap<*, *>).clear()
    }

    private fun grantAll() = shadowOf(app).grantPermissions(*permissions)

    private fun startMain(): MainActivity {
        // The activity class comes from the manifest's launcher entry rather than being named, so
        // the cast fails at setup if the launcher is not a MainActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<MainActivity>
        return Robolectric.buildActivity(type, launch).setup().get()
    }

    private fun startResult(name: String): ResultActivity {
        val intent = Intent(app, ResultActivity::class.java).putExtra("user_Name", name)
        return Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
    }

    @Test
    fun startShowsEntryScreenAndAsksPermissions() {
        grantAll()
        val main = startMain()
        assertTrue(main.findViewById<View>(R.id.TOPadView) is AdView)
        assertTrue(main.findViewById<View>(R.id.Bottom_adView) is AdView)
        assertEquals(View.VISIBLE, main.findViewById<EditText>(R.id.txtEdit).visibility)
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.button).visibility)
        assertEquals("All permissions are granted by user!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun permanentlyDeniedPermissionIsToldToTheUser() {
        // No grantAll here, so the permission check cannot pass and the first started activity is
        // Dexter's request screen.
        val main = startMain()
        val asked = shadowOf(main).nextStartedActivity
        assertEquals(DexterActivity::class.java.name, asked.component!!.className)
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, asked).setup().get()
        val request = shadowOf(dexter).lastRequestedPermission
        assertEquals(permissions.toSet(), request.requestedPermissions.toSet())
        // Every requested permission is answered as denied, which should end in the toast checked
        // below.
        dexter.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(permissions.size) { PackageManager.PERMISSION_DENIED }
        )
        assertEquals("Storage Permision Required!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nameOpensResultWithAMeaning() {
        grantAll()
        val main = startMain()
        main.findViewById<EditText>(R.id.txtEdit).setText("Asha")
        main.findViewById<Button>(R.id.button).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, opened.component!!.className)
        assertEquals("Asha", opened.getStringExtra("user_Name"))

        // The intent MainActivity actually sent is reused, so the result screen sees exactly the
        // extra the click produced.
        val result = Robolectric.buildActivity(ResultActivity::class.java, opened).setup().get()
        assertEquals("Asha means...", result.findViewById<TextView>(R.id.getUserName).text.toString())
        val meaning = result.findViewById<TextView>(R.id.Meaning).text.toString()
        // The meaning is random or chosen per name, so only membership in the resource array is
        // checked, not a particular entry.
        assertTrue(meaning in app.resources.getStringArray(R.array.NameMeaning))
        // Up navigation is shown only if the DISPLAY_HOME_AS_UP bit is set among the action bar's
        // display options.
        assertTrue(result.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
    }

    @Test
    fun emptyNameIsRejected() {
        grantAll()
        val main = startMain()
        main.findViewById<Button>(R.id.button).performClick()
        assertEquals("Enter a Valid Input :(", ShadowToast.getTextOfLatestToast())
        // A rejected empty name must start nothing, so the started-activity queue stays empty.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun backImageAndUpArrowLeaveTheResult() {
        val byImage = startResult("Asha")
        byImage.findViewById<View>(R.id.BackImgV).performClick()
        assertTrue(byImage.isFinishing)

        val byArrow = startResult("Asha")
        shadowOf(byArrow).clickMenuItem(android.R.id.home)
        assertTrue(byArrow.isFinishing)
    }

    private fun assertSharedScreenshot(sent: Intent) {
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/*", sent.type)
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!
            .endsWith("https://play.google.com/store/apps/details?id=galtezo.suyambusoftware.galtezo"))
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("galtezo.suyambusoftware.galtezo.provider", uri.authority)
        // Assumes the provider maps the URI's last segment to a file directly under external
        // storage; the first two bytes must be the JPEG start-of-image marker.
        val jpeg = File(Environment.getExternalStorageDirectory(), uri.lastPathSegment!!).readBytes()
        assertEquals(0xFF.toByte(), jpeg[0])
        assertEquals(0xD8.toByte(), jpeg[1])
    }

    @Test
    fun shareSendsTheScreenshot() {
        grantAll()
        val result = startResult("Asha")
        result.findViewById<View>(R.id.ShareImgV).performClick()
        assertSharedScreenshot(shadowOf(result).nextStartedActivity)
    }

    @Test
    fun shareFailureIsToldToTheUser() {
        grantAll()
        val result = startResult("Asha")
        // Removing external storage makes the screenshot write fail, so the error toast and no
        // share intent are expected.
        Environment.getExternalStorageDirectory().deleteRecursively()
        result.findViewById<View>(R.id.ShareImgV).performClick()
        assertEquals("Some Error! ", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(result).nextStartedActivity)
    }

    @Test
    fun whatsappShareNeedsWhatsapp() {
        grantAll()
        val without = startResult("Asha")
        without.findViewById<View>(R.id.whatsapp).performClick()
        assertEquals("Whant's app not found!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(without).nextStartedActivity)

        // Installing a package named com.whatsapp is what lets the second click target it; the
        // first screen, made before the install, must refuse.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val with = startResult("Asha")
        with.findViewById<View>(R.id.whatsapp).performClick()
        val sent = shadowOf(with).nextStartedActivity
        // The share is pinned to that package, and otherwise it must carry the same screenshot as
        // the plain share.
        assertEquals("com.whatsapp", sent.`package`)
        assertSharedScreenshot(sent)
    }
}
