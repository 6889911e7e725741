package galsatia.pgs.com.galsatia.features.journals.view.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.journal.viewmodel.JournalViewModel
import app.share.ShareHelper
import app.ui.binding.JournalSendBinding
import app.util.EventObserver
import app.util.ViewModelFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView
import java.io.File
import javax.inject.Inject

/**
 * Edits one journal note: its text and photo. The result is RESULT_OK once the change is stored, so
 * the journal page reloads and syncs.
 */
class AddOrEditJournalActivity : BaseActivity() {

    companion object {
        private const val EXTRA_DAILY_POSITION = "EXTRA_DAILY_POSITION"
        private const val EXTRA_UUID = "EXTRA_UUID"
        private const val EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL"
        private const val REQUEST_TAKE_PICTURE = 1301
        private const val REQUEST_PICK_IMAGE = 1302
        private const val REQUEST_CAMERA_PERMISSION = 1303
        private const val STATE_PHOTO_URI = "STATE_PHOTO_URI"
        private const val STATE_JOURNAL_SHOWN = "STATE_JOURNAL_SHOWN"

        /** [imageUrl] is the day picture shown behind the note. */
        fun createIntent(context: Context, dailyPosition: Int, itineraryId: Long, uuid: String, imageUrl: String?): Intent {
            val intent = Intent(context, AddOrEditJournalActivity::class.java)
            putItineraryId(intent, itineraryId)
            intent.putExtra(EXTRA_DAILY_POSITION, dailyPosition)
            intent.putExtra(EXTRA_UUID, uuid)
            intent.putExtra(EXTRA_IMAGE_URL, imageUrl)
            return intent
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<JournalViewModel>

    private val viewModel: JournalViewModel by viewModels { viewModelFactory }

    private lateinit var binding: JournalSendBinding

    /** Where the camera writes the photo being taken. */
    private var photoUri: Uri? = null

    /** Whether the stored journal has already been put into the editor. */
    private var journalShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photoUri = savedInstanceState?.getParcelable(STATE_PHOTO_URI)
        journalShown = savedInstanceState?.getBoolean(STATE_JOURNAL_SHOWN) ?: false
        binding = JournalSendBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar.toolbar)

        intent.getStringExtra(EXTRA_IMAGE_URL)?.let {
            Glide.with(this).load(it).into(binding.journalDailyImage)
        }
        val addNote = binding.journalAddNoteView
        addNote.setSaveBtnMode(AddNoteView.SaveBtnMode.MODE_SAVE_CHANGES)
        addNote.listener = object : AddNoteView.AddNoteListener {
            override fun onSendClicked() {
                addNote.setNoteLoading(true)
                viewModel.sendJournal(intent.getIntExtra(EXTRA_DAILY_POSITION, 0), addNote.noteText, viewModel.imagePath)
            }

            override fun onPhotoClicked(arg: AddNoteView.PhotoBtnMode) {
                if (arg == AddNoteView.PhotoBtnMode.MODE_PHOTO_REMOVE) {
                    showPhoto(null)
                } else {
                    AlertDialog.Builder(this@AddOrEditJournalActivity)
                            .setTitle(R.string.take_picture)
                            // Index 0 takes a photo with the camera; any other picks an image.
                            .setItems(R.array.add_photo_journal_options) { _, which ->
                                if (which == 0) takePicture() else pickImage()
                            }
                            .show()
                }
            }
        }

        viewModel.itineraryId = itineraryId
        viewModel.journalUuid = intent.getStringExtra(EXTRA_UUID)
        viewModel.journalLiveData.observe(this, Observer { journal ->
            if (journalShown) {
                showPhoto(viewModel.imagePath)
            } else {
                addNote.noteText = journal.content
                showPhoto(journal.asset?.localPath)
                journalShown = true
            }
        })
        viewModel.imageUrlLiveData.observe(this, EventObserver { path ->
            addNote.setNoteLoading(false)
            showPhoto(path)
        })
        viewModel.errorLiveData.observe(this, EventObserver { (message, _) ->
            addNote.setNoteLoading(false)
            message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        })
        viewModel.journalResult.observe(this, EventObserver {
            setResult(Activity.RESULT_OK)
            finish()
        })
        if (savedInstanceState == null) {
            viewModel.journalUuid?.let { viewModel.loadJournal(it) }
        }
    }

    private fun showPhoto(path: String?) {
        val addNote = binding.journalAddNoteView
        viewModel.imagePath = path
        addNote.clearPhoto()
        if (path.isNullOrEmpty()) {
            addNote.setImageVisibility(View.GONE)
            addNote.setPhotoBtnMode(AddNoteView.PhotoBtnMode.MODE_PHOTO_ADD)
        } else {
            addNote.setImageVisibility(View.VISIBLE)
            addNote.setPhotoBtnMode(AddNoteView.PhotoBtnMode.MODE_PHOTO_REMOVE)
            // A new photo may be saved under the path of the old one, so nothing is cached.
            Glide.with(this).load(path)
                    .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(addNote.photoIv!!)
        }
    }

    private fun takePicture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            photoUri = ShareHelper().getFileUri(this, File.createTempFile("journal_", ".jpg", cacheDir))
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, REQUEST_TAKE_PICTURE)
        }
    }

    private fun pickImage() {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_PHOTO_URI, photoUri)
        outState.putBoolean(STATE_JOURNAL_SHOWN, journalShown)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            takePicture()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val uri = when (requestCode) {
                REQUEST_TAKE_PICTURE -> photoUri
                REQUEST_PICK_IMAGE -> data?.data
                else -> null
            }
            if (uri != null) {
                binding.journalAddNoteView.setNoteLoading(true)
                viewModel.loadImage(applicationContext, uri, resources.displayMetrics)
            }
        }
    }
}
