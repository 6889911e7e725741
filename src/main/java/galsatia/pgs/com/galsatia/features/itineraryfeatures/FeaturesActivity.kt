package galsatia.pgs.com.galsatia.features.itineraryfeatures

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.features.list.FeaturesSectionAdapter
import app.features.list.FeaturesViewModel
import app.ui.toolbar.ToolbarStyler
import app.util.EventObserver
import app.util.ViewModelFactory
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import kotlinx.android.synthetic.main.activity_features.*
import javax.inject.Inject

/**
 * Lists the features of one nested itinerary (the category), grouped in titled sections.
 */
class FeaturesActivity : BaseActivity() {

    companion object {
        private const val EXTRA_CATEGORY_ID = "extra_category_id"

        fun start(context: Context, categoryId: Long, itineraryId: Long) {
            val intent = Intent(context, FeaturesActivity::class.java)
            BaseActivity.putItineraryId(intent, itineraryId)
            intent.putExtra(EXTRA_CATEGORY_ID, categoryId)
            context.startActivity(intent)
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<FeaturesViewModel>

    private val viewModel: FeaturesViewModel by viewModels { viewModelFactory }

    private val sectionAdapter = FeaturesSectionAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_features)
        setSupportActionBar(toolbar)
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        features_recycler_view.adapter = sectionAdapter
        viewModel.liveSections.observe(this, Observer { sectionAdapter.submitSections(it) })
        viewModel.liveErrors.observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })
        viewModel.loadSections(intent.getLongExtra(EXTRA_CATEGORY_ID, itineraryId))
    }
}
