/*
 * Collects a name and an e-mail address in the login flow and passes them to the activity-scoped
 * LoginViewModel shared with the other login fragments. On view creation it fills the image and
 * both fields from the view model's LiveData. A watcher on both fields enables submit when the
 * input is valid. Submit sends both values, and skip, when shown, calls finishForm. Back presses
 * are taken by the view model's loadPersonalDetails instead of the default navigation.
 */
package galsatia.pgs.com.galsatia.features.login

import android.os.Bundle
import android.text.Editable
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R
import app.ui.viewutils.SimpleTextWatcher
import app.ui.viewutils.hideKeyboard
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

internal class FormNameFragment : Fragment() {

    /**
     * Scoped to the activity, so the state is the same instance the other login fragments read and
     * write.
     */
    private val viewModel: LoginViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Window transparency is set up before the observers are bound, and both run before the
        // superclass call.
        TransparencyTool.setupTransparency(requireActivity().window)
        bindObservers()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun bindObservers() {
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and a
        // recreated view gets fresh ones. Each emailState value is handed to Glide as the image
        // source.
        viewModel.emailState.observe(viewLifecycleOwner) {
            Glide.with(this).load(it)
                .into(requireView().findViewById<ImageView>(R.id.login_form_name_image))
        }

        viewModel.itineraryState.observe(viewLifecycleOwner) {
            // Only non-null values overwrite a field, so a null name or e-mail leaves what the
            // user typed. Each setText also fires the validation watcher below, which updates the
            // submit button.
            it.first.name?.let {
                requireView().findViewById<EditText>(R.id.login_form_name_edit_text).setText(it)
            }
            it.first.email?.let {
                requireView().findViewById<EditText>(R.id.login_form_email_edit_text).setText(it)
            }
        }
    }

    /**
     * The same watcher type goes on both fields, so editing either one checks the whole form
     * again.
     */
    private fun attachEmailWatcher(text: EditText, view: View) {
        text.addTextChangedListener(EmailValidationWatcher(view))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so the callback is active only while the fragment is
        // at least started. While active it consumes the back press.
        requireActivity().onBackPressedDispatcher.addCallback(
            this@FormNameFragment
        ) {
            viewModel.loadPersonalDetails()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_login_form_name, container, false)
        // When this resource flag is true, the status bar is made transparent as soon as the
        // layout is inflated.
        if (resources.getBoolean(R.bool.login_border_top_bottom)) {
            requireActivity().window.statusBarColor =
                view.context.getColor(android.R.color.transparent)
        }
        val text = view.findViewById<EditText>(R.id.login_form_name_edit_text)
        attachEmailWatcher(text, view)

        val secondText = view.findViewById<EditText>(R.id.login_form_email_edit_text)
        attachEmailWatcher(secondText, view)

        view.findViewById<TextView>(R.id.login_form_name_submit_button).setOnClickListener(
            SubmitClickListener(view, this)
        )
        val viewId = R.id.login_form_name_skip_button
        // Visibility is decided once, when the view is created: the button shows only if
        // operatorData is null and hasItineraryPassed() is false. The click listener is attached
        // only in that case.
        view.findViewById<TextView>(viewId).visibility = if (viewModel.operatorData == null && viewModel.hasItineraryPassed().not()) {
            view.findViewById<TextView>(viewId).setOnClickListener {
                viewModel.finishForm()
                hideKeyboard()
            }
            View.VISIBLE
        } else {
            View.GONE
        }
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class SubmitClickListener(
        private val parent: View,
        private val fragment: FormNameFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.viewModel.apply {
                // Both fields are read at click time, not when the listener was made. They go as
                // one Pair in the order (name, e-mail).
                updateNameAndEmail(
                    Pair(parent.findViewById<EditText>(R.id.login_form_name_edit_text).text.toString(),
                        parent.findViewById<EditText>(R.id.login_form_email_edit_text).text.toString()))
            }
            fragment.hideKeyboard()
        }
    }

    // Submit is enabled once a name is entered and the e-mail address is valid
    private class EmailValidationWatcher(
        private val parent: View
    ) : SimpleTextWatcher {
        /**
         * The editable argument is ignored; both fields are read from the parent view. For
         * example, name "Ann" with e-mail "ann@x" fails the e-mail pattern and disables the
         * button. A blank name disables it whatever the e-mail is.
         */
        override fun afterTextChanged(editable: Editable?) {
            val submitButton = parent.findViewById<TextView>(R.id.login_form_name_submit_button)
            parent.findViewById<EditText>(R.id.login_form_name_edit_text).text.let {
                submitButton.isEnabled = !it.isBlank() && Patterns.EMAIL_ADDRESS.matcher(
                    parent.findViewById<EditText>(R.id.login_form_email_edit_text).text
                ).matches()
            }
        }
    }
}
