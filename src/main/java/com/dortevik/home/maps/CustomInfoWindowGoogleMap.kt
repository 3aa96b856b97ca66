/*
 * Builds the custom content of a map marker's info window, choosing a layout by the type of object
 * in the marker's tag. A BlockerBean tag fills a blocker layout with the decoded name and
 * description, the street, an attachment count and a normalised start time. Any other non-null tag
 * is read as a MapUsersBean and fills a user layout with name, online dot, distance, photo count
 * and a Glide-loaded profile picture. The map draws an info window once as a still image, so the
 * Glide listener reopens the window after a network or disk load to show the picture.
 */
package com.dortevik.home.maps

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.dortevik.R
import com.dortevik.utils.AppUtils
import com.dortevik.views.CustomTextView
import com.dortevik.views.RoundRectCornerImageView

import de.hdodenhof.circleimageview.CircleImageView

import java.net.URLDecoder

/**
 * Custom InfoWindowGoogleMap to be used for each marker
 */
class CustomInfoWindowGoogleMap(private val context: Context) : GoogleMap.InfoWindowAdapter {
    // This defines the content of the infowindow
    override fun getInfoContents(marker: Marker): View? {
        // An untagged marker returns null, so the map falls back to its default title and snippet
        // content.
        if (marker.tag == null) {
            return null
        }
        if (marker.tag is BlockerBean) {
            // The context must be an Activity for this cast, and the view is inflated without a
            // parent because the map renders it itself.
            val view = (context as Activity).layoutInflater.inflate(R.layout.blocker_info_window, null)
            val blockName = view.findViewById<CustomTextView>(R.id.blockTitle)
            val blockDescription = view.findViewById<CustomTextView>(R.id.blockdescription)
            val blockLocation = view.findViewById<CustomTextView>(R.id.blockLocation)
            val deleteBlocker = view.findViewById<ImageView>(R.id.deleteBlocker)
            val dateTime = view.findViewById<CustomTextView>(R.id.dateTime)
            val attachCount = view.findViewById<CustomTextView>(R.id.attach_count)
            val attachIcon = view.findViewById<AppCompatImageView>(R.id.attach_icon)
            val blockerBean: BlockerBean? = marker.tag as BlockerBean?
            if (blockerBean?.isDeletable == "1") {
                deleteBlocker.visibility = View.VISIBLE
            } else {
                deleteBlocker.visibility = View.GONE
            }
            var count = blockerBean?.images?.size
            // The label shows one less than the image count, so three images display "2", and a
            // null image list displays "null".
            attachCount.text = (count?.minus(1)).toString()

            count = blockerBean?.images?.size?.minus(1)
            // The icon and count show only when more than one image exists: two images give 1 and
            // are shown, while one image gives 0 and is hidden.
            if (count!! >= 1) {
                attachCount.visibility = View.VISIBLE
                attachIcon.visibility = View.VISIBLE
            } else {
                attachCount.visibility = View.GONE
                attachIcon.visibility = View.GONE
            }

            // Name and description arrive URL-encoded, so decoding turns "+" into a space and
            // "%2C" into a comma.
            blockName.text = URLDecoder.decode(blockerBean?.name, "UTF-8")
            blockDescription.text = URLDecoder.decode(blockerBean?.description, "UTF-8")
            // Any literal "null" or "Unnamed" text is stripped out of the street.
            blockLocation.text =
                blockerBean?.street!!.replace("null", "").replace("Unnamed", "")

            // Normalise the various AM/PM spellings and drop the remaining dots
            var time = blockerBean?.startDate?.replace("a. m.", "AM")?.replace("p. m.", "PM")?.replace("am", "AM")
                ?.replace("pm", "PM")?.replace("a.m.", "AM")?.replace("p.m.", "PM")?.replace(".", "")


            // Upper-cases only the first character, so "mon 5:30 PM" becomes "Mon 5:30 PM" before
            // title-casing.
            time = time?.substring(0, 1)?.toUpperCase() + time?.substring(1)

            dateTime.text = AppUtils().toTitleCase(time)
            return view
        } else {
            val view = (context as Activity).layoutInflater.inflate(R.layout.info_window, null)

            val username = view.findViewById<CustomTextView>(R.id.fullname)
            val distance = view.findViewById<CustomTextView>(R.id.distance)
            val image =
                view.findViewById<RoundRectCornerImageView>(R.id.profileImage)
            val online = view.findViewById<CircleImageView>(R.id.online)
            val photo = view.findViewById<CustomTextView>(R.id.noOfPhotos)
            username.text = marker.title
            // Every tag that is not a BlockerBean is cast to MapUsersBean here.
            val mapUsersBean: MapUsersBean = marker.tag as MapUsersBean
            if (mapUsersBean.isOnline == "1") {
                online.visibility = View.VISIBLE
            } else {
                online.visibility = View.GONE
            }


            // Glide is being used to load images
            val handler = Handler()
            // The handler is bound to the thread that builds the view, so the repaint below runs
            // back on that thread.
            Glide.with(context.applicationContext)
                .load(if (mapUsersBean != null) mapUsersBean.profilePic else null)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Returning false lets Glide apply its normal failure handling to the
                        // image view.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        handler.post(object : Runnable {
                            override fun run() {
                                // If info window is visible then refresh it to load the loaded image.
                                if (dataSource != DataSource.MEMORY_CACHE && marker.isInfoWindowShown) {
                                    marker.showInfoWindow()
                                }
                            }
                        })
                        // False lets Glide still set the drawable into the image view.
                        return false
                    }
                })
                .into(image)

            // A distance of "3.2" reads "3.2" plus the localised miles-away text, and a null
            // distance prints "null".
            distance.text =
                mapUsersBean.distance.toString() + " " + context.getString(R.string.miles_away)
            photo.text = mapUsersBean.photoCount
            return view
        }
    }

    // This changes the frame of the info window; Return null here to use the default one.
    // Since we are using a custom layout, return null.
    override fun getInfoWindow(marker: Marker): View? {
        // Null keeps the map's default bubble frame around the view from getInfoContents.
        return null
    }

}
