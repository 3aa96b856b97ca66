/*
 * Shows one profile photo as a pager page. It decides from the viewer's user type, the photo's
 * payment plans and an approval flag whether the photo is shown plainly or blurred behind a
 * pay-to-view panel. getInstance packs every input into the arguments bundle; onViewCreated
 * unpacks it, builds the list of images the gallery may show, loads the image with Glide and wires
 * two click handlers. A tap on an open photo starts GalleryActivity, and tapping the panel shows a
 * confirmation naming the profile.
 */
package com.dortevik.home.userDetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dortevik.R;
import com.dortevik.baseClasses.BaseFragment;
import com.dortevik.chat.gallery.GalleryActivity;
import com.dortevik.chat.utils.DialogManagerUtils;
import com.dortevik.utils.AppUtils;

import java.util.ArrayList;

public class ProfileImageFragment extends BaseFragment {
    private static ProfileImageFragment mInstance = null;
    private boolean isUserFriend = false;
    private String name;
    private boolean isApproved = false;
    AppUtils appUtils;
    /**
     * True while a tap may open the gallery. It is set false after starting it and back to true in
     * onResume, so a quick double tap starts only one GalleryActivity.
     */
    private boolean profileClicked = true;
    /**
     * The subset of profile images handed to the gallery, cleared and rebuilt each time the view
     * is created.
     */
    private ArrayList<ProfileImageBean> profileArray = new ArrayList<>();


