/*
 * Shows the passed name with a meaning picked at random from a string array resource. Each of two
 * image buttons saves a JPEG snapshot of the whole window to the external storage root. It then
 * sends the snapshot with an ACTION_SEND intent: share offers it to any app, while wappshare pins
 * the intent to one package after checking that the package is installed. Both send paths turn the
 * file into a content URI through FileProvider, so the authority string must match a provider
 * declared in the manifest. Each button click starts a permission request but captures the screen
 * at once, without waiting for the answer.
 */
package galtezo.suyambusoftware.galtezo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.Random

class ResultActivity : AppCompatActivity() {

    private lateinit var back_ImgBtn: ImageView
    private lateinit var shareImgBtn: ImageView
    private lateinit var whapbtn: ImageView

    companion object {

        public var id: Int = 0
    }

    private var sharePath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        setContentView(R.layout.activity_result)
        shareImgBtn = findViewById<ImageView>(R.id.ShareImgV)
        back_ImgBtn = findViewById<ImageView>(R.id.BackImgV)
        whapbtn = findViewById<ImageView>(R.id.whatsapp)

        // The on-screen back image behaves like the system back button.
        back_ImgBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }


        });
        // The !! throws if the theme supplies no action bar; enabling the up arrow routes its taps
        // to onSupportNavigateUp.
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)

        // Null when the activity is started without the "user_Name" extra.
        val passedName: String? = this.getIntent().getStringExtra("user_Name")

        val userName = findViewById<TextView>(R.id.getUserName)
        val Meaning = findViewById<TextView>(R.id.Meaning)
        if (passedName !== "") {
            userName.setText(passedName + " means...")
        } else {
            userName.setText(" No data Found!")
        }
        val arraymeaning = resources.getStringArray(R.array.NameMeaning)
        // nextInt(size) gives an index from 0 to size-1, so a 5-item array yields 0 to 4; an empty
        // array makes nextInt throw. A new pick is made on every onCreate, so recreating the
        // screen can show a different meaning.
        Meaning.setText(arraymeaning[Random().nextInt(arraymeaning.size)])
        shareImgBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The capture below does not wait for the permission result; if writing is not
                // allowed, FileOutputStream throws and the catch shows the error toast.
                requiredPermission()
                val date = Date()
                // hh is a 12-hour clock, so 14:05:09 formats as 02:05:09. Two clicks in the same
                // second, or the same time twelve hours apart on one day, give the same name, and
                // the later file overwrites the earlier one.
                val fileName = DateFormat.format("yyyy-MM-dd_hh:mm:ss", date)
                try {
                    // The image is saved at the root of external storage, named from the current
                    // date and time formatted above plus ".jpeg".
                    val mPath =
                        Environment.getExternalStorageDirectory().toString() + "/" + fileName + ".jpeg"
                    // The decor view's root covers the whole window, so the snapshot includes the
                    // action bar and the buttons as well as the text.
                    val rootView = window.decorView.rootView
                    // The drawing cache is only built while it is enabled. createBitmap copies it,
                    // so the copy stays valid after the cache is switched off again.
                    rootView.isDrawingCacheEnabled = true
                    val bitmap = Bitmap.createBitmap(rootView.drawingCache)
                    rootView.isDrawingCacheEnabled = false
                    val imageFile = File(mPath)
                    val outputStream = FileOutputStream(imageFile)
                    val quality = 100
                    // Quality runs from 0 to 100, so 100 keeps the most detail and gives the
                    // largest file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                    outputStream.flush()
                    outputStream.close()
                    // Only the path is passed on; share rebuilds the File and its content URI from
                    // it.
                    share(imageFile.path)
                } catch (e: Throwable) {
                    // Catching Throwable also covers Errors such as running out of memory while
                    // building the bitmap; every failure ends in the same generic toast.
                    e.printStackTrace()
                    Toast.makeText(this@ResultActivity.applicationContext, "Some Error! ", Toast.LENGTH_SHORT)
                        .show()
                }


            }
        }) // share btn End here
        // The capture steps repeat those of the share button and differ only in handing the file
        // to wappshare.
        whapbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                requiredPermission()
                val date = Date()
                val fileName = DateFormat.format("yyyy-MM-dd_hh:mm:ss", date)
                try {
                    val mPath =
                        Environment.getExternalStorageDirectory().toString() + "/" + fileName + ".jpeg"
                    val rootView = window.decorView.rootView
                    rootView.isDrawingCacheEnabled = true
                    val bitmap = Bitmap.createBitmap(rootView.drawingCache)
                    rootView.isDrawingCacheEnabled = false
                    val imageFile = File(mPath)
                    val outputStream = FileOutputStream(imageFile)
                    val quality = 100
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                    outputStream.flush()
                    outputStream.close()
                    wappshare(imageFile.path)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    Toast.makeText(this@ResultActivity.applicationContext, "Some Error! ", Toast.LENGTH_SHORT)
                        .show()
                }


            }
        }) // whapbtn End here


    } // on create end here

    /**
     * Returning true tells the framework that the up navigation was handled here.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * getUriForFile throws IllegalArgumentException if the file lies outside the provider's
     * configured paths. The caller's try block turns that, and an ActivityNotFoundException from
     * startActivity, into the error toast.
     */
    private fun share(sharePath: String) {
        Log.d("ffff", sharePath)
        val file = File(sharePath)
        val photoURI = FileProvider.getUriForFile(
            this,
            "galtezo.suyambusoftware.galtezo.provider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        // The read grant lets the receiving app open the content URI without holding a storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val shareBody =
            "You can get Your name meanning here -> https://play.google.com/store/apps/details?id=galtezo.suyambusoftware.galtezo"
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        intent.putExtra(Intent.EXTRA_STREAM, photoURI)
        // Without a chooser, the system resolves the intent itself or asks the user which app to
        // use.
        startActivity(intent)
    }


    /**
     * Builds the same intent as share, but only after isAppInstalled confirms that the target
     * package is present; otherwise it shows a toast and sends nothing.
     */
    private fun wappshare(sharePath: String) {
        if (isAppInstalled(
                this@ResultActivity,
                "com.whatsapp"
            )
        ) {//check if whatsapp is installed or not
            Log.d("ffff", sharePath)
            val file = File(sharePath)
            val photoURI = FileProvider.getUriForFile(
                this@ResultActivity,
                "galtezo.suyambusoftware.galtezo.provider",
                file
            )
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"
            intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )

            val shareBody =
                "You can get Your name meanning here -> https://play.google.com/store/apps/details?id=galtezo.suyambusoftware.galtezo"
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);

            intent.putExtra(Intent.EXTRA_STREAM, photoURI)
            // setPackage limits delivery to that single app, so no other app is offered.
            intent.setPackage("com.whatsapp")
            startActivity(intent)
        } else {
            Toast.makeText(this@ResultActivity, "Whant's app not found!", Toast.LENGTH_LONG).show()
        }


    }

    /**
     * Requests the same five permissions as MainActivity, but shows no toast when every permission
     * is granted, only when one is permanently denied.
     */
    private fun requiredPermission() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_NETWORK_STATE
            )
            .withListener(object : MultiplePermissionsListener {
                // here we check whether any permission is permanently denied and tell the user with a toast
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted or not
                    if (report.areAllPermissionsGranted()) {
                        // all permissions are granted

                        // check for permanent denial of any permission
                    }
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
                    token.continuePermissionRequest()
                }
            }).withErrorListener {
                // we are displaying a toast message for error message.
                Toast.makeText(applicationContext, "Some Error! ", Toast.LENGTH_SHORT)
                    .show()
            }
            .onSameThread()
            .check()
    } // required permission function

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, which is mapped to
     * false. On Android 11 and later the lookup only sees packages the manifest makes visible.
     */
    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }


}
