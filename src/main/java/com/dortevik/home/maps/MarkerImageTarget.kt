/*
 * Glide target that turns a user's loaded photo into a map marker. The photo goes into the
 * inflated marker layout, and the activity renders that view to a bitmap. A marker is then added
 * at the user's position, tagged with the user and stored back on it.
 */
package com.dortevik.home.maps

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.dortevik.R
import de.hdodenhof.circleimageview.CircleImageView

class MarkerImageTarget internal constructor(private val task: MapsActivity.LoadImageAsyncTask) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val activity = task.context as MapsActivity

        // The image can arrive after the screen has closed, so no views or map work are touched in
        // that case.
        if (activity.isFinishing || activity.isDestroyed) return

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val marker_view = inflater.inflate(R.layout.map_marker, null)
        val profile_pic = marker_view.findViewById<View>(R.id.userImageMarker) as CircleImageView
        profile_pic.setImageBitmap(resource)
        // If rendering the view returns null, no marker is added.
        val icon = activity.loadBitmapFromView(marker_view) ?: return
        val latlng = LatLng(task.user.latitude!!.toDouble(), task.user.longitude!!.toDouble())
        val marker_option = MarkerOptions()
        marker_option.position(latlng).title(task.user.userName)
            .icon(BitmapDescriptorFactory.fromBitmap(icon))
        val marker = activity.mMap?.addMarker(marker_option)
        marker?.setTag(task.user)
        task.user.marker = marker
    }
}
