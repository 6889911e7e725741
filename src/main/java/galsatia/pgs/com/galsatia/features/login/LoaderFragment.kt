/*
 * Shows a static loading layout in the login flow, with no state, observers or listeners of its
 * own.
 */
package galsatia.pgs.com.galsatia.features.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galsatia.apps.redmountain.R

internal class LoaderFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_loader, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
