/*
 * Entry screen: after the layout is set, two banner ads are loaded, and a button reads the typed
 * name. If the field is empty, the button shows a centred toast; otherwise it opens ResultActivity
 * with the name as an intent extra. Once the listener is wired, onCreate asks Dexter for a batch
 * of permissions and reports the outcome with toasts. The extra key written here is the contract
 * with the result screen.
 */
package galtezo.suyambusoftware.galtezo

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class MainActivity : AppCompatActivity() {

    /**
     * setContentView must run first, because every findViewById below returns null until the
     * layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Each AdView gets its own freshly built AdRequest, so the top and bottom banners load
        // independently.
        val topadView: AdView = findViewById<AdView>(R.id.TOPadView)
        topadView.loadAd(AdRequest.Builder().build())
        val bbadView: AdView = findViewById<AdView>(R.id.Bottom_adView)
        bbadView.loadAd(AdRequest.Builder().build())

        val userNameText: EditText = findViewById<EditText>(R.id.txtEdit)
        val srchBtn = findViewById<Button>(R.id.button)
        srchBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Only an exactly empty string is rejected; input made only of spaces passes
                // through unchanged to the next screen.
                if (userNameText.text.toString() == "") {
                    Toast.makeText(this@MainActivity, "Enter a Valid Input :(", Toast.LENGTH_LONG
                        )
                        .apply {
                            // Gravity.CENTER with a y offset of 250 pixels moves the toast below
                            // the middle of the screen.
                            setGravity(Gravity.CENTER, 0, 250)
                            show()
                        }

                } else {


                    val resultIntet: Intent =
                        Intent(this@MainActivity, ResultActivity::class.java).apply {
                            // The key "user_Name" must match the one ResultActivity passes to
                            // getStringExtra, or the result screen reads null.
                            putExtra("user_Name", userNameText.text.toString())
                        }
                    startActivity(resultIntet)


                }


            }


        })
        // This runs on every onCreate, so the request is repeated whenever the activity is
        // recreated, for example after rotation.
        requiredPermission()








    }




    /**
     * Asks for all five permissions in one Dexter batch; the listener gets a single report
     * covering the whole set.
     */
    private fun requiredPermission()
    {
        // onSameThread delivers the callbacks on the calling thread, here the main thread, which
        // is what lets the listeners show toasts directly.
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_NETWORK_STATE
            )
            .withListener(object : MultiplePermissionsListener {
                // here we check whether all the permissions are granted by user and show a toast about the result
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted or not
                    if (report.areAllPermissionsGranted()) {
                        // all permissions are granted
                        Toast.makeText(
                            applicationContext, "All permissions are granted by user!",
                            Toast.LENGTH_SHORT
                        )
                            .show()

                        // check for permanent denial of any permission
                    }
                    // This is a separate if rather than an else, so it runs after the all-granted
                    // check whatever that check found.
                    if (report.isAnyPermissionPermanentlyDenied) {
                        // permission is denied permanently, we will show user a toast message.

                        Toast.makeText(
                            applicationContext, "Storage Permision Required!",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }

                // below is the permission call back method
                // we simply continue the permission request
                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Continuing straight away lets the system permission dialog show again
                    // without a custom rationale screen first.
                    token.continuePermissionRequest()
                }
            }).withErrorListener {
                // we are displaying a toast message for error message.
                Toast.makeText(applicationContext, "Some Error! ", Toast.LENGTH_SHORT)
                    .show()
            }
            .onSameThread()
            .check()
    } // required permision function



}
