package app.photo.gallery;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Preconditions;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.scowl.bravelor.hy.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.util.Executors;
import com.bumptech.glide.util.Util;

import java.util.ArrayList;
import java.util.List;

public final class PhotoAdapter extends RecyclerView.Adapter {
    public List<Drawable> photos = new ArrayList<>();

    public final class PhotoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        // Bit 2 of defaults: take the image view from the item layout instead of the argument
        public PhotoViewHolder(View view, ImageView imageView, int defaults) {
            super(view);
            if ((defaults & 2) != 0) {
                this.imageView = view.findViewById(R.id.imgPhoto);
            } else {
                this.imageView = imageView;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo, viewGroup, false);
        return new PhotoViewHolder(inflate, null, 2);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
        Drawable drawable = this.photos.get(i);
        View view = photoViewHolder.imageView;
        Context context = view.getContext();
        Preconditions.checkNotNull(context,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        RequestManagerRetriever retriever = Glide.get(context).requestManagerRetriever;

        // Picks the request manager of the fragment or activity that hosts the view
        RequestManager requestManager;
        if (!Util.isOnBackgroundThread()) {
            Preconditions.checkNotNull(view, "Argument must not be null");
            Preconditions.checkNotNull(view.getContext(), "Unable to obtain a request manager for a view without a Context");
            Activity activity = RequestManagerRetriever.findActivity(view.getContext());
            if (activity != null) {
                if (activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    retriever.tempViewToSupportFragment.clear();
                    RequestManagerRetriever.findAllSupportFragmentsWithViews(
                            fragmentActivity.getSupportFragmentManager().getFragments(), retriever.tempViewToSupportFragment);
                    View content = fragmentActivity.findViewById(android.R.id.content);
                    Fragment fragment = null;
                    for (; !view.equals(content); view = (View) view.getParent()) {
                        fragment = retriever.tempViewToSupportFragment.getOrDefault(view, null);
                        if (fragment != null || !(view.getParent() instanceof View)) {
                            break;
                        }
                    }
                    retriever.tempViewToSupportFragment.clear();
                    if (fragment != null) {
                        Preconditions.checkNotNull(fragment.getContext(),
                                "You cannot start a load on a fragment before it is attached or after it is destroyed");
                        if (Util.isOnBackgroundThread()) {
                            requestManager = retriever.get(fragment.getContext().getApplicationContext());
                        } else {
                            androidx.fragment.app.FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                            Context fragmentContext = fragment.getContext();
                            View fragmentView;
                            boolean visible;
                            if (fragment.mHost != null && fragment.mAdded && !fragment.mHidden
                                    && (fragmentView = fragment.mView) != null && fragmentView.getWindowToken() != null
                                    && fragment.mView.getVisibility() == View.VISIBLE) {
                                visible = true;
                            } else {
                                visible = false;
                            }
                            requestManager = retriever.supportFragmentGet(fragmentContext, childFragmentManager, fragment, visible);
                        }
                    } else {
                        requestManager = retriever.get(fragmentActivity);
                    }
                } else {
                    retriever.tempViewToFragment.clear();
                    retriever.findAllFragmentsWithViews(activity.getFragmentManager(), retriever.tempViewToFragment);
                    View content = activity.findViewById(android.R.id.content);
                    android.app.Fragment fragment = null;
                    for (; !view.equals(content); view = (View) view.getParent()) {
                        fragment = retriever.tempViewToFragment.getOrDefault(view, null);
                        if (fragment != null || !(view.getParent() instanceof View)) {
                            break;
                        }
                    }
                    retriever.tempViewToFragment.clear();
                    if (fragment == null) {
                        requestManager = retriever.get(activity);
                    } else {
                        if (fragment.getActivity() == null) {
                            throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
                        }
                        if (!Util.isOnBackgroundThread()) {
                            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                            requestManager = retriever.fragmentGet(fragment.getActivity(), childFragmentManager, fragment, fragment.isVisible());
                        } else {
                            requestManager = retriever.get(fragment.getActivity().getApplicationContext());
                        }
                    }
                }
            } else {
                requestManager = retriever.get(view.getContext().getApplicationContext());
            }
        } else {
            requestManager = retriever.get(view.getContext().getApplicationContext());
        }

        RequestBuilder request = new RequestBuilder(requestManager.glide, requestManager, Drawable.class, requestManager.context);
        request.model = drawable;
        request.isModelSet = true;
        RequestBuilder photoRequest = (RequestBuilder) request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .transform(new RoundedCorners(10), true);
        TransitionOptions transitionOptions = new DrawableTransitionOptions();
        DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory(200, false);
        Preconditions.checkNotNull(crossFadeFactory, "Argument must not be null");
        transitionOptions.transitionFactory = crossFadeFactory;
        Preconditions.checkNotNull(transitionOptions, "Argument must not be null");
        photoRequest.transitionOptions = transitionOptions;
        photoRequest.isDefaultTransitionOptionsSet = false;

        ImageView imageView = photoViewHolder.imageView;
        Util.assertMainThread();
        Preconditions.checkNotNull(imageView, "Argument must not be null");
        // Without a transformation, the ImageView's scale type decides one
        BaseRequestOptions requestOptions = photoRequest;
        if (!BaseRequestOptions.isSet(photoRequest.fields, BaseRequestOptions.TRANSFORMATION) && photoRequest.isTransformationAllowed
                && imageView.getScaleType() != null) {
            switch (imageView.getScaleType()) {
                case CENTER_CROP:
                    requestOptions = photoRequest.clone().optionalTransform(DownsampleStrategy.CENTER_OUTSIDE, new CenterCrop());
                    break;
                case CENTER_INSIDE:
                    requestOptions = photoRequest.clone().optionalTransform(DownsampleStrategy.CENTER_INSIDE, new CenterInside());
                    requestOptions.isScaleOnlyOrNoTransform = true;
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    requestOptions = photoRequest.clone().optionalTransform(DownsampleStrategy.FIT_CENTER, new FitCenter());
                    requestOptions.isScaleOnlyOrNoTransform = true;
                    break;
                case FIT_XY:
                    requestOptions = photoRequest.clone().optionalTransform(DownsampleStrategy.CENTER_INSIDE, new CenterInside());
                    requestOptions.isScaleOnlyOrNoTransform = true;
                    break;
                default:
                    break;
            }
        }
        Class transcodeClass = photoRequest.transcodeClass;
        ViewTarget target;
        if (Bitmap.class.equals(transcodeClass)) {
            target = new BitmapImageViewTarget(imageView);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new DrawableImageViewTarget(imageView);
        }
        photoRequest.into(target, null, requestOptions, Executors.MAIN_THREAD_EXECUTOR);
    }

    @Override
    public int getItemCount() {
        return this.photos.size();
    }
}
