/*
 * Builds a black ViewPager in code, with no layout file. Its adapter makes one ImageView per URL
 * in the images argument and loads each through DDImageLoader. Tapping any page finishes the host
 * activity. The pager creates and removes pages as the user swipes, so only the pages it keeps
 * near the current one exist at any time.
 */
package com.alsavo.app.ebusiness.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsavo.base.image.DDImageLoader;

/**
 * The image pager that DDController.goToImagePager opens: the pictures of the argument "images"
 * (String[] urls) side by side, starting at the argument "index". A tap closes it.
 */
public class DDImagePagerFragment extends Fragment {

    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_IMAGES = "images";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle, so the reads below need no null checks, and a
        // missing index reads as 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // A missing array becomes length 0, so getCount returns 0 and the pager shows nothing
        // instead of throwing.
        final String[] images = args.getStringArray(EXTRA_IMAGES) == null ? new String[0] : args.getStringArray(EXTRA_IMAGES);
        ViewPager pager = new ViewPager(getActivity());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, so an identity check is enough to
                // match a view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap can arrive after the fragment is detached, when getActivity
                        // returns null.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
                // The adapter has to add the view to the container itself; the pager only keeps
                // the returned object.
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                DDImageLoader.loadImage(container.getContext(), images[position], image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the ImageView added in instantiateItem, so the cast always holds.
                container.removeView((View) object);
            }
        });
        // This is set after the adapter so the index has pages to land on. ViewPager clamps an
        // index outside 0..count-1, so index 5 with 3 images opens the last image.
        pager.setCurrentItem(args.getInt(EXTRA_INDEX));
        return pager;
    }
}