    /**
     * Creates a new fragment on each call and stores all inputs in its arguments, so they come
     * back with the fragment instead of living only in fields.
     */
    public static ProfileImageFragment getInstance(ProfileImageBean list, int position, boolean isUserFriend, ArrayList<ProfileImageBean> profileList, final String name
    , final boolean isApproved) {
        ProfileImageFragment mInstance = new ProfileImageFragment();
        Bundle b = new Bundle();
        b.putSerializable("profileImage", list);
        b.putInt("position", position);
        b.putBoolean("isUserFriend", isUserFriend);
        b.putBoolean("isApproved", isApproved);
        b.putSerializable("profileList", profileList);
        b.putString("name", name);
        mInstance.setArguments(b);
        return mInstance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewpager_profile_img, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appUtils = new AppUtils();
        Bundle b = getArguments();
        ProfileImageBean beanDetail = (ProfileImageBean) b.getSerializable("profileImage");
        ArrayList<ProfileImageBean> profileList = (ArrayList<ProfileImageBean>) b.getSerializable("profileList");
        // Without an image bean the page stays blank and no click handlers are set.
        if (beanDetail == null) {
            return;
        }

        ImageView mProfileImg = view.findViewById(R.id.mProfileImg);
        LinearLayout payToView = view.findViewById(R.id.payToView);
        int position = b.getInt("position");
        name = b.getString("name");
        String mImageUrl = beanDetail.getmProfileUrl();
        isUserFriend = b.getBoolean("isUserFriend");
        isApproved = b.getBoolean("isApproved");

        Log.d("Position",""+position);


        // Images passed on to the gallery: only the first two unless the viewer may see all
        profileArray.clear();
        if (profileList != null && profileList.size() > 0) {
                // User type "4" with both plans at "0" gets only indices 0 and 1; type "3" or an
                // approved viewer gets all; anyone else also gets the first two. E.g. five images
                // seen by a type "4" viewer with no plans pass two on.
                if (beanDetail.getPaymentStatus().getSubscriptionPlan().equals("0") && beanDetail.getPaymentStatus().getGalleryPlan().equals("0") && getSessionMngmnt().getKeyUserType().equals("4")) {
                    for (int i = 0; i < profileList.size(); i++) {
                        // i <= 1 keeps indices 0 and 1, then the loop stops.
                        if (i <= 1) {
                            profileArray.add(profileList.get(i));
                        } else {
                            break;
                        }
                    }
                } else if (getSessionMngmnt().getKeyUserType().equals("3")) {
                    for (int i = 0; i < profileList.size(); i++) {
                        profileArray.add(profileList.get(i));
                    }
                } else if (isApproved) {
                    for (int i = 0; i < profileList.size(); i++) {
                        profileArray.add(profileList.get(i));
                    }
                } else {
                    for (int i = 0; i < profileList.size(); i++) {
                        if (i <= 1) {
                            profileArray.add(profileList.get(i));
                        } else {
                            break;
                        }
                    }
                }

        }


        // Pages from index 2 on are locked when the viewer is type "4" and the image's payment
        // status has both plans at "0"; the photo is shown blurred and the pay panel is visible.
        if (position > 1 && beanDetail.getPaymentStatus().getSubscriptionPlan().equals("0") && beanDetail.getPaymentStatus().getGalleryPlan().equals("0") && getSessionMngmnt().getKeyUserType().equals("4")) {
            if (mImageUrl != null) {
                // Glide first decodes a bitmap so it can be blurred with radius 25 before display;
                // the blurred load runs only if the fragment still has an activity when the bitmap
                // arrives.
                Glide.with(this).asBitmap().load(mImageUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource != null && mProfileImg != null) {
                            if (getActivity() != null)
                                Glide.with(ProfileImageFragment.this).load(appUtils.blurBitmap(getActivity(), resource, 25.0f)).into(mProfileImg);
                        }
                    }
                });



            }

            payToView.setVisibility(View.VISIBLE);
        } else {
            // For other pages from index 2 on, approval hides the panel; an unapproved type "4"
            // viewer sees the panel and a blurred load, and anyone else gets a plain load. Indices
            // 0 and 1 never show the panel.
            if (position > 1) {
                if (isApproved) {
                    payToView.setVisibility(View.GONE);
                } else {
                    if (getSessionMngmnt().getKeyUserType().equals("4")) {
                        payToView.setVisibility(View.VISIBLE);
                        Glide.with(this).asBitmap().load(mImageUrl).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null && mProfileImg != null) {
                                    if (getActivity() != null)
                                        Glide.with(ProfileImageFragment.this).load(appUtils.blurBitmap(getActivity(), resource, 25.0f)).into(mProfileImg);
                                }
                            }
                        });
                    } else {
                        payToView.setVisibility(View.GONE);
                        Glide.with(this).load(mImageUrl).into(mProfileImg);
                    }
                }

            } else {
                payToView.setVisibility(View.GONE);
            }
            if (mProfileImg != null) {
                Glide.with(this).load(mImageUrl).into(mProfileImg);
            }
        }



        mProfileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked images don't open the gallery
                if (position > 1 && beanDetail.getPaymentStatus().getSubscriptionPlan().equals("0") && beanDetail.getPaymentStatus().getGalleryPlan().equals("0") && getSessionMngmnt().getKeyUserType().equals("4")) {
                    if (mImageUrl != null) {
                        return;
                    }
                } else if (position > 1 && !isApproved && getSessionMngmnt().getKeyUserType().equals("4")) {
                    return;
                }
                // Passes the filtered profileArray, not the full list, together with this page's
                // index.
                if (profileClicked) {
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isFromUserProfile", true);
                    intent.putExtra("receiverName", "");
                    intent.putExtra("profileList", profileArray);
                    getActivity().startActivity(intent);
                    profileClicked = false;

                }
            }
        });

        payToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is the first string, a space and the name, then the second string, a
                // space and the name again, e.g. with name N: part1 + " N" + part2 + " N".
                DialogManagerUtils.showConfirmation(getActivity(), getString(R.string.request_message_gallery_fresh_user1) + " " + name + getString(R.string.request_message_gallery_fresh_user2) + " " + name);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the gallery launch when the user comes back, such as after closing
        // GalleryActivity.
        profileClicked = true;
    }

}
