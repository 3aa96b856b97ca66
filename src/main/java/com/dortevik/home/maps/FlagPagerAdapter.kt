package com.dortevik.home.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.bumptech.glide.Glide
import com.dortevik.chat.bean.LocationBean
import com.dortevik.chat.customviews.CustomLiteModeMap

/**
 * Pages of a road flag on the vote screen: one page per gallery image URL, and for the entry "mapView"
 * (MapsActivity appends it last) a small map with the flag's pin at its coordinates.
 */
class FlagPagerAdapter(fm: FragmentManager, private val images: ArrayList<String>, private val latitude: String?,
                       private val longitude: String?, private val flagCategory: String?) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return FlagPageFragment.getInstance(images[position], latitude, longitude, flagCategory)
    }

    override fun getCount(): Int {
        return images.size
    }
}

/**
 * One page of FlagPagerAdapter: the image at its URL, or the flag's map for "mapView".
 */
class FlagPageFragment : Fragment() {

    companion object {
        fun getInstance(image: String, latitude: String?, longitude: String?, flagCategory: String?): FlagPageFragment {
            val fragment = FlagPageFragment()
            val bundle = Bundle()
            bundle.putString("image", image)
            bundle.putString("lat", latitude)
            bundle.putString("long", longitude)
            bundle.putString("flagCategory", flagCategory)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val image = args.getString("image")
        if (image == "mapView") {
            val locationBean = LocationBean()
            locationBean.setLatitude(args.getString("lat"))
            locationBean.setLongitude(args.getString("long"))
            locationBean.setMarkerType(1)
            locationBean.setCategory(args.getString("flagCategory"))
            val map = CustomLiteModeMap(requireContext())
            map.bindView(locationBean)
            return map
        }
        val imageView = ImageView(requireContext())
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(this).load(image).into(imageView)
        return imageView
    }
}
