/*
 * Shows one day's activities as a list, where the day index comes from the fragment arguments set
 * by newInstance and the data comes from a view model shared with the host activity. onCreateView
 * inflates the binding, and onViewCreated builds the adapter around the view model, adds column
 * spacing, and hands the adapter that day's items together with the total day count.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.directories.adapter.ActivitiesListAdapter
import app.directories.adapter.ItemSpacingDecoration
import app.ui.binding.DailyActivitiesListBinding
import com.galsatia.apps.redmountain.R
import dagger.android.support.DaggerFragment
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivitiesListViewModel
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

/**
 * A fragment representing a list of Items.
 */
class DailyActivitiesListFragment() : DaggerFragment() {

    companion object FACTORY {
        private const val PARAM_POSITION = "param_position"

        /**
         * The day index is stored in the arguments Bundle rather than in a field, so the framework
         * restores it when it recreates the fragment.
         */
        fun newInstance(position: Int): DailyActivitiesListFragment {
            val fragment = DailyActivitiesListFragment()
            val args = Bundle()
            args.putInt(PARAM_POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to the host activity, so every day page reads from the same view model instance and
     * the same activity data.
     */
    private val viewModel by activityViewModels<DailyActivitiesListViewModel>()
    private lateinit var itemAdapter: ActivitiesListAdapter

    private var _binding: DailyActivitiesListBinding? = null
    /**
     * Throws if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!

    /**
     * Falls back to -1 when there are no arguments or the key is absent.
     */
    private val position by lazy { arguments?.getInt(PARAM_POSITION, -1) ?: -1 }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        itemAdapter = ActivitiesListAdapter(viewModel)

        binding.dailyActivitiesList.addItemDecoration(
            ItemSpacingDecoration(
                requireActivity(),
                R.dimen.activities_list_column_padding
            )
        )

        binding.dailyActivitiesList.adapter = itemAdapter

        // If the view model has nothing for this day, the adapter is never filled. dayCount
        // becomes -1 while the full activities LiveData holds no value yet.
        viewModel.getActivitiesForDay(position)?.let { dailyActivities ->
            itemAdapter.setDayItems(
                items = dailyActivities,
                currentIndex = position,
                dayCount = viewModel.getActivities().value?.size ?: -1
            )
        }

        TransparencyTool.setupTransparency(view = binding.fragmentContentContainer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = DailyActivitiesListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
