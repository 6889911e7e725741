/*
 * Shows the first login step, where the user enters a user ID and taps next or presses the
 * keyboard action. It sends the ID through the activity-scoped LoginViewModel. bindViews styles
 * the layout, sets each label and hint with its custom-font resource, and then attaches the
 * listeners. The text watcher decides whether next is enabled. The editor action listener clicks
 * next only when it is enabled, and the click goes to submitUserId. Back presses go to the view
 * model's publishRemovalResult.
 */
package galsatia.pgs.com.galsatia.features.login

import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.galsatia.apps.redmountain.R
import app.ui.login.LoginStyler
import app.ui.viewutils.SimpleTextWatcher
import app.ui.viewutils.hideKeyboard
import app.ui.viewutils.setHintAndCustomFont
import app.ui.viewutils.setTextAndCustomFont
import app.ui.viewutils.setTextOrHide

class OperatorCodeFragment : Fragment() {
    private val viewModel: LoginViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // While the fragment is at least started, this callback consumes back presses instead of
        // the default back navigation.
        requireActivity().onBackPressedDispatcher.addCallback(
            this@OperatorCodeFragment
        ) {
            viewModel.publishRemovalResult()
        }
    }

    private fun submitUserId(userIdEditText: EditText) {
        // trim removes only leading and trailing whitespace, so " ab c " becomes "ab c" and inner
        // spaces stay. The setText also fires UserIdTextWatcher again.
        if (userIdEditText.text.contains(" ")) {
            userIdEditText.setText(userIdEditText.text.trim())
        }
        // A resource flag picks the call: when it is true, the ID is sent to
        // lookupReferenceNumber, otherwise to fetchOperatorType. Either way it is the trimmed
        // text.
        if (userIdEditText.resources.getBoolean(R.bool.load_new_skip_user_id)) {
            viewModel.lookupReferenceNumber(userIdEditText.text.toString())
        } else {
            viewModel.fetchOperatorType(userIdEditText.text.toString())
        }

        hideKeyboard()
    }

    private fun bindViews(view: View) {
        // The border style gets the root layout, the background view and the activity window.
        LoginStyler.instance.applyBorderStyle(
            view.findViewById(R.id.login_operator_code_root_layout),
            view.findViewById(R.id.login_operator_code_background),
            requireActivity().window
        )

        view.findViewById<TextView>(R.id.login_text_1).setTextOrHide(
            R.string.login_text_1, R.string.login_text_1_custom_font
        )
        view.findViewById<TextView>(R.id.login_text_2).setTextOrHide(
            R.string.login_text_2, R.string.login_text_2_custom_font
        )
        view.findViewById<TextView>(R.id.login_text_3).setTextOrHide(
            R.string.login_text_3, R.string.login_text_3_custom_font
        )
        view.findViewById<EditText>(R.id.login_user_id_edit_text).setHintAndCustomFont(
            R.string.login_user_id_hint, R.string.login_user_id_hint_custom_font
        )

        view.findViewById<TextView>(R.id.login_text_4).setTextOrHide(
            R.string.login_text_4, R.string.login_text_4_custom_font
        )
        view.findViewById<TextView>(R.id.login_next_button).apply {
            setTextAndCustomFont(
                R.string.login_next_button, R.string.login_next_button_custom_font
            )
            setOnClickListener(
                UserIdClickListener(view, this@OperatorCodeFragment)
            )
        }
        view.findViewById<TextView>(R.id.login_text_5).setTextOrHide(
            R.string.login_text_5, R.string.login_text_5_custom_font
        )

        // Listeners are attached last, after the hint and button text are set.
        attachUserIdListeners(view)
    }

    private fun attachUserIdListeners(view: View) {
        view.findViewById<EditText>(R.id.login_user_id_edit_text).addTextChangedListener(
            UserIdTextWatcher(view)
        )
        view.findViewById<EditText>(R.id.login_user_id_edit_text).setOnEditorActionListener(
            UserIdEditorActionListener(view)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are bound before the inflated view is returned, so every listener exists before
        // the fragment first shows.
        return inflater.inflate(
            R.layout.fragment_login_operator_code, container, false
        ).apply { bindViews(this) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class UserIdClickListener(
        private val parent: View,
        private val fragment: OperatorCodeFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.submitUserId(parent.findViewById(R.id.login_user_id_edit_text))
        }
    }

    private class UserIdEditorActionListener(
        private val parent: View
    ) : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Reacts to the IME done action or to an Enter key event.
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                parent.findViewById<TextView>(R.id.login_next_button).let {
                    // Checking isEnabled keeps blank input from being submitted through the
                    // keyboard.
                    if (it.isEnabled) {
                        parent.findViewById<TextView>(R.id.login_next_button).performClick()
                    }
                }
            }
            // Returns true for every action, so the EditText's own default editor-action handling
            // never runs.
            return true
        }
    }

    private class UserIdTextWatcher(
        private val parent: View
    ) : SimpleTextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            parent.findViewById<EditText>(R.id.login_user_id_edit_text).apply {
                // setText re-enters afterTextChanged. On the second pass the text no longer starts
                // with a space, so the loop stops. For example, "  abc" becomes "abc".
                if (text.startsWith(" ")) {
                    setText(text.trim())
                }
                // Runs after any trim: input of only spaces becomes empty and disables next, and
                // "abc" enables it.
                this@UserIdTextWatcher.parent.findViewById<TextView>(R.id.login_next_button).isEnabled = text.isNotBlank()
            }

        }
    }
}
