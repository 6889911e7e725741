package galsatia.pgs.com.galsatia.features.journals.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.binding.ImagePreviewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity

/**
 * Shows one journal photo full screen, to zoom and pan; a text stands in while it loads.
 */
class ImagePreviewActivity : BaseActivity() {

    companion object {
        private const val EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL"

        fun start(context: Context, imageUrl: String) {
            context.startActivity(Intent(context, ImagePreviewActivity::class.java).putExtra(EXTRA_IMAGE_URL, imageUrl))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ImagePreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(findViewById<androidx.appcompat.widget.Toolbar>(R.id.includeToolbar))

        val loadingText = findViewById<TextView>(R.id.loadingText)
        Glide.with(this)
                .load(intent.getStringExtra(EXTRA_IMAGE_URL))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        loadingText.visibility = View.GONE
                        return false
                    }
                })
                .into(binding.imageView)
    }
}
