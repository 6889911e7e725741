/*
 * Provides a note-entry panel with a text field, a photo image, a progress indicator, and save and
 * photo buttons. The constructor does all setup in order: it styles the container, reads a boolean
 * attribute that picks one of two layouts, inflates that layout, looks up the children and
 * attaches click listeners. Clicks go to an optional listener, and the photo click carries a
 * remembered photo mode. setNoteLoading disables that mode and later restores it.
 */
package galsatia.pgs.com.galsatia.features.journals.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galsatia.apps.redmountain.R
import androidx.appcompat.widget.LinearLayoutCompat

class AddNoteView : LinearLayoutCompat {

    // When set, the layout without the scroll container is used
    private var compact = false

    /**
     * Holds the last non-disabled photo mode, so it is always ADD or REMOVE. setPhotoBtnMode never
     * stores MODE_PHOTO_DISABLED, which lets the mode be re-applied when loading ends.
     */
    private var photoBtnMode = AddNoteView.PhotoBtnMode.MODE_PHOTO_ADD

    var listener: AddNoteView.AddNoteListener? = null

    val noteEt: EditText?
        get() = noteEditText

    var noteText: String?
        get() = noteEditText!!.text.toString()
        set(value) {
            noteEditText!!.setText(value)
        }

    val photoIv: ImageView?
        get() = photoImage

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.init(attrs)
    }

    /**
     * These null initializers run before the constructor body calls init, so the views that
     * inflateLayout assigns are not reset afterwards.
     */
    private var noteEditText: EditText? = null
    private var photoImage: ImageView? = null
    private var sendButton: TextView? = null
    private var photoButton: TextView? = null
    private var photoProgress: View? = null

    private fun init(attrs: AttributeSet?) {
        this.initContainer()
        if (attrs != null) {
            val array = this.getContext().obtainStyledAttributes(attrs, R.styleable.AddNoteView)
            // Index 0 is the first entry of the AddNoteView styleable; defaults to the scrolling
            // layout.
            this.compact = array.getBoolean(0, false)
            // Returns the TypedArray for reuse; it must not be read after this call.
            array.recycle()
        } else {
            this.compact = false
        }

        this.inflateLayout(this.context)
    }

    private fun inflateLayout(context: Context) {
        if (this.compact) {
            inflate(context, R.layout.view_journals_add_note, this)
        } else {
            inflate(context, R.layout.view_journals_add_note_with_scroll, this)
        }

        // Each cast throws if the inflated layout lacks the id or holds a different view type
        // there.
        this.noteEditText = this.findViewById<View>(R.id.noteEditText) as EditText
        this.photoImage = this.findViewById<View>(R.id.photoTakenImage) as ImageView
        this.sendButton = this.findViewById<View>(R.id.sendButton) as TextView
        this.photoButton = this.findViewById<View>(R.id.photoButton) as TextView
        this.photoProgress = this.findViewById(R.id.photoPb)
        this.setClickListeners()
    }

    private fun setClickListeners() {
        this.sendButton!!.setOnClickListener {
            if (listener != null) {
                listener!!.onSendClicked()
            }

        }
        this.photoButton!!.setOnClickListener {
            if (listener != null) {
                // Passes the remembered mode so the listener can tell whether to add or remove a
                // photo.
                listener!!.onPhotoClicked(photoBtnMode)
            }
        }
    }

    private fun initContainer() {
        // As an ARGB int, -1 is opaque white, and orientation 1 is vertical.
        this.setBackgroundColor(-1)
        this.orientation = 1
    }

    fun focusNoteEditText() {
        this.noteEditText!!.requestFocus()
        val pos = this.noteEditText!!.text.length
        // Start and end are both the text length, so the cursor lands after the last character
        // with nothing selected; for "abc" this is setSelection(3, 3).
        this.noteEditText!!.setSelection(pos, this.noteEditText!!.text.length)
    }

    fun clearPhoto() {
        this.photoImage!!.setImageDrawable(null)
    }

    fun setImageVisibility(visibility: Int) {
        this.photoImage!!.visibility = visibility
    }

    /**
     * While loading, the progress view shows and both buttons are disabled. When loading ends, the
     * save button returns to MODE_SAVE (never MODE_SAVE_CHANGES) and the photo button returns to
     * its remembered mode and label.
     */
    fun setNoteLoading(loading: Boolean) {
        this.photoProgress!!.visibility = if (loading) View.VISIBLE else View.GONE
        this.setSaveBtnMode(if (loading) AddNoteView.SaveBtnMode.MODE_SAVE_DISABLED else AddNoteView.SaveBtnMode.MODE_SAVE)
        this.setPhotoBtnMode(if (loading) AddNoteView.PhotoBtnMode.MODE_PHOTO_DISABLED else this.photoBtnMode)
    }

    fun setPhotoBtnMode(mode: AddNoteView.PhotoBtnMode) {
        // Disabling leaves photoBtnMode and the button label untouched, which is what lets
        // setNoteLoading(false) restore them.
        if (mode == AddNoteView.PhotoBtnMode.MODE_PHOTO_DISABLED) {
            this.photoButton!!.setEnabled(false)
        } else {
            this.photoBtnMode = mode
            this.photoButton!!.setEnabled(true)
            if (mode == AddNoteView.PhotoBtnMode.MODE_PHOTO_ADD) {
                this.photoButton!!.setText(R.string.take_picture)
            } else {
                this.photoButton!!.setText(R.string.remove_picture)
            }
        }

    }

    fun setSaveBtnMode(mode: AddNoteView.SaveBtnMode) {
        if (mode == AddNoteView.SaveBtnMode.MODE_SAVE_DISABLED) {
            this.sendButton!!.setEnabled(false)
        } else {
            this.sendButton!!.setEnabled(true)
            // MODE_SAVE_CHANGES reaches the else branch and gets the save-changes label.
            if (mode == AddNoteView.SaveBtnMode.MODE_SAVE) {
                this.sendButton!!.setText(R.string.save_note)
            } else {
                this.sendButton!!.setText(R.string.save_changes)
            }
        }

    }

    enum class SaveBtnMode {
        MODE_SAVE,
        MODE_SAVE_CHANGES,
        MODE_SAVE_DISABLED

    }

    enum class PhotoBtnMode {
        MODE_PHOTO_ADD,
        MODE_PHOTO_REMOVE,
        MODE_PHOTO_DISABLED

    }

    interface AddNoteListener {
        fun onPhotoClicked(arg: AddNoteView.PhotoBtnMode)

        fun onSendClicked()
    }
}
