/*
 * Backs a RecyclerView of journal entries that starts with fixed header rows: an optional day
 * indicator, then a row for writing a new note, then the entries. The number of header rows is
 * fixed at construction, and getItemViewType derives each row's type from its position alone. The
 * draft note's text, attached image path, loading flag and one-shot clear request live in the
 * adapter rather than in the views. Each notifyItemChanged(addPosition) rebinds the add row and
 * restores that state. Send, photo, arrow and edit clicks are passed to JournalViewModel.
 */
package features.journals.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.journal.viewmodel.JournalViewModel
import app.ui.binding.ItemJournalsListElementBinding
import app.ui.binding.ViewInspirationsDayIndicatorImpBinding
import app.ui.binding.ViewJournalsAddNewBinding
import app.ui.viewutils.SimpleTextWatcher
import app.ui.viewutils.setTextWithClickableUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.journals.view.adapter.ViewType
import galsatia.pgs.com.galsatia.features.journals.view.activity.ImagePreviewActivity
import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView
import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView.PhotoBtnMode
import galsatia.pgs.com.galsatia.features.journals.view.custom.DayIndicatorView
import galsatia.pgs.com.galsatia.features.journals.view.custom.DayIndicatorView.ArrowMode
import galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

@SuppressLint("DefaultLocale")
class JournalListAdapter(private val viewModel: JournalViewModel, model: DailyViewModel?) :
        RecyclerView.Adapter<JournalListAdapter.JournalViewHolder>() {

    /**
     * Header placeholders sit at the front and entries follow them; every mutation of the list is
     * wrapped in LOCK.
     */
    private val items = ArrayList<JournalItem>()
    /**
     * 2 when the day indicator row exists, otherwise 1; it is also the index where entries begin.
     */
    private val headerCount: Int
    /**
     * Index of the add-note row: 1 below the day indicator, or 0 when there is none.
     */
    private val addPosition: Int
    /**
     * Mirrors every edit of the note field into noteText, so the draft survives when the add row
     * is rebound or recycled.
     */
    private val textWatcher = object : SimpleTextWatcher {
        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            setNoteText(sequence.toString())
        }
    }
    /**
     * A non-empty path switches the add row into its photo-shown state on the next bind.
     */
    private var imagePath: String? = null
    private var noteText: String? = null
    private var noteLoading = false
    /**
     * One-shot request that the next bind of the add row consumes and resets.
     */
    private var clearNoteText = false
    /**
     * Captured when the day indicator row is bound, so setArrowMode does nothing before that
     * happens.
     */
    private var dayIndicator: DayIndicatorView? = null

    init {
        // The day header is added only for a supplied DailyViewModel whose view model is not
        // local-only; a null dayNumber shows as 0.
        if (model != null && !viewModel.isLocalOnly) {
            items.add(0, JournalItem(
                    null,
                    model.dayNumber ?: 0,
                    model.dateText,
                    null,
                    null,
                    null,
                    false,
                    false,
                    model.arrowMode.toJournalMode()
            ))
            // replaceItems keeps only items whose uuid is null, so these placeholders stay at the
            // front only while their uuid is null.
            items.add(1, JournalItem())
            headerCount = 2
            addPosition = 1
        } else {
            items.add(0, JournalItem())
            headerCount = 1
            addPosition = 0
        }
    }

    /**
     * The flag plus a rebind clear the draft exactly once, because bindAddItem resets the flag
     * after clearing.
     */
    fun requestClearNote() {
        LogUtils.logDebugWithTag(TAG, "set clearNoteText true")
        clearNoteText = true
        notifyItemChanged(addPosition)
    }

    /**
     * Position counts the header rows; the add row is rebound too, so it reapplies the draft state
     * after the shift.
     */
    fun removeItem(position: Int) {
        synchronized(LOCK) {
            items.removeAt(position)
        }
        notifyItemRemoved(position)
        notifyItemChanged(addPosition)
    }

    fun getNoteText(): String? {
        return noteText
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), yield null instead of indexing
     * the list.
     */
    fun getItem(position: Int): JournalItem? {
        return if (position < 0) null else items[position]
    }

    /**
     * Inserting at headerCount puts the newest entry directly under the headers; for example, with
     * the day indicator shown it goes to index 2.
     */
    fun addItem(item: JournalItem) {
        synchronized(LOCK) {
            items.add(headerCount, item)
        }
        notifyItemInserted(headerCount)
        notifyItemChanged(addPosition)
    }

    /**
     * The view type comes from the position, so each holder's binding must match the layout that
     * onCreateViewHolder chose for that position.
     */
    override fun onBindViewHolder(holder: JournalViewHolder, position: Int) {
        holder.bind(getItem(position), getItemViewType(position))
    }

    /**
     * Any view type other than the two header types inflates the journal entry layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JournalViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when {
            viewType == ViewType.DAY_INDICATOR.ordinal -> {
                JournalViewHolder(ViewInspirationsDayIndicatorImpBinding.inflate(inflater, parent, false))
            }
            viewType == ViewType.ADD_JOURNAL.ordinal -> {
                JournalViewHolder(ViewJournalsAddNewBinding.inflate(inflater, parent, false));
            }
            else -> {
                JournalViewHolder(ItemJournalsListElementBinding.inflate(inflater, parent, false));
            }
        }
    }

    /**
     * Only takes effect once the day indicator row has been bound and captured.
     */
    fun setArrowMode(arrowMode: ArrowMode) {
        dayIndicator?.applyArrowMode(arrowMode)
    }

    fun setImagePath(path: String?) {
        LogUtils.logDebugWithTag(TAG, "set image path $path")
        imagePath = path
        notifyItemChanged(addPosition)
    }

    /**
     * Drops every item with a non-null uuid and appends newItems after what remains; for example,
     * [day, add, e1, e2] becomes [day, add] followed by newItems.
     */
    fun replaceItems(newItems: Collection<JournalItem>) {
        synchronized(LOCK) {
            val iter = items.iterator()
            while (iter.hasNext()) {
                val item = iter.next()
                if (item.uuid != null) {
                    iter.remove()
                }
            }
            items.addAll(newItems)
        }
        notifyDataSetChanged()
    }

    /**
     * Nothing is rebound here: the text watcher calls this while the user types, and a rebind
     * would reset the field being edited.
     */
    fun setNoteText(text: String?) {
        noteText = text
    }

    fun setNoteLoading(loading: Boolean) {
        LogUtils.logDebugWithTag(TAG, "set note loading $loading")
        noteLoading = loading
        notifyItemChanged(addPosition)
    }

    /**
     * Null or empty text hides the view completely instead of leaving a blank line.
     */
    private fun showNoteText(textView: TextView, text: String?) {
        if (text.isNullOrEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.setTextWithClickableUrl(text)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * With two headers: 0 is the day indicator, 1 the add row, and the rest are entries; with one
     * header: 0 is the add row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (headerCount == 2) {
            when (position) {
                0 -> ViewType.DAY_INDICATOR.ordinal
                1 -> ViewType.ADD_JOURNAL.ordinal
                else -> ViewType.JOURNAL_ITEM.ordinal
            }
        } else {
            if (position == 0) {
                ViewType.ADD_JOURNAL.ordinal
            } else {
                ViewType.JOURNAL_ITEM.ordinal
            }
        }
    }

    // Signature unique to each instance, so Glide never reuses a cached result for it
    private class CacheBustSignature() : Key {
        /**
         * Set when the signature is created, to the millisecond; two signatures created in the
         * same millisecond compare equal.
         */
        private val timestamp = System.currentTimeMillis().toString()

        /**
         * Feeds the timestamp bytes into Glide's digest, so each instance yields a different disk
         * cache key.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(ByteBuffer.allocate(timestamp.toByteArray().size)
                    .put(timestamp.toByteArray()))
        }

        /**
         * Equality and hashCode both use the timestamp, which keeps the Key contract that equal
         * keys hash alike.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is CacheBustSignature) {
                timestamp == other.timestamp
            } else false
        }

        override fun hashCode(): Int {
            return timestamp.hashCode()
        }
    }

    /**
     * Wraps one of three generated bindings; each bind method casts the binding to the type
     * inflated for its view type.
     */
    inner class JournalViewHolder(private val binding: ViewBinding)
        : RecyclerView.ViewHolder(binding.root) {

        /**
         * Journal entry rows require a non-null item; any unmatched view type leaves the row as it
         * was.
         */
        fun bind(item: JournalItem?, viewType: Int) {
            when (viewType) {
                ViewType.ADD_JOURNAL.ordinal -> {
                    bindAddItem(itemView, item)
                }
                ViewType.DAY_INDICATOR.ordinal -> {
                    bindDayIndicator((binding as ViewInspirationsDayIndicatorImpBinding).dayIndicatorView, item)
                }
                ViewType.JOURNAL_ITEM.ordinal -> {
                    bindJournalItem(itemView, item!!)
                }
            }
        }

        /**
         * The top margin is doubled relative to the bottom margin only when no item was found for
         * the position.
         */
        private fun bindAddItem(view: View, item: JournalItem?) {
            val addNote = (binding as ViewJournalsAddNewBinding).addNoteView
            if (item == null) {
                val params = addNote.layoutParams as RecyclerView.LayoutParams
                params.topMargin = params.bottomMargin * 2
            }
            addNote.noteEt?.addTextChangedListener(textWatcher);
            // The saved draft is restored before the focus and clear steps, so a pending clear
            // request overrides it.
            addNote.noteText = noteText
            addNote.setNoteLoading(noteLoading)
            addNote.listener = object : AddNoteView.AddNoteListener {
                override fun onSendClicked() {
                    // Reads the text from the view and the image path from the adapter when the
                    // user clicks, not when the row was bound.
                    viewModel.postTextEvent(addNote.noteText, imagePath)
                }

                override fun onPhotoClicked(mode: PhotoBtnMode) {
                    viewModel.setPhotoBtnMode(mode)
                }
            }
            if (!TextUtils.isEmpty(noteText)) {
                addNote.focusNoteEditText()
            }
            // Resetting the flag here means a later rebind keeps whatever the user types next.
            if (clearNoteText) {
                addNote.noteText = null
                LogUtils.logDebugWithTag(TAG, "set clearNoteText false")
                clearNoteText = false
            }
            // Memory and disk caching are off and the signature changes on every bind, so a new
            // image saved under the same path is reloaded rather than served from cache.
            if (!TextUtils.isEmpty(imagePath)) {
                addNote.clearPhoto()
                addNote.setPhotoBtnMode(PhotoBtnMode.MODE_PHOTO_REMOVE)
                addNote.setImageVisibility(View.VISIBLE)
                val options = RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .signature(CacheBustSignature())
                Glide.with(view).load(imagePath).apply(options).into(addNote.photoIv!!)
            } else {
                addNote.clearPhoto()
                addNote.setImageVisibility(View.GONE)
                addNote.setPhotoBtnMode(PhotoBtnMode.MODE_PHOTO_ADD)
            }
        }

        /**
         * Stores the view for setArrowMode; the left arrow turns saving off in the view model and
         * the right arrow turns it on.
         */
        private fun bindDayIndicator(view: DayIndicatorView, item: JournalItem?) {
            dayIndicator = view
            if (item != null) {
                view.setDateText(item.dayDate)
                view.setDayText(view.getResources().getString(R.string.day_format, item.dayNumber))
                view.setArrowMode(ArrowMode.fromJournalMode(item.arrowMode))
            }
            view.setLeftArrowClickListener({ viewModel.disableSave() })
            view.setRightArrowClickListener({ viewModel.enableSave() })
        }

        /**
         * The bottom padding of the header container is set to its left padding when a photo
         * exists and to 0 otherwise; the drawable is cleared so a recycled row does not show
         * another entry's photo.
         */
        private fun bindJournalItem(view: View, item: JournalItem) {
            binding as ItemJournalsListElementBinding
            binding.journalItemDateText.setText(item.dateText)
            val containerPaddingEnabled = binding.journalItemHeaderContainer.paddingLeft
            showNoteText(binding.journalItemNoteText, item.noteText)
            if (!TextUtils.isEmpty(item.imageUrl)) {
                Glide.with(view).load(item.imageUrl).into(binding.journalItemPhotoView)
                binding.journalItemPhotoView.setOnClickListener(
                        ImagePreviewClickListener(binding, item))
                binding.journalItemHeaderContainer.setPadding(binding.journalItemHeaderContainer.paddingLeft,
                        binding.journalItemHeaderContainer.paddingTop,
                        binding.journalItemHeaderContainer.paddingRight,
                        containerPaddingEnabled)
            } else {
                binding.journalItemHeaderContainer.setPadding(binding.journalItemHeaderContainer.paddingLeft,
                        binding.journalItemHeaderContainer.paddingTop,
                        binding.journalItemHeaderContainer.paddingRight,
                        0)
                binding.journalItemPhotoView.setImageDrawable(null)
            }
            // The edit icon appears only for editable items; its click reports
            // bindingAdapterPosition, which counts the header rows.
            binding.journalItemEditIconContainer.also {
                it.visibility = if (!item.editable) View.GONE else View.VISIBLE
                it.setOnClickListener {
                    viewModel.postJournalItemUpdate(bindingAdapterPosition, item)
                }
            }
        }

        /**
         * Installed only when imageUrl is non-empty, so the non-null assertion holds for that
         * item.
         */
        private inner class ImagePreviewClickListener(private val bindingItem: ItemJournalsListElementBinding,
                                                      private val item: JournalItem) : View.OnClickListener {
            override fun onClick(v: View) {
                val context = bindingItem.journalItemPhotoView.context
                ImagePreviewActivity.start(context, item.imageUrl!!)
            }
        }
    }

    companion object {
        private val TAG = JournalListAdapter::class.java.simpleName
        /**
         * Held in the companion object, so every adapter instance shares one lock.
         */
        private val LOCK = Any()
    }
}
