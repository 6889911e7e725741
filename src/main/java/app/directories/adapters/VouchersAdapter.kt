/*
 * Lists vouchers in a RecyclerView. setVouchers refills the adapter's own list and redraws it.
 * Each row shows the voucher's title and description, loads its local image file through Glide
 * when it has one, and sends taps to the view model's loadVoucherDetails.
 */
package app.directories.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.navigation.items.VoucherItem
import app.ui.binding.ItemVouchersListItemBinding
import com.bumptech.glide.Glide
import java.io.File
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VouchersListViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class VouchersAdapter (
    private val viewModel: VouchersListViewModel
) : RecyclerView.Adapter<VouchersAdapter.VoucherHolder>() {
    /**
     * Only setVouchers changes this list, so edits to the caller's list show up only after the
     * next setVouchers call.
     */
    private val vouchers = mutableListOf<VoucherItem>()
    private lateinit var binding: ItemVouchersListItemBinding

    override fun onBindViewHolder(holder: VoucherHolder, position: Int) {
        // The position indexes this list directly, which is valid because getItemCount returns its
        // size.
        holder.bind(vouchers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoucherHolder {
        binding = ItemVouchersListItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
        return VoucherHolder(binding)
    }

    override fun getItemCount(): Int {
        return vouchers.size
    }

    fun setVouchers(vouchers: List<VoucherItem>) {
        // Clearing first means the new list replaces the old vouchers instead of being added to
        // them.
        this.vouchers.clear()
        this.vouchers.addAll(vouchers)
        notifyDataSetChanged()
    }


    /**
     * ViewHolder para el m√≥dulo de [VouchersAdapter] que lista los "Vouchers".
     */
    inner class VoucherHolder(
            val binding: ItemVouchersListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: VoucherItem){

            binding.voucherItemTitle.text = item.title
            binding.voucherItemDescription.text = item.description

            LogUtils.logInfo("VOUCHER: $item")
            // Without an image any pending load is cleared, so a recycled row does not show the
            // previous voucher's picture.
            if (item.hasImage) {
                // imagePath is read as a file on the device, and dontAnimate makes a reused row
                // switch pictures without a transition.
                Glide
                    .with(itemView.context)
                    .load(File(item.imagePath))
                    .dontAnimate()
                    .into(binding.voucherItemBackgroundImage)
            } else {
                Glide.with(itemView.context).clear(binding.voucherItemBackgroundImage)
                binding.voucherItemBackgroundImage.setImageDrawable(null)
            }

            // A fresh listener is set on every bind and captures this item, so a recycled row
            // reports the voucher it currently shows.
            itemView.setOnClickListener {
                viewModel.loadVoucherDetails(item)
            }
        }
    }


}
