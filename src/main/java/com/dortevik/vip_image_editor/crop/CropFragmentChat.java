package com.dortevik.vip_image_editor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dortevik.R;

/**
 * Crop step of the image editor: the picture with a movable, resizable frame, and Cancel / Done.
 * Done hands the cropped bitmap and its frame to the host activity.
 */
public class CropFragmentChat extends Fragment {
    private static final String ARG_RECT = "rect";
    private OnFragmentInteractionListener listener;
    // Held here, not in the arguments: the arguments go into the saved state, where a full-size
    // photo is too large. ImageEditActivity loads the image again when it is made again.
    private Bitmap bitmap;

    public static CropFragmentChat newInstance(Bitmap bitmap, Rect cropRect) {
        CropFragmentChat fragment = new CropFragmentChat();
        Bundle args = new Bundle();
        fragment.bitmap = bitmap;
        args.putParcelable(ARG_RECT, cropRect);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (OnFragmentInteractionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop_chat, container, false);
        CropImageView cropImageView = view.findViewById(R.id.cropImageView);
        Rect rect = requireArguments().getParcelable(ARG_RECT);
        if (bitmap != null) cropImageView.setImage(bitmap, rect);
        view.findViewById(R.id.cancelCrop).setOnClickListener(v -> listener.onCancelCrop());
        view.findViewById(R.id.doneCrop).setOnClickListener(v -> {
            if (bitmap != null) listener.onImageCropped(cropImageView.getCroppedBitmap(), cropImageView.getCropRect());
        });
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onImageCropped(Bitmap bitmap, Rect cropRect);

        void onCancelCrop();
    }
}
