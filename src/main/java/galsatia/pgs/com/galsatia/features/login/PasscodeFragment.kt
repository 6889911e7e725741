/*
 * Shows the passcode step of login and sends the entered passcode, or null when skipped, to the
 * activity-scoped LoginViewModel through lookupReferenceNumber. onCreateView inflates the layout
 * and setupViews styles it. It then picks the header text and skip button visibility from the
 * operator type, and wires the watchers and click listeners. A text watcher enables the submit
 * button only while the field is not blank. The editor action listener forwards DONE or Enter to
 * that button, so keyboard and tap submissions share one path.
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
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.ui.login.LoginStyler
import app.ui.viewutils.SimpleTextWatcher
import app.ui.viewutils.hideKeyboard
import app.ui.viewutils.setHintAndCustomFont
import app.ui.viewutils.setTextAndCustomFont
import app.ui.viewutils.setTextOrHide
import com.galsatia.apps.redmountain.R

class PasscodeFragment : Fragment() {

    /**
     * Shared with the hosting activity, so operatorData set earlier in the login flow is visible
     * here and lookups reach the same model.
     */
    private val loginViewModel: LoginViewModel by activityViewModels()

    private fun setupViews(view: View) {
        // Styler
        val styler = LoginStyler.instance
        val scrollView = view.findViewById<ScrollView>(R.id.login_passcode_root_layout)
        val linearLayout = view.findViewById<LinearLayout>(R.id.login_passcode_background)
        styler.applyBorderStyle(scrollView, linearLayout, requireActivity().window)

        // Header text
        when (loginViewModel.operatorData?.type) {
            OperatorType.STAY -> {
                view.findViewById<TextView>(R.id.login_passcode_skip_button).setVisibility(View.VISIBLE)
                view.findViewById<TextView>(R.id.login_passcode_header).setTextOrHide(R.string.login_passcode_header_text_hotel, R.string.login_passcode_header_custom_font)
            }
            else -> {
                view.findViewById<TextView>(R.id.login_passcode_skip_button).setVisibility(View.GONE)
                view.findViewById<TextView>(R.id.login_passcode_header).setTextOrHide(R.string.login_passcode_header_text_trip, R.string.login_passcode_header_custom_font)
            }
        }

        // Passcode edittext
        view.findViewById<EditText>(R.id.login_passcode_edit_text).setHintAndCustomFont(R.string.login_passcode_hint, R.string.login_passcode_hint_custom_font)
        // The submit button's enabled state is set only on text changes, so until the first edit
        // it keeps whatever the layout gives it.
        setupInputWatchers(view.findViewById<EditText>(R.id.login_passcode_edit_text), view.findViewById<TextView>(R.id.login_passcode_submit_button))
        view.findViewById<EditText>(R.id.login_passcode_edit_text).requestFocus()

        // Submit button
        view.findViewById<TextView>(R.id.login_passcode_submit_button).setTextAndCustomFont(R.string.login_passcode_submit_button_text, R.string.login_passcode_submit_button_custom_font)

        // Skip hotel button
        view.findViewById<TextView>(R.id.login_passcode_skip_button).setTextAndCustomFont(R.string.login_skip_button, R.string.login_passcode_skip_button_custom_font)

        setupListeners(view)
    }

    private fun setupListeners(view: View) {
        view.findViewById<TextView>(R.id.login_passcode_submit_button).setOnClickListener {
            val passcodeEditText = view.findViewById<EditText>(R.id.login_passcode_edit_text)
            // Strips leading and trailing whitespace before lookup while inner spaces survive; for
            // example, " ab c " becomes "ab c".
            if (passcodeEditText.text.contains(" ")) {
                passcodeEditText.setText(passcodeEditText.text.trim())
            }
            loginViewModel.lookupReferenceNumber(passcodeEditText.text.toString())
            hideKeyboard()
        }
        view.findViewById<TextView>(R.id.login_passcode_skip_button).setOnClickListener {
            // Skipping passes null instead of a passcode.
            loginViewModel.lookupReferenceNumber(null)
            hideKeyboard()
        }
    }

    private fun setupInputWatchers(text: EditText, view: TextView) {
        text.addTextChangedListener(PasscodeTextWatcher(text, view))
        text.setOnEditorActionListener(EditorActionListener(view))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_login_passcode, container, false).apply {
                setupViews(this)
            }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Listens for changes to the passcode EditText and trims it when it starts with a space.
     * Enables the submit button when the passcode is not blank.
     */
    class PasscodeTextWatcher(private val text: EditText, private val view: TextView) : SimpleTextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // setText re-triggers this watcher, but the trimmed text no longer starts with a
            // space, so the recursion stops after one pass.
            if (text.text.startsWith(" ")) {
                text.setText(text.text.trim())
            }
            view.isEnabled = !text.text.isBlank()
        }
    }

    /**
     * Listens for the DONE action or the Enter key and performs a click on the submit button.
     */
    class EditorActionListener(private val view: TextView) : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // The enabled check stops blank passcodes from being submitted through the keyboard.
            if ((actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) && view.isEnabled) {
                view.performClick()
            }
            // Returning false leaves the IME's default handling of the action in place.
            return false
        }
    }
}
