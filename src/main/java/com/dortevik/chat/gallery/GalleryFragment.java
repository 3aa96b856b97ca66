package com.dortevik.chat.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.utils.FileUtils;
import com.dortevik.chat.utils.GlideUtils;
import com.dortevik.chat.utils.ValidationUtils;

import java.io.File;

public class GalleryFragment extends Fragment {

    private ImageView mPreviewImageView;
    private ConversationDetailBean mConversationDetail;
    private Context mContext;
    private ProgressBar progressBar;
    private String url;
    private boolean isFileExists;

    /**
     * Creates a fresh fragment and stores the bean as a Serializable argument, so the bean comes
     * back from the Bundle if the system recreates the fragment.
     */
    public static Fragment getInstance(ConversationDetailBean object) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ImageDetail", object);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // If the arguments lack the key, mConversationDetail stays null and onViewCreated returns
        // before binding anything.
        if (extras != null && extras.containsKey("ImageDetail")) {
            mConversationDetail = (ConversationDetailBean) extras.get("ImageDetail");
        }
        mContext = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        return inflater.inflate(R.layout.conversation_gallery_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a bean no views are looked up or bound, so the inflated layout is shown as it
        // is.
        if (mConversationDetail == null) {
            return;
        }
        mPreviewImageView = view.findViewById(R.id.mPreviewImg);
        progressBar = view.findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);
        url = mConversationDetail.getLocalFilePath();
        isFileExists = FileUtils.isFileExistInLocalStorage(url);
        if (isFileExists) {
            url = "file://" + url;
        } else {
            url = mConversationDetail.getSecureUrl();
        }

        // type 3 is a video message
        if (mConversationDetail.getType() == 3) {
            mPreviewImageView.setVisibility(View.GONE);
            ImageView mThumbNail = view.findViewById(R.id.mVideoPreview);
            mThumbNail.setVisibility(View.VISIBLE);
            try {
                // When the base64 thumb fails to decode, the catch lets Glide draw a bitmap from
                // the url chosen above instead. That fallback is skipped when url is empty.
                mThumbNail.setImageBitmap(FileUtils.convertBase64ToBitmap(mConversationDetail.getVideoThumb()));
            } catch (Exception e) {
                e.printStackTrace();
                if (!ValidationUtils.isFieldEmpty(url)) {
                    Glide.with(getActivity()).asBitmap().load(Uri.parse(url)).into(mThumbNail);
                }
            }

            View mPlayIcon = view.findViewById(R.id.mPlayIcon);
            mPlayIcon.setVisibility(View.VISIBLE);
            // The thumbnail is set synchronously here, so the spinner is hidden at once rather
            // than after a load.
            progressBar.setVisibility(View.GONE);
            mPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (isFileExists) {
                            intent.setDataAndType((Build.VERSION.SDK_INT >= 24) ?
                                            FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider",
                                                    new File(mConversationDetail.getLocalFilePath())) :
                                            Uri.parse(mConversationDetail.getLocalFilePath())
                                    , "video/*");
                        } else {
                            intent.setDataAndType(Uri.parse(url), "video/*"); //: here url will be secure url
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } else {
            // Glide loads asynchronously, so the spinner is hidden before the image arrives.
            progressBar.setVisibility(View.GONE);
            if (!ValidationUtils.isFieldEmpty(url)) {
                Glide.with(getActivity())
                        .load(url)
                        .apply(GlideUtils.createRequestOptions())
                        .into(mPreviewImageView);
            }
        }
    }
}
